package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Stand-in for the SDK's OriginalDataElements: field 90, original message type 4, audit number 6,
 * transmission date and time 10, acquiring and forwarding institution 11 each, 42 characters.
 */
public class OriginalDataElements {

	private final String data;

	OriginalDataElements(String data) {
		this.data = Pack.resize(data, 42, '0', true);
	}

	public OriginalDataElements(int msg_type, String stan, String date_time, String acquiring_inst_id, String forwarding_inst_id) {
		this(Iso8583.MsgType.toString(msg_type) + Pack.resize(stan, 6, '0', false) + Pack.resize(date_time, 10, '0', false)
				+ Pack.resize(acquiring_inst_id, 11, '0', false) + Pack.resize(forwarding_inst_id, 11, '0', false));
	}

	public String getMsgType() {
		return data.substring(0, 4);
	}

	public String getSysTraceAuditNr() {
		return data.substring(4, 10);
	}

	public String toString() {
		return data;
	}
}
