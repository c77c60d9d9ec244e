/*
 * Produces event records of a single kind under Warning and OperationalIssue: its identifiers,
 * interface name and category list live in static fields, and each constructor forwards them, with
 * the caller's optional contexts, parameters and payload, to AEventRecord. Missing inputs are
 * replaced by null, and every chain of this(...) calls arrives at the three-argument constructor,
 * the only one that calls super.
 */
package belvidor.realtime.base24prosa.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * Base24Prosa event record under Warning and OperationalIssue.
 */
public class SinkKeyExchangeFailed extends AEventRecord {

  public SinkKeyExchangeFailed() {
     this((AContext[])null);
  }  
  
  public SinkKeyExchangeFailed(AContext[] instanceContexts) {
	 this(instanceContexts, (Object[])null);
  } 
  
  public SinkKeyExchangeFailed(Object[] parameters) {
     this((AContext[])null, parameters);
  }  
  
  public SinkKeyExchangeFailed(Object[] parameters, byte[] payload) {
     this((AContext[])null /* instance contexts */, parameters, payload);
  }  
  
  public SinkKeyExchangeFailed(AContext[] instanceContexts, Object[] parameters) {
	 this( instanceContexts, parameters, (byte[])null);
  }  
  
  public SinkKeyExchangeFailed(AContext[] instanceContexts, Object[] parameters, byte[] payload) {
    // Static fields are initialized when the class loads, ahead of any constructor, so all
    // arguments read here already hold their values despite being declared further down.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, ECATEGORIES, instanceContexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, payload);
  }  

  public SinkKeyExchangeFailed(AContext[] instanceContexts, byte[] payload) {
     this(instanceContexts, (Object[])null /* parameters */, payload);
  }
  
  public SinkKeyExchangeFailed(byte[] payload) {
	 // new SinkKeyExchangeFailed(payload) goes to (null parameters, payload), then to (null
	 // contexts, null parameters, payload), then to super.
	 this((Object[])null /* parameters */, payload);
  }  
    
      
  private static final Object[] PARAM_SOURCES = null;  // no defined parameter sources

  /** event record identifier: 0x80002738 */
  public static final int EVENT_ID = 0x80002738 ;

  /** short event record identifier: 0x00002738 */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;  // not a closing event record

  private static final int[] CLOSES_SUPPORT_IDS = null;    // not a closing event record

  private static final String SUPPORT_INTERFACE = "Base24Prosa";
  
  private static final ACategory[] ECATEGORIES = 
	  new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance()};
 
  
}
