/*
 * Defines one event record for the Base24Prosa interface, tagged Warning and OperationalIssue,
 * with no parameter sources and null CLOSES lists. Every constructor forwards, directly or through
 * another overload, to the three-argument one. That constructor alone calls AEventRecord, passing
 * the class constants plus the caller's contexts, parameters and payload. Any piece a caller
 * leaves out goes in as null.
 */
package belvidor.realtime.base24prosa.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class SourceKeyGenerationFailed extends AEventRecord {

  public SourceKeyGenerationFailed() {
     // The cast is required: a bare null fits the AContext[], Object[] and byte[] overloads alike,
     // so the call would not compile.
     this((AContext[])null);
  }  
  
  public SourceKeyGenerationFailed(AContext[] instanceContexts) {
	 this(instanceContexts, (Object[])null);
  } 
  
  public SourceKeyGenerationFailed(Object[] parameters) {
     this(null, parameters);
  }  
  
  public SourceKeyGenerationFailed(Object[] parameters, byte[] payload) {
     this(null /* instance contexts */, parameters, payload);
  }  
  
  public SourceKeyGenerationFailed(AContext[] instanceContexts, Object[] parameters) {
	 this( instanceContexts, parameters, null);
  }  
  
  public SourceKeyGenerationFailed(AContext[] instanceContexts, Object[] parameters, byte[] payload) {
    // The static fields used here are declared further down, but class initialization sets them
    // before any instance is built.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, ECATEGORIES, instanceContexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, payload);
  }  

  public SourceKeyGenerationFailed(AContext[] instanceContexts, byte[] payload) {
     this(instanceContexts, null /* parameters */, payload);
  }
  
  public SourceKeyGenerationFailed(byte[] payload) {
	 this((Object[])null /* parameters */, payload);
  }  
    
      
  private static final Object[] PARAM_SOURCES = null;  // no defined parameter sources

  /** event record identifier: 0x8000272C */
  public static final int EVENT_ID = 0x8000272C ;

  /** short event record identifier: 0x0000272C */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;  // not a closing event record

  private static final int[] CLOSES_SUPPORT_IDS = null;    // not a closing event record

  private static final String SUPPORT_INTERFACE = "Base24Prosa";
  
  private static final ACategory[] ECATEGORIES = 
	  new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance()};
 
}
