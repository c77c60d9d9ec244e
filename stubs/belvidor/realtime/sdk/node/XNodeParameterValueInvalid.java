package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Stand-in for the switch's XNodeParameterValueInvalid: a value a command parameter cannot take.
 */
public class XNodeParameterValueInvalid extends XBelvidor {

	public XNodeParameterValueInvalid(String message) {
		super(message);
	}
}
