package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Stand-in for the SDK's XFieldUnableToConstruct: a typed field that cannot be built from its text.
 */
public class XFieldUnableToConstruct extends XBelvidor {

	public XFieldUnableToConstruct(String message) {
		super(message);
	}
}
