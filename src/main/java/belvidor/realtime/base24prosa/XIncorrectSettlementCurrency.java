/*
 * Exception whose event record is an IncorrectSettlementCurrency built from the given fields. The
 * base constructor runs first, so the interchange context is attached.
 */
package belvidor.realtime.base24prosa;

import belvidor.realtime.base24prosa.eventrecorder.events.IncorrectSettlementCurrency;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;

public class XIncorrectSettlementCurrency extends XBase24Prosa {
	
	public XIncorrectSettlementCurrency(AInterchangeDriverEnvironment interchange_enviroment, String[] fields) {
		super(interchange_enviroment);
		super.setEventRecord(new IncorrectSettlementCurrency(fields));
	}
	
}
