/*
 * Defines the card issuer data block as a StreamMessage whose layout lives in a static container,
 * filled once when the class initializes. Field names are public constants that callers pass to
 * the field accessors. V5 reuses both the names, by extending Field, and the layout, by nesting
 * this container in its own.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

/**
 * Card issuer block of 4 + 4 + 1 + 2 = 11 characters. Stream is protected, so V5 can build its
 * own layout on this one and pass it, with its own size, to the protected constructor.
 */
public class Base24PosCardIssuerDataV4 extends StreamMessage {

	/**
	 * Not final, so V5.Field can extend it and expose these names alongside its own.
	 */
	public static class Field {
		public static final String CARD_ISSUER_FIID = "FIID";
		public static final String CARD_LOGICAL_NWK = "Network";
		public static final String CATEGORY = "Category";
		public static final String ACCOUNT_INDICATOR = "Acct Ind";
	}

	public Base24PosCardIssuerDataV4() {
		super(MAX_SIZE, stream);
	}

	/**
	 * Lets a subclass supply a larger layout and size in place of this class's own; the public
	 * constructor uses this class's stream and MAX_SIZE.
	 */
	protected Base24PosCardIssuerDataV4(int max_size, StreamFormatterContainer stream) {
		super(max_size, stream);
	}

	/**
	 * Protected and static so the V5 static block can add this exact container into its own; any
	 * change here also changes V5's layout.
	 */
	protected static StreamFormatterContainer stream = new StreamFormatterContainer();
	protected static int MAX_SIZE = 11;

	static {
		StreamFormatterFieldFixed card_issuer_fiid = new StreamFormatterFieldFixed(Field.CARD_ISSUER_FIID, Validator
				.getAns(), 4, (char) 0x20, true, true);
		StreamFormatterFieldFixed card_logical_nwk = new StreamFormatterFieldFixed(Field.CARD_LOGICAL_NWK, Validator
				.getAns(), 4, (char) 0x20, true, true);
		StreamFormatterFieldFixed category = new StreamFormatterFieldFixed(Field.CATEGORY, Validator.getAns(), 1,
				(char) 0x20, true, true);
		StreamFormatterFieldFixed account_indicator = new StreamFormatterFieldFixed(Field.ACCOUNT_INDICATOR, Validator
				.getN(), 2, (char) 0x20, true, true);
		// Added in wire order: FIID, network, category, account indicator. Only the indicator uses
		// the numeric validator.
		stream.add(card_issuer_fiid);
		stream.add(card_logical_nwk);
		stream.add(category);
		stream.add(account_indicator);
	}

}
