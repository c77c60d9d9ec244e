package belvidor.realtime.sdk.message;

/**
 * Stand-in for the SDK's Field: the raw bytes of one field; null data means not set.
 */
public class Field {

	public byte[] data;

	public Field() {
	}

	public Field(int size) {
		data = new byte[size];
	}
}
