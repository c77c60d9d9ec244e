package belvidor.realtime.sdk.message.bitmap;

/**
 * Stand-in for the SDK's SignedAmount: a sign (C or D) and an amount, as in fields 28 to 31.
 */
public class SignedAmount {

	private final String sign;
	private final String amount;

	public SignedAmount(String sign, String amount) {
		this.sign = sign;
		this.amount = amount;
	}

	public String toString() {
		return sign + amount;
	}
}
