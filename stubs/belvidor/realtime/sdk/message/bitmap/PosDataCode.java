package belvidor.realtime.sdk.message.bitmap;

/**
 * Stand-in for the SDK's PosDataCode (private field 1): thirteen one-character codes and the
 * two-character terminal type, 15 characters in the order of the constructor.
 */
public class PosDataCode {

	private final String code;

	PosDataCode(String code) {
		this.code = code;
	}

	public PosDataCode(String card_data_input_capability, String cardholder_auth_capability, String card_capture_capability, String operating_environment,
			String cardholder_present, String card_present, String card_data_input_mode, String cardholder_auth_method, String cardholder_auth_entity,
			String card_data_output_capability, String terminal_output_capability, String pin_capture_capability, String terminal_operator,
			String terminal_type) {
		this(card_data_input_capability + cardholder_auth_capability + card_capture_capability + operating_environment + cardholder_present + card_present
				+ card_data_input_mode + cardholder_auth_method + cardholder_auth_entity + card_data_output_capability + terminal_output_capability
				+ pin_capture_capability + terminal_operator + terminal_type);
	}

	public String getCardDataInputCapability() {
		return code.substring(0, 1);
	}

	public String getTerminalType() {
		return code.substring(13, 15);
	}

	public String toString() {
		return code;
	}
}
