/*
 * Defines the Base24Prosa event record CutoffFromRemoteSuccessful. Its eight constructors differ
 * only in which of instance contexts, parameters and payload they accept. Each missing argument
 * becomes null, and the chain ends at the three-array constructor. That constructor adds the
 * static identifier, short identifier, the single OperationalIssue category, and the null
 * parameter sources and closing lists before calling AEventRecord.
 */
package belvidor.realtime.base24prosa.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/**
 * Informational Base24Prosa event record under OperationalIssue.
 */
public class CutoffFromRemoteSuccessful extends AEventRecord {

  public CutoffFromRemoteSuccessful() {
     this((AContext[])null);
  }  
  
  public CutoffFromRemoteSuccessful(AContext[] instanceContexts) {
	 this(instanceContexts, (Object[])null);
  } 
  
  /**
   * AContext[] is a subtype of Object[], so a call that passes an AContext[] variable here
   * resolves to the AContext[] constructor instead. A caller that wants contexts recorded as
   * parameters must cast the argument to Object[].
   */
  public CutoffFromRemoteSuccessful(Object[] parameters) {
     this((AContext[])null, parameters);
  }  
  
  public CutoffFromRemoteSuccessful(Object[] parameters, byte[] payload) {
     this((AContext[])null /* instance contexts */, parameters, payload);
  }  
  
  public CutoffFromRemoteSuccessful(AContext[] instanceContexts, Object[] parameters) {
	 this( instanceContexts, parameters, (byte[])null);
  }  
  
  public CutoffFromRemoteSuccessful(AContext[] instanceContexts, Object[] parameters, byte[] payload) {
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, ECATEGORIES, instanceContexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, payload);
  }  

  public CutoffFromRemoteSuccessful(AContext[] instanceContexts, byte[] payload) {
     this(instanceContexts, (Object[])null /* parameters */, payload);
  }
  
  public CutoffFromRemoteSuccessful(byte[] payload) {
	 this((Object[])null /* parameters */, payload);
  }  
    
      
  private static final Object[] PARAM_SOURCES = null;  // no defined parameter sources

  /** event record identifier: 0x40002720 */
  public static final int EVENT_ID = 0x40002720 ;

  /** short event record identifier: 0x00002720 */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;  // not a closing event record

  private static final int[] CLOSES_SUPPORT_IDS = null;    // not a closing event record

  private static final String SUPPORT_INTERFACE = "Base24Prosa";
  
  private static final ACategory[] ECATEGORIES = 
	  new ACategory[] { OperationalIssue.getInstance()};
 
  
}
