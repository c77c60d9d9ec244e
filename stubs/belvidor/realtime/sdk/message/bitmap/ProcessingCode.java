package belvidor.realtime.sdk.message.bitmap;

/**
 * Stand-in for the SDK's ProcessingCode: field 3, transaction type 2, from account 2, to account 2.
 */
public class ProcessingCode {

	private final String tran_type;
	private final String from_account;
	private final String to_account;

	public ProcessingCode(String code) {
		this(code.substring(0, 2), code.substring(2, 4), code.substring(4, 6));
	}

	public ProcessingCode(String tran_type, String from_account, String to_account) {
		this.tran_type = tran_type;
		this.from_account = from_account;
		this.to_account = to_account;
	}

	public String getTranType() {
		return tran_type;
	}

	public String getFromAccount() {
		return from_account;
	}

	public String getToAccount() {
		return to_account;
	}

	public String toString() {
		return tran_type + from_account + to_account;
	}
}
