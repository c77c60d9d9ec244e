package belvidor.realtime.sdk.message.stream;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in for the SDK's StreamFormatterContainer: its parts in the order they were added, which is
 * their order on the wire.
 */
public class StreamFormatterContainer implements IStreamFormatter {

	private final List<IStreamFormatter> parts = new ArrayList<>();

	public void add(IStreamFormatter part) {
		parts.add(part);
	}

	public String describeStructure(String pre_str) {
		StringBuilder text = new StringBuilder();
		for (IStreamFormatter part : parts)
			text.append(part.describeStructure(pre_str));
		return text.toString();
	}

	public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase {
		for (IStreamFormatter part : parts)
			offset = part.fromMsg(in_msg, offset, fields);
		return offset;
	}

	public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names) {
		for (IStreamFormatter part : parts)
			part.getValidNames(valid_field_names, valid_repeat_names);
	}

	public int toMsg(Hashtable fields, byte[] out_msg_buf, int offset) throws XStreamBase {
		for (IStreamFormatter part : parts)
			offset = part.toMsg(fields, out_msg_buf, offset);
		return offset;
	}

	public String toString(String pre_str, Hashtable fields) {
		StringBuilder text = new StringBuilder();
		for (IStreamFormatter part : parts)
			text.append(part.toString(pre_str, fields));
		return text.toString();
	}
}
