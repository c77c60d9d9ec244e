package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Stand-in for the SDK's AdditionalAmount: one amount of field 54, 20 characters: account type 2,
 * amount type 2, currency 3, sign (C or D) 1 and amount 12.
 */
public class AdditionalAmount {

	private final String data;

	AdditionalAmount(String data) {
		this.data = data;
	}

	public AdditionalAmount(String account_type, String amount_type, String currency, String sign, String amount) {
		this(Pack.resize(account_type, 2, '0', false) + Pack.resize(amount_type, 2, '0', false) + Pack.resize(currency, 3, '0', false)
				+ Pack.resize(sign, 1, 'C', true) + Pack.resize(amount, 12, '0', false));
	}

	public String getAccountType() {
		return data.substring(0, 2);
	}

	public String getAmountType() {
		return data.substring(2, 4);
	}

	public String getCurrencyCode() {
		return data.substring(4, 7);
	}

	public String getSign() {
		return data.substring(7, 8);
	}

	public String getAmount() {
		return data.substring(8, 20);
	}

	public String toString() {
		return data;
	}
}
