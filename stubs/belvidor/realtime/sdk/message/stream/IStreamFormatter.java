package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;

/**
 * Stand-in for the SDK's IStreamFormatter: one part of a text layout. The fields are kept in a
 * Hashtable of field name to message.Field.
 */
public interface IStreamFormatter {

	String describeStructure(String pre_str);

	/** Reads this part at offset into fields; returns the offset after it. */
	int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase;

	void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names);

	/** Writes this part at offset; returns the offset after it. */
	int toMsg(Hashtable fields, byte[] out_msg_buf, int offset) throws XStreamBase;

	String toString(String pre_str, Hashtable fields);
}
