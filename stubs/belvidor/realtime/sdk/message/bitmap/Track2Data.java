package belvidor.realtime.sdk.message.bitmap;

/**
 * Stand-in for the SDK's track 2 data (field 35): PAN, separator ('=' or 'D'), expiry date 4 and
 * service restriction code 3. A part the text does not hold is null.
 */
public class Track2Data {

	private String pan;
	private String expiry_date;
	private ServiceRestrictionCode service_restriction_code;

	Track2Data(String track2) {
		int separator = track2.replace('D', '=').indexOf('=');
		if (separator < 0)
			return;
		pan = track2.substring(0, separator);
		String rest = track2.substring(separator + 1);
		if (rest.length() >= 4)
			expiry_date = rest.substring(0, 4);
		if (rest.length() >= 7)
			service_restriction_code = new ServiceRestrictionCode(rest.substring(4, 7));
	}

	public String getPan() {
		return pan;
	}

	public String getExpiryDate() {
		return expiry_date;
	}

	public ServiceRestrictionCode getServiceRestrictionCode() {
		return service_restriction_code;
	}
}
