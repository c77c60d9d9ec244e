package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Stand-in for the SDK's PosData (private field 4): two terminal reference parts (8 and 6
 * characters) and the POS operator id (8), 22 characters.
 */
public class PosData {

	private final String data;

	PosData(String data) {
		this.data = data;
	}

	public PosData(String terminal_reference, String batch_reference, String pos_operator_id) {
		this(Pack.resize(terminal_reference, 8, ' ', true) + Pack.resize(batch_reference, 6, ' ', true) + Pack.resize(pos_operator_id, 8, ' ', true));
	}

	public String getPOSOperatorId() {
		return data.substring(14);
	}

	public String toString() {
		return data;
	}
}
