package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Stand-in for the SDK's PosGeographicData (private field 13): state 2, county 3, postal code 9
 * and country 3 with one filler, 18 characters.
 */
public class PosGeographicData {

	private final String data;

	public PosGeographicData(String data) {
		this.data = Pack.resize(data, 18, ' ', true);
	}

	public PosGeographicData(String state, String county, String postal_code, String country) {
		this(Pack.resize(state, 2, ' ', true) + Pack.resize(county, 3, ' ', true) + Pack.resize(postal_code, 9, ' ', true) + Pack.resize(country, 4, ' ', true));
	}

	public String getStateCode() {
		return data.substring(0, 2);
	}

	public String getCountyCode() {
		return data.substring(2, 5);
	}

	public String getPostalServiceCode() {
		return data.substring(5, 14);
	}

	public String getCountryCode() {
		return data.substring(14, 17);
	}

	public String toString() {
		return data;
	}
}
