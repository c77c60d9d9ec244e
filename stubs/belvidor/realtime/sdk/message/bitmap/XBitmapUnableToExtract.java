package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Stand-in for the SDK's XBitmapUnableToExtract: a message whose field cannot be read with its
 * formatter.
 */
public class XBitmapUnableToExtract extends XBelvidor {

	public XBitmapUnableToExtract(BitmapMessage msg, String field, String formatter_type, int offset, byte[] msg_bytes) {
		super("Unable to extract field " + field + " [" + formatter_type + "] at " + offset + " of '" + Transform.getString(msg_bytes) + "'");
	}
}
