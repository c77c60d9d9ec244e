package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Stand-in for the SDK's CardAcceptorNameLocation: field 43, location 23, city 13, state 2 and
 * country 2, 40 characters.
 */
public class CardAcceptorNameLocation {

	private final String data;

	CardAcceptorNameLocation(String data) {
		this.data = Pack.resize(data, 40, ' ', true);
	}

	public CardAcceptorNameLocation(String location_info, String city, String state, String country) {
		this(Pack.resize(location_info, 23, ' ', true) + Pack.resize(city, 13, ' ', true) + Pack.resize(state, 2, ' ', true) + Pack.resize(country, 2, ' ', true));
	}

	public String getLocationInfo() {
		return data.substring(0, 23);
	}

	public String getCity() {
		return data.substring(23, 36);
	}

	public String getState() {
		return data.substring(36, 38);
	}

	public String getCountry() {
		return data.substring(38, 40);
	}

	public String toString() {
		return data;
	}
}
