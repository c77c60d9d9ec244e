package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Stand-in for the SDK's Convert: the same conversions as Pack and Transform.
 */
public class Convert {

	public static String resize(String s, int len, char pad, boolean left_justify) {
		return Pack.resize(s, len, pad, left_justify);
	}

	public static String getString(byte[] data) {
		return Transform.getString(data);
	}
}
