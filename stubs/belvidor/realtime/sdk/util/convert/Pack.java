package belvidor.realtime.sdk.util.convert;

import java.util.Arrays;

/**
 * Stand-in for the SDK's Pack: padding, cutting and slicing.
 */
public class Pack {

	/**
	 * Pads or cuts s to exactly len characters. Left-justified keeps the value at the left, pads on
	 * the right and cuts from the right; right-justified pads on the left and keeps the rightmost
	 * characters. A null s counts as "".
	 */
	public static String resize(String s, int len, char pad, boolean left_justify) {
		if (s == null)
			s = "";
		if (s.length() >= len)
			return left_justify ? s.substring(0, len) : s.substring(s.length() - len);

		StringBuilder padding = new StringBuilder(len);
		for (int i = s.length(); i < len; i++)
			padding.append(pad);
		return left_justify ? s + padding : padding + s;
	}

	/** The len bytes of src from offset. */
	public static byte[] getData(byte[] src, int offset, int len) {
		return Arrays.copyOfRange(src, offset, offset + len);
	}

	/**
	 * Removes the pad characters that resize would add: trailing ones for a left-justified value,
	 * leading ones otherwise, keeping at least min_len characters.
	 */
	public static String strip(String s, char pad, boolean left_justify, int min_len) {
		int start = 0;
		int end = s.length();
		if (left_justify)
			while (end > min_len && s.charAt(end - 1) == pad)
				end--;
		else
			while (end - start > min_len && s.charAt(start) == pad)
				start++;
		return s.substring(start, end);
	}
}
