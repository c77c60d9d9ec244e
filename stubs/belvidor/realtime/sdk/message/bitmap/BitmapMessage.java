package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Stand-in for the SDK's BitmapMessage: fields kept by number, each with its formatter (slot 0
 * formats the bitmap). Subclasses write and read the wire form.
 */
public abstract class BitmapMessage implements IMessage {

	protected Field[] fields;
	protected Formatter[] formatters;

	protected BitmapMessage(Formatter[] formatters) {
		this.formatters = formatters;
		this.fields = new Field[formatters.length];
	}

	public abstract byte[] toMsg() throws XBelvidor;

	/** Reads the message from offset; returns the offset after it. */
	public abstract int fromMsg(byte[] msg, int offset) throws XBelvidor;

	public int fromMsg(byte[] msg) throws XBelvidor {
		return fromMsg(msg, 0);
	}

	public int fromMsg(String msg) throws XBelvidor {
		return fromMsg(Transform.getData(msg), 0);
	}

	/** The field's text, or null when it is not set. */
	public String getField(int nr) {
		return fields[nr] == null || fields[nr].data == null ? null : Transform.getString(fields[nr].data);
	}

	/** Sets a field; null clears it and "" keeps it present and empty. */
	public void putField(int nr, String value) {
		if (value == null) {
			fields[nr] = null;
			return;
		}
		fields[nr] = new Field();
		fields[nr].data = Transform.getData(value);
	}

	public boolean isFieldSet(int nr) {
		return getField(nr) != null;
	}

	public void clearField(int nr) {
		fields[nr] = null;
	}
}
