/*
 * Defines the Base24Prosa event record for a timeout while waiting for a corresponding 0520,
 * classed as Warning and OperationalIssue. Its eight constructors form a chain: every shorter form
 * supplies null for what it omits and delegates until the three-argument form passes everything to
 * AEventRecord. The record declares no parameter sources and closes no other record, so those
 * arguments reach the base class as null.
 */
package belvidor.realtime.base24prosa.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class TimeOutWaitingForCorresponding0520 extends AEventRecord {

  public TimeOutWaitingForCorresponding0520() {
     this((AContext[])null);
  }  
  
  public TimeOutWaitingForCorresponding0520(AContext[] instanceContexts) {
	 // The cast picks the (AContext[], Object[]) overload. An uncast null could also be a byte[]
	 // payload.
	 this(instanceContexts, (Object[])null);
  } 
  
  public TimeOutWaitingForCorresponding0520(Object[] parameters) {
     this((AContext[])null, parameters);
  }  
  
  public TimeOutWaitingForCorresponding0520(Object[] parameters, byte[] payload) {
     this((AContext[])null /* instance contexts */, parameters, payload);
  }  
  
  public TimeOutWaitingForCorresponding0520(AContext[] instanceContexts, Object[] parameters) {
	 this( instanceContexts, parameters, (byte[])null);
  }  
  
  public TimeOutWaitingForCorresponding0520(AContext[] instanceContexts, Object[] parameters, byte[] payload) {
    // Every path into this class ends here, so a new fixed attribute belongs in this call rather
    // than in the shorter overloads.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, ECATEGORIES, instanceContexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, payload);
  }  

  public TimeOutWaitingForCorresponding0520(AContext[] instanceContexts, byte[] payload) {
     this(instanceContexts, (Object[])null /* parameters */, payload);
  }
  
  public TimeOutWaitingForCorresponding0520(byte[] payload) {
	 this((Object[])null /* parameters */, payload);
  }  
    
      
  private static final Object[] PARAM_SOURCES = null;  // no defined parameter sources

  /** event record identifier: 0x80002721 */
  public static final int EVENT_ID = 0x80002721 ;

  /** short event record identifier: 0x00002721 */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;  // not a closing event record

  private static final int[] CLOSES_SUPPORT_IDS = null;    // not a closing event record

  private static final String SUPPORT_INTERFACE = "Base24Prosa";
  
  /**
   * Both categories are fetched once, when the class loads. Every instance then passes this same
   * array to the base class.
   */
  private static final ACategory[] ECATEGORIES = 
	  new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance()};
 
  
}
