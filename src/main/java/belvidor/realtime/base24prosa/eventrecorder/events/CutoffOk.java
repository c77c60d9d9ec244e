/*
 * Declares CutoffOk, a Base24Prosa event record whose identity is fixed entirely by static
 * constants. Any of the eight constructors can be used. Each passes its missing arrays on as null
 * until the three-array constructor hands everything to AEventRecord, together with
 * OperationalIssue as the only category.
 */
package belvidor.realtime.base24prosa.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/**
 * Informational Base24Prosa event record under OperationalIssue.
 */
public class CutoffOk extends AEventRecord {

  public CutoffOk() {
     this((AContext[])null);
  }  
  
  public CutoffOk(AContext[] instanceContexts) {
	 this(instanceContexts, (Object[])null);
  } 
  
  public CutoffOk(Object[] parameters) {
     this((AContext[])null, parameters);
  }  
  
  public CutoffOk(Object[] parameters, byte[] payload) {
     this((AContext[])null /* instance contexts */, parameters, payload);
  }  
  
  public CutoffOk(AContext[] instanceContexts, Object[] parameters) {
	 this( instanceContexts, parameters, (byte[])null);
  }  
  
  public CutoffOk(AContext[] instanceContexts, Object[] parameters, byte[] payload) {
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, ECATEGORIES, instanceContexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, payload);
  }  

  public CutoffOk(AContext[] instanceContexts, byte[] payload) {
     this(instanceContexts, (Object[])null /* parameters */, payload);
  }
  
  /**
   * The Object[] cast selects the parameters-and-payload constructor. A bare null would instead
   * select the more specific instance-contexts-and-payload constructor, which also ends with null
   * contexts and null parameters.
   */
  public CutoffOk(byte[] payload) {
	 this((Object[])null /* parameters */, payload);
  }  
    
      
  private static final Object[] PARAM_SOURCES = null;  // no defined parameter sources

  /** event record identifier: 0x40002723 */
  public static final int EVENT_ID = 0x40002723 ;

  /** short event record identifier: 0x00002723 */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;  // not a closing event record

  private static final int[] CLOSES_SUPPORT_IDS = null;    // not a closing event record

  private static final String SUPPORT_INTERFACE = "Base24Prosa";
  
  /**
   * The array holds exactly one category, and all instances share it through the superclass
   * constructor.
   */
  private static final ACategory[] ECATEGORIES = 
	  new ACategory[] { OperationalIssue.getInstance()};
 
  
}
