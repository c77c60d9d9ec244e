package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Stand-in for the SDK's XBitmapFieldUpdateFailure: a field that cannot be updated.
 */
public class XBitmapFieldUpdateFailure extends XBelvidor {

	public XBitmapFieldUpdateFailure(String message) {
		super(message);
	}
}
