/*
 * Lays out a 25-byte balance record: a usage code, then a sign and an 11-character amount for the
 * ledger balance, then the same pair for the available balance. The layout lives in one static
 * container shared by every instance. The query methods read the usage field back through getField
 * to tell which balances the record carries.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public class Base24AtmAdditionalResponseData extends StreamMessage
{
	// -------------------------
	// Public constants
	// -------------------------

	public static class Field
	{
		public final static String USAGE_INDICATOR = "Usage";
		public final static String LEDGER_BAL_SIGN = "Ledger Bal Sign";
		public final static String LEDGER_BALANCE = "Ledger Bal";
		public final static String AVAIL_BAL_SIGN = "Avail Bal Sign";
		public final static String AVAIL_BALANCE = "Avail Bal";
	}

	public static class UsageIndicator
	{
		/**
		 * The four codes are compared as strings with equals, so a usage field holding anything
		 * else makes all three query methods return false.
		 */
		public final static String LEDGER_BAL_ONLY = "1";
		public final static String AVAILABLE_BAL_ONLY = "2";
		public final static String BOTH_BAL_PRESENT_USE_LEDGER = "3";
		public final static String BOTH_BAL_PRESENT_USE_AVAIL = "4";
	}

	// -------------------------
	// Constructors
	// -------------------------

	public Base24AtmAdditionalResponseData()
	{
		super(MAX_SIZE, stream);
	}

	// -------------------------
	// Public Methods
	// -------------------------

	public boolean isLedgerBalanceOnly()
	{
		// True only for code "1"; a record marked "3" also carries a ledger balance but answers
		// false here.
		return getField(Field.USAGE_INDICATOR).equals(UsageIndicator.LEDGER_BAL_ONLY);
	}

	public boolean isAvailableBalanceOnly()
	{
		return getField(Field.USAGE_INDICATOR).equals(UsageIndicator.AVAILABLE_BAL_ONLY);
	}

	public boolean isLedgerAndAvailableBalances()
	{
		// Codes "3" and "4" both mean both balances are present; this method does not distinguish
		// which balance each code names for use.
		return (getField(Field.USAGE_INDICATOR).equals(UsageIndicator.BOTH_BAL_PRESENT_USE_LEDGER) || getField(Field.USAGE_INDICATOR).equals(UsageIndicator.BOTH_BAL_PRESENT_USE_AVAIL));
	}

	// -------------------------
	// Private data
	// -------------------------

	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	/**
	 * 1 + 1 + 11 + 1 + 11 = 25, the widths added in the static block.
	 */
	private static final int MAX_SIZE = 25;
	static
	{
		StreamFormatterFieldFixed usage_indicator = new StreamFormatterFieldFixed(Field.USAGE_INDICATOR, Validator.getAns(), 1, ' ', true, true);
		StreamFormatterFieldFixed ledger_bal_sign = new StreamFormatterFieldFixed(Field.LEDGER_BAL_SIGN, Validator.getAns(), 1, ' ', true, true);
		StreamFormatterFieldFixed ledger_balance = new StreamFormatterFieldFixed(Field.LEDGER_BALANCE, Validator.getAns(), 11, ' ', false, true);
		StreamFormatterFieldFixed avail_bal_sign = new StreamFormatterFieldFixed(Field.AVAIL_BAL_SIGN, Validator.getAns(), 1, ' ', true, true);
		StreamFormatterFieldFixed avail_balance = new StreamFormatterFieldFixed(Field.AVAIL_BALANCE, Validator.getAns(), 11, ' ', false, true);

		stream.add(usage_indicator);
		stream.add(ledger_bal_sign);
		stream.add(ledger_balance);
		stream.add(avail_bal_sign);
		stream.add(avail_balance);
	}
}
