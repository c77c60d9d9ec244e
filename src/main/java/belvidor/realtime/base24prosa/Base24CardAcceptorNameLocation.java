/*
 * Formats a 40-byte name and location record of owner, city, state and country fields. It uses the
 * shorter StreamFormatterFieldFixed constructor that takes only a name, validator and width. Each
 * new instance starts with every field already set to a blank value of that field's width.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.convert.Pack;

public class Base24CardAcceptorNameLocation extends StreamMessage
{
	// -------------------------
	// Public constants
	// -------------------------

	public static class Field
	{
		public final static String TERM_OWNER = "Owner";
		public final static String TERM_CITY = "City";
		public final static String TERM_STATE = "State";
		public final static String TERM_COUNTRY = "Country";
	}

	// -------------------------
	// Constructors
	// -------------------------

	public Base24CardAcceptorNameLocation()
	{
		super(MAX_SIZE, stream);

		// Presetting all four fields means a caller can set only some of them and the record still
		// holds a value for each; the widths 22, 13, 3 and 2 here must match the static block.
		putField(Field.TERM_OWNER, Pack.resize("", 22, ' ', true));
		putField(Field.TERM_CITY, Pack.resize("", 13, ' ', true));
		putField(Field.TERM_STATE, Pack.resize("", 3, ' ', true));
		putField(Field.TERM_COUNTRY, Pack.resize("", 2, ' ', true));

	}

	// -------------------------
	// Private data
	// -------------------------

	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	/**
	 * 22 + 13 + 3 + 2 = 40.
	 */
	private static final int MAX_SIZE = 40;
	static
	{
		StreamFormatterFieldFixed term_owner = new StreamFormatterFieldFixed(Field.TERM_OWNER, Validator.getAns(), 22);
		StreamFormatterFieldFixed term_city = new StreamFormatterFieldFixed(Field.TERM_CITY, Validator.getAns(), 13);
		StreamFormatterFieldFixed term_state = new StreamFormatterFieldFixed(Field.TERM_STATE, Validator.getAns(), 3);
		StreamFormatterFieldFixed term_country = new StreamFormatterFieldFixed(Field.TERM_COUNTRY, Validator.getAns(), 2);

		stream.add(term_owner);
		stream.add(term_city);
		stream.add(term_state);
		stream.add(term_country);
	}

}
