package np;

public class NPFog {
	/**
	 * XOR order does not matter, and calling d twice gives back its input.
	 */
	static int[] keys = {0, 19336681, 20874515, 6038446, 12981505, 252860, 355240, 116949, 65818};

	// XORs the value with every key, last to first
	public static int d(int n) {
		for(int i = keys.length-1;	i >= 0;	i--)
			n ^= keys[i];
		return n;
	}

}
