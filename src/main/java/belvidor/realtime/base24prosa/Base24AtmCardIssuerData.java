/*
 * Formats a 13-byte issuer record of three 4-character fields and one 1-character field, all
 * checked with the getAns validator. The layout is built once in a static container shared by all
 * instances and passed with the size to StreamMessage.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public class Base24AtmCardIssuerData extends StreamMessage
{
	// -------------------------
	// Public constants
	// -------------------------

	public static final class Field
	{
		public final static String CARD_ISSUER_FIID = "FIID";
		public final static String CARD_LOGICAL_NWK = "Network";
		public final static String ACCOUNT_INDICATORS = "Acct Ind";
		public final static String AUTHORISER = "Authoriser";
	}

	// -------------------------
	// Constructors
	// -------------------------

	public Base24AtmCardIssuerData()
	{
		super(MAX_SIZE, stream);
	}

	// -------------------------
	// Private data
	// -------------------------

	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	/**
	 * 4 + 4 + 4 + 1 = 13; keep this equal to the widths in the static block whenever a field
	 * changes.
	 */
	private static final int MAX_SIZE = 13;
	static
	{
		StreamFormatterFieldFixed card_issuer_fiid = new StreamFormatterFieldFixed(Field.CARD_ISSUER_FIID, Validator.getAns(), 4, ' ', true, true);
		StreamFormatterFieldFixed card_logical_nwk = new StreamFormatterFieldFixed(Field.CARD_LOGICAL_NWK, Validator.getAns(), 4, ' ', true, true);
		StreamFormatterFieldFixed account_indicator = new StreamFormatterFieldFixed(Field.ACCOUNT_INDICATORS, Validator.getAns(), 4, ' ', true, true);
		StreamFormatterFieldFixed authoriser = new StreamFormatterFieldFixed(Field.AUTHORISER, Validator.getAns(), 1, ' ', true, true);

		// Fields are added in record order, so the authoriser byte is the last of the thirteen.
		stream.add(card_issuer_fiid);
		stream.add(card_logical_nwk);
		stream.add(account_indicator);
		stream.add(authoriser);
	}
}
