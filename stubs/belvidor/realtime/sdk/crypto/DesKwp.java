package belvidor.realtime.sdk.crypto;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Stand-in for the SDK's DesKwp: a double-length DES working key, encrypted under its parent key
 * (triple DES, ECB) for sending, with check digits (the key encrypting eight zero bytes), all in
 * hex.
 */
public class DesKwp {

	private final byte[] key;
	private final byte[] parent_key;

	private DesKwp(byte[] key, byte[] parent_key) {
		this.key = key;
		this.parent_key = parent_key;
	}

	/** A new random key under the parent key (hex, 16 or 32 digits). */
	public static DesKwp generate(String parent_key) throws XBelvidor {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		return new DesKwp(key, hexKey(parent_key));
	}

	/** The key sent under the parent key, or null when check_digits does not start its own. */
	public static DesKwp load(String parent_key, String value_under_parent, String check_digits) throws XBelvidor {
		byte[] parent = hexKey(parent_key);
		DesKwp kwp = new DesKwp(crypt(Cipher.DECRYPT_MODE, parent, hexKey(value_under_parent)), parent);
		return check_digits.length() >= 4 && kwp.getCheckDigits().startsWith(check_digits.toUpperCase()) ? kwp : null;
	}

	public String getCheckDigits() throws XBelvidor {
		return hex(crypt(Cipher.ENCRYPT_MODE, key, new byte[8]));
	}

	public String getValueUnderParent() throws XBelvidor {
		return hex(crypt(Cipher.ENCRYPT_MODE, parent_key, key));
	}

	private static byte[] crypt(int mode, byte[] key, byte[] data) throws XBelvidor {
		try {
			byte[] triple = Arrays.copyOf(key, 24);
			System.arraycopy(key, 0, triple, key.length, 24 - key.length);
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(triple, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new XBelvidor("DES failure: " + e.getMessage());
		}
	}

	private static byte[] hexKey(String hex) throws XBelvidor {
		if (hex == null || !hex.matches("([0-9A-Fa-f]{16}){1,2}"))
			throw new XBelvidor("Not a DES key: " + hex);
		return Transform.getData(Transform.fromHexToBin(hex));
	}

	private static String hex(byte[] data) {
		return Transform.fromBinToHex(Transform.getString(data));
	}
}
