package belvidor.realtime.sdk.util.convert;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the SDK's Transform: one character per byte (ISO-8859-1) and hex text.
 */
public class Transform {

	public static byte[] getData(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	public static String getString(byte[] data) {
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	/** Each character as two upper-case hex digits. */
	public static String fromBinToHex(String bin) {
		StringBuilder hex = new StringBuilder(bin.length() * 2);
		for (int i = 0; i < bin.length(); i++)
			hex.append(String.format("%02X", bin.charAt(i) & 0xFF));
		return hex.toString();
	}

	/** Each pair of hex digits as one character; odd or non-hex text is refused. */
	public static String fromHexToBin(String hex) {
		if (hex.length() % 2 != 0)
			throw new NumberFormatException("Odd number of hex digits: '" + hex + "'");
		StringBuilder bin = new StringBuilder(hex.length() / 2);
		for (int i = 0; i < hex.length(); i += 2)
			bin.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		return bin.toString();
	}
}
