/*
 * Base for this interchange's exceptions. It builds an InterchangeContext from the environment's
 * name and attaches it to each event record that is set, unless the record already has one.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.util.XBelvidor;

//This is a wrapper class, in order to set this Interchange as the current InterchangeContext.
public abstract class XBase24Prosa extends XBelvidor {
	
	XBase24Prosa(AInterchangeDriverEnvironment interchange_enviroment) {
		interchange_context = new InterchangeContext(interchange_enviroment.getName());
	}

	@Override
	protected void setEventRecord(AEventRecord event){
		// An InterchangeContext already on the record is kept and not replaced.
		if (event.getContext(InterchangeContext.class) == null)
			event.addContext(interchange_context);
		super.setEventRecord(event);
	}
	
	protected InterchangeContext interchange_context;
}
