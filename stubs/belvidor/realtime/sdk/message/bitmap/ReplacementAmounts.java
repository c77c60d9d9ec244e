package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Stand-in for the SDK's ReplacementAmounts: field 95, actual transaction amount 12, actual
 * settlement amount 12, then each fee as sign (C or D) and 8 digits, 42 characters.
 */
public class ReplacementAmounts {

	private final String data;

	ReplacementAmounts(String data) {
		this.data = Pack.resize(data, 42, '0', true);
	}

	public ReplacementAmounts(String tran_amount, String settle_amount, String tran_fee_sign, String tran_fee, String settle_fee_sign, String settle_fee) {
		this(Pack.resize(tran_amount, 12, '0', false) + Pack.resize(settle_amount, 12, '0', false) + Pack.resize(tran_fee_sign, 1, 'C', true)
				+ Pack.resize(tran_fee, 8, '0', false) + Pack.resize(settle_fee_sign, 1, 'C', true) + Pack.resize(settle_fee, 8, '0', false));
	}

	public String getTranAmount() {
		return data.substring(0, 12);
	}

	public String getTranFeeSign() {
		return data.substring(24, 25);
	}

	public String getTranFee() {
		return data.substring(25, 33);
	}

	public String toString() {
		return data;
	}
}
