/*
 * Exception whose event record is an InterchangeRecordRetrievalFailed. The base constructor runs
 * first, so setEventRecord can attach the interchange context.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.base24prosa.eventrecorder.events.InterchangeRecordRetrievalFailed;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;

public class XInterchangeRecordRetrievalFailed extends XBase24Prosa {
	
	public XInterchangeRecordRetrievalFailed(AInterchangeDriverEnvironment interchange_enviroment) {
		super(interchange_enviroment);
		super.setEventRecord(new InterchangeRecordRetrievalFailed());
	}	
}
