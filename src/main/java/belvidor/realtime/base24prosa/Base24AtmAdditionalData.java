/*
 * Describes a 44-byte text record as six fixed-width fields. The layout is built once into a
 * class-wide formatter container, and each instance hands that container to StreamMessage together
 * with the size limit. The group id is checked with the getAns validator; the five remaining
 * fields use getN.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public class Base24AtmAdditionalData extends StreamMessage
{
	// -------------------------
	// Public constants
	// -------------------------

	public static class Field
	{
		public final static String SHARING_GROUP_ID = "Group Id";
		public final static String TERM_TRAN_ALLOWED_CODE = "Allowed Code";
		public final static String TERM_STATE = "State";
		public final static String TERM_COUNTY = "County";
		public final static String TERM_COUNTRY = "Country";
		public final static String TERM_ROUTING_GROUP = "Routing Group";
	}

	// -------------------------
	// Constructors
	// -------------------------

	public Base24AtmAdditionalData()
	{
		super(MAX_SIZE, stream);
	}

	// -------------------------
	// Private data
	// -------------------------

	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	/**
	 * Equals the sum of the field widths: 24 + 1 + 2 + 3 + 3 + 11 = 44, so a width change in the
	 * static block must be matched here.
	 */
	private static final int MAX_SIZE = 44;
	static
	{
		StreamFormatterFieldFixed sharing_group = new StreamFormatterFieldFixed(Field.SHARING_GROUP_ID, Validator.getAns(), 24, ' ', true, true);
		StreamFormatterFieldFixed allowed_code = new StreamFormatterFieldFixed(Field.TERM_TRAN_ALLOWED_CODE, Validator.getN(), 1, ' ', false, true);
		StreamFormatterFieldFixed term_state = new StreamFormatterFieldFixed(Field.TERM_STATE, Validator.getN(), 2, ' ', false, true);
		StreamFormatterFieldFixed term_county = new StreamFormatterFieldFixed(Field.TERM_COUNTY, Validator.getN(), 3, ' ', false, true);
		StreamFormatterFieldFixed term_country = new StreamFormatterFieldFixed(Field.TERM_COUNTRY, Validator.getN(), 3, ' ', false, true);
		StreamFormatterFieldFixed routing_group = new StreamFormatterFieldFixed(Field.TERM_ROUTING_GROUP, Validator.getN(), 11, ' ', false, true);

		// The add sequence is the layout sequence: the group id leads and the routing group closes
		// the record, so reordering these calls moves every field.
		stream.add(sharing_group);
		stream.add(allowed_code);
		stream.add(term_state);
		stream.add(term_county);
		stream.add(term_country);
		stream.add(routing_group);
	}

}
