package belvidor.realtime.sdk.message.stream;

/**
 * Stand-in for the SDK's XStreamLogicFailure: a layout used in a way it does not allow.
 */
public class XStreamLogicFailure extends XStreamBase {

	public XStreamLogicFailure(IStreamFormatter formatter, String message) {
		super(message + " in " + formatter.describeStructure("").trim());
	}
}
