package belvidor.realtime.sdk.message.bitmap;

/**
 * Stand-in for the SDK's PosEntryMode: field 22, PAN entry mode 2 and PIN entry capability 1.
 */
public class PosEntryMode {

	private final String pan_entry_mode;
	private final String pin_entry_capability;

	public PosEntryMode(String pan_entry_mode, String pin_entry_capability) {
		this.pan_entry_mode = pan_entry_mode;
		this.pin_entry_capability = pin_entry_capability;
	}

	public String getPanEntryMode() {
		return pan_entry_mode;
	}

	public String getPinEntryCapability() {
		return pin_entry_capability;
	}

	/** The field 22 text. */
	public String toString() {
		return pan_entry_mode + pin_entry_capability;
	}
}
