/*
 * Defines the TokenParseFailure event record for the Base24Prosa interface, classed as Error and
 * OperationalIssue. Unlike the Warning records beside it, it passes four parameter sources. All
 * constructors delegate down to the three-argument constructor, which alone calls AEventRecord
 * with the class constants and the caller's contexts, parameters and payload. Missing pieces are
 * supplied as typed nulls along the way.
 */
package belvidor.realtime.base24prosa.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class TokenParseFailure extends AEventRecord {

  public TokenParseFailure() {
     // The cast is needed because null alone would fit the AContext[], Object[] and byte[]
     // constructors equally.
     this((AContext[])null);
  }  
  
  public TokenParseFailure(AContext[] instanceContexts) {
	 this(instanceContexts, (Object[])null);
  } 
  
  public TokenParseFailure(Object[] parameters) {
     this((AContext[])null, parameters);
  }  
  
  public TokenParseFailure(Object[] parameters, byte[] payload) {
     this((AContext[])null /* instance contexts */, parameters, payload);
  }  
  
  public TokenParseFailure(AContext[] instanceContexts, Object[] parameters) {
	 this( instanceContexts, parameters, (byte[])null);
  }  
  
  public TokenParseFailure(AContext[] instanceContexts, Object[] parameters, byte[] payload) {
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, ECATEGORIES, instanceContexts, parameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, payload);
  }  

  public TokenParseFailure(AContext[] instanceContexts, byte[] payload) {
     this(instanceContexts, (Object[])null /* parameters */, payload);
  }
  
  public TokenParseFailure(byte[] payload) {
	 this((Object[])null /* parameters */, payload);
  }  
    
      
  /**
   * Holds four entries, Integer 0 through 3, handed to the base class alongside the parameters.
   * How each entry ties to a parameter is decided by AEventRecord.
   */
  private static final Object[] PARAM_SOURCES = new Object[] { 
    new Integer(0),  
    new Integer(1),  
    new Integer(2),  
    new Integer(3),  
  };   

  /** event record identifier: 0xC0002778 */
  public static final int EVENT_ID = 0xC0002778 ;

  /** short event record identifier: 0x00002778 */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;  // not a closing event record

  private static final int[] CLOSES_SUPPORT_IDS = null;    // not a closing event record

  private static final String SUPPORT_INTERFACE = "Base24Prosa";
  
  /**
   * The Error category is fully qualified because the simple name Error would otherwise mean
   * java.lang.Error, which every file sees by default.
   */
  private static final ACategory[] ECATEGORIES = 
	  new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance()};
 
  
}
