/*
 * Exception whose event record is a UserParametersNotConfigured. The base constructor runs first,
 * so setEventRecord attaches the interchange context.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.base24prosa.eventrecorder.events.UserParametersNotConfigured;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;

public class XUserParametersNotConfigured  extends XBase24Prosa {
	
	public XUserParametersNotConfigured(AInterchangeDriverEnvironment interchange_enviroment) {
		super(interchange_enviroment);
		super.setEventRecord(new UserParametersNotConfigured());
	}
}
