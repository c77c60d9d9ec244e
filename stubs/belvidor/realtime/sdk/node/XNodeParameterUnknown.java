package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Stand-in for the switch's XNodeParameterUnknown: a command parameter the driver does not know.
 */
public class XNodeParameterUnknown extends XBelvidor {

	public XNodeParameterUnknown(String message) {
		super(message);
	}
}
