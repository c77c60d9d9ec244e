package belvidor.realtime.sdk.extract;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Stand-in for the SDK's XExtractTranNotFound: no such transaction in the switch's log.
 */
public class XExtractTranNotFound extends XBelvidor {

	public XExtractTranNotFound(String message) {
		super(message);
	}
}
