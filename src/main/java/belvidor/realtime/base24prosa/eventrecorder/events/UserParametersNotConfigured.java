package belvidor.realtime.base24prosa.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/**
 * Defines the Base24Prosa event record raised when user parameters are not configured, classed as
 * Error and OperationalIssue. It carries the InterchangeContext class as its one parameter source.
 * Each constructor fills in null for any contexts, parameters or payload the caller skips and
 * delegates toward the three-argument constructor. That constructor is the only one that calls
 * AEventRecord, so every instance gets the same identifier, interface name and categories.
 */
public class UserParametersNotConfigured extends AEventRecord {

  public UserParametersNotConfigured() {
     // A typed null is needed here because the one-argument constructors for contexts, parameters
     // and payload would all accept an untyped one.
     this((AContext[])null);
  }  
  
  public UserParametersNotConfigured(AContext[] instanceContexts) {
	 this(instanceContexts, (Object[])null);
  } 
  
  public UserParametersNotConfigured(Object[] parameters) {
     this((AContext[])null, parameters);
  }  
  
  public UserParametersNotConfigured(Object[] parameters, byte[] payload) {
     this((AContext[])null /* instance contexts */, parameters, payload);
  }  
  
  public UserParametersNotConfigured(AContext[] instanceContexts, Object[] parameters) {
	 this( instanceContexts, parameters, (byte[])null);
  }  
  
  public UserParametersNotConfigured(AContext[] instanceContexts, Object[] parameters, byte[] payload) {
    // All paths arrive here. Static constants declared below are already set by class
    // initialization when this runs.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, ECATEGORIES, instanceContexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, payload);
  }  

  public UserParametersNotConfigured(AContext[] instanceContexts, byte[] payload) {
     this(instanceContexts, (Object[])null /* parameters */, payload);
  }
  
  public UserParametersNotConfigured(byte[] payload) {
	 this((Object[])null /* parameters */, payload);
  }  
  
      
  /**
   * One entry, the InterchangeContext class object, passed unchanged to the base class with the
   * parameters.
   */
  private static final Object[] PARAM_SOURCES = new Object[] { 
    InterchangeContext.class  /* interchangeContext */,  
  };   

  /** event record identifier: 0xC0002734 */
  public static final int EVENT_ID = 0xC0002734 ;

  /** short event record identifier: 0x00002734 */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;  // not a closing event record

  private static final int[] CLOSES_SUPPORT_IDS = null;    // not a closing event record

  private static final String SUPPORT_INTERFACE = "Base24Prosa";
  
  /**
   * Fully qualified so Error is not read as java.lang.Error, which is visible in every file
   * without an import.
   */
  private static final ACategory[] ECATEGORIES = 
	  new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance()};
 
  
}
