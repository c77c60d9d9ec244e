package belvidor.realtime.sdk.message.stream;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Stand-in for the SDK's XStreamBase: the root of the stream layout failures.
 */
public abstract class XStreamBase extends XBelvidor {

	protected XStreamBase(String message) {
		super(message);
	}
}
