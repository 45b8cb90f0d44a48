/*
 * Android notification listener that relays posted and removed notifications as local broadcasts
 * with the action "OP_NOTIFICATION_INTENT", tagged by a "status" extra of "added" or "removed".
 * onCreate caches the application context, which both callbacks need in order to reach the
 * LocalBroadcastManager. The static instance is set when the listener connects and cleared when it
 * disconnects, so get() returns null whenever the listener is not bound.
 */
package com.allarel.onyphone.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NotificationService extends NotificationListenerService {

    Context context;
    private static final String TAG = "NotificationService";
    static  NotificationService instance;
    public static NotificationService get(){
        return instance;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        context=getApplicationContext();
    }

    @Override
    public void onListenerConnected() {
        Log.i(TAG, "Connected");
        instance = this;
    }
    @Override
    public void onListenerDisconnected() {
        Log.i(TAG, "Disconnected");
        instance = null;
    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn){
        int id = sbn.getId();
        String tag  = sbn.getTag();
        String key = sbn.getKey();
        String packageName = sbn.getPackageName();


        // Title and text are read from the notification's extras bundle rather than from the
        // StatusBarNotification itself.
        Bundle bundle = sbn.getNotification().extras;
        String title = bundle.getCharSequence(Notification.EXTRA_TITLE) != null ? bundle.getCharSequence(Notification.EXTRA_TITLE).toString() : null;
        // Title and text may be styled CharSequences, so both are converted; absent text becomes
        // an empty string, while title can stay null.
        String text = bundle.getCharSequence(Notification.EXTRA_TEXT) != null? bundle.getCharSequence(Notification.EXTRA_TEXT).toString(): "" ;

        // Receivers get the id, tag, key, package, title and text. title may be a null extra, but
        // text is always a string, possibly empty.
        Intent msgrcv = new Intent("OP_NOTIFICATION_INTENT");
        msgrcv.putExtra("status", "added");
        msgrcv.putExtra("id", id);
        msgrcv.putExtra("tag", tag);
        msgrcv.putExtra("key", key);
        msgrcv.putExtra("package", packageName);
        msgrcv.putExtra("title", title);
        msgrcv.putExtra("text", text);
        LocalBroadcastManager.getInstance(context).sendBroadcast(msgrcv);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn){
        Log.i("Msg","Notification Removed");

        String key = sbn.getKey();
        String packageName = sbn.getPackageName();

        // A removal carries only the key and package, so a receiver can match it to the earlier
        // "added" broadcast through the key.
        Intent msgrcv = new Intent("OP_NOTIFICATION_INTENT");
        msgrcv.putExtra("status", "removed");
        msgrcv.putExtra("key", key);
        msgrcv.putExtra("package", packageName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(msgrcv);

    }

}
