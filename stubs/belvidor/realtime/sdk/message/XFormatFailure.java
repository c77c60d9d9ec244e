package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Stand-in for the SDK's XFormatFailure: a value a formatter cannot write or read.
 */
public class XFormatFailure extends XBelvidor {

	public XFormatFailure(String message) {
		super(message);
	}
}
