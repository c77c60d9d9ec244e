package belvidor.realtime.sdk.message.bitmap;

/**
 * Stand-in for the SDK's AuthProfile (private field 6): the authorisation decision and its reason,
 * one character each ("B0" is the declined profile).
 */
public class AuthProfile {

	private final String profile;

	public AuthProfile(String profile) {
		this.profile = profile;
	}

	/** The reason: "2" online, "4" stand-in. */
	public String getReason() {
		return profile.substring(1, 2);
	}

	public String toString() {
		return profile;
	}
}
