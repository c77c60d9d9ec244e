/*
 * Describes a reconciliation echo block: a 4-digit reply message type followed by a numeric
 * settlement institution id. The id is the only variable-length field among these blocks.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public final class Base24ReconEchoData extends StreamMessage {
	public static final class Field {
		public static final String REPLY_MSG_TYPE = new String("msg type");
		public static final String SETTLE_INST_ID = new String("settle inst id");
	}

	public Base24ReconEchoData() {
		super(MAX_SIZE, stream);
	}

	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	private static final int MAX_SIZE = 16;

	static {
		StreamFormatterFieldFixed reply_msg_type = new StreamFormatterFieldFixed(Field.REPLY_MSG_TYPE, Validator.getN(),
				4, (char) 0x20, false, true);
		// Built as a StreamFormatterFieldVar given 11 and ';'. MAX_SIZE of 16 is the 4 fixed
		// characters plus that 11.
		StreamFormatterFieldVar settle_inst_id = new StreamFormatterFieldVar(Field.SETTLE_INST_ID, Validator.getN(), 11,
				true, ';');
		// The message type is added first, so the variable-length id is the last field of the
		// block.
		stream.add(reply_msg_type);
		stream.add(settle_inst_id);

	}

}
