package belvidor.realtime.sdk.message.stream;

/**
 * Stand-in for the SDK's XStreamUnableToConstruct: a value that cannot be written in its layout.
 */
public class XStreamUnableToConstruct extends XStreamBase {

	public XStreamUnableToConstruct(String description) {
		super("Unable to construct: " + description);
	}
}
