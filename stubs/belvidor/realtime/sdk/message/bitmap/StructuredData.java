package belvidor.realtime.sdk.message.bitmap;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.xml.XmlText;

/**
 * Stand-in for the SDK's StructuredData (private field 22): named values, carried as the XML
 * &lt;StructuredData&gt;&lt;name&gt;value&lt;/name&gt;...&lt;/StructuredData&gt;. The transaction
 * manager's own values are kept inside &lt;BelvidorTMData&gt;.
 */
public class StructuredData {

	private final Map<String, String> values;

	public StructuredData() {
		values = new LinkedHashMap<>();
	}

	StructuredData(String xml) throws XBelvidor {
		values = XmlText.read("StructuredData", xml);
	}

	public void put(String key, String value) {
		values.put(key, value);
	}

	public String get(String key) {
		return values.get(key);
	}

	public Enumeration getTypeNames() {
		return Collections.enumeration(values.keySet());
	}

	/** Marks the transaction as an incremental authorisation. */
	public void setIncrementalAuth() {
		putBelvidorTMData("IncrementalAuth", "1");
	}

	public void putBelvidorTMData(String key, String value) {
		values.put("BelvidorTMData." + key, value);
	}

	public String toString() {
		return XmlText.write("StructuredData", values);
	}
}
