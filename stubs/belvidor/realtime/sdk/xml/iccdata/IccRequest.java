package belvidor.realtime.sdk.xml.iccdata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the SDK's IccRequest: the EMV data of a request, one value per property.
 */
public class IccRequest {

	final Map<String, String> values = new LinkedHashMap<>();

	public String getAmountAuthorized() {
		return values.get("AmountAuthorized");
	}

	public void setAmountAuthorized(String value) {
		values.put("AmountAuthorized", value);
	}

	public String getAmountOther() {
		return values.get("AmountOther");
	}

	public void setAmountOther(String value) {
		values.put("AmountOther", value);
	}

	public String getApplicationInterchangeProfile() {
		return values.get("ApplicationInterchangeProfile");
	}

	public void setApplicationInterchangeProfile(String value) {
		values.put("ApplicationInterchangeProfile", value);
	}

	public String getApplicationTransactionCounter() {
		return values.get("ApplicationTransactionCounter");
	}

	public void setApplicationTransactionCounter(String value) {
		values.put("ApplicationTransactionCounter", value);
	}

	public String getCryptogram() {
		return values.get("Cryptogram");
	}

	public void setCryptogram(String value) {
		values.put("Cryptogram", value);
	}

	public String getCryptogramInformationData() {
		return values.get("CryptogramInformationData");
	}

	public void setCryptogramInformationData(String value) {
		values.put("CryptogramInformationData", value);
	}

	public String getIssuerApplicationData() {
		return values.get("IssuerApplicationData");
	}

	public void setIssuerApplicationData(String value) {
		values.put("IssuerApplicationData", value);
	}

	public String getTerminalCountryCode() {
		return values.get("TerminalCountryCode");
	}

	public void setTerminalCountryCode(String value) {
		values.put("TerminalCountryCode", value);
	}

	public String getTerminalVerificationResult() {
		return values.get("TerminalVerificationResult");
	}

	public void setTerminalVerificationResult(String value) {
		values.put("TerminalVerificationResult", value);
	}

	public String getTransactionCurrencyCode() {
		return values.get("TransactionCurrencyCode");
	}

	public void setTransactionCurrencyCode(String value) {
		values.put("TransactionCurrencyCode", value);
	}

	public String getTransactionDate() {
		return values.get("TransactionDate");
	}

	public void setTransactionDate(String value) {
		values.put("TransactionDate", value);
	}

	public String getTransactionType() {
		return values.get("TransactionType");
	}

	public void setTransactionType(String value) {
		values.put("TransactionType", value);
	}

	public String getUnpredictableNumber() {
		return values.get("UnpredictableNumber");
	}

	public void setUnpredictableNumber(String value) {
		values.put("UnpredictableNumber", value);
	}

	public String getApplicationIdentifier() {
		return values.get("ApplicationIdentifier");
	}

	public void setApplicationIdentifier(String value) {
		values.put("ApplicationIdentifier", value);
	}

	public String getCvmResults() {
		return values.get("CvmResults");
	}

	public void setCvmResults(String value) {
		values.put("CvmResults", value);
	}

	public String getInterfaceDeviceSerialNumber() {
		return values.get("InterfaceDeviceSerialNumber");
	}

	public void setInterfaceDeviceSerialNumber(String value) {
		values.put("InterfaceDeviceSerialNumber", value);
	}

	public String getTerminalApplicationVersionNumber() {
		return values.get("TerminalApplicationVersionNumber");
	}

	public void setTerminalApplicationVersionNumber(String value) {
		values.put("TerminalApplicationVersionNumber", value);
	}

	public String getTerminalType() {
		return values.get("TerminalType");
	}

	public void setTerminalType(String value) {
		values.put("TerminalType", value);
	}

	public String getTerminalCapabilities() {
		return values.get("TerminalCapabilities");
	}

	public void setTerminalCapabilities(String value) {
		values.put("TerminalCapabilities", value);
	}

	public String getIssuerScriptResults() {
		return values.get("IssuerScriptResults");
	}

	public void setIssuerScriptResults(String value) {
		values.put("IssuerScriptResults", value);
	}
}
