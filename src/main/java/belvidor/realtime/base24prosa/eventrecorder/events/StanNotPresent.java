/*
 * Declares the StanNotPresent event record for the Base24Prosa interface, filed under Warning and
 * OperationalIssue. It has no parameter sources and no closed records. The one-, two- and
 * zero-argument constructors fill the missing contexts, parameters or payload with typed nulls and
 * pass them to the three-argument constructor. Only that constructor reaches AEventRecord, so it
 * is the single place the fixed constants join the caller's data.
 */
package belvidor.realtime.base24prosa.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class StanNotPresent extends AEventRecord {

  public StanNotPresent() {
     this((AContext[])null);
  }  
  
  public StanNotPresent(AContext[] instanceContexts) {
	 // Without the Object[] cast, null would match both the (AContext[], Object[]) and the
	 // (AContext[], byte[]) overloads, and the call would be ambiguous.
	 this(instanceContexts, (Object[])null);
  } 
  
  public StanNotPresent(Object[] parameters) {
     this((AContext[])null, parameters);
  }  
  
  public StanNotPresent(Object[] parameters, byte[] payload) {
     this((AContext[])null /* instance contexts */, parameters, payload);
  }  
  
  public StanNotPresent(AContext[] instanceContexts, Object[] parameters) {
	 this( instanceContexts, parameters, (byte[])null);
  }  
  
  public StanNotPresent(AContext[] instanceContexts, Object[] parameters, byte[] payload) {
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, ECATEGORIES, instanceContexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, payload);
  }  

  public StanNotPresent(AContext[] instanceContexts, byte[] payload) {
     this(instanceContexts, (Object[])null /* parameters */, payload);
  }
  
  public StanNotPresent(byte[] payload) {
	 // Casting null to Object[] selects the (Object[], byte[]) overload. A bare null would bind to
	 // the more specific (AContext[], byte[]) one instead, and both routes end with null contexts
	 // and parameters.
	 this((Object[])null /* parameters */, payload);
  }  
    
      
  private static final Object[] PARAM_SOURCES = null;  // no defined parameter sources

  /** event record identifier: 0x80002726 */
  public static final int EVENT_ID = 0x80002726 ;

  /** short event record identifier: 0x00002726 */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;  // not a closing event record

  private static final int[] CLOSES_SUPPORT_IDS = null;    // not a closing event record

  private static final String SUPPORT_INTERFACE = "Base24Prosa";
  
  private static final ACategory[] ECATEGORIES = 
	  new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance()};
 
  
}
