package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

/**
 * The 12-character BASE24 external message header: "ISO", product indicator 2, release number 2,
 * status 3, originator code 1 and responder code 1. An unset originator or responder code is sent
 * as '0'.
 */
public class Header extends StreamMessage
{
	public Header()
	{
		super(MAX_SIZE, stream);
	}

	/**
	 * A copy of every field of template; a null template gives a fresh header.
	 */
	public Header(Header template)
	{
		this();
		if (template != null)
		{
			putField(Field.ISO_LITERAL, template.getField(Field.ISO_LITERAL));
			putField(Field.PRODUCT_INDICATOR, template.getField(Field.PRODUCT_INDICATOR));
			putField(Field.RELEASE_NUMBER, template.getField(Field.RELEASE_NUMBER));
			putField(Field.STATUS, template.getField(Field.STATUS));
			putField(Field.ORIGINATOR_CODE, template.getField(Field.ORIGINATOR_CODE));
			putField(Field.RESPONDER_CODE, template.getField(Field.RESPONDER_CODE));
		}
	}

	public static final class Field
	{
		public static final String ISO_LITERAL = "ISO Literal";
		public static final String PRODUCT_INDICATOR = "Product Indicator";
		public static final String RELEASE_NUMBER = "Release Number";
		public static final String STATUS = "Status";
		public static final String ORIGINATOR_CODE = "Originator Code";
		public static final String RESPONDER_CODE = "Responder Code";
	}

	/**
	 * The values are the ones on the wire, so a received indicator compares equal to them.
	 */
	public static final class ProductIndicator
	{
		public static final String NETWORK = "00";
		public static final String ATM = "01";
		public static final String POS = "02";
	}

	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	private static final int MAX_SIZE = 12;

	static
	{
		stream.add(new StreamFormatterFieldFixed(Field.ISO_LITERAL, Validator.getAns(), 3));
		stream.add(new StreamFormatterFieldFixed(Field.PRODUCT_INDICATOR, Validator.getN(), 2));
		stream.add(new StreamFormatterFieldFixed(Field.RELEASE_NUMBER, Validator.getN(), 2));
		stream.add(new StreamFormatterFieldFixed(Field.STATUS, Validator.getN(), 3));
		stream.add(new StreamFormatterFieldFixed(Field.ORIGINATOR_CODE, Validator.getAns(), 1, '0', true, true));
		stream.add(new StreamFormatterFieldFixed(Field.RESPONDER_CODE, Validator.getAns(), 1, '0', true, true));
	}
}
