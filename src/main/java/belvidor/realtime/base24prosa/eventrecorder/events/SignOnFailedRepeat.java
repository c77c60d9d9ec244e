/*
 * Creates event records of a single kind whose identifiers, interface name and categories, Warning
 * then OperationalIssue, are fixed in static fields and passed to AEventRecord together with the
 * caller's contexts, parameters and payload. Every constructor supplies null for what it is not
 * given and chains to the three-argument one, the only constructor that reaches the superclass.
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
public class SignOnFailedRepeat extends AEventRecord {

  public SignOnFailedRepeat() {
     // The cast selects the AContext[] overload; a bare null would also fit the Object[] and
     // byte[] one-argument constructors, so the call would not compile.
     this((AContext[])null);
  }  
  
  public SignOnFailedRepeat(AContext[] instanceContexts) {
	 this(instanceContexts, (Object[])null);
  } 
  
  public SignOnFailedRepeat(Object[] parameters) {
     this((AContext[])null, parameters);
  }  
  
  public SignOnFailedRepeat(Object[] parameters, byte[] payload) {
     this((AContext[])null /* instance contexts */, parameters, payload);
  }  
  
  public SignOnFailedRepeat(AContext[] instanceContexts, Object[] parameters) {
	 this( instanceContexts, parameters, (byte[])null);
  }  
  
  public SignOnFailedRepeat(AContext[] instanceContexts, Object[] parameters, byte[] payload) {
    // The static fields below are set at class initialization, before any constructor body runs,
    // so their position after the constructors does not leave them null here.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, ECATEGORIES, instanceContexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, payload);
  }  

  public SignOnFailedRepeat(AContext[] instanceContexts, byte[] payload) {
     this(instanceContexts, (Object[])null /* parameters */, payload);
  }
  
  public SignOnFailedRepeat(byte[] payload) {
	 this((Object[])null /* parameters */, payload);
  }  
    
      
  private static final Object[] PARAM_SOURCES = null;  // no defined parameter sources

  /** event record identifier: 0x80002733 */
  public static final int EVENT_ID = 0x80002733 ;

  /** short event record identifier: 0x00002733 */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;  // not a closing event record

  private static final int[] CLOSES_SUPPORT_IDS = null;    // not a closing event record

  private static final String SUPPORT_INTERFACE = "Base24Prosa";
  
  private static final ACategory[] ECATEGORIES = 
	  new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance()};
 
  
}
