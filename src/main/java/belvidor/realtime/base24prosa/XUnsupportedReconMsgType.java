/*
 * Exception whose event record is an IncorrectRuntimeParameters built from both the fields and the
 * data bytes. The base constructor supplies the interchange context.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.base24prosa.eventrecorder.events.IncorrectRuntimeParameters;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;

public class XUnsupportedReconMsgType extends XBase24Prosa {

	public XUnsupportedReconMsgType(AInterchangeDriverEnvironment interchange_enviroment, String[] fields, byte[] data) {
		super(interchange_enviroment);
		super.setEventRecord(new IncorrectRuntimeParameters(fields,data));
	}
}
