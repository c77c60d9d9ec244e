/*
 * Exception whose event record is an IncorrectRuntimeParameters built from the given fields. The
 * base constructor runs first, so the interchange context is ready.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.base24prosa.eventrecorder.events.IncorrectRuntimeParameters;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;

public class XIncorrectRuntimeParameters extends XBase24Prosa {
	
	public XIncorrectRuntimeParameters(AInterchangeDriverEnvironment interchange_enviroment, String[] fields) {
		super(interchange_enviroment);
		super.setEventRecord(new IncorrectRuntimeParameters(fields));
	}
	
}
