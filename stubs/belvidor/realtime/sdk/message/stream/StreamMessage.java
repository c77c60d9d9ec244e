package belvidor.realtime.sdk.message.stream;

import java.util.Arrays;
import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Stand-in for the SDK's StreamMessage: a text layout (its formatter) and the values of its fields
 * by name. toMsg packs the fields in layout order into at most max_size bytes, fromMsg reads them
 * back, and toString gives the packed text.
 */
public class StreamMessage {

	private final int max_size;
	private final IStreamFormatter formatter;
	private Hashtable fields = new Hashtable();

	public StreamMessage(int max_size, IStreamFormatter formatter) {
		this.max_size = max_size;
		this.formatter = formatter;
	}

	/** Sets a field; null unsets it. */
	public void putField(String name, String value) {
		if (value == null) {
			fields.remove(name);
			return;
		}
		Field field = new Field();
		field.data = Transform.getData(value);
		fields.put(name, field);
	}

	/** The field's text, or null when it is not set. */
	public String getField(String name) {
		Object field = fields.get(name);
		if (!(field instanceof Field) || ((Field) field).data == null)
			return null;
		return Transform.getString(((Field) field).data);
	}

	public boolean isFieldSet(String name) {
		return getField(name) != null;
	}

	public int fromMsg(String msg) throws XStreamBase {
		return fromMsg(Transform.getData(msg), 0);
	}

	/** Reads the layout from offset, replacing every field; returns the offset after it. */
	public int fromMsg(byte[] msg, int offset) throws XStreamBase {
		Hashtable read = new Hashtable();
		int end = formatter.fromMsg(msg, offset, read);
		fields = read;
		return end;
	}

	public byte[] toMsg() throws XStreamBase {
		byte[] buffer = new byte[max_size];
		return Arrays.copyOf(buffer, formatter.toMsg(fields, buffer, 0));
	}

	/** The packed text; a layout that cannot be packed gives its field dump instead. */
	public String toString() {
		try {
			return Transform.getString(toMsg());
		} catch (XStreamBase e) {
			return formatter.toString("", fields);
		}
	}
}
