/*
 * Defines the Base24Prosa event record for an unsupported NMI on an advice, categorized as Warning
 * and OperationalIssue. The constructors accept any combination of instance contexts, parameters
 * and payload. Each shorter one substitutes typed nulls and delegates until the three-argument
 * constructor calls AEventRecord with the fixed identifier, interface name and categories. No
 * parameter sources or closed records are declared, so those arguments arrive as null.
 */
package belvidor.realtime.base24prosa.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class UnsupportedNmiForAdvice extends AEventRecord {

  public UnsupportedNmiForAdvice() {
     // A typed null is needed: an untyped one matches the AContext[], Object[] and byte[]
     // one-argument constructors, which is a compile error.
     this((AContext[])null);
  }  
  
  public UnsupportedNmiForAdvice(AContext[] instanceContexts) {
	 this(instanceContexts, (Object[])null);
  } 
  
  public UnsupportedNmiForAdvice(Object[] parameters) {
     this((AContext[])null, parameters);
  }  
  
  public UnsupportedNmiForAdvice(Object[] parameters, byte[] payload) {
     // Casting null to AContext[] marks it as the contexts argument, so the three-argument
     // constructor gets null contexts alongside the given parameters and payload.
     this((AContext[])null /* instance contexts */, parameters, payload);
  }  
  
  public UnsupportedNmiForAdvice(AContext[] instanceContexts, Object[] parameters) {
	 this( instanceContexts, parameters, (byte[])null);
  }  
  
  public UnsupportedNmiForAdvice(AContext[] instanceContexts, Object[] parameters, byte[] payload) {
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, ECATEGORIES, instanceContexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, payload);
  }  

  public UnsupportedNmiForAdvice(AContext[] instanceContexts, byte[] payload) {
     this(instanceContexts, (Object[])null /* parameters */, payload);
  }
  
  public UnsupportedNmiForAdvice(byte[] payload) {
	 this((Object[])null /* parameters */, payload);
  }  
    
      
  private static final Object[] PARAM_SOURCES = null;  // no defined parameter sources

  /** event record identifier: 0x80002732 */
  public static final int EVENT_ID = 0x80002732 ;

  /** short event record identifier: 0x00002732 */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;  // not a closing event record

  private static final int[] CLOSES_SUPPORT_IDS = null;    // not a closing event record

  private static final String SUPPORT_INTERFACE = "Base24Prosa";
  
  /**
   * Created once per class load and shared by all instances of this record.
   */
  private static final ACategory[] ECATEGORIES = 
	  new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance()};
 
  
}
