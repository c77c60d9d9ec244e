package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Stand-in for the SDK's XBitmapUnableToConstruct: a field that cannot be written with its
 * formatter.
 */
public class XBitmapUnableToConstruct extends XBelvidor {

	public XBitmapUnableToConstruct(BitmapMessage msg, String field, String formatter_type, byte[] field_data, byte[] msg_so_far) {
		super("Unable to construct field " + field + " [" + formatter_type + "]: "
				+ (field_data == null ? "<not set>" : "'" + Transform.getString(field_data) + "'"));
	}
}
