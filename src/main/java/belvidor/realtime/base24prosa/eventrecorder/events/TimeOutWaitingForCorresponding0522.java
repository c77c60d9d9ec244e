/*
 * Defines the Base24Prosa event record for a timeout while waiting for a corresponding 0522,
 * categorized as Warning and OperationalIssue. Callers may give any mix of instance contexts,
 * parameters and a raw payload. The shorter constructors stand in null for each absent piece and
 * delegate down to the three-argument constructor, the only one that calls AEventRecord.
 * Identifier, interface name, categories and the null parameter-source and closes values are class
 * constants shared by all instances.
 */
package belvidor.realtime.base24prosa.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class TimeOutWaitingForCorresponding0522 extends AEventRecord {

  public TimeOutWaitingForCorresponding0522() {
     // The AContext[] cast settles which one-argument constructor runs. Left bare, null would
     // match three of them and fail to compile.
     this((AContext[])null);
  }  
  
  public TimeOutWaitingForCorresponding0522(AContext[] instanceContexts) {
	 this(instanceContexts, (Object[])null);
  } 
  
  public TimeOutWaitingForCorresponding0522(Object[] parameters) {
     this((AContext[])null, parameters);
  }  
  
  public TimeOutWaitingForCorresponding0522(Object[] parameters, byte[] payload) {
     this((AContext[])null /* instance contexts */, parameters, payload);
  }  
  
  public TimeOutWaitingForCorresponding0522(AContext[] instanceContexts, Object[] parameters) {
	 this( instanceContexts, parameters, (byte[])null);
  }  
  
  public TimeOutWaitingForCorresponding0522(AContext[] instanceContexts, Object[] parameters, byte[] payload) {
    // Arguments go to the base class in a fixed order, with the constants interleaved with caller
    // data. Reordering them would mismatch the super signature or swap same-typed values.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, ECATEGORIES, instanceContexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, payload);
  }  

  public TimeOutWaitingForCorresponding0522(AContext[] instanceContexts, byte[] payload) {
     this(instanceContexts, (Object[])null /* parameters */, payload);
  }
  
  public TimeOutWaitingForCorresponding0522(byte[] payload) {
	 this((Object[])null /* parameters */, payload);
  }  
    
      
  private static final Object[] PARAM_SOURCES = null;  // no defined parameter sources

  /** event record identifier: 0x80002722 */
  public static final int EVENT_ID = 0x80002722 ;

  /** short event record identifier: 0x00002722 */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);

  /**
   * Null here and in CLOSES_SUPPORT_IDS is what marks this record as not closing another one.
   */
  private static final int[] CLOSES = null;  // not a closing event record

  private static final int[] CLOSES_SUPPORT_IDS = null;    // not a closing event record

  private static final String SUPPORT_INTERFACE = "Base24Prosa";
  
  private static final ACategory[] ECATEGORIES = 
	  new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance()};
 
  
}
