/*
 * Declares the UnsupportedNmi event record for the Base24Prosa interface, tagged Warning and
 * OperationalIssue. It has no parameter sources and null CLOSES lists. Each constructor is a
 * shortcut that fills absent contexts, parameters or payload with null and calls a longer
 * overload. The chain ends at the three-argument constructor, the only one that passes everything,
 * constants included, to AEventRecord.
 */
package belvidor.realtime.base24prosa.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class UnsupportedNmi extends AEventRecord {

  public UnsupportedNmi() {
     this((AContext[])null);
  }  
  
  public UnsupportedNmi(AContext[] instanceContexts) {
	 // Casting null to Object[] keeps this call from being ambiguous between the parameters and
	 // payload two-argument overloads.
	 this(instanceContexts, (Object[])null);
  } 
  
  public UnsupportedNmi(Object[] parameters) {
     this((AContext[])null, parameters);
  }  
  
  public UnsupportedNmi(Object[] parameters, byte[] payload) {
     this((AContext[])null /* instance contexts */, parameters, payload);
  }  
  
  public UnsupportedNmi(AContext[] instanceContexts, Object[] parameters) {
	 this( instanceContexts, parameters, (byte[])null);
  }  
  
  public UnsupportedNmi(AContext[] instanceContexts, Object[] parameters, byte[] payload) {
    // All static constants used in this call are set during class initialization, before any
    // constructor can run.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, ECATEGORIES, instanceContexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, payload);
  }  

  public UnsupportedNmi(AContext[] instanceContexts, byte[] payload) {
     this(instanceContexts, (Object[])null /* parameters */, payload);
  }
  
  public UnsupportedNmi(byte[] payload) {
	 this((Object[])null /* parameters */, payload);
  }  
    
      
  private static final Object[] PARAM_SOURCES = null;  // no defined parameter sources

  /** event record identifier: 0x80002719 */
  public static final int EVENT_ID = 0x80002719 ;

  /** short event record identifier: 0x00002719 */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;  // not a closing event record

  private static final int[] CLOSES_SUPPORT_IDS = null;    // not a closing event record

  private static final String SUPPORT_INTERFACE = "Base24Prosa";
  
  private static final ACategory[] ECATEGORIES = 
	  new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance()};
 
  
}
