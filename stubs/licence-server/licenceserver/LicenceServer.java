/*
 * Stand-in for the licence portal that ActivationActivity.sendPost reaches at portal_base_uri +
 * "activate/<product>". The real server can't be had here, so this one always refuses: it reads
 * the activation request and answers with a non-empty "error" and never a token.
 *
 * Start it on this machine (loopback, the port of portal_base_uri):
 *     java stubs/licence-server/licenceserver/LicenceServer.java 18089
 */
package licenceserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenceServer {

    private static final Pattern SECRET = Pattern.compile("\"secret\"\\s*:\\s*\"([^\"]*)\"");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/activate/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher secret = SECRET.matcher(request);
            String error = !"POST".equals(exchange.getRequestMethod()) || !secret.find()
                    ? "Bad activation request"
                    : "Licence key " + secret.group(1).replace("\\", "") + " is not valid";
            byte[] reply = ("{\"error\":\"" + error + "\",\"token\":\"\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(reply);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("Licence server stand-in listening on 127.0.0.1");
    }
}
