package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the SDK's StreamFormatterRepeat: up to max_repeats copies of a layout, each ended by
 * the separator when there is one. The copies are kept under the repeat's name as a Vector of field
 * Hashtables.
 */
public class StreamFormatterRepeat implements IStreamFormatter {

	private final String name;
	private final int max_repeats;
	private final Character separator;
	private final IStreamFormatter formatter;

	public StreamFormatterRepeat(String name, int max_repeats, char separator, IStreamFormatter formatter) {
		this(name, max_repeats, (Character) separator, formatter);
	}

	public StreamFormatterRepeat(String name, int max_repeats, IStreamFormatter formatter) {
		this(name, max_repeats, null, formatter);
	}

	private StreamFormatterRepeat(String name, int max_repeats, Character separator, IStreamFormatter formatter) {
		this.name = name;
		this.max_repeats = max_repeats;
		this.separator = separator;
		this.formatter = formatter;
	}

	public String describeStructure(String pre_str) {
		return pre_str + "[Repeat " + max_repeats + "] : '" + name + "'\n" + formatter.describeStructure(pre_str + "  ");
	}

	public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase {
		Vector<Hashtable> copies = new Vector<>();
		while (offset < in_msg.length && copies.size() < max_repeats) {
			Hashtable copy = new Hashtable();
			offset = formatter.fromMsg(in_msg, offset, copy);
			copies.add(copy);
			if (separator != null && offset < in_msg.length && in_msg[offset] == separator)
				offset++;
		}
		fields.put(name, copies);
		return offset;
	}

	public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names) {
		valid_repeat_names.put(name, this);
	}

	public int toMsg(Hashtable fields, byte[] out_msg_buf, int offset) throws XStreamBase {
		Vector copies = (Vector) fields.get(name);
		if (copies == null)
			return offset;
		if (copies.size() > max_repeats)
			throw new XStreamUnableToConstruct("more than " + max_repeats + " of '" + name + "'");
		for (Object copy : copies) {
			offset = formatter.toMsg((Hashtable) copy, out_msg_buf, offset);
			if (separator != null) {
				StreamFormatterUtils.arraycopy(this, fields, new byte[] { (byte) (char) separator }, 0, out_msg_buf, offset, 1);
				offset++;
			}
		}
		return offset;
	}

	public String toString(String pre_str, Hashtable fields) {
		StringBuilder text = new StringBuilder(describeStructure(pre_str).split("\n")[0] + "\n");
		Vector copies = (Vector) fields.get(name);
		if (copies != null)
			for (Object copy : copies)
				text.append(formatter.toString(pre_str + "  ", (Hashtable) copy));
		return text.toString();
	}
}
