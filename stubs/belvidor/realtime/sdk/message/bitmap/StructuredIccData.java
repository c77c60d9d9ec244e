package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.xml.iccdata.IccData;

/**
 * Stand-in for the SDK's StructuredIccData (private field 25): the ICC data as its XML text.
 */
public class StructuredIccData {

	private IccData icc_data;

	public StructuredIccData() {
	}

	StructuredIccData(String xml) throws XBelvidor {
		icc_data = IccData.fromXml(xml);
	}

	public void putIccData(IccData icc_data) {
		this.icc_data = icc_data;
	}

	public IccData getIccData() {
		return icc_data;
	}

	public String toString() {
		return icc_data == null ? "" : icc_data.toXml();
	}
}
