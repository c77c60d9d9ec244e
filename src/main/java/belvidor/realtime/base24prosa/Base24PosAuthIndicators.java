/*
 * Describes a fixed 20-character authorization indicators block as a StreamMessage. A static
 * container lists five fixed fields in wire order, and every instance shares that layout. The
 * constructor passes the container and MAX_SIZE to StreamMessage, then seeds four of the fields
 * with blanks; the clerk field gets no default.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public final class Base24PosAuthIndicators extends StreamMessage {
	public static final class Field {
		public static final String CLERK_ID = "Clerk";
		public static final String CRT_AUTH_GROUP = "Auth Group";
		public static final String CRT_USER_ID = "User ID";
		public static final String AUTH_INDICATOR = "Auth Ind";
		public static final String AUTH_INDICATOR2 = "Auth Ind2";
	}

	/**
	 * Each default is exactly as wide as its field (4, 8, 1 and 1 spaces), so a new message holds
	 * a value for every field except the clerk id.
	 */
	public Base24PosAuthIndicators() {
		super(MAX_SIZE, stream);
		putField(Field.CRT_AUTH_GROUP, "    ");
		putField(Field.CRT_USER_ID, "        ");
		putField(Field.AUTH_INDICATOR, " ");
		putField(Field.AUTH_INDICATOR2, " ");
	}

	/**
	 * Shared by all instances. The static block below adds to it, so this declaration must stay
	 * above that block.
	 */
	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	private static final int MAX_SIZE = 20;

	static {
		StreamFormatterFieldFixed clerk_id = new StreamFormatterFieldFixed(Field.CLERK_ID, Validator.getAns(), 6,
				(char) 0x20, false, false);
		StreamFormatterFieldFixed crt_auth_group = new StreamFormatterFieldFixed(Field.CRT_AUTH_GROUP, Validator
				.getAns(), 4);
		StreamFormatterFieldFixed crt_user_id = new StreamFormatterFieldFixed(Field.CRT_USER_ID, Validator.getAns(), 8);
		StreamFormatterFieldFixed auth_indicator = new StreamFormatterFieldFixed(Field.AUTH_INDICATOR, Validator
				.getAns(), 1);
		StreamFormatterFieldFixed auth_indicator2 = new StreamFormatterFieldFixed(Field.AUTH_INDICATOR2, Validator
				.getAns(), 1);
		// The order of the add calls is the order on the wire: 6 + 4 + 8 + 1 + 1 = 20, which
		// matches MAX_SIZE.
		stream.add(clerk_id);
		stream.add(crt_auth_group);
		stream.add(crt_user_id);
		stream.add(auth_indicator);
		stream.add(auth_indicator2);

	}

}
