package belvidor.realtime.sdk.xml.iccdata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the SDK's IccResponse: the EMV data of a response, one value per property. The
 * switch's own result of the card checks is in BelvidorPrivateIccResponseData.
 */
public class IccResponse {

	final Map<String, String> values = new LinkedHashMap<>();

	public String getIssuerAuthenticationData() {
		return values.get("IssuerAuthenticationData");
	}

	public void setIssuerAuthenticationData(String value) {
		values.put("IssuerAuthenticationData", value);
	}

	public String getIssuerScriptTemplate1() {
		return values.get("IssuerScriptTemplate1");
	}

	public void setIssuerScriptTemplate1(String value) {
		values.put("IssuerScriptTemplate1", value);
	}

	public String getIssuerScriptTemplate2() {
		return values.get("IssuerScriptTemplate2");
	}

	public void setIssuerScriptTemplate2(String value) {
		values.put("IssuerScriptTemplate2", value);
	}

	public BelvidorPrivateIccResponseData getBelvidorPrivateIccResponseData() {
		return new BelvidorPrivateIccResponseData(values.get("BelvidorPrivateIccResponseData.ResponseCode"));
	}

	/** The switch's response code for the card data ("00" when the card checks passed). */
	public static class BelvidorPrivateIccResponseData {

		private final String response_code;

		BelvidorPrivateIccResponseData(String response_code) {
			this.response_code = response_code;
		}

		public String getResponseCode() {
			return response_code;
		}
	}
}
