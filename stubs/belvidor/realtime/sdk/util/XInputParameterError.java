package belvidor.realtime.sdk.util;

/**
 * Stand-in for the SDK's XInputParameterError: an argument the SDK cannot work with.
 */
public class XInputParameterError extends XBelvidor {

	public XInputParameterError(String message) {
		super(message);
	}
}
