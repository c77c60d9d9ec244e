/*
 * Defines the Base24Prosa event record for an unsupported reconciliation message type, classed as
 * Warning and OperationalIssue. It lists a single parameter source, the InterchangeContext class.
 * All constructors route through one another to the three-argument form, which alone calls
 * AEventRecord. That call combines the class constants with whatever contexts, parameters and
 * payload the caller gave, using null for any left out.
 */
package belvidor.realtime.base24prosa.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class UnsupportedReconMsgType extends AEventRecord {

  public UnsupportedReconMsgType() {
     // The cast is required: a bare null would suit the AContext[], Object[] and byte[]
     // one-argument constructors alike.
     this((AContext[])null);
  }  
  
  public UnsupportedReconMsgType(AContext[] instanceContexts) {
	 this(instanceContexts, (Object[])null);
  } 
  
  public UnsupportedReconMsgType(Object[] parameters) {
     this((AContext[])null, parameters);
  }  
  
  public UnsupportedReconMsgType(Object[] parameters, byte[] payload) {
     this((AContext[])null /* instance contexts */, parameters, payload);
  }  
  
  public UnsupportedReconMsgType(AContext[] instanceContexts, Object[] parameters) {
	 this( instanceContexts, parameters, (byte[])null);
  }  
  
  public UnsupportedReconMsgType(AContext[] instanceContexts, Object[] parameters, byte[] payload) {
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, ECATEGORIES, instanceContexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, payload);
  }  

  public UnsupportedReconMsgType(AContext[] instanceContexts, byte[] payload) {
     this(instanceContexts, (Object[])null /* parameters */, payload);
  }
  
  public UnsupportedReconMsgType(byte[] payload) {
	 // This Object[] cast routes through the (Object[], byte[]) overload. A bare null would pick
	 // (AContext[], byte[]), and either way contexts and parameters end as null.
	 this((Object[])null /* parameters */, payload);
  }  
  
      
  /**
   * The single entry is a class object, the InterchangeContext type, rather than an Integer index
   * as in TokenParseFailure. What the base class does with it is decided in AEventRecord.
   */
  private static final Object[] PARAM_SOURCES = new Object[] { 
    InterchangeContext.class  /* interchangeContext */,  
  };   

  /** event record identifier: 0x8000272E */
  public static final int EVENT_ID = 0x8000272E ;

  /** short event record identifier: 0x0000272E */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;  // not a closing event record

  private static final int[] CLOSES_SUPPORT_IDS = null;    // not a closing event record

  private static final String SUPPORT_INTERFACE = "Base24Prosa";
  
  private static final ACategory[] ECATEGORIES = 
	  new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance()};
 
  
}
