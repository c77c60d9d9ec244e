package belvidor.realtime.sdk.message.bitmap;

/**
 * Stand-in for the SDK's ServiceRestrictionCode: the 3-digit service code of field 40 or track 2.
 */
public class ServiceRestrictionCode {

	private final String code;

	public ServiceRestrictionCode(String code) {
		this.code = code;
	}

	/** A first digit of 2 or 6 marks a card with a chip. */
	public boolean isChipOnCard() {
		return code.startsWith("2") || code.startsWith("6");
	}
}
