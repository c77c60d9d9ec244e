package belvidor.realtime.sdk.message.stream;

import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Stand-in for the SDK's XStreamUnableToExtract: text that does not fit its layout.
 */
public class XStreamUnableToExtract extends XStreamBase {

	public XStreamUnableToExtract(byte[] msg, int offset, String description) {
		super("Unable to extract at " + offset + " of '" + Transform.getString(msg) + "': " + description);
	}
}
