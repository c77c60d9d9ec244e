/*
 * Formats a 27-byte retailer record of a 19-character id followed by 4-character group and region
 * fields, all under the getAns validator. It uses one static container shared by every instance.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public class Base24PosAdditionalData extends StreamMessage
{
	// -------------------------
	// Public constants
	// -------------------------

	public static class Field
	{
		public final static String RETAILER_ID = "ID";
		public final static String RETAILER_GROUP = "Group";
		public final static String RETAILER_REGION = "Region";
	}

	// -------------------------
	// Constructors
	// -------------------------

	public Base24PosAdditionalData()
	{
		super(MAX_SIZE, stream);
	}

	// -------------------------
	// Private data
	// -------------------------

	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	/**
	 * 19 + 4 + 4 = 27, the widths added in the static block; change both together.
	 */
	private static final int MAX_SIZE = 27;
	static
	{
		StreamFormatterFieldFixed retailer_id = new StreamFormatterFieldFixed(Field.RETAILER_ID, Validator.getAns(), 19, ' ', true, true);
		StreamFormatterFieldFixed retailer_group = new StreamFormatterFieldFixed(Field.RETAILER_GROUP, Validator.getAns(), 4, ' ', true, true);
		StreamFormatterFieldFixed retailer_region = new StreamFormatterFieldFixed(Field.RETAILER_REGION, Validator.getAns(), 4, ' ', true, true);

		// Add order gives the byte layout: the id in bytes 1 to 19, the group in 20 to 23, the
		// region in 24 to 27.
		stream.add(retailer_id);
		stream.add(retailer_group);
		stream.add(retailer_region);
	}
}
