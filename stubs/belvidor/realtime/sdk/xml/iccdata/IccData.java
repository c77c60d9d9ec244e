package belvidor.realtime.sdk.xml.iccdata;

import java.util.LinkedHashMap;
import java.util.Map;

import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.xml.XmlText;

/**
 * Stand-in for the SDK's IccData: the EMV request and response data of a transaction, as the XML
 * &lt;IccData&gt;&lt;IccRequest&gt;...&lt;/IccRequest&gt;&lt;IccResponse&gt;...&lt;/IccResponse&gt;&lt;/IccData&gt;
 * with one element per value.
 */
public class IccData {

	private IccRequest icc_request;
	private IccResponse icc_response;

	public IccData() {
	}

	public void setIccRequest(IccRequest icc_request) {
		this.icc_request = icc_request;
	}

	public IccRequest getIccRequest() {
		return icc_request;
	}

	public void setIccResponse(IccResponse icc_response) {
		this.icc_response = icc_response;
	}

	public IccResponse getIccResponse() {
		return icc_response;
	}

	public static IccData fromXml(String xml) throws XBelvidor {
		IccData icc_data = new IccData();
		for (Map.Entry<String, String> entry : XmlText.read("IccData", xml).entrySet()) {
			String[] name = entry.getKey().split("\\.", 2);
			if (name[0].equals("IccRequest")) {
				if (icc_data.icc_request == null)
					icc_data.icc_request = new IccRequest();
				icc_data.icc_request.values.put(name[1], entry.getValue());
			} else if (name[0].equals("IccResponse")) {
				if (icc_data.icc_response == null)
					icc_data.icc_response = new IccResponse();
				icc_data.icc_response.values.put(name[1], entry.getValue());
			}
		}
		return icc_data;
	}

	public String toXml() {
		Map<String, String> values = new LinkedHashMap<>();
		if (icc_request != null)
			icc_request.values.forEach((name, value) -> values.put("IccRequest." + name, value));
		if (icc_response != null)
			icc_response.values.forEach((name, value) -> values.put("IccResponse." + name, value));
		return XmlText.write("IccData", values);
	}
}
