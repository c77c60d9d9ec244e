package belvidor.realtime.base24prosa;

import belvidor.realtime.base24prosa.eventrecorder.events.AtmMsgTypeNotSupported;
import belvidor.realtime.base24prosa.eventrecorder.events.CryptoServMsgNotPresent;
import belvidor.realtime.base24prosa.eventrecorder.events.CutoffFromRemoteSuccessful;
import belvidor.realtime.base24prosa.eventrecorder.events.EchoTest;
import belvidor.realtime.base24prosa.eventrecorder.events.EchoTestFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.KeyExchangeNotSupported;
import belvidor.realtime.base24prosa.eventrecorder.events.MsgTypeNotSupported;
import belvidor.realtime.base24prosa.eventrecorder.events.RuntimeParametersLoaded;
import belvidor.realtime.base24prosa.eventrecorder.events.SignOffFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.SignOnFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.SignOnFailedRepeat;
import belvidor.realtime.base24prosa.eventrecorder.events.SignedOff;
import belvidor.realtime.base24prosa.eventrecorder.events.SignedOn;
import belvidor.realtime.base24prosa.eventrecorder.events.SinkHashtableRetrievalFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.SinkKeyExchangeFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.SinkKeyExchangeInitiated;
import belvidor.realtime.base24prosa.eventrecorder.events.SinkKeyExchangeSuccessful;
import belvidor.realtime.base24prosa.eventrecorder.events.SinkKeyGenerationFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.SourceHashtableRetrievalFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.SourceKeyExchangeFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.SourceKeyExchangeInitiated;
import belvidor.realtime.base24prosa.eventrecorder.events.SourceKeyExchangeSuccessful;
import belvidor.realtime.base24prosa.eventrecorder.events.SourceKeyGenerationFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.StanNotPresent;
import belvidor.realtime.base24prosa.eventrecorder.events.TokenParseFailure;
import belvidor.realtime.base24prosa.eventrecorder.events.UnsupportedNmi;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenB5;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenB6;
import belvidor.realtime.base24prosa.novopayment.token.XTokenParseFailure;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.extract.TranExtract;
import belvidor.realtime.sdk.extract.XExtractTranNotFound;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmount;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.AuthProfile;
import belvidor.realtime.sdk.message.bitmap.CardAcceptorNameLocation;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.OriginalDataElements;
import belvidor.realtime.sdk.message.bitmap.PosData;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.PosGeographicData;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;
import belvidor.realtime.sdk.message.bitmap.StructuredIccData;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.node.Interchange;
import belvidor.realtime.sdk.node.XNodeParameterUnknown;
import belvidor.realtime.sdk.node.XNodeParameterValueInvalid;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;
import belvidor.realtime.sdk.xml.iccdata.IccData;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;
import belvidor.realtime.sdk.xml.iccdata.IccResponse;
import java.util.StringTokenizer;

/**
 * Class implementing the interchange adapter interface for the
 * BASE24-PROSA interchange.
 *
 */
public class Base24Bem extends AInterchangeDriver8583
{
	//
	// Hash tables of messages in flight; elements expire after 20 minutes.
	//
	TimedHashtable sink_hashtable 	  = new TimedHashtable(Iso8583Base24.Constant.RETENTION_PERIOD);
	TimedHashtable source_hashtable	  = new TimedHashtable(Iso8583Base24.Constant.RETENTION_PERIOD);
	
	//
	// Fields used for configuration.
	//
	boolean	cfg_version6           				= true;
	boolean	cfg_initiate_sign_on            	= true;
	boolean	cfg_init_xkeys	 					= true;
	/**
	 * Set by init from the user parameter, and put as the ATM "Group Id" as it stands.
	 */
	String 	cfg_sharing_group_id   				= null;
	String 	cfg_card_fiid          				= null;
	/**
	 * All four settings stay null until configured, and the builders copy them into the remote
	 * fields as they are.
	 */
	String 	cfg_card_nwk           				= null;
	String 	cfg_term_fiid          				= null;
	String 	cfg_term_nwk           				= null;
	String 	cfg_settlement_currency				= null;
	String 	cfg_additional_data					= null;
	String  cfg_originator_code;
	String  cfg_responder_code;

	

	//
	// Node names and sign-on, sign-off, echo test and key exchange state.
	//
	String	sink_node_name			   			= null;
	String	source_node_name			   			= null;
	int			signon_state		   				= Iso8583Base24.SignOnState.IDLE;
	/**
	 * The state counters are reset to 0 when the matching response arrives.
	 */
	int			signoff_state		   				= Iso8583Base24.SignOffState.IDLE;
	int			echo_test_state		   				= Iso8583Base24.EchoTestState.IDLE;
	/**
	 * signed_on is set by sign-on requests and responses, and cleared by a disconnect, a sign-off
	 * sent to the remote and a sign-off request from the interchange.
	 */
	boolean	signed_on			   					= false;
	/**
	 * These flags become true only on a successful key-exchange response for that role, and
	 * nothing sets them back to false.
	 */
	boolean	has_xkey_sink		   				= false;	
	boolean	has_xkey_source		   				= false;	
	
	protected InterchangeContext 
						interchange_context 	= null;
	
	// Turns the use of the old switch key on or off.
	boolean use_old_switch_key = false;
	
	public static String
	      		BASE24_PROSA_USE_TM_TRANS = "belvidor.base24prosa.use_tm_trans";
	
	//
	// A place holder for the Header super type. 
	// Values contained by the sub-fields get over-written by the sub-type
	// values during processing. Every ATM, POS and network header is built starting from this
	// header, then has its product indicator, codes and release number put.
	//
	Header default_header;
	
	private static final char _0_CHAR = '0';
	
	/**
	* Called once for each interchange adapter instance when shutting
	* down.
	*
	* @throws	Exception	if general error.
	*/
	public void close()
	   throws Exception
	{
	}	// END: close.
	
	
	/**
	  * Called once for each interchange adapter instance when
	  * starting.
	  *
	  * @param    interchange    The interchange for which the interchange is
	  *						     required.
	  *
	  * @throws   Exception      if general error.
	  */
	public void init(AInterchangeDriverEnvironment interchange)
	   throws Exception
	{
	
		interchange_context  = new InterchangeContext(interchange.getName());
		if(interchange.getUserParameter() ==  null)
		{
			// Without a user parameter, init fails before any setting is read.
			throw new XUserParametersNotConfigured(interchange);
		}
	
		StringTokenizer runtime_parms = new StringTokenizer(interchange.getUserParameter(),Iso8583Base24.Constant.FIELD_SEPARATOR);
		
		// Exactly 11 tokens are required, and their order fixes which setting each one fills.
		// StringTokenizer does not return empty tokens, so an empty value between two separators
		// lowers the count and fails here.
		if (runtime_parms.countTokens() != Iso8583Base24.RuntimeParm.NR_OF_PARAMETERS_EXPECTED)
		{
		   String log_parms[] =
		   {
			  Integer.toString(Iso8583Base24.RuntimeParm.NR_OF_PARAMETERS_EXPECTED),
			  Integer.toString(runtime_parms.countTokens()),
			  interchange.getUserParameter()
		   };
	
		   throw new XIncorrectRuntimeParameters(interchange, log_parms);
		}
	
		// The comparison is exact; any token other than Constant.ON ("1") gives false.
		cfg_version6               		=(runtime_parms.nextToken().equals(Iso8583Base24.Constant.ON)? true:false);
		cfg_initiate_sign_on       		=(runtime_parms.nextToken().equals(Iso8583Base24.Constant.ON)? true:false);
		cfg_init_xkeys				=(runtime_parms.nextToken().equals(Iso8583Base24.Constant.ON)? true:false);
		cfg_sharing_group_id       		=(runtime_parms.nextToken());
		cfg_card_fiid              		=(runtime_parms.nextToken());
		cfg_card_nwk               		=(runtime_parms.nextToken());
		cfg_term_fiid              		=(runtime_parms.nextToken());
		cfg_term_nwk               		=(runtime_parms.nextToken());
		cfg_settlement_currency    		=(runtime_parms.nextToken());
		// The originator and responder codes are stored as given. Unlike the codes below, they are
		// not padded.
		cfg_originator_code				=(runtime_parms.nextToken());
		cfg_responder_code				=(runtime_parms.nextToken());
		
		//
		// Default header with originator and responder codes
		//
		default_header = new Header();
		default_header.putField(Header.Field.ISO_LITERAL, "ISO");
		default_header.putField(Header.Field.STATUS, "000");
		default_header.putField(Header.Field.ORIGINATOR_CODE, cfg_originator_code);
		default_header.putField(Header.Field.RESPONDER_CODE, cfg_responder_code);
		
		
		//
		// pad the fields correctly.
		//
		cfg_sharing_group_id       = Pack.resize(cfg_sharing_group_id, Iso8583Base24.Length.SHARING_GROUP_ID_LEN, ' ', true);
		cfg_card_fiid              = Pack.resize(cfg_card_fiid,         Iso8583Base24.Length.CARD_FIID_LEN, ' ', true);
		cfg_card_nwk               = Pack.resize(cfg_card_nwk,          Iso8583Base24.Length.CARD_NWK_LEN, ' ', true);
		cfg_term_fiid              = Pack.resize(cfg_term_fiid,         Iso8583Base24.Length.TERM_FIID_LEN, ' ', true);
		cfg_term_nwk               = Pack.resize(cfg_term_nwk,          Iso8583Base24.Length.TERM_NWK_LEN, ' ', true);
	
		//
		// Make sure the settlement currency is valid.
		//
		if (cfg_settlement_currency.length() != Iso8583Base24.Length.SETTLE_CURRENCY_LEN)
		{
		   String log_parms[] =
		   {
			  interchange.getName(),
			  cfg_settlement_currency
		   };

		   throw new XIncorrectSettlementCurrency(interchange, log_parms);
		}
	
		// The values are logged after padding, so the event shows the padded forms.
		String log_parms[] =
		{
		   interchange.getName(),
		   new Boolean(cfg_version6).toString(),
		   new Boolean(cfg_initiate_sign_on).toString(),
		   new Boolean(cfg_init_xkeys).toString(),
		   cfg_sharing_group_id,
		   cfg_card_fiid,
		   cfg_card_nwk,
		   cfg_term_fiid,
		   cfg_term_nwk,
		   cfg_settlement_currency,
		   cfg_originator_code,
		   cfg_responder_code
		};
	
		recordEvent(new RuntimeParametersLoaded(log_parms));
		// Node names are resolved only after every parameter check has passed.
		getSourceNodeSinkNodeNames(interchange);
	} // END: init.
	
	/**
	 	* Determine if the adapter MT is free-threading.
	 	*
	 	* @return	true if the adapter is free threaded, false
	 	*			otherwise.
	 	*/
	public boolean isFreeThreaded()
	{
		// The sign-on, sign-off and echo states and the flags are plain fields with no locking, so
		// this must stay false while that holds.
		return false;
	}	// END: isFreeThreaded.
	
	
	/**
	  * Called to determine if the interchange is signed on.
	  *
	  * @param    interchange    The interchange for which the information is
	  *						     required.
	  *
	  * @return   boolean        True to indicate that the interchange is
	  *                          signed on and false to indicate that it is
	  *                          signed off.
	  */
	public boolean isSignedOn(AInterchangeDriverEnvironment interchange)
	{
		return signed_on;
	} 	// END: isSignedOn
	
	
	/**
	  * Called to construct an IMessage from a message received from the
	  * interchange.
	  *
	  * @param    data           The message data received from the
	  *                          interchange.
	  *
	  * @throws   Exception      if general error.
	  */
	public IMessage newMsg(byte[] data)
	throws Exception
	{
		Iso8583Base24 msg = newMsg();
		msg.fromMsg(data);
		return msg;
	}	// END: newMsg.
	
	/**
	  * Creates a new, empty BASE24 message.
	  */
	public Iso8583Base24 newMsg()
	throws Exception
	{
		return new Iso8583Base24();
	}
	
	/**	
	  * Required to construct any necessary messages to be
	  * sent to the remote network interchange when a connection has
	  * been established. 
	  *
	  * @param    interchange    The interchange for which the information is
	  *						     required.
	  *
	  * @throws   Exception      if general error.
	  */
	public Action processInterchangeConnected(AInterchangeDriverEnvironment interchange)
	   throws Exception
	{
	    Action action 	 = new Action();
	    // "001" is sign-on, "002" sign-off and "301" echo test throughout this class.
	    Iso8583Base24 msg = constructNwrkMngReqToRemote("001");

		msg.putField(48, cfg_additional_data);
	
		// Without automatic sign-on the message is built but not sent, and signon_state stays 0,
		// so a later open or SIGNON command can still sign on.
		if (cfg_initiate_sign_on)
		{
			action.putMsgToRemote(msg);
	      
			// This timer differs from MANUAL_SIGN_ON: on timeout the sign-on is resent and the
			// timer re-armed, with no limit on attempts.
			action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.AUTO_SIGN_ON,
												   Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD,
												   null));
	      
			// A signon_state of 1 means a sign-on is outstanding and blocks further sign-ons from
			// open and SIGNON. It is reset to 0 by the sign-on response, a MANUAL_SIGN_ON timeout
			// and a disconnect.
			signon_state = Iso8583Base24.SignOnState.PENDING;
		}
	
		return action;
	} 	// END: processInterchangeConnected.
	
	
	/**
	  * Required to process the event of a disconnected interchange.
	  *
	  * @param    interchange    The interchange for which the notification is
	  *						     required.
	  *
	  * @throws   Exception      if general error.
	  */
	public Action processInterchangeDisconnected(AInterchangeDriverEnvironment interchange)
	   throws Exception
	{
		// signed_on and the outstanding sign-on are cleared; the sign-off and echo states keep
		// their values across a disconnect.
		signed_on = false;
		signon_state = Iso8583Base24.SignOnState.IDLE;
	
		return new Action();
	} 	// END: processInterchangeDisconnected
	
	
	/**
	  * Called when the driver receives the command to open the
	  * interchange
	  *
	  * @param    interchange    The interchange for which the notification is
	  *						     required.
	  *
	  * @throws   Exception      if general error.
	  */
	public Action processOpenCommand(AInterchangeDriverEnvironment interchange) 
	   throws Exception
	{
	    Action action = new Action();
	
	    //
	    // send a sign-on message if not signing on already
	    //
	    if (signon_state == Iso8583Base24.SignOnState.IDLE)
	    {
			Iso8583Base24 msg = constructNwrkMngReqToRemote("001");
			msg.putField(48, cfg_additional_data);
			action.putMsgToRemote(msg);
	      
			action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.MANUAL_SIGN_ON,
												   Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
	      
			signon_state = Iso8583Base24.SignOnState.PENDING;
	    }
	
	    return action;
	} 	// END: processOpenCommand.
	
	
	/**
	  * Called when the driver receives the command to
	  * close the interchange
	  * 
	  * @param   interchange    The interchange for which the notification is
	  *						    required.
	  *
	  * @throws  Exception      if general error.
	  */
	public Action processCloseCommand(AInterchangeDriverEnvironment interchange)
	   throws Exception
	{
	    Action action = new Action();
	
	    //
	    // send a sign-off message if not signing off already
	    //
	    if (signoff_state == Iso8583Base24.SignOffState.IDLE)
	    {
			action.putMsgToRemote (constructNwrkMngReqToRemote("002"));
	      
			action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.MANUAL_SIGN_OFF,
												   Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
	
			// signed_on is cleared as soon as the sign-off is sent, not when it is answered.
			signed_on	  = false;
			signoff_state = Iso8583Base24.SignOffState.PENDING;
	    }
	
	    return action;
	}	// END: processCloseCommand.
	
	
	/**
	  * Called when the driver receives a GET command.
	  *
	  * @param     interchange    The interchange for which the notification is
	  *						     required.
	  * @param     param          The user parameter.
	  *
	  * @throws    Exception      if general error.
	  */
	public String processGetCommand(AInterchangeDriverEnvironment interchange, String param)
	   throws XNodeParameterUnknown, Exception
	{
		String	state	= null;
	
		// Any parameter other than STATE returns null.
		if (param.equalsIgnoreCase("STATE"))
		{
			state = "Signed_on "			  + isSignedOn(interchange)   +
					" signed_on_state "		  + signon_state              +
					" signed_off_state " 	  + signoff_state;
		}
	
		return state;
	} 	// END: processGetCommand
	
	
	/**
	  * Called when the driver receives a SET command
	  *
	  * @param interchange    The interchange for which the notification is
	  *						     required.
	  * @param param          The user parameter.
	  * @param value          The value to set for the user parameter.
	  *
	  * @throws   Exception      if general error.
	  */
	public Action processSetCommand(AInterchangeDriverEnvironment interchange, String param, String value)
	   throws XNodeParameterUnknown, XNodeParameterValueInvalid, Exception
	{
	    Action	 action 	 = new Action();
	    Iso8583Base24  sink_msg = null;
	
	    //
	    // wants to send an echo test
	    //
	    if (param.equalsIgnoreCase(Iso8583Base24.Command.ECHO))
	    {
			if (echo_test_state == Iso8583Base24.EchoTestState.IDLE)
			{
				action.putMsgToRemote(constructNwrkMngReqToRemote("301"));
		      
				action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.MANUAL_ECHO_TEST,
													   Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
	
				// This stays 1 until the MANUAL_ECHO_TEST timeout resets it, so no second echo
				// test can be started before then.
				echo_test_state = Iso8583Base24.EchoTestState.PENDING;
			}					
	    }
	    else if (param.equalsIgnoreCase("TEST"))
	    {
	    			// turns the use of the old switch key on or off
	    		    this.use_old_switch_key = (value.equalsIgnoreCase("ON")? true :  false );
	    }
	   
	
	    //
	    // wants to sign-on
	    //
	    if (param.equalsIgnoreCase(Iso8583Base24.Command.SIGNON) && signon_state == Iso8583Base24.SignOnState.IDLE)
	    {
	    	action.putMsgToRemote(constructNwrkMngReqToRemote("001"));
	      
			action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.MANUAL_SIGN_ON,
												   Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
	      
			signon_state = Iso8583Base24.SignOnState.PENDING;
	    }
	
	    //
	    // wants to sign-off
	    //
	    if (param.equalsIgnoreCase(Iso8583Base24.Command.SIGNOFF) && signoff_state == Iso8583Base24.SignOffState.IDLE)
	    {
	    	action.putMsgToRemote(constructNwrkMngReqToRemote("002"));
	      
			action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.MANUAL_SIGN_OFF,
												   Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
	
			signed_on	  = false;
			signoff_state = Iso8583Base24.SignOffState.PENDING;
	    }
	
	    //
	    // Wants to initiate key exchange sequence
	    //
	    if (param.equalsIgnoreCase(Iso8583Base24.Command.KEYEXCHANGE))
	    {
	    	//
	    	// Send out the sink node key exchange message.
	    	//
	    	action.putMsgToRemote(sink_msg = constructSinkNodeExchangeKwpMsgToRemote(interchange));
	    
	    	if (sink_msg != null)
	    	{
		    	//
		    	// Start timer clock
		    	//
		    	action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SINK_NODE_KEY_EXCHANGE,
		   			  								   Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, 
		   			  								   sink_msg.getField(Iso8583Base24.Bit._120_RED_KEY_MANAGEMENT) + sink_msg.getField(Iso8583Base24.Bit._123_CRYPTOGRAPHIC_SERVICE_MESSAGE)));
		    	recordEvent(new SinkKeyExchangeInitiated(new String [] {interchange.getName()}));
	    	}
	    }
	    
		return action;
	} 	// END: processSetCommand
	
	
	/**
	  * Called by the driver when a timeout event occurs
	  *
	  * @param interchange    The interchange for which the notification is
	  *						     required.
	  * @param user_ref       The user reference for the timeout event.
	  * @param data           The user data.
	  *
	  * @throws Exception      if general error.
	  */
	public Action processTimeout(AInterchangeDriverEnvironment interchange, String user_ref, Object data)
	   throws Exception
	{
	    Action        action    = new Action();
	
	    
	    //
	    // Sign-on failed
	    //
	    if (user_ref.equals(Iso8583Base24.Constant.AUTO_SIGN_ON))
	    {
			// retry sign-on
			recordEvent(new SignOnFailedRepeat(new String[]{interchange.getName()}));
			
			action.putMsgToRemote(constructNwrkMngReqToRemote("001"));
			action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.AUTO_SIGN_ON,
												   Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
			
	    }
	    if(user_ref.equals(Iso8583Base24.Constant.MANUAL_SIGN_ON)) 
	    {
	    	recordEvent(new SignOnFailed(new String[]{interchange.getName()}));
	    	
	    	// A failed manual sign-on is not retried, but resetting the state allows a new open or
	    	// SIGNON command.
	    	signon_state = Iso8583Base24.SignOnState.IDLE;
	    }
	    if(user_ref.equals(Iso8583Base24.Constant.MANUAL_SIGN_OFF)) 
	    {
	    	recordEvent(new SignOffFailed(new String[]{interchange.getName()}));
	    	
	    	signoff_state = Iso8583Base24.SignOffState.IDLE;
	    } 
	    if(user_ref.equals(Iso8583Base24.Constant.MANUAL_ECHO_TEST))
	    {
	    	recordEvent(new EchoTestFailed(new String []{interchange.getName()}));
	    	
	    	echo_test_state = Iso8583Base24.EchoTestState.IDLE;
	    }
	    
		// Time to try sending out the Sink key interchange.
		if(user_ref.equals(Iso8583Base24.Constant.SINK_NODE_KEY_EXCHANGE))
		{
		     // A retry carries the key sent (a String); the scheduled exchange carries no data and
		     // sends a new key.
		     Iso8583Base24 key_msg = (data == null) ? constructSinkNodeExchangeKwpMsgToRemote(interchange)
		                                            : constructSinkNodeExchangeKwpMsgToRemote(interchange, (String)data);
		     action.putMsgToRemote(key_msg);
		     
		     //
	    	 // Restart the timer with the payload of the key sent.
	    	 //
		     
		     if (key_msg != null)
			     action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SINK_NODE_KEY_EXCHANGE,
	   			  								   Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME,
	   			  								   key_msg.getField(Iso8583Base24.Bit._120_RED_KEY_MANAGEMENT) + key_msg.getField(Iso8583Base24.Bit._123_CRYPTOGRAPHIC_SERVICE_MESSAGE)));
		}
		if(user_ref.equals(Iso8583Base24.Constant.SOURCE_NODE_KEY_EXCHANGE))
		        {
		             // A retry carries the key sent (a String); the scheduled exchange carries no
		             // data and sends a new key.
		             Iso8583Base24 key_msg = (data == null) ? constructSourceNodeExchangeKwpMsgToRemote(interchange)
		                                                    : constructSourceNodeExchangeKwpMsgToRemote(interchange, (String)data);
		             action.putMsgToRemote(key_msg);
		             //
			    	 // Restart the timer with the payload of the key sent.
			    	 //
		             if (key_msg != null)
			             action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SOURCE_NODE_KEY_EXCHANGE,
			   			  								   Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME,
			   			  								   key_msg.getField(Iso8583Base24.Bit._120_RED_KEY_MANAGEMENT) + key_msg.getField(Iso8583Base24.Bit._123_CRYPTOGRAPHIC_SERVICE_MESSAGE)));
		        }
		
		return action;
	} 	// END: processTimeout.
	
	
/*****************************************************************************

					Helper methods.  

*****************************************************************************/
	
	/**
	 * Generates the Hashtable KEY.
	 *
	 * @param msg_from_interchange - Message.
	 * @return The KEY.
	 */
	
	public String generateSinkHashtableRetrievalKey(Iso8583 msg_from_interchange)
	throws Exception
	{
		StringBuffer msg_key = new StringBuffer();
			
		
		// The key is field 11 followed by the terminal ID the transaction manager sent, read from
		// field 41 as for the transaction manager: its second 8 characters, or its first 8 when
		// those are blank. For example "123456" and "ATM00001        " give "123456ATM00001".
		msg_key.append(msg_from_interchange.getField(11));
		msg_key.append(constructCardAcceptorTermIdToTranmgr(msg_from_interchange));
			
		return msg_key.toString();
	}
	
	
	/**
	 * Called to process an ISO8583 request routed from Belvidor Realtime
	 * transaction manager.
	 *
	 * @param interchange	The interchange for which the notification is required.
	 * @param msg		The message to process.
	 *
	 * @return Action instance.
	 *
	 * @exception	Exception	if general error.
	 */
	public Action processAuthReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg)
	throws Exception
	{
		Iso8583Base24 msg_to_remote = newMsg();
		
		// ATM authorization requests are not converted. The event is recorded and the Action
		// carries no message to the remote, so nothing is sent and nothing goes into the sink
		// hashtable.
		if(isAtmMsgFromTranmgr(msg))
		{
			String params [] =
			{
				Iso8583.MsgType.toString(msg.getMsgType()),
				"Realtime"
			};
			recordEvent(new AtmMsgTypeNotSupported(params, msg.toMsg()));		
			msg_to_remote = null;
		}
		else
		{
			msg_to_remote    =  processPosAuthReqFromTranmgr(msg);
			// The record is stored after the conversion succeeds; if the conversion throws,
			// nothing is stored.
			putRecordIntoSinkHashtable(msg);
			ProcessingCode proc_code = msg_to_remote.getProcessingCode();
			if (proc_code != null && "31".equals(proc_code.getTranType()))
			{
				// clear the amount field in the msg to Switch as Quasi cash has Zero amount
				msg_to_remote.putField(4, Pack.resize("", 12, '0', false));	
			}
		}
		
		return new Action(null,msg_to_remote, null, null);
	}
	
	
	/**
	 * Called to process an ISO8583 request response routed from 
	 * Belvidor Realtime transaction manager.
	 *
	 * @param interchange The interchange for which the notification is required.
	 * @param msg	The message to process.
	 *
	 * @return Action instance.
	 *
	 * @throws	Exception	if general error.
	 */
	public Action processAuthReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg)
	throws Exception
	{
		Iso8583Base24 msg_to_remote = newMsg();
		// A response is only sent if the original request is still in the source hashtable.
		// Entries expire after 20 minutes, so a later response is dropped with a
		// SourceHashtableRetrievalFailed event that carries private field 2.
		Iso8583Base24 orig_msg		  = getRecordFromSourceHashtable(msg);
		
		if(orig_msg != null)
		{
			if(isAtmMsgFromTranmgr(msg))
			{
				String params [] =
				{
					Iso8583.MsgType.toString(msg.getMsgType()),
					"Realtime"
				};
				recordEvent(new AtmMsgTypeNotSupported(params, msg.toMsg()));		
				msg_to_remote = null;
			}
			else
			{
				msg_to_remote    = processPosAuthReqRspFromTranmgr(msg, orig_msg);
			}	
		}
		else  
		{
			// Without the original request nothing is sent to the remote; only the event is
			// recorded.
			recordEvent(new SourceHashtableRetrievalFailed (new String [] {msg.getPrivField(2)}, msg.toMsg()));
			msg_to_remote = null;
		}
		return new Action(null,msg_to_remote, null, null);
	}
	
	
	/**
	 * Called to process an ISO8583 authorization advice request routed from 
	 * Belvidor Realtime transaction manager.
	 *
	 * @param interchange The interchange for which the notification is required.
	 * @param msg	The message to process.
	 *
	 * @return Action instance.
	 *
	 * @throws	Exception	if general error.
	 */
	public Action processAuthAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg)
	throws Exception
	{
		Iso8583Base24 msg_to_remote = newMsg();
		
		// A declined ICC notification advice is answered locally. It is turned into its response
		// type with code "00" and returned to the transaction manager, never sent to the remote
		// and never stored.
		if(isDeclinedIccNotificationAdvice(msg))
		{
			msg.putMsgType(Iso8583Post.MsgType.getResponse(msg.getMsgType()));
			msg.putField(39, "00");
			// The first Action argument goes back to the transaction manager and the second goes
			// to the remote. The other handlers fill only the second.
			return new Action(msg, null, null, null);  
		}
		else if(isAtmMsgFromTranmgr(msg))
		{
			String params [] =
			{
				Iso8583.MsgType.toString(msg.getMsgType()),
				"Realtime"
			};
			recordEvent(new AtmMsgTypeNotSupported(params, msg.toMsg()));		
			msg_to_remote = null;
		}
		else
		{
			msg_to_remote = processPosAuthAdvFromTranmgr(msg);
			putRecordIntoSinkHashtable(msg);
		}	
		
		return new Action(null,msg_to_remote, null, null);
	}
	
	
	/**
	 * Called to process an ISO8583 authorization advice response routed from 
	 * Belvidor Realtime transaction manager.
	 *
	 * @param interchange The interchange for which the notification is required.
	 * @param msg	The message to process.
	 *
	 * @return Action instance.
	 *
	 * @throws	Exception	if general error.
	 */
	public Action processAuthAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg)
	throws Exception
	{
		Iso8583Base24 msg_to_remote = newMsg();
		Iso8583Base24 orig_msg		  = getRecordFromSourceHashtable(msg);
		
		
		if( orig_msg != null)
		{
			if(isAtmMsgFromTranmgr(msg))
			{
				String params [] =
				{
					Iso8583.MsgType.toString(msg.getMsgType()),
					"Realtime"
				};
				recordEvent(new AtmMsgTypeNotSupported(params, msg.toMsg()));		
				msg_to_remote = null;
			}
			else
			{
				msg_to_remote    = processPosAuthAdvRspFromTranmgr(msg, orig_msg);
			}	
		}
		else  
		{
			recordEvent(new SourceHashtableRetrievalFailed (new String [] {msg.getPrivField(2)}, msg.toMsg()));
			msg_to_remote = null;
		}
		
		return new Action(null,msg_to_remote, null, null);
	}
	
	
	/**
	 * Called to process an ISO8583 transaction request routed from 
	 * Belvidor Realtime transaction manager.
	 *
	 * @param interchange The interchange for which the notification is required.
	 * @param msg	The message to process.
	 *
	 * @return Action instance.
	 *
	 * @throws	Exception	if general error.
	 */
	public Action processTranReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg)
	throws Exception
	{
		Iso8583Base24 msg_to_remote = newMsg();
		
		if(isAtmMsgFromTranmgr(msg))
		{
			msg_to_remote    = processAtmTranReqFromTranmgr(msg);
		}
		else
		{
			msg_to_remote    = processPosTranReqFromTranmgr(msg);
		}
		
		// The record is stored before the zero-amount check, so a suppressed request still leaves
		// an entry that only expires after the 20 minutes.
		putRecordIntoSinkHashtable(msg);
		ProcessingCode proc_code = msg_to_remote.getProcessingCode();
		// The amount is zeroed before the zero-amount check below. A tran type "31" message
		// therefore always reaches that check with "000000000000" and is sent only if isInquiry
		// accepts "31".
		if (proc_code != null && "31".equals(proc_code.getTranType()))
		{
			// clear the amount field in the msg to Switch as Quasi cash has Zero amount
			msg_to_remote.putField(4, Pack.resize("", 12, '0', false));	
		}

		// Zero-amount transactions other than inquiries are not sent to the remote entity.
		if(msg_to_remote.getField(4).equals("000000000000") && proc_code != null
			 && !Iso8583Post.TranType.isInquiry(proc_code.getTranType()))
		{
			// An Action with no messages sends nothing to the remote and nothing back to the
			// transaction manager.
			return new Action( null, null ,null, null); 	
		}
		else
		{
			return new Action(null,msg_to_remote, null, null);
	  	}
	}
	
	
	/**
	 * Called to process an ISO8583 transaction request response routed from 
	 * Belvidor Realtime transaction manager.
	 *
	 * @param interchange The interchange for which the notification is required.
	 * @param msg	The message to process.
	 *
	 * @return Action instance.
	 *
	 * @throws	Exception	if general error.
	 */
	public Action processTranReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg)
	throws Exception
	{
		// This starts as null, so a failed lookup leaves no message for the remote.
		Iso8583Base24 msg_to_remote =  null;
		Iso8583Base24 orig_msg			= getRecordFromSourceHashtable(msg);
		
		if(orig_msg != null)
		{
			if(isAtmMsgFromTranmgr(msg))
			{
				msg_to_remote    = processAtmTranReqRspFromTranmgr(msg, orig_msg);
			}
			else
			{
				msg_to_remote    = processPosTranReqRspFromTranmgr(msg, orig_msg);
			}
		}
		else  
		{
			recordEvent(new SourceHashtableRetrievalFailed (new String [] {msg.getPrivField(2)}, msg.toMsg()));
			msg_to_remote = null;
		}	
		return new Action(null,msg_to_remote, null, null);
	}
	
	
	/**
	 * Called to process an ISO8583 transaction completion advice routed 
	 * from Belvidor Realtime transaction manager.
	 *
	 * @param interchange The interchange for which the notification is required.
	 * @param msg	The message to process.
	 *
	 * @return Action instance.
	 *
	 * @throws	Exception	if general error.
	 */
	public Action processTranCmpFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg)
	throws Exception
	{
		return null;
	}
	
	
	/**
	 * Called to process an ISO8583 transaction completion advice response
	 * routed from Belvidor Realtime transaction manager.
	 *
	 * @param interchange The interchange for which the notification is required.
	 * @param msg	The message to process.
	 *
	 * @return Action instance.
	 *
	 * @throws	Exception	if general error.
	 */
	public Action processTranCmpRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg)
	throws Exception
	{
		return null;
	}
	
	
	/**
	 * Called to process an ISO8583 transaction advice request routed
	 * from Belvidor Realtime transaction manager.
	 *
	 * @param interchange The interchange for which the notification is required.
	 * @param msg	The message to process.
	 *
	 * @return Action instance.
	 *
	 * @throws	Exception	if general error.
	 */
	public Action processTranAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg)
	throws Exception
	{
		Iso8583Base24 msg_to_remote  = newMsg();
		
		if(isDeclinedIccNotificationAdvice(msg))
		{
			msg.putMsgType(Iso8583Post.MsgType.getResponse(msg.getMsgType()));
			msg.putField(39, "00");
			return new Action(msg, null, null, null);  
		}
		else if(isAtmMsgFromTranmgr(msg))
		{
			msg_to_remote    = processAtmTranAdvFromTranmgr(msg);
		}
		else
		{
			msg_to_remote    = processPosTranAdvFromTranmgr(msg);
		}	
		// Unlike authorization advices, both ATM and POS transaction advices are converted and
		// stored here.
		putRecordIntoSinkHashtable(msg);
		return new Action(null,msg_to_remote, null, null);
	}
	   
    // True for a declined 0120/0121/0220/0221 advice of an ICC card transaction.
    protected boolean isDeclinedIccNotificationAdvice(Iso8583Post msg) throws Exception
    {
    	// Message types are held as the integer value of their hex digits: 0x120 = 288, 0x121 =
    	// 289, 0x220 = 544, 0x221 = 545. An advice without field 39 or without private field 25
    	// never qualifies.
    	if((288 == msg.getMsgType() || 289 == msg.getMsgType() || 
			    544 == msg.getMsgType() || 545 == msg.getMsgType()) &&
			  msg.isPrivFieldSet(25) && isICCCardTransaction(msg) && msg.isFieldSet(39) &&
    		  !Iso8583Post.RspCode.isApprove(msg.getField(39)))
    	{
    		return true;
    	}
    	return false;
    }

	
	/**
	 * Called to process an ISO8583 transaction advice response routed from 
	 * Belvidor Realtime transaction manager.
	 *
	 * @param interchange The interchange for which the notification is required.
	 * @param msg	The message to process.
	 *
	 * @return	Action instance.
	 *
	 * @throws	Exception	if general error.
	 */
	public Action processTranAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg)
	throws Exception
	{
		Iso8583Base24 msg_to_remote  = newMsg() ;
		Iso8583Base24 orig_msg		 = getRecordFromSourceHashtable(msg);
				 
		if(orig_msg != null)
		{
			if(isAtmMsgFromTranmgr(msg))
			{
				msg_to_remote    = processAtmTranAdvRspFromTranmgr(msg, orig_msg);
			}
			else	
			{
				msg_to_remote    = processPosTranAdvRspFromTranmgr(msg, orig_msg);
			}
		}
		else
		{
			recordEvent(new SourceHashtableRetrievalFailed (new String [] {msg.getPrivField(2)}, msg.toMsg()));
			msg_to_remote = null;
		}
			
		return new Action(null,msg_to_remote, null, null);
	}

    @Override
    public Action processAcquirerRevAdvFromTranmgr(AInterchangeDriverEnvironment interchange,
            Iso8583Post msg) throws Exception {
        // This initial message is always replaced by one of the two branches below.
        Iso8583Base24 msg_to_remote = newMsg();

        // On this side, ATM versus POS is decided from the transaction manager message itself, not
        // from a network header.
        if (isAtmMsgFromTranmgr(msg))
            msg_to_remote = processAtmAcquirerRevAdvFromTranmgr(msg);
        else
            msg_to_remote = processPosAcquirerRevAdvFromTranmgr(msg);

        // The record is stored only after the outbound message is built, so a translation
        // exception leaves no sink record. Responses from the interchange are found again through
        // generateSinkHashtableRetrievalKey; without this record they are reported as
        // SinkHashtableRetrievalFailed and dropped.
        putRecordIntoSinkHashtable(msg);
        return new Action(null, msg_to_remote, null, null);
    }

    @Override
    public Action processAcquirerRevAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange,
            Iso8583Post msg) throws Exception {
        Iso8583Base24 msg_to_remote = newMsg();
        // The interchange request is stored by the FromInterchange handlers under private field 2
        // of the translated message. On a miss, nothing goes to the remote and the event carries
        // private field 2.
        Iso8583Base24 orig_msg = getRecordFromSourceHashtable(msg);

        if (orig_msg != null) {
            if (isAtmMsgFromTranmgr(msg))
                msg_to_remote = processAtmAcquirerRevAdvRspFromTranmgr(msg, orig_msg);
            else
                msg_to_remote = processPosAcquirerRevAdvRspFromTranmgr(msg, orig_msg);
        }
        else {
            recordEvent(new SourceHashtableRetrievalFailed(new String[] { msg
                    .getPrivField(2) }, msg.toMsg()));
            // Nothing is sent to the remote when the original request cannot be found.
            msg_to_remote = null;
        }

        return new Action(null, msg_to_remote, null, null);
    }

    @Override
    public Action processCardIssuerRevAdvFromTranmgr(AInterchangeDriverEnvironment interchange,
            Iso8583Post msg) throws Exception {
        return null;
    }

    @Override
    public Action processCardIssuerRevAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange,
            Iso8583Post msg) throws Exception {
        return null;
    }

    @Override
    public Action processAcquirerReconReqRspFromTranmgr(AInterchangeDriverEnvironment interchange,
            Iso8583Post msg) throws Exception {
        return null;
    }

    @Override
    public Action processCardIssuerReconReqRspFromTranmgr(AInterchangeDriverEnvironment
            interchange, Iso8583Post msg) throws Exception {
        return null;
    }

    @Override
    public Action processAcquirerReconAdvFromTranmgr(AInterchangeDriverEnvironment interchange,
            Iso8583Post msg) throws Exception {
        // "Realtime" names the source in the event text, where the interchange handlers use "the
        // <name> interchange".
        String params[] = { Iso8583.MsgType.toString(msg.getMsgType()), "Realtime" };
        recordEvent(new AtmMsgTypeNotSupported(params, msg.toMsg()));

        // Build a message of the same type and send the response back to
        // transaction manager.
        Iso8583Post msg_to_tranmgr = new Iso8583Post();
        // All fields of the advice are copied so the reply echoes them, and only the message type
        // and fields 39 and 66 are overwritten. The reply goes only to the transaction manager.
        msg_to_tranmgr.fromMsg(msg.toMsg());
        msg_to_tranmgr.putMsgType(1328);
        msg_to_tranmgr.putField(39, "06");
        msg_to_tranmgr.putField(66, "0");
        return new Action(msg_to_tranmgr, null, null, null);
    }

    @Override
    public Action processAcquirerReconAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange,
            Iso8583Post msg) throws Exception {
        return null;
    }

    @Override
    public Action processCardIssuerReconAdvFromTranmgr(AInterchangeDriverEnvironment interchange,
            Iso8583Post msg) throws Exception {
        // "Realtime" names the source in the event text, as in the acquirer reconciliation advice
        // handler.
        String params[] = { Iso8583.MsgType.toString(msg.getMsgType()), "Realtime" };
        recordEvent(new AtmMsgTypeNotSupported(params, msg.toMsg()));

        // Build a message of the same type and send the response back to
        // transaction manager.
        Iso8583Post msg_to_tranmgr = new Iso8583Post();
        // Same echo as the acquirer case above, differing only in the message type set next.
        msg_to_tranmgr.fromMsg(msg.toMsg());
        msg_to_tranmgr.putMsgType(1330);
        msg_to_tranmgr.putField(39, "06");
        msg_to_tranmgr.putField(66, "0");
        return new Action(msg_to_tranmgr, null, null, null);
    }

    @Override
    public Action processCardIssuerReconAdvRspFromTranmgr(AInterchangeDriverEnvironment
            interchange, Iso8583Post msg) throws Exception {
        return null;
    }

    @Override
    public Action processAuthNotificationFromTranmgr(AInterchangeDriverEnvironment interchange,
            Iso8583Post msg) throws Exception {
        return null;
    }

    @Override
    public Action processTranNotificationFromTranmgr(AInterchangeDriverEnvironment interchange,
            Iso8583Post msg) throws Exception {
        return null;
    }

    @Override
    public Action processMsgFromInterchange(AInterchangeDriverEnvironment interchange,
            IMessage msg) throws Exception {
        return null;
    }

    @Override
    public Action processAuthReqFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {

        Iso8583Post msg_to_tranmgr = new Iso8583Post();

        // The cast requires every message from this interchange to be an Iso8583Base24, and it
        // throws otherwise. The header alone decides ATM versus POS. An ATM auth request is
        // recorded as unsupported and nothing goes to the transaction manager.
        if (isAtmMsgFromInterchange(((Iso8583Base24) msg).getHeader())) {
            String params[] = { Iso8583.MsgType.toString(msg.getMsgType()),
                    "the " + interchange.getName() + " interchange" };
            recordEvent(new AtmMsgTypeNotSupported(params, msg.toMsg()));
            msg_to_tranmgr = null;
        }
        else {
            msg_to_tranmgr = processPosAuthReqFromInterchange(msg);
            // The key is read from the translated message, so this call must follow the
            // translation. Only non-ATM auth requests are stored, since ATM ones are never
            // forwarded.
            putRecordIntoSourceHashtable(msg_to_tranmgr.getPrivField(2), msg);
        }

        return new Action(msg_to_tranmgr, null, null, null);
    }

    @Override
    public Action processAuthReqRspFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {

        Iso8583Post msg_to_tranmgr = new Iso8583Post();
        // The sink lookup runs before the ATM check. An unmatched response is reported with field
        // 11 as SinkHashtableRetrievalFailed even when it is an ATM one.
        Base24SinkSaveData sink_save_data = getRecordFromSinkHashtable(generateSinkHashtableRetrievalKey(msg));

        if (sink_save_data != null) {
            // Even with a matching sink record, ATM auth responses are dropped and reported as
            // unsupported.
            if (isAtmMsgFromInterchange(((Iso8583Base24) msg).getHeader())) {
                String params[] = { Iso8583.MsgType.toString(msg.getMsgType()),
                        "the " + interchange.getName() + " interchange" };
                recordEvent(new AtmMsgTypeNotSupported(params, msg.toMsg()));
                msg_to_tranmgr = null;
            }
            else {
                msg_to_tranmgr = processPosAuthReqRspFromInterchange(msg, sink_save_data);
            }
        }
        else {
            recordEvent(new SinkHashtableRetrievalFailed(new String[] { msg
                    .getField(11) }, msg.toMsg()));
            msg_to_tranmgr = null;
        }

        return new Action(msg_to_tranmgr, null, null, null);
    }

    @Override
    public Action processAuthAdvFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {
        Iso8583Post msg_to_tranmgr = new Iso8583Post();

        // ATM auth advices are reported as unsupported and not forwarded, mirroring the auth
        // request path.
        if (isAtmMsgFromInterchange(((Iso8583Base24) msg).getHeader())) {
            String params[] = { Iso8583.MsgType.toString(msg.getMsgType()),
                    "the " + interchange.getName() + " interchange" };
            recordEvent(new AtmMsgTypeNotSupported(params, msg.toMsg()));
            msg_to_tranmgr = null;
        }
        else {
            msg_to_tranmgr = processPosAuthAdvFromInterchange(msg);
            // This is stored only for non-ATM advices and only after translation, because the key
            // comes from the translated message.
            putRecordIntoSourceHashtable(msg_to_tranmgr.getPrivField(2), msg);
        }

        return new Action(msg_to_tranmgr, null, null, null);
    }

    @Override
    public Action processAuthAdvRspFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {
        Iso8583Post msg_to_tranmgr = new Iso8583Post();
        Base24SinkSaveData sink_save_data = getRecordFromSinkHashtable(generateSinkHashtableRetrievalKey(msg));

        if (sink_save_data != null) {
            // Even with a matching sink record, ATM auth advice responses are dropped and reported
            // as unsupported.
            if (isAtmMsgFromInterchange(((Iso8583Base24) msg).getHeader())) {
                String params[] = { Iso8583.MsgType.toString(msg.getMsgType()),
                        "the " + interchange.getName() + " interchange" };
                recordEvent(new AtmMsgTypeNotSupported(params, msg.toMsg()));
                msg_to_tranmgr = null;
            }
            else {
                msg_to_tranmgr = processPosAuthAdvRspFromInterchange(msg, sink_save_data);
            }
        }
        else {
            recordEvent(new SinkHashtableRetrievalFailed(new String[] { msg
                    .getField(11) }, msg.toMsg()));
            msg_to_tranmgr = null;
        }

        return new Action(msg_to_tranmgr, null, null, null);
    }

    @Override
    public Action processTranReqFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {

        Iso8583Post msg_to_tranmgr = new Iso8583Post();

        if (isAtmMsgFromInterchange(((Iso8583Base24) msg).getHeader())) {
            msg_to_tranmgr = processAtmTranReqFromInterchange(msg);
        }
        else {
            msg_to_tranmgr = processPosTranReqFromInterchange(msg);
        }
        // Unlike the auth paths, both ATM and POS requests are stored here, so the response from
        // the transaction manager can be paired with the original message.
        putRecordIntoSourceHashtable(msg_to_tranmgr.getPrivField(2), msg);
        return new Action(msg_to_tranmgr, null, null, null);
    }

    @Override
    public Action processTranReqRspFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {

        Iso8583Post msg_to_tranmgr = new Iso8583Post();

        try {
            // The switch key saved with the outgoing request is handed to the translation so the
            // response is tied back to the original transaction.
            Base24SinkSaveData sink_save_data = getRecordFromSinkHashtable(generateSinkHashtableRetrievalKey(msg));
            if (sink_save_data != null) {
                if (isAtmMsgFromInterchange(((Iso8583Base24) msg).getHeader())) {
                    msg_to_tranmgr = processAtmTranReqRspFromInterchange(msg, sink_save_data.getSwitchKey());
                }
                else {
                    msg_to_tranmgr = processPosTranReqRspFromInterchange(msg, sink_save_data.getSwitchKey());
                }
            }
            else {
                recordEvent(new SinkHashtableRetrievalFailed(new String[] { msg
                        .getField(11) }, msg.toMsg()));
                msg_to_tranmgr = null;
            }
        }
        catch (XTokenParseFailure ex) {
            // If processing throws the token failure, the assignment never happens, so
            // msg_to_tranmgr is still the blank message created above. That same object is passed
            // to the handler and returned in the Action. No other handler in this class catches
            // XTokenParseFailure.
            handleTokenParseFailure(ex, msg, msg_to_tranmgr, true);
        }

        return new Action(msg_to_tranmgr, null, null, null);
    }

    @Override
    public Action processTranCmpFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processTranCmpRspFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processTranAdvFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {

        Iso8583Post msg_to_tranmgr = new Iso8583Post();

        if (isAtmMsgFromInterchange(((Iso8583Base24) msg).getHeader())) {
            msg_to_tranmgr = processAtmTranAdvFromInterchange(msg);
        }
        else {
            msg_to_tranmgr = processPosTranAdvFromInterchange(msg);
        }
        // Both ATM and POS advices are stored, keyed by private field 2 of the translated message.
        putRecordIntoSourceHashtable(msg_to_tranmgr.getPrivField(2), msg);
        return new Action(msg_to_tranmgr, null, null, null);
    }

    @Override
    public Action processTranAdvRspFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {

        Iso8583Post msg_to_tranmgr = new Iso8583Post();
        Base24SinkSaveData sink_save_data = getRecordFromSinkHashtable(generateSinkHashtableRetrievalKey(msg));

        if (sink_save_data != null) {
            if (isAtmMsgFromInterchange(((Iso8583Base24) msg).getHeader())) {
                msg_to_tranmgr = processAtmTranAdvRspFromInterchange(msg,
                        sink_save_data.getSwitchKey());
            }
            else {
                msg_to_tranmgr = processPosTranAdvRspFromInterchange(msg,
                        sink_save_data.getSwitchKey());
            }
        }
        else {
            recordEvent(new SinkHashtableRetrievalFailed(new String[] { msg
                    .getField(11) }, msg.toMsg()));
            msg_to_tranmgr = null;
        }

        return new Action(msg_to_tranmgr, null, null, null);
    }

    @Override
    public Action processAcquirerFileUpdateReqFromInterchange(
            AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processAcquirerFileUpdateReqRspFromInterchange(
            AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processCardIssuerFileUpdateReqFromInterchange(
            AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processCardIssuerFileUpdateReqRspFromInterchange(
            AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processAcquirerFileUpdateAdvFromInterchange(
            AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processAcquirerFileUpdateAdvRspFromInterchange(
            AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processCardIssuerFileUpdateAdvFromInterchange(
            AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processCardIssuerFileUpdateAdvRspFromInterchange(
            AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processAcquirerRevReqFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processAcquirerRevReqRspFromInterchange(
            AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processCardIssuerRevReqFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processCardIssuerRevReqRspFromInterchange(AInterchangeDriverEnvironment
            interchange, Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processAcquirerRevAdvFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {

        Iso8583Post msg_to_tranmgr = new Iso8583Post();

        if (isAtmMsgFromInterchange(((Iso8583Base24) msg).getHeader())) {
            msg_to_tranmgr = processAtmAcquirerRevAdvFromInterchange(msg);
        }
        else {
            msg_to_tranmgr = processPosAcquirerRevAdvFromInterchange(msg);
        }
        // Both ATM and POS reversal advices are stored, keyed by private field 2 of the translated
        // message.
        putRecordIntoSourceHashtable(msg_to_tranmgr.getPrivField(2), msg);
        return new Action(msg_to_tranmgr, null, null, null);
    }

    @Override
    public Action processAcquirerRevAdvRspFromInterchange(
            AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {

        Iso8583Post msg_to_tranmgr = new Iso8583Post();
        // On a miss, the response is reported with field 11 and nothing goes to the transaction
        // manager, whether ATM or POS.
        Base24SinkSaveData sink_save_data = getRecordFromSinkHashtable(generateSinkHashtableRetrievalKey(msg));

        if (sink_save_data != null) {
            if (isAtmMsgFromInterchange(((Iso8583Base24) msg).getHeader())) {
                msg_to_tranmgr = processAtmAcquirerRevAdvRspFromInterchange(msg,
                        sink_save_data.getSwitchKey());
            }
            else {
                msg_to_tranmgr = processPosAcquirerRevAdvRspFromInterchange(msg,
                        sink_save_data.getSwitchKey());
            }
        }
        else {
            recordEvent(new SinkHashtableRetrievalFailed(new String[] { msg
                    .getField(11) }, msg.toMsg()));
            msg_to_tranmgr = null;
        }

        return new Action(msg_to_tranmgr, null, null, null);
    }

    @Override
    public Action processCardIssuerRevAdvFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processCardIssuerRevAdvRspFromInterchange(AInterchangeDriverEnvironment
            interchange, Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processAcquirerReconReqFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {
        // The reply goes only to the remote, with message type 1296 (0510) and a network header.
        // Fields 11, 15, 50, 97 and 99 are echoed from the request when present, and field 66 is
        // fixed at "9".
        Action actRet = new Action();
        Iso8583Base24 msg_to_remote = newMsg();
        DateTime date_time_gmt = new DateTime(0);

        msg_to_remote.putHeader(constructNetworkHeader(null));
        msg_to_remote.putMsgType(1296);
        // Field 7 is ten digits, month through second; 15 March 14:25:30 gives "0315142530".
        msg_to_remote.putField(7, date_time_gmt.get("MMddHHmmss"));
        msg_to_remote.copyFieldFrom(11, msg);
        msg_to_remote.copyFieldFrom(15, msg);
        msg_to_remote.copyFieldFrom(50, msg);
        msg_to_remote.putField(66, "9");
        msg_to_remote.copyFieldFrom(97, msg);
        msg_to_remote.copyFieldFrom(99, msg);
        actRet.putMsgToRemote(msg_to_remote);

        return actRet;
    }

    @Override
    public Action processAcquirerReconReqRspFromInterchange(AInterchangeDriverEnvironment
            interchange, Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processCardIssuerReconReqFromInterchange(AInterchangeDriverEnvironment
            interchange, Iso8583 msg) throws Exception {

        String params[] = { Iso8583.MsgType.toString(msg.getMsgType()),
                "the " + interchange.getName() + " interchange" };
        // The message class is reported as unsupported, yet a reply is still sent so the remote
        // receives an answer.
        recordEvent(new MsgTypeNotSupported(params, msg.toMsg()));

        // Build a message of the same type and send the response back to
        // far-end.
        Iso8583Base24 msg_to_remote = newMsg();
        // The whole inbound message is copied, so every field it carried is echoed back. Only the
        // header, the message type and fields 39 and 66 are changed.
        msg_to_remote.fromMsg(msg.toMsg());
        // The header copied by fromMsg belongs to the inbound message and is replaced with a newly
        // built network header.
        msg_to_remote.putHeader(constructNetworkHeader(null));
        msg_to_remote.putMsgType(1298);
        msg_to_remote.putField(39, "06");
        msg_to_remote.putField(66, "0");
        return new Action(null, msg_to_remote, null, null);
    }

    @Override
    public Action processCardIssuerReconReqRspFromInterchange(AInterchangeDriverEnvironment
            interchange, Iso8583 msg) throws Exception {
        // This builds exactly the same message as processAcquirerReconReqFromInterchange, here
        // triggered by a response message.
        Action actRet = new Action();
        Iso8583Base24 msg_to_remote = newMsg();
        DateTime date_time_gmt = new DateTime(0);

        msg_to_remote.putHeader(constructNetworkHeader(null));
        msg_to_remote.putMsgType(1296);
        msg_to_remote.putField(7, date_time_gmt.get("MMddHHmmss"));
        msg_to_remote.copyFieldFrom(11, msg);
        msg_to_remote.copyFieldFrom(15, msg);
        msg_to_remote.copyFieldFrom(50, msg);
        msg_to_remote.putField(66, "9");
        msg_to_remote.copyFieldFrom(97, msg);
        msg_to_remote.copyFieldFrom(99, msg);
        actRet.putMsgToRemote(msg_to_remote);

        return actRet;
    }

    @Override
    public Action processAcquirerReconAdvFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {

        String params[] = { Iso8583.MsgType.toString(msg.getMsgType()),
                "the " + interchange.getName() + " interchange" };
        recordEvent(new MsgTypeNotSupported(params, msg.toMsg()));

        // Build a message of the same type and send the response back to
        // far-end.
        Iso8583Base24 msg_to_remote = newMsg();
        // As above, the inbound fields are echoed and the inbound header is replaced before the
        // type and fields 39 and 66 are set.
        msg_to_remote.fromMsg(msg.toMsg());
        msg_to_remote.putHeader(constructNetworkHeader(null));
        msg_to_remote.putMsgType(1328);
        msg_to_remote.putField(39, "06");
        msg_to_remote.putField(66, "0");
        return new Action(null, msg_to_remote, null, null);
    }

    @Override
    public Action processAcquirerReconAdvRspFromInterchange(AInterchangeDriverEnvironment
            interchange, Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processCardIssuerReconAdvFromInterchange(AInterchangeDriverEnvironment
            interchange, Iso8583 msg) throws Exception {

        String params[] = { Iso8583.MsgType.toString(msg.getMsgType()),
                "the " + interchange.getName() + " interchange" };
        recordEvent(new MsgTypeNotSupported(params, msg.toMsg()));

        // Build a message of the same type and send the response back to
        // far-end.
        Iso8583Base24 msg_to_remote = newMsg();
        // As above, the inbound fields are echoed and the inbound header is replaced before the
        // type and fields 39 and 66 are set.
        msg_to_remote.fromMsg(msg.toMsg());
        msg_to_remote.putHeader(constructNetworkHeader(null));
        msg_to_remote.putMsgType(1330);
        msg_to_remote.putField(39, "06");
        msg_to_remote.putField(66, "0");
        return new Action(null, msg_to_remote, null, null);
    }

    @Override
    public Action processCardIssuerReconAdvRspFromInterchange(AInterchangeDriverEnvironment
            interchange, Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processAdminReqFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {
        return null;
    }

    @Override
    public Action processAdminReqRspFromInterchange(AInterchangeDriverEnvironment interchange,
            Iso8583 msg) throws Exception {
        return null;
    }

	public Action processAdminAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
	    return null;
	}

	public Action processAdminAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
	    return null;
	}

    public Action processNwrkMngReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Action action = new Action();

		// Integer.parseInt throws NumberFormatException when field 70 is absent or not numeric.
		// For example, "001" parses to 1 and is handled as sign-on.
		switch (Integer.parseInt(msg.getField(Iso8583.Bit._070_NWRK_MNG_INFO_CODE)))
		{
			case Iso8583Base24.InfoCode.SIGN_ON:
				action = processSignOnReqFromInterchange(interchange, msg);
				break;
			case Iso8583Base24.InfoCode.SIGN_OFF:
				action = processSignOffReqFromInterchange(interchange, msg);
				break;
			// Key requests are served only for version 6. Otherwise the event is recorded and the
			// empty Action is returned, so no 0810 goes back.
			case Iso8583Base24.InfoCode.CHANGE_KEY: // key request
				if (isVersion6())
					action = processKeyRequestReqFromInterchange(interchange, msg);
				else
				    recordEvent(new KeyExchangeNotSupported(new String[]{ interchange.getName() }));
				break;
			case Iso8583Base24.InfoCode.INITIATE_CUTOFF:
				action = processInitCutoffReqFromInterchange(interchange, msg);
				break;
			case Iso8583Base24.InfoCode.ECHO_TEST:
				action = processEchoTestReqFromInterchange(interchange, msg);
				break;
			// An unsupported code returns an empty Action, so the remote gets no response.
			default:
				String[] log_parms = { interchange.getName(), msg.getField(Iso8583.Bit._070_NWRK_MNG_INFO_CODE) };
			    recordEvent(new UnsupportedNmi(log_parms, msg.toMsg()));
		}

		return action;
	}

	public Action processNwrkMngReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Action action = new Action();

		switch (Integer.parseInt(msg.getField(Iso8583.Bit._070_NWRK_MNG_INFO_CODE)))
		{
			case Iso8583Base24.InfoCode.SIGN_ON:
				action = processSignOnReqRspFromInterchange(interchange, msg);
				break;
			case Iso8583Base24.InfoCode.SIGN_OFF:
			    action = processSignOffReqRspFromInterchange(interchange, msg);
				break;
			case Iso8583Base24.InfoCode.NEW_KEY: // key exchange
			    action = processKeyExchangeReqRspFromInterchange(interchange, msg);
				break;
			case Iso8583Base24.InfoCode.ECHO_TEST:
			    action = processEchoTestReqRspFromInterchange(interchange, msg);
				break;
			default:
				String[] log_parms = { interchange.getName(), msg.getField(Iso8583.Bit._070_NWRK_MNG_INFO_CODE) };
			    recordEvent(new UnsupportedNmi(log_parms, msg.toMsg()));
		}

		return action;
	}

	public Action processNwrkMngAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
	    return null;
	}

	public Action processNwrkMngAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
	    return null;
	}

	public Iso8583Base24 constructNwrkMngReqToRemote(String info_code) throws Exception
	{
		Iso8583Base24 msg_to_remote		= newMsg();
		msg_to_remote.putHeader(constructNetworkHeader(null));
		msg_to_remote.putMsgType(2048); // 0800 network management request
		// Field 7 is formatted from DateTime(0) and field 11 from the local clock. Two requests
		// built in the same second therefore share a STAN.
		DateTime date_time_gmt = new DateTime(0);
		DateTime date_time_local = new DateTime();
		msg_to_remote.putField(Iso8583Base24.Bit._007_TRANSMISSION_DATE_AND_TIME,date_time_gmt.get("MMddHHmmss"));
		msg_to_remote.putField(Iso8583.Bit._011_SYS_TRACE_AUDIT_NR,date_time_local.get("HHmmss"));
		msg_to_remote.putField(Iso8583.Bit._070_NWRK_MNG_INFO_CODE,info_code);

		return msg_to_remote;
	}

	public Action processSignOnReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Action action = new Action();
		
		// construct sign-on response and place on to action *
		Iso8583Base24 response = constructNwrkMngMsgRspToRemote(msg);
		// Field 48 of the sign-on request is echoed in the response.
		response.copyFieldFrom(48, msg);
		action.putMsgToRemote(response);
		
		// record "SignedOn" event and set "signed_on" state to true *
		signed_on = true;
		recordEvent(new SignedOn(new String[]{ interchange.getName() }));

		// place key-exchange messages on to action *
		if (cfg_init_xkeys && isVersion6())
		{
			Iso8583Base24 base24_msg = null;
			// Exchanges start only for keys not yet exchanged. Sign-off does not clear
			// has_xkey_sink or has_xkey_source, so a later sign-on skips keys already exchanged.
			if (!has_xkey_sink && interchange.isSinkNode())
			{
				action.putMsgToRemote(base24_msg = constructSinkNodeExchangeKwpMsgToRemote(interchange));
				if (base24_msg != null)
				{
					// The timer data is field 120 followed by field 123. The two-argument
					// constructSourceNodeExchangeKwpMsgToRemote splits a string at character 6 in the
					// same layout.
					action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SINK_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME,
														   base24_msg.getField(Iso8583Base24.Bit._120_RED_KEY_MANAGEMENT) + base24_msg.getField(Iso8583Base24.Bit._123_CRYPTOGRAPHIC_SERVICE_MESSAGE)));
					recordEvent(new SinkKeyExchangeInitiated(new String[]{interchange.getName()}));
				}
			}
			if (!has_xkey_source && interchange.isSourceNode())
			{
				action.putMsgToRemote(base24_msg = constructSourceNodeExchangeKwpMsgToRemote(interchange));
				if (base24_msg != null)
				{
					action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SOURCE_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, 
							base24_msg.getField(Iso8583Base24.Bit._120_RED_KEY_MANAGEMENT) + base24_msg.getField(Iso8583Base24.Bit._123_CRYPTOGRAPHIC_SERVICE_MESSAGE)));
					recordEvent(new SourceKeyExchangeInitiated(new String[]{interchange.getName()}));
				}
			}
		}

		return action;
	}

	/**
	 * The response is built before signed_on is cleared. The Action carries only that message to
	 * the remote.
	 */
	public Action processSignOffReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Iso8583Base24 msg_to_remote   = constructNwrkMngMsgRspToRemote(msg);

		signed_on = false;

		recordEvent(new SignedOff(new String[]{ interchange.getName() }));

		return new Action(null, msg_to_remote, null, null);
	}

	public Action processEchoTestReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = constructNwrkMngMsgRspToRemote(msg);
		recordEvent(new EchoTest(new String[]{ interchange.getName() }));
		return new Action(null, msg_to_remote, null, null);
	}
	
	/**
	 * The response echoes the key request's fields 53, 64, 120, 123 and 128. Fresh source and sink
	 * exchanges then follow for whichever roles the interchange has. Unlike sign-on, this ignores
	 * cfg_init_xkeys and the has_xkey flags.
	 */
	public Action processKeyRequestReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Action action = new Action();
		Iso8583Base24 msg_to_remote = constructNwrkMngMsgRspToRemote(msg);
        msg_to_remote.copyFieldFrom(53, msg);
        msg_to_remote.copyFieldFrom(64, msg);
        msg_to_remote.copyFieldFrom(120, msg);
        msg_to_remote.copyFieldFrom(123, msg);
        msg_to_remote.copyFieldFrom(128, msg);
        action.putMsgToRemote(msg_to_remote);
        
        if (interchange.isSourceNode())
		{
        	Iso8583Base24 source_msg = null;
        	action.putMsgToRemote(source_msg = constructSourceNodeExchangeKwpMsgToRemote(interchange));
        	if (source_msg != null)
        	{
	        	action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SOURCE_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME,
	    		        source_msg.getField(Iso8583Base24.Bit._120_RED_KEY_MANAGEMENT) + source_msg.getField(Iso8583Base24.Bit._123_CRYPTOGRAPHIC_SERVICE_MESSAGE)));
	    		recordEvent(new SourceKeyExchangeInitiated(new String[]{ interchange.getName() }));
        	}
		}
        
        if (interchange.isSinkNode())
		{
        	Iso8583Base24 sink_msg = null;
        	action.putMsgToRemote(sink_msg = constructSinkNodeExchangeKwpMsgToRemote(interchange));
        	if (sink_msg != null)
        	{
	        	action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SINK_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME,
	    		        sink_msg.getField(Iso8583Base24.Bit._120_RED_KEY_MANAGEMENT) + sink_msg.getField(Iso8583Base24.Bit._123_CRYPTOGRAPHIC_SERVICE_MESSAGE)));
	    		recordEvent(new SinkKeyExchangeInitiated(new String[]{ interchange.getName() }));
        	}
		}
		return action;
	}
	
	public Action processInitCutoffReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		// The response is always successful, and the event records that the cutoff came from the
		// remote.
		Iso8583Base24 msg_to_remote = constructNwrkMngMsgRspToRemote(msg);
		recordEvent(new CutoffFromRemoteSuccessful(new String[]{ interchange.getName() }));
		return new Action(null, msg_to_remote, null, null);
	}
	
	public Action processRevNotificationRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg)
	{
	    return null;
	}

	public Action processTranNotificationRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg)
	{
	    return null;
	}

	public Action processAdminAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
	    return null;
	}

	public Action processAdminAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg)
	{
	    return null;
	}

	/**
	 * Process ADMIN request message received from TRANMGR. The message to the remote is built by the
	 * ATM or the POS handler, and the request is recorded in the sink hashtable.
	 * 
	 * @param interchange interchange on which msg was received
	 * @param msg         message from TRANMGR
	 * @return list of actions
	 */
	public Action processAdminReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = newMsg();
		
		if (isAtmMsgFromTranmgr(msg))
			msg_to_remote = processAtmAdminReqFromTranmgr(msg);
		else
			msg_to_remote = processPosAdminReqFromTranmgr(msg);
		
		// The request is recorded in the sink hashtable after the outgoing message is built.
		putRecordIntoSinkHashtable(msg);
		
		return new Action(null, msg_to_remote, null, null);	
	}
	
	public Iso8583Base24 processAtmAdminReqFromTranmgr(Iso8583Post msg) throws Exception
	{
		return null;
	};
	
	public Iso8583Base24 processPosAdminReqFromTranmgr(Iso8583Post msg) throws Exception
	{
		return null;
	};
	
	public Action processRevNotificationFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg)
	{
	    return null;
	}

	public Action processTranmgrDisconnected(Interchange interchange)
	{
	    return null;
	}

	public Action processNwrkMngReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg)
	{
	    return null;
	}

	public Action processNwrkMngReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg)
	{
	    return null;
	}

	public Action processTranmgrConnected()
	{
	    return null;
	}

	/**
	 * Process ADMIN response received from TRANMGR. The original request is looked up in the source
	 * hashtable; if found, the response to the remote is built by the ATM or the POS handler,
	 * otherwise the failed retrieval is recorded and nothing is sent.
	 * 
	 * @param interchange interchange on which msg was received
	 * @param msg         message from TRANMGR
	 * @return list of actions
	 */
	
	public Action processAdminReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg)
	throws Exception
	{
		Iso8583Base24 msg_to_remote = newMsg();
		// The original request must be present in the source hashtable for a response to be built.
		Iso8583Base24 orig_msg		= getRecordFromSourceHashtable(msg);
		
		if (orig_msg != null)
		{
			if (isAtmMsgFromTranmgr(msg))
				msg_to_remote = processAtmAdminReqRspFromTranmgr(msg, orig_msg);
			else
				msg_to_remote = processPosAdminReqRspFromTranmgr(msg, orig_msg);	
		}
		else
		{
			// The event is keyed by private field 2. The Action then carries a null message, so
			// nothing goes to the remote.
			recordEvent(new SourceHashtableRetrievalFailed(new String[]{ msg.getPrivField(2) }, msg.toMsg()));
			msg_to_remote = null;
		}
		
		return new Action(null, msg_to_remote, null, null);	
	};
	
	public Iso8583Base24 processPosAdminReqRspFromTranmgr(Iso8583Post msg, Iso8583Base24 orig_msg)
	throws Exception
	{
		return null;
	};
	
	public Iso8583Base24 processAtmAdminReqRspFromTranmgr(Iso8583Post msg, Iso8583Base24 orig_msg)
	throws Exception
	{
		return null;
	};
	
	public Action processAuthNotificationRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg)
	{
	    return null;
	}
	
	public Action processTranmgrDisconnected()
	{
	    return null;
	}
	
	//-------------------------------------------------------------------------------------------
	// construction methods *
	//--------------------- *
	public Iso8583Base24 constructNwrkMngMsgRspToRemote(Iso8583 msg) throws Exception
	{
		Iso8583Base24 msg_to_remote;

		msg_to_remote = newMsg();
		// The cast requires the incoming message to be an Iso8583Base24, because its header seeds
		// the response header.
		msg_to_remote.putHeader(constructNetworkHeader(((Iso8583Base24)msg).getHeader()));                                    

		// Only 0800 (2048) is answered with 0810 (2064). Every other type, including 0820, is
		// answered as 0830 (2096).
		if (msg.getMsgType() == 2048) // 0800 network management request
			msg_to_remote.putMsgType(2064); // 0810 network management request response
		else // 0830 network management advice response
			msg_to_remote.putMsgType(2096);

		// Fields 7, 11 and 70 are echoed unchanged, and the response code is always "00".
		msg_to_remote.copyFieldFrom(Iso8583Base24.Bit._007_TRANSMISSION_DATE_AND_TIME,           msg);
		msg_to_remote.copyFieldFrom(Iso8583.Bit._011_SYS_TRACE_AUDIT_NR,             msg);
		msg_to_remote.copyFieldFrom(Iso8583.Bit._070_NWRK_MNG_INFO_CODE,             msg);
		msg_to_remote.putField(Iso8583.Bit._039_RSP_CODE, Iso8583Base24.RspCode._00_SUCCESSFUL);

		return msg_to_remote;
	}
	
	public Action processSignOnReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Action action = new Action();
		// A sign-on response ends both sign-on timers and returns signon_state to 0 before the key
		// exchanges are queued.
		action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.AUTO_SIGN_ON, Action.Timer.STOP, null));
		action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.MANUAL_SIGN_ON, Action.Timer.STOP, null));
		
		// set signed_on state to true *
		signed_on  = true;
		signon_state = Iso8583Base24.SignOnState.IDLE;

		// record signed on event *
		recordEvent(new SignedOn(new String[]{ interchange.getName() }));
		
		// place key-exchange messages on to action *
		if (cfg_init_xkeys && isVersion6())
		{			
			Iso8583Base24 base24_msg = null;
			if (!has_xkey_sink && interchange.isSinkNode())
			{
				action.putMsgToRemote(base24_msg = constructSinkNodeExchangeKwpMsgToRemote(interchange));
				if (base24_msg != null)
				{
					action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SINK_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME,
														   base24_msg.getField(Iso8583Base24.Bit._120_RED_KEY_MANAGEMENT) + base24_msg.getField(Iso8583Base24.Bit._123_CRYPTOGRAPHIC_SERVICE_MESSAGE)));
					recordEvent(new SinkKeyExchangeInitiated(new String[]{interchange.getName()}));
				}
			}

			if (!has_xkey_source && interchange.isSourceNode())
			{
				action.putMsgToRemote(base24_msg = constructSourceNodeExchangeKwpMsgToRemote(interchange));
				if (base24_msg != null)
				{
					action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SOURCE_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, 
														   base24_msg.getField(Iso8583Base24.Bit._120_RED_KEY_MANAGEMENT) + base24_msg.getField(Iso8583Base24.Bit._123_CRYPTOGRAPHIC_SERVICE_MESSAGE)));
	    			recordEvent(new SourceKeyExchangeInitiated(new String[]{ interchange.getName() }));
				}
			}						
		}
		
		return action;
	}
		
	public Action processSignOffReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Action action = new Action();
		// The manual sign-off timer is stopped and signoff_state is reset. The signed_on flag is
		// left unchanged here.
		action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.MANUAL_SIGN_OFF, Action.Timer.STOP, null));
		signoff_state = Iso8583Base24.SignOffState.IDLE;
		
		recordEvent(new SignedOff(new String[]{ interchange.getName() }));
		
		return action;
	}
	
	public Action processEchoTestReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Action action = new Action();
		// The manual echo-test timer is stopped and echo_test_state is reset to 0.
		action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.MANUAL_ECHO_TEST, Action.Timer.STOP, null));
		echo_test_state = Iso8583Base24.EchoTestState.IDLE;
		
		recordEvent(new EchoTest(new String[]{ interchange.getName() }));
		
		return action;
	}
		
	public Action processKeyExchangeReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Action action = new Action();
		
		// Field 11 is checked before field 123. A reply missing both records only StanNotPresent.
		if(!msg.isFieldSet(Iso8583Base24.Bit._011_SYSTEM_TRACE_AUDIT_NUMBER))
		{
	        recordEvent(new StanNotPresent(new String[]{ interchange.getName() }, msg.toMsg()));
	        return action;
		}
		
		if(!msg.isFieldSet(Iso8583Base24.Bit._123_CRYPTOGRAPHIC_SERVICE_MESSAGE))
		{
			recordEvent(new CryptoServMsgNotPresent(new String[]{ interchange.getName() }, msg.toMsg()));
			return action;
		}
		
		// the reply code is held in the last three characters of the crypto service message
		String reply_service_msg = msg.getField(Iso8583Base24.Bit._123_CRYPTOGRAPHIC_SERVICE_MESSAGE).trim();
		int reply_len = reply_service_msg.length();

		// The reply code is the last three characters of the trimmed field 123. A value shorter
		// than three characters makes substring throw StringIndexOutOfBoundsException before any
		// event is recorded.
		reply_service_msg = reply_service_msg.substring(reply_len - 3 , reply_len);

		if(reply_service_msg.equals(Iso8583Base24.Constant.SUCCESSFUL_KEY_EXCHANGE))
		{
			// the first STAN character tells whether the source or the sink key was exchanged
			String key_ind = msg.getField(Iso8583Base24.Bit._011_SYSTEM_TRACE_AUDIT_NUMBER).substring(0,1);

			// If the indicator matches neither the source nor the sink indicator, no flag, timer
			// or event changes.
			if (key_ind.equals(Iso8583Base24.Constant.SOURCE_KEY_IND))
			{
				has_xkey_source = true;

				action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SOURCE_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.SCHEDULE_KEY_EXCHANGE_TIME, null));
	    		recordEvent(new SourceKeyExchangeSuccessful(new String[]{ interchange.getName() }));
			}
			if (key_ind.equals(Iso8583Base24.Constant.SINK_KEY_IND))
			{
				has_xkey_sink = true;
				
				// The running sink timer is stopped before the same timer is scheduled again with
				// the schedule interval. This replaces the key-exchange wait with the next
				// scheduled exchange.
				action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SINK_NODE_KEY_EXCHANGE, Action.Timer.STOP, null));
				action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SINK_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.SCHEDULE_KEY_EXCHANGE_TIME, null));
    			recordEvent(new SinkKeyExchangeSuccessful(new String[]{ interchange.getName() }));
			}				
		}
		// A failed exchange is recorded for the role its audit number names, as above.
		else if (msg.getField(Iso8583Base24.Bit._011_SYSTEM_TRACE_AUDIT_NUMBER).startsWith(Iso8583Base24.Constant.SINK_KEY_IND))
			recordEvent(new SinkKeyExchangeFailed(new String[]{ interchange.getName() }));
		else
    		recordEvent(new SourceKeyExchangeFailed(new String[]{ interchange.getName() }));
				
		return action;
	}
		
	public Iso8583Base24 constructSourceNodeExchangeKwpMsgToRemote(AInterchangeDriverEnvironment interchange) throws Exception
	{
	    DesKwp source_node_key;
		// Generation must succeed before getSourceNodeKwp is read. On failure the event is
		// recorded and null is returned instead of a message.
		try
        {
            interchange.generateSourceNodeKwp();
        }
        catch (Exception e)
        {
    		recordEvent(new SourceKeyGenerationFailed(new String[]{interchange.getName()}));
            return null;
        }
		source_node_key = interchange.getSourceNodeKwp();

		DateTime date_time_local = new DateTime();
		Iso8583Base24 msg_to_remote = constructKeyExchangeNwrkMsgToRemote();
		// The STAN is the source indicator followed by the local time minus its first digit. At
		// 09:41:27, "094127" becomes "94127". The indicator must lead the field because
		// processKeyExchangeReqRspFromInterchange reads it back with substring(0,1) to tell a
		// source reply from a sink reply.
		msg_to_remote.putField(Iso8583.Bit._011_SYS_TRACE_AUDIT_NR, Iso8583Base24.Constant.SOURCE_KEY_IND + date_time_local.get("hhmmss").substring(1));
		// Field 120 carries only the first six check digits of the new key.
		msg_to_remote.putField(Iso8583Base24.Bit._120_RED_KEY_MANAGEMENT, source_node_key.getCheckDigits().substring(0, 6));
		msg_to_remote.putField(Iso8583Base24.Bit._123_CRYPTOGRAPHIC_SERVICE_MESSAGE,
							   Iso8583Base24.Constant.CSM_DATA + source_node_key.getValueUnderParent() + Iso8583Base24.Constant.CSM_SOURCE_KEY_DATA);
		
		return msg_to_remote;			
	}
		
	/**
	 * This rebuilds a source key-exchange message from a saved string without generating a new
	 * key. The first six characters go to field 120 and the rest to field 123, so the string must
	 * be at least six characters long.
	 */
	public Iso8583Base24 constructSourceNodeExchangeKwpMsgToRemote(AInterchangeDriverEnvironment interchange, String source_node_key) throws Exception
	{
		DateTime date_time_local = new DateTime();
		Iso8583Base24 msg_to_remote = constructKeyExchangeNwrkMsgToRemote();
		msg_to_remote.putField(Iso8583.Bit._011_SYS_TRACE_AUDIT_NR, Iso8583Base24.Constant.SOURCE_KEY_IND + date_time_local.get("hhmmss").substring(1));
		msg_to_remote.putField(Iso8583Base24.Bit._120_RED_KEY_MANAGEMENT, source_node_key.substring(0, 6));
		msg_to_remote.putField(Iso8583Base24.Bit._123_CRYPTOGRAPHIC_SERVICE_MESSAGE, source_node_key.substring(6));
		
		return msg_to_remote;			
	}

	/**
	 * Generates a new sink node key and builds the 0800 key exchange message that carries it.
	 * Returns null when key generation fails.
	 */
	public Iso8583Base24 constructSinkNodeExchangeKwpMsgToRemote (AInterchangeDriverEnvironment interchange) throws Exception
	{
		// generate new sink node initialisation key
		try
		{
			interchange.generateSinkNodeKwp ();
		}
		catch (Exception e)
		{
			recordEvent (new SinkKeyGenerationFailed (new String[] { interchange.getName() } ));
			// A key generation failure is not rethrown. It is recorded as an event and null is
			// returned, so callers must treat null as no message to send.
			return null; // no point in continuing with the rest of this method
		}
		// This must run after generateSinkNodeKwp, so that the freshly generated key is the one
		// read here.
		DesKwp sink_node_key   = interchange.getSinkNodeKwp ();
		DateTime date_time_local = new DateTime ();

		// construct message
		Iso8583Base24 msg_to_remote = constructKeyExchangeNwrkMsgToRemote ();
		// The stamp is the indicator plus the local time without its first hour digit. For
		// example, at 09:35:07 "hhmmss" gives "093507", so the field gets the indicator followed
		// by "93507".
		msg_to_remote.putField (Iso8583.Bit._011_SYS_TRACE_AUDIT_NR, Iso8583Base24.Constant.SINK_KEY_IND + date_time_local.get ("hhmmss").substring (1));
		// Only the first six characters of the check digits are sent; check digits shorter than
		// six throw StringIndexOutOfBoundsException.
		msg_to_remote.putField (Iso8583Base24.Bit._120_RED_KEY_MANAGEMENT, sink_node_key.getCheckDigits ().substring (0, 6));
		// Field 123 wraps the key value under its parent between the two CSM constants, in that
		// order.
		msg_to_remote.putField (Iso8583Base24.Bit._123_CRYPTOGRAPHIC_SERVICE_MESSAGE, Iso8583Base24.Constant.CSM_DATA + sink_node_key.getValueUnderParent () + Iso8583Base24.Constant.CSM_SINK_KEY_DATA);

		return msg_to_remote;
	}

	/**
	 * Construct key exchange message for sending to the remote host during the exchange_kwp phase, given the encoded key string.
	 *
	 * Note: This method takes as a parameter an encoded sink_node_key, and it is therefore not the responsibility of this method to generate the key.
	 */
	public Iso8583Base24 constructSinkNodeExchangeKwpMsgToRemote (
		AInterchangeDriverEnvironment interchange, String sink_node_key) throws Exception
	{
		DateTime date_time_local = new DateTime ();

		// construct message
		Iso8583Base24 msg_to_remote = constructKeyExchangeNwrkMsgToRemote ();
		msg_to_remote.putField (Iso8583.Bit._011_SYS_TRACE_AUDIT_NR, Iso8583Base24.Constant.SINK_KEY_IND + date_time_local.get ("hhmmss").substring (1));
		// The encoded key string must be at least six characters long; a shorter or null string
		// throws here. Its first six characters become field 120 and the rest becomes field 123
		// unchanged. So the string is expected to carry the whole field 123 content, including any
		// prefix and suffix, after the check digits.
		msg_to_remote.putField (Iso8583Base24.Bit._120_RED_KEY_MANAGEMENT, sink_node_key.substring (0, 6));
		msg_to_remote.putField (Iso8583Base24.Bit._123_CRYPTOGRAPHIC_SERVICE_MESSAGE, sink_node_key.substring (6));

		return msg_to_remote;
	}

	/**
	 * Construct key exchange network message for sending to the remote host.
	 */
	public Iso8583Base24 constructKeyExchangeNwrkMsgToRemote() throws Exception
	{
		// Field 7 comes from this DateTime, while the callers stamp field 11 from a local
		// DateTime.
		DateTime date_time_gmt   = new DateTime (0);

		// construct key exchange network message
		Iso8583Base24 msg_to_remote = newMsg ();
		// A null argument means the network header is built without copying an earlier header.
		msg_to_remote.putHeader         (constructNetworkHeader (null));
		msg_to_remote.putMsgType        (0x0800);
		msg_to_remote.putField          (  7, date_time_gmt.get ("MMddHHmmss"));
		msg_to_remote.putField          ( 48, Iso8583Base24.Constant.KEY_EXCHANGE_ADDN_DATA);
		msg_to_remote.putField          ( 53, Iso8583Base24.Constant.KEY_EXCHANGE_SECURITY_INFO);
		msg_to_remote.putField          ( 70, Iso8583Base24.Constant.NEW_KEY);

		return msg_to_remote;
	}

	/**
	 * Process an ATM transaction request message received from the transaction manager and construct a Base24Comcard
	 * equivalent message for send to the remote host.
	 */
	public Iso8583Base24 processAtmTranReqFromTranmgr (Iso8583Post msg) throws Exception
	{
		String strPurchase = "";
		String strData = "";
		// construct equivalent Base24Comcard message
		Iso8583Base24 msg_to_remote = newMsg ();
		msg_to_remote.putHeader                      (constructAtmHeader (null));
		msg_to_remote.putMsgType                     (msg.getMsgType ());
		msg_to_remote.copyFieldFrom                  (  4, msg);
		msg_to_remote.copyFieldFrom                  (  7, msg);
		msg_to_remote.copyFieldFrom                  ( 11, msg);
		msg_to_remote.copyFieldFrom                  ( 13, msg);
		msg_to_remote.copyFieldFrom                  ( 12, msg);
		msg_to_remote.copyFieldFrom                  ( 22, msg);
		msg_to_remote.copyFieldFrom                  ( 23, msg);
		msg_to_remote.copyFieldFrom                  ( 32, msg);
		msg_to_remote.copyFieldFrom                  ( 37, msg);
		msg_to_remote.copyFieldFrom                  ( 42, msg);
		msg_to_remote.copyFieldFrom                  ( 49, msg);
		msg_to_remote.putProcessingCode              (constructSinkProcessingCodeToRemote (msg));
		// Outgoing field 17 is filled from source field 15, not from a source field 17.
		msg_to_remote.putField                     ( 17, msg.getField (15));
		// This helper writes its fields straight into msg_to_remote instead of returning a value.
		constructAmountTransactionFeeToInterchange   (msg,msg_to_remote);
		msg_to_remote.putField                       ( 35, constructTrack2ToRemote (msg));
		msg_to_remote.putField                       ( 41, constructCardAcceptorTermIdToRemote (msg));
		msg_to_remote.putBase24CardAcceptorNameLocation (constructCardAcceptorNameLocationToRemote (msg));
		msg_to_remote.putBase24AtmAdditionalData        (constructAtmAdditionalDataToRemote (msg));
		msg_to_remote.putField                       ( 52, constructPinDataToRemote (msg));
		msg_to_remote.putField                       ( 54, constructAdditionalAmountsToRemote (msg));
		// field 125 carries the text after ';' in private field 9
		if (msg.isPrivFieldSet(9)) {
			strData = msg.getPrivField(9);
			// The test is greater than zero, so a ';' in the first position is not taken as a
			// separator. In that case no field 125 is set, the same as when there is no ';'. For
			// example, "ABC;123" gives "123".
			if (strData.indexOf(';')> 0) {
				strPurchase = strData.substring(strData.indexOf(';')+1);
				msg_to_remote.putBase24AtmTerminalData       (constructAtmTerminalDataToRemote (msg));
				msg_to_remote.putField(125,strPurchase);
			} else {
				msg_to_remote.putBase24AtmTerminalData       (constructAtmTerminalDataToRemote (msg));
			}
		} else {
			msg_to_remote.putBase24AtmTerminalData       (constructAtmTerminalDataToRemote (msg));
			msg_to_remote.putField(125," ");
		}
		msg_to_remote.putBase24AtmCardIssuerData        (constructAtmCardIssuerDataToRemote (msg));
		if (msg.isFieldSet (100))
		{
			msg_to_remote.copyFieldFrom (100, msg);
		}
		else
		{
			// When field 100 is absent it is sent as eleven '0' characters instead of being left
			// out.
			msg_to_remote.putField        (100, Pack.resize ("", 11, '0', true));
		}
		msg_to_remote.putField                       (102, constructAccountId1ToRemote (msg));
		msg_to_remote.putField                       (103, constructAccountId2ToRemote (msg));
		// This check reads back the processing code put on the outgoing message earlier, so it
		// must stay after putProcessingCode. When the transaction type is "21", field 4 is
		// overwritten with source field 123, so it must also stay after the field 4 copy above.
		if ("21".equals(msg_to_remote.getProcessingCode().getTranType()))
		{
			msg_to_remote.putField (4,msg.getField (123)); 
		}
		// Field 124 is always "0" on this request, whatever the source holds.
		msg_to_remote.putField (124, "0");
			
		return msg_to_remote;
	}

	/**
	 * Process an ATM transaction request response message received from the transaction manager and construct a
	 * Base24Comcard equivalent message for send to the remote host.
	 */
	public Iso8583Base24 processAtmTranReqRspFromTranmgr (Iso8583Post msg, Iso8583Base24 orig_msg) throws Exception
	{
		// construct equivalent Base24Comcard message
		Iso8583Base24 msg_to_remote = newMsg ();
		// Passing the original header builds the response header from the request this answers.
		msg_to_remote.putHeader                         (constructAtmHeader (orig_msg.getHeader ()));
		msg_to_remote.putMsgType                        (msg.getMsgType ());
		msg_to_remote.copyFieldFrom                     (  3, msg);
		msg_to_remote.copyFieldFrom                     (  4, msg);
		msg_to_remote.copyFieldFrom                     (  7, msg);
		msg_to_remote.copyFieldFrom                     ( 11, msg);
		msg_to_remote.copyFieldFrom                     ( 13, msg);
		msg_to_remote.copyFieldFrom                     ( 12, msg);
		msg_to_remote.copyFieldFrom                     ( 39, msg);
		msg_to_remote.copyFieldFrom                     ( 17, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 18, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 32, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 35, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 37, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 41, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 42, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 49, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 60, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 61, orig_msg);
		msg_to_remote.copyFieldFrom                     (100, orig_msg);
		// This parses source field 3 as sent by the transaction manager, not the processing code
		// copied from the original message.
		if (new ProcessingCode (msg.getField (3)).getTranType().equals("21"))
		{
			// This mirrors the request mapping. For transaction type "21", the amount in the
			// response's field 4 is returned to the remote host in field 123, where the request
			// took it from.
			msg_to_remote.putField (123,msg.getField(4)); 
		}
		// an original field 124 of "2" is answered with "0"
		if("2".equals(orig_msg.getField(124))) {
			msg_to_remote.putField(124,"0");
		} else {
			// Any other original field 124 is echoed as it was, including not at all when the
			// original lacked it.
			msg_to_remote.copyFieldFrom (124, orig_msg);
		}
		msg_to_remote.copyFieldFrom                     (125, orig_msg);
		msg_to_remote.putField                          ( 38, constructAuthIdRspToRemote (msg));
		msg_to_remote.putBase24AtmAdditionalResponseData   (constructAtmAdditionalResponseDataToRemote (msg));
		// fall back to the original additional amounts when none are constructed
		String addn_amt  = constructAdditionalAmountsToRemote (msg, orig_msg);
		if (addn_amt != null)
		{
			msg_to_remote.putField (54, addn_amt);
		}
		else
		{
			msg_to_remote.copyFieldFrom                     (54, orig_msg);
		}
		msg_to_remote.putField                          (102, constructAccountId1ToRemote (msg));
		msg_to_remote.putField                          (103, constructAccountId2ToRemote (msg));

		return msg_to_remote;
	}

	/**
	 * Process an ATM transaction advice message received from the transaction manager and construct a Base24Comcard
	 * equivalent message for send to the remote host.
	 */
	public Iso8583Base24 processAtmTranAdvFromTranmgr (Iso8583Post msg) throws Exception
	{
		// construct equivalent Base24Comcard message
		Iso8583Base24 msg_to_remote = newMsg ();
		msg_to_remote.putHeader                         (constructAtmHeader (null));
		msg_to_remote.putMsgType                        (msg.getMsgType ());
		msg_to_remote.copyFieldFrom                     (  7, msg);
		msg_to_remote.copyFieldFrom                     ( 11, msg);
		msg_to_remote.copyFieldFrom                     ( 12, msg);
		msg_to_remote.copyFieldFrom                     ( 13, msg);
		msg_to_remote.copyFieldFrom                     ( 32, msg);
		msg_to_remote.copyFieldFrom                     ( 37, msg);
		msg_to_remote.copyFieldFrom                     ( 42, msg);
		msg_to_remote.copyFieldFrom                     ( 49, msg);
		msg_to_remote.putProcessingCode                 (constructSinkProcessingCodeToRemote (msg));
		// Unlike the request, field 4 here is constructed rather than copied from the source.
		msg_to_remote.putField                          ( 4, constructAmountTransactionToRemote (msg));
		msg_to_remote.putField                          (17, msg.getField (15));
		msg_to_remote.putField                          (35, constructTrack2ToRemote (msg));
		msg_to_remote.putField                          (38, constructAuthIdRspToRemote (msg));
		// Advices carry a response code built from the source message, since the request that
		// produced it is not available here.
		msg_to_remote.putField                          (39, constructRspCode (msg));
		msg_to_remote.putField                          (41, constructCardAcceptorTermIdToRemote (msg));
		msg_to_remote.putBase24CardAcceptorNameLocation    (constructCardAcceptorNameLocationToRemote (msg));
		msg_to_remote.putField                          (54, constructAdditionalAmountsToRemote (msg));
		msg_to_remote.putBase24AtmTerminalData             (constructAtmTerminalDataToRemote (msg));
		msg_to_remote.putBase24AtmCardIssuerData           (constructAtmCardIssuerDataToRemote (msg));
		msg_to_remote.putBase24OriginalDataElements        (constructOriginalDataElementsToRemote (msg));
		msg_to_remote.putField                          (100, constructRcvInstIdToRemote (msg));
		msg_to_remote.putField                          (102, constructAccountId1ToRemote (msg));
		msg_to_remote.putField                          (103, constructAccountId2ToRemote (msg));
		msg_to_remote.putField                          (123, constructAtmDepositCreditAmountToRemote (msg));
		// On advices, field 125 holds the account indicator instead of the text taken from private
		// field 9 on requests.
		msg_to_remote.putField                          (125,constructAtmAccountIndicatorToRemote (msg));  


		return msg_to_remote;
	}

	/**
	 * Process an ATM transaction advice response message received from the transaction manager and construct a
	 * Base24Comcard equivalent message for send to the remote host.
	 */
	public Iso8583Base24 processAtmTranAdvRspFromTranmgr (Iso8583Post msg, Iso8583Base24 orig_msg) throws Exception
	{
		// construct equivalent Base24Comcard message
		Iso8583Base24 msg_to_remote = newMsg ();
		// The advice response echoes fewer fields than the request response and sends no
		// authorisation ID or additional amounts.
		msg_to_remote.putHeader                         (constructAtmHeader (orig_msg.getHeader ()));
		msg_to_remote.putMsgType                        (msg.getMsgType ());
		msg_to_remote.copyFieldFrom                     (  3, msg);
		msg_to_remote.copyFieldFrom                     (  4, msg);
		msg_to_remote.copyFieldFrom                     (  7, msg);
		msg_to_remote.copyFieldFrom                     ( 11, msg);
		msg_to_remote.copyFieldFrom                     ( 39, msg);
		msg_to_remote.copyFieldFrom                     ( 18, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 32, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 35, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 37, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 41, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 43, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 49, orig_msg);
		msg_to_remote.putField                          (102, constructAccountId1ToRemote (msg));
		msg_to_remote.putField                          (103, constructAccountId2ToRemote (msg));

		return msg_to_remote;
	}

	/**
	 * Process an acquirer reversal advice message received from the transaction manager and construct a Base24Comcard
	 * equivalent message for send to the remote host.
	 */
	public Iso8583Base24 processAtmAcquirerRevAdvFromTranmgr (Iso8583Post msg) throws Exception
	{
		// construct equivalent Base24Comcard message
		Iso8583Base24 msg_to_remote = newMsg ();
		msg_to_remote.putHeader                         (constructAtmHeader (null));
		msg_to_remote.putMsgType                        (msg.getMsgType ());
		msg_to_remote.copyFieldFrom                     (  4, msg);
		msg_to_remote.copyFieldFrom                     (  7, msg);
		msg_to_remote.copyFieldFrom                     ( 11, msg);
		msg_to_remote.copyFieldFrom                     ( 13, msg);
		msg_to_remote.copyFieldFrom                     ( 12, msg);
		// Source field 15 is copied as field 15 and also placed in field 17 below.
		msg_to_remote.copyFieldFrom                     ( 15, msg);
		msg_to_remote.copyFieldFrom                     ( 22, msg);
		msg_to_remote.copyFieldFrom                     ( 32, msg);
		msg_to_remote.copyFieldFrom                     ( 37, msg);
		msg_to_remote.copyFieldFrom                     ( 42, msg);
		msg_to_remote.putBase24AtmAdditionalData           (constructAtmAdditionalDataToRemote (msg));
		msg_to_remote.copyFieldFrom                     ( 49, msg);
		msg_to_remote.putProcessingCode                 (constructSinkProcessingCodeToRemote (msg));
		msg_to_remote.putField                          ( 17, msg.getField (15));
		msg_to_remote.putField                          ( 35, constructTrack2ToRemote (msg));
		msg_to_remote.putField                          ( 38, constructAuthIdRspToRemote (msg));
		msg_to_remote.putField                          ( 39, constructRspCode (msg));
		msg_to_remote.putField                          ( 41, constructCardAcceptorTermIdToRemote (msg));
		msg_to_remote.putBase24CardAcceptorNameLocation    (constructCardAcceptorNameLocationToRemote (msg));
		msg_to_remote.putField                          ( 54, constructAdditionalAmountsToRemote (msg));
		msg_to_remote.putBase24AtmTerminalData             (constructAtmTerminalDataToRemote (msg));
		msg_to_remote.putBase24AtmCardIssuerData           (constructAtmCardIssuerDataToRemote (msg));
		msg_to_remote.putBase24OriginalDataElements        (constructOriginalDataElementsToRemote (msg));
		// Of the builders in this class, only the reversal advice carries replacement amounts.
		msg_to_remote.putBase24ReplacementAmounts          (constructReplacementAmountsToRemote (msg));
		msg_to_remote.putField                          (100, constructRcvInstIdToRemote (msg));
		msg_to_remote.putField                          (102, constructAccountId1ToRemote (msg));
		msg_to_remote.putField                          (103, constructAccountId2ToRemote (msg));
		msg_to_remote.putField                          (123, constructAtmDepositCreditAmountToRemote (msg));
		msg_to_remote.putField                          (125,constructAtmAccountIndicatorToRemote (msg));
		return msg_to_remote;
	}

	/**
	 * Process an acquirer reversal advice response message received from the transaction manager and construct a
	 * Base24Comcard equivalent message for send to the remote host.
	 */
	public Iso8583Base24 processAtmAcquirerRevAdvRspFromTranmgr (Iso8583Post msg, Iso8583Base24 orig_msg) throws Exception
	{
		// construct equivalent Base24Comcard message
		Iso8583Base24 msg_to_remote = newMsg ();
		msg_to_remote.putHeader                         (constructAtmHeader (orig_msg.getHeader ()));
		msg_to_remote.putMsgType                        (msg.getMsgType ());
		msg_to_remote.copyFieldFrom                     (  3, msg);
		msg_to_remote.copyFieldFrom                     (  4, msg);
		msg_to_remote.copyFieldFrom                     (  7, msg);
		msg_to_remote.copyFieldFrom                     ( 11, msg);
		msg_to_remote.copyFieldFrom                     ( 35, msg);
		msg_to_remote.copyFieldFrom                     ( 37, msg);
		msg_to_remote.copyFieldFrom                     ( 39, msg);
		msg_to_remote.copyFieldFrom                     ( 49, msg);
		msg_to_remote.copyFieldFrom                     ( 18, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 32, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 41, orig_msg);
		// Fields 90 and 95 are echoed from the reversal advice this response answers.
		msg_to_remote.copyFieldFrom                     ( 90, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 95, orig_msg);
		msg_to_remote.putField                          (102, constructAccountId1ToRemote (msg));
		msg_to_remote.putField                          (103, constructAccountId2ToRemote (msg));

		return msg_to_remote;
	}

	/**
	 * Process a POS authorisation request message received from the transaction manager and construct a Base24Comcard
	 * equivalent message for send to the remote host.
	 */
	public Iso8583Base24 processPosAuthReqFromTranmgr (Iso8583Post msg) throws Exception
	{
		// construct equivalent Base24Comcard message
		Iso8583Base24 msg_to_remote = newMsg ();
		msg_to_remote.putHeader                         (constructPosHeader (null));
		msg_to_remote.putMsgType                        (msg.getMsgType ());
		msg_to_remote.copyFieldFrom                     (  4, msg);
		msg_to_remote.copyFieldFrom                     (  7, msg);
		msg_to_remote.copyFieldFrom                     ( 11, msg);
		msg_to_remote.copyFieldFrom                     ( 13, msg);
		msg_to_remote.copyFieldFrom                     ( 12, msg);
		msg_to_remote.copyFieldFrom                     ( 14, msg);
		msg_to_remote.copyFieldFrom                     ( 15, msg);
		msg_to_remote.copyFieldFrom                     ( 22, msg);
		msg_to_remote.copyFieldFrom                     ( 27, msg);
		msg_to_remote.copyFieldFrom                     ( 32, msg);
		msg_to_remote.copyFieldFrom                     ( 37, msg);
		msg_to_remote.copyFieldFrom                     ( 42, msg);
		msg_to_remote.copyFieldFrom                     ( 49, msg);
		msg_to_remote.putProcessingCode                 (constructSinkProcessingCodeToRemote (msg));
		// Field 15 is copied as it stands above and is also repeated in field 17.
		msg_to_remote.putField                          ( 17, msg.getField (15));
		msg_to_remote.putField                          ( 35, constructTrack2ToRemote (msg));
		msg_to_remote.putField                          ( 41, constructCardAcceptorTermIdToRemote (msg));
		msg_to_remote.putBase24CardAcceptorNameLocation    (constructCardAcceptorNameLocationToRemote (msg));
		msg_to_remote.putBase24PosAdditionalData           (constructPosAdditionalDataToRemote (msg));
		msg_to_remote.putField                          ( 52, constructPinDataToRemote (msg));
		msg_to_remote.putBase24PosTerminalData             (constructPosTerminalDataToRemote (msg));
		// The version decides which card issuer data layout is sent: when isVersion6 is true, the
		// V6 construction goes through the V5 put method; otherwise the V4 pair is used.
		putPosCardIssuerDataToRemote                    (msg, msg_to_remote);

		msg_to_remote.putField                          (100, constructRcvInstIdToRemote (msg));
		msg_to_remote.putField                          (102, constructAccountId1ToRemote (msg));
		msg_to_remote.putBase24PosAuthIndicators           (constructPosAuthIndicatorsToRemote (msg));
		msg_to_remote.putBase24PosBatchShiftData           (constructPosBatchDataToRemote (msg));
		msg_to_remote.putBase24PosSettlementData           (constructPosSettlementDataToRemote (msg));
		msg_to_remote.putBase24PosPreauthData              (constructPosPreauthDataToRemote (msg));

		return msg_to_remote;
	}

	/**
	 * Process a POS authorisation request response message received from the transaction manager and construct a
	 * Base24Comcard equivalent message for send to the remote host.
	 */
	public Iso8583Base24 processPosAuthReqRspFromTranmgr (Iso8583Post msg, Iso8583Base24 orig_msg) throws Exception
	{
		// construct equivalent Base24Comcard message
		Iso8583Base24 msg_to_remote = newMsg ();
		msg_to_remote.putHeader                         (constructPosHeader (orig_msg.getHeader ()));
		msg_to_remote.putMsgType                        (msg.getMsgType ());
		msg_to_remote.copyFieldFrom                     (  4, msg);
		msg_to_remote.copyFieldFrom                     (  7, msg);
		msg_to_remote.copyFieldFrom                     ( 11, msg);
		msg_to_remote.copyFieldFrom                     ( 13, msg);
		msg_to_remote.copyFieldFrom                     ( 12, msg);
		msg_to_remote.copyFieldFrom                     ( 15, msg);
		msg_to_remote.copyFieldFrom                     ( 39, msg);
		msg_to_remote.copyFieldFrom                     ( 17, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 18, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 22, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 32, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 35, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 37, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 41, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 42, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 48, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 49, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 60, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 61, orig_msg);
		msg_to_remote.copyFieldFrom                     (100, orig_msg);
		msg_to_remote.copyFieldFrom                     (121, orig_msg);
		msg_to_remote.copyFieldFrom                     (125, orig_msg);

		// The processing code is derived from both the response and the original request, and is
		// set after all the copies from orig_msg.
		msg_to_remote.putProcessingCode              (constructSourcePosProcessingCodeToRemote (msg,orig_msg));
		msg_to_remote.putField                          ( 38, constructAuthIdRspToRemote (msg));
		// Unlike the ATM responses, the POS response sets field 102 but not field 103.
		msg_to_remote.putField                          (102, constructAccountId1ToRemote (msg));

		return msg_to_remote;
	}

	/**
	 * Process a POS authorisation advice message received from the transaction manager and construct a Base24Comcard
	 * equivalent message for send to the remote host: the authorisation request's fields and the outcome of the
	 * authorisation.
	 */
	public Iso8583Base24 processPosAuthAdvFromTranmgr (Iso8583Post msg) throws Exception
	{
		// construct equivalent Base24Comcard message
		Iso8583Base24 msg_to_remote = newMsg ();
		msg_to_remote.putHeader                         (constructPosHeader (null));
		msg_to_remote.putMsgType                        (msg.getMsgType ());
		msg_to_remote.copyFieldFrom                     (  7, msg);
		msg_to_remote.copyFieldFrom                     ( 11, msg);
		msg_to_remote.copyFieldFrom                     ( 13, msg);
		msg_to_remote.copyFieldFrom                     ( 12, msg);
		msg_to_remote.copyFieldFrom                     ( 14, msg);
		msg_to_remote.copyFieldFrom                     ( 15, msg);
		msg_to_remote.copyFieldFrom                     ( 22, msg);
		msg_to_remote.copyFieldFrom                     ( 32, msg);
		msg_to_remote.copyFieldFrom                     ( 37, msg);
		msg_to_remote.copyFieldFrom                     ( 42, msg);
		msg_to_remote.copyFieldFrom                     ( 49, msg);
		msg_to_remote.putProcessingCode                 (constructSinkProcessingCodeToRemote (msg));
		msg_to_remote.putField                          (  4, constructAmountTransactionToRemote (msg));
		msg_to_remote.putField                          ( 17, msg.getField (15));
		msg_to_remote.putField                          ( 35, constructTrack2ToRemote (msg));
		msg_to_remote.putField                          ( 38, constructAuthIdRspToRemote (msg));
		msg_to_remote.putField                          ( 39, constructRspCode (msg));
		msg_to_remote.putField                          ( 41, constructCardAcceptorTermIdToRemote (msg));
		msg_to_remote.putBase24CardAcceptorNameLocation    (constructCardAcceptorNameLocationToRemote (msg));
		msg_to_remote.putBase24PosAdditionalData           (constructPosAdditionalDataToRemote (msg));
		msg_to_remote.putBase24PosTerminalData             (constructPosTerminalDataToRemote (msg));
		putPosCardIssuerDataToRemote                    (msg, msg_to_remote);
		msg_to_remote.putBase24OriginalDataElements        (constructOriginalDataElementsToRemote (msg));
		msg_to_remote.putField                          (100, constructRcvInstIdToRemote (msg));
		msg_to_remote.putField                          (102, constructAccountId1ToRemote (msg));
		msg_to_remote.putBase24PosAuthIndicators           (constructPosAuthIndicatorsToRemote (msg));
		msg_to_remote.putBase24PosBatchShiftData           (constructPosBatchDataToRemote (msg));
		msg_to_remote.putBase24PosSettlementData           (constructPosSettlementDataToRemote (msg));
		msg_to_remote.putBase24PosPreauthData              (constructPosPreauthDataToRemote (msg));

		return msg_to_remote;
	}

	/**
	 * Process a POS authorisation advice response message received from the transaction manager and construct a
	 * Base24Comcard equivalent message for send to the remote host. It answers like an authorisation response,
	 * with the response type of the remote's advice.
	 */
	public Iso8583Base24 processPosAuthAdvRspFromTranmgr (Iso8583Post msg, Iso8583Base24 orig_msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = processPosAuthReqRspFromTranmgr (msg, orig_msg);
		msg_to_remote.putMsgType (Iso8583Post.MsgType.getResponse (orig_msg.getMsgType ()));
		return msg_to_remote;
	}

	/**
	 * Process a POS transaction request message received from the transaction manager and construct a Base24Comcard
	 * equivalent message for send to the remote host.
	 */
	public Iso8583Base24 processPosTranReqFromTranmgr (Iso8583Post msg) throws Exception
	{
		// construct equivalent Base24Comcard message
		Iso8583Base24 msg_to_remote = newMsg ();
		msg_to_remote.putHeader                         (constructPosHeader (null));
		msg_to_remote.putMsgType                        (msg.getMsgType ());
		msg_to_remote.copyFieldFrom                     (  4, msg);
		msg_to_remote.copyFieldFrom                     (  7, msg);
		msg_to_remote.copyFieldFrom                     ( 11, msg);
		msg_to_remote.copyFieldFrom                     ( 13, msg);
		msg_to_remote.copyFieldFrom                     ( 12, msg);
		msg_to_remote.copyFieldFrom                     ( 14, msg);
		msg_to_remote.copyFieldFrom                     ( 15, msg);
		msg_to_remote.copyFieldFrom                     ( 22, msg);
		msg_to_remote.copyFieldFrom                     ( 27, msg);
		msg_to_remote.copyFieldFrom                     ( 32, msg);
		msg_to_remote.copyFieldFrom                     ( 37, msg);
		msg_to_remote.copyFieldFrom                     ( 42, msg);
		msg_to_remote.copyFieldFrom                     ( 49, msg);
		msg_to_remote.putProcessingCode                 (constructSinkProcessingCodeToRemote (msg));
		msg_to_remote.putField                          ( 17, msg.getField (15));
		constructAmountTransactionFeeToInterchange      (msg, msg_to_remote);
		msg_to_remote.putField                          ( 35, constructTrack2ToRemote (msg));
		msg_to_remote.putField                          ( 41, constructCardAcceptorTermIdToRemote (msg));
		msg_to_remote.putBase24CardAcceptorNameLocation    (constructCardAcceptorNameLocationToRemote (msg));
		msg_to_remote.putBase24PosAdditionalData           (constructPosAdditionalDataToRemote (msg));
		msg_to_remote.putField                          ( 52, constructPinDataToRemote (msg));
		msg_to_remote.putBase24PosTerminalData             (constructPosTerminalDataToRemote (msg));
		putPosCardIssuerDataToRemote                    (msg, msg_to_remote);
		msg_to_remote.putField                          (100, constructRcvInstIdToRemote (msg));
		msg_to_remote.putField                          (102, constructAccountId1ToRemote (msg));
		msg_to_remote.putBase24PosAuthIndicators           (constructPosAuthIndicatorsToRemote (msg));
		msg_to_remote.putBase24PosInvoiceData              (constructPosInvoiceDataToRemote (msg));
		msg_to_remote.putBase24PosBatchShiftData           (constructPosBatchDataToRemote (msg));
		msg_to_remote.putBase24PosSettlementData           (constructPosSettlementDataToRemote (msg));

		return msg_to_remote;
	}

	/**
	 * Process a POS transaction request response message received from the transaction manager and construct a
	 * Base24Comcard equivalent message for send to the remote host.
	 */
	public Iso8583Base24 processPosTranReqRspFromTranmgr (Iso8583Post msg, Iso8583Base24 orig_msg) throws Exception
	{
		// construct equivalent Base24Comcard message
		Iso8583Base24 msg_to_remote = newMsg ();
		msg_to_remote.putHeader                         (constructPosHeader (orig_msg.getHeader ()));
		msg_to_remote.putMsgType                        (msg.getMsgType ());
		msg_to_remote.copyFieldFrom                     (  7, msg);
		msg_to_remote.copyFieldFrom                     ( 11, msg);
		msg_to_remote.copyFieldFrom                     ( 13, msg);
		msg_to_remote.copyFieldFrom                     ( 12, msg);
		msg_to_remote.copyFieldFrom                     ( 15, msg);
		msg_to_remote.copyFieldFrom                     ( 39, msg);
		msg_to_remote.copyFieldFrom                     ( 17, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 18, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 22, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 32, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 35, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 37, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 41, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 42, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 48, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 49, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 60, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 61, orig_msg);
		msg_to_remote.copyFieldFrom                     (100, orig_msg);
		msg_to_remote.copyFieldFrom                     (121, orig_msg);
		msg_to_remote.copyFieldFrom                     (125, orig_msg);
		msg_to_remote.putProcessingCode                 (constructSourcePosProcessingCodeToRemote (msg, orig_msg));
		msg_to_remote.putField                          (  4, constructSourcePosAmountTransactionToRemote (msg, orig_msg));
		msg_to_remote.putField                          ( 25, constructPosConditionCodeToRemote (msg));
		msg_to_remote.putField                          ( 38, constructAuthIdRspToRemote (msg));
		msg_to_remote.putField                          (102, constructAccountId1ToRemote (msg));

		return msg_to_remote;
	}

	/**
	 * Process a POS transaction advice message received from the transaction manager and construct a Base24Comcard
	 * equivalent message for send to the remote host.
	 */
	public Iso8583Base24 processPosTranAdvFromTranmgr (Iso8583Post msg) throws Exception
	{
		// construct equivalent Base24Comcard message
		Iso8583Base24 msg_to_remote = newMsg ();
		msg_to_remote.putHeader                         (constructPosHeader (null));
		msg_to_remote.putMsgType                        (msg.getMsgType ());
		msg_to_remote.copyFieldFrom                     (  7, msg);
		msg_to_remote.copyFieldFrom                     ( 11, msg);
		msg_to_remote.copyFieldFrom                     ( 12, msg);
		msg_to_remote.copyFieldFrom                     ( 13, msg);
		msg_to_remote.copyFieldFrom                     ( 14, msg);
		msg_to_remote.copyFieldFrom                     ( 22, msg);
		msg_to_remote.copyFieldFrom                     ( 32, msg);
		msg_to_remote.copyFieldFrom                     ( 37, msg);
		msg_to_remote.copyFieldFrom                     ( 42, msg);
		msg_to_remote.copyFieldFrom                     ( 49, msg);
		msg_to_remote.putProcessingCode                 (constructSinkProcessingCodeToRemote (msg));
		msg_to_remote.putField                          (  4, constructAmountTransactionToRemote (msg));
		msg_to_remote.putField                          ( 17, msg.getField (15));
		msg_to_remote.putField                          ( 35, constructTrack2ToRemote (msg));
		msg_to_remote.putField                          ( 38, constructAuthIdRspToRemote (msg));
		msg_to_remote.putField                          ( 39, constructRspCode (msg));
		msg_to_remote.putField                          ( 41, constructCardAcceptorTermIdToRemote (msg));
		msg_to_remote.putBase24CardAcceptorNameLocation    (constructCardAcceptorNameLocationToRemote (msg));
		msg_to_remote.putBase24PosAdditionalData           (constructPosAdditionalDataToRemote (msg));
		msg_to_remote.putBase24PosTerminalData             (constructPosTerminalDataToRemote (msg));
		putPosCardIssuerDataToRemote                    (msg, msg_to_remote);
		msg_to_remote.putBase24OriginalDataElements        (constructOriginalDataElementsToRemote (msg));
		msg_to_remote.putField                          (100, constructRcvInstIdToRemote (msg));
		msg_to_remote.putField                          (102, constructAccountId1ToRemote (msg));
		msg_to_remote.putBase24PosAuthIndicators           (constructPosAuthIndicatorsToRemote (msg));
		msg_to_remote.putBase24PosBatchShiftData           (constructPosBatchDataToRemote (msg));
		msg_to_remote.putBase24PosSettlementData           (constructPosSettlementDataToRemote (msg));

		return msg_to_remote;
	}

	/**
	 * Process a POS transaction advice response message received from the transaction manager and construct a
	 * Base24Comcard equivalent message for send to the remote host.
	 */
	public Iso8583Base24 processPosTranAdvRspFromTranmgr (Iso8583Post msg, Iso8583Base24 orig_msg) throws Exception
	{
		// construct equivalent Base24Comcard message
		Iso8583Base24 msg_to_remote = newMsg ();
		msg_to_remote.putHeader                         (constructPosHeader (orig_msg.getHeader ()));
		msg_to_remote.putMsgType                        (msg.getMsgType ());
		msg_to_remote.copyFieldFrom                     (  3, msg);
		msg_to_remote.copyFieldFrom                     (  4, msg);
		msg_to_remote.copyFieldFrom                     (  7, msg);
		msg_to_remote.copyFieldFrom                     ( 11, msg);
		msg_to_remote.copyFieldFrom                     ( 39, msg);
		msg_to_remote.copyFieldFrom                     ( 18, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 22, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 32, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 35, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 37, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 41, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 42, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 43, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 49, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 60, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 61, orig_msg);
		msg_to_remote.putField                          (102, constructAccountId1ToRemote (msg));

		return msg_to_remote;
	}

	/**
	 * Process a POS acquirer reversal advice message received from the transaction manager and construct a
	 * Base24Comcard equivalent message for send to the remote host.
	 */
	public Iso8583Base24 processPosAcquirerRevAdvFromTranmgr (Iso8583Post msg) throws Exception
	{
		// construct equivalent Base24Comcard message
		Iso8583Base24 msg_to_remote = newMsg ();
		msg_to_remote.putHeader                         (constructPosHeader (null));
		msg_to_remote.putMsgType                        (msg.getMsgType ());
		msg_to_remote.copyFieldFrom                     (  4, msg);
		msg_to_remote.copyFieldFrom                     (  7, msg);
		msg_to_remote.copyFieldFrom                     ( 11, msg);
		msg_to_remote.copyFieldFrom                     ( 13, msg);
		msg_to_remote.copyFieldFrom                     ( 12, msg);
		msg_to_remote.copyFieldFrom                     ( 14, msg);
		msg_to_remote.copyFieldFrom                     ( 15, msg);
		msg_to_remote.copyFieldFrom                     ( 22, msg);
		msg_to_remote.copyFieldFrom                     ( 32, msg);
		msg_to_remote.copyFieldFrom                     ( 37, msg);
		msg_to_remote.copyFieldFrom                     ( 42, msg);
		msg_to_remote.copyFieldFrom                     ( 49, msg);
		msg_to_remote.putProcessingCode                 (constructSinkProcessingCodeToRemote (msg));
		msg_to_remote.putField                          ( 17, msg.getField (15));
		msg_to_remote.putField                          ( 35, constructTrack2ToRemote (msg));
		msg_to_remote.putField                          ( 38, constructAuthIdRspToRemote (msg));
		msg_to_remote.putField                          ( 39, constructRspCode (msg));
		msg_to_remote.putField                          ( 41, constructCardAcceptorTermIdToRemote (msg));
		msg_to_remote.putBase24CardAcceptorNameLocation    (constructCardAcceptorNameLocationToRemote (msg));
		msg_to_remote.putBase24PosAdditionalData           (constructPosAdditionalDataToRemote (msg));
		msg_to_remote.putBase24PosTerminalData             (constructPosTerminalDataToRemote (msg));
		putPosCardIssuerDataToRemote                    (msg, msg_to_remote);
		msg_to_remote.putBase24OriginalDataElements        (constructOriginalDataElementsToRemote (msg));
		msg_to_remote.putBase24ReplacementAmounts          (constructReplacementAmountsToRemote (msg));
		msg_to_remote.putField                          (100, constructRcvInstIdToRemote (msg));
		msg_to_remote.putField                          (102, constructAccountId1ToRemote (msg));
		msg_to_remote.putBase24PosAuthIndicators           (constructPosAuthIndicatorsToRemote (msg));
		msg_to_remote.putBase24PosInvoiceData              (constructPosInvoiceDataToRemote (msg));
		msg_to_remote.putBase24PosBatchShiftData           (constructPosBatchDataToRemote (msg));
		msg_to_remote.putBase24PosSettlementData           (constructPosSettlementDataToRemote (msg));

		return msg_to_remote;
	}

	/**
	 * Process a POS acquirer reversal advice response message received from the transaction manager and construct a
	 * Base24Comcard equivalent message for send to the remote host.
	 */
	public Iso8583Base24 processPosAcquirerRevAdvRspFromTranmgr (Iso8583Post msg, Iso8583Base24 orig_msg) throws Exception
	{
		// construct equivalent Base24Comcard message
		Iso8583Base24 msg_to_remote = newMsg ();
		msg_to_remote.putHeader                         (constructPosHeader (orig_msg.getHeader ()));
		msg_to_remote.putMsgType                        (msg.getMsgType ());
		msg_to_remote.copyFieldFrom                     (  3, msg);
		msg_to_remote.copyFieldFrom                     (  4, msg);
		msg_to_remote.copyFieldFrom                     (  7, msg);
		msg_to_remote.copyFieldFrom                     ( 11, msg);
		msg_to_remote.copyFieldFrom                     ( 35, msg);
		msg_to_remote.copyFieldFrom                     ( 37, msg);
		msg_to_remote.copyFieldFrom                     ( 39, msg);
		msg_to_remote.copyFieldFrom                     ( 49, msg);
		msg_to_remote.copyFieldFrom                     ( 18, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 22, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 32, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 41, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 42, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 90, orig_msg);
		msg_to_remote.copyFieldFrom                     ( 95, orig_msg);
		msg_to_remote.putField                          (102, constructAccountId1ToRemote (msg));

		return msg_to_remote;
	}

	private void putPosCardIssuerDataToRemote (Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception
	{
		if(isVersion6()){
			msg_to_remote.putBase24PosCardIssuerDataV5      (constructPosCardIssuerDataToRemoteV6 (msg));
		}else{
			msg_to_remote.putBase24PosCardIssuerDataV4      (constructPosCardIssuerDataToRemoteV4 (msg));
		}
	}

  /**************************************************************************
   *
   * Callback method implementations.
   *
   **************************************************************************
   */
  //---------------------------------------------------------------------------
  // processPosTranReqFromInterchange
  //---------------------------------------------------------------------------
  
  public Iso8583Post processPosTranReqFromInterchange(Iso8583 msg) 
    throws Exception {
    // This starts empty, so a field left out below is absent in the message to the transaction
    // manager, not inherited from msg.
    Iso8583Post msg_to_tranmgr = new Iso8583Post();
  
    // Construct message to be posted
    msg_to_tranmgr.putMsgType(msg.getMsgType());
    msg_to_tranmgr.copyFieldFrom(7, msg); // transmission datetime
    msg_to_tranmgr.copyFieldFrom(11, msg); // systems trace audit number
    msg_to_tranmgr.copyFieldFrom(13, msg); // local date
    msg_to_tranmgr.copyFieldFrom(12, msg); // local time
    msg_to_tranmgr.copyFieldFrom(14, msg); // date of expiration
    msg_to_tranmgr.copyFieldFrom(27, msg);
    // Field 18 is copied only on the POS transaction request path.
    msg_to_tranmgr.copyFieldFrom(18, msg);
    // This writes straight into msg_to_tranmgr instead of returning a value, so which fields it
    // sets is decided inside it, not here.
    setAccountDataToTranmgr(msg, msg_to_tranmgr);
    msg_to_tranmgr.copyFieldFrom(37, msg); // retrieval reference number	
    msg_to_tranmgr.copyFieldFrom(49, msg); // transaction currency code	
    // The processing code is derived here, whereas the ATM paths copy field 3 as received.
    msg_to_tranmgr.putProcessingCode(constructProcessingCodeToTranmgr(msg));	
    // The amount builder gets the message under construction as well as the source, so it sees
    // every field set above it. Moving this line earlier changes what it can read.
    msg_to_tranmgr.putField(4,constructAmountTransactionToTranmgr(msg, msg_to_tranmgr)); // amount
    msg_to_tranmgr.putPosEntryMode(constructPosEntryModeToTranmgr(msg));	
    msg_to_tranmgr.putField(25,constructPosConditionCodeToTranmgr(msg));	
    msg_to_tranmgr.putField(26,constructPosPinCaptureCodeToTranmgr(msg));	
    msg_to_tranmgr.putField(32,constructAcquiringInstIdCodeToTranMgr(msg)); // acquiring institution id code	
    msg_to_tranmgr.putField(41,constructCardAcceptorTermIdToTranmgr(msg));	// card acceptor terminal id
    msg_to_tranmgr.putField(42,constructCardAcceptorIdCodeToTranmgr(msg));	// card acceptor id 
    msg_to_tranmgr.putCardAcceptorNameLocation(constructPosCardAcceptorNameToTranmgr(msg));	// card acceptor name loc 	
    msg_to_tranmgr.putField(52,constructPinDataToTranmgr(msg));  // PIN data
    msg_to_tranmgr.putAdditionalAmounts(constructAdditionalAmountsToTranmgr(msg));
    msg_to_tranmgr.putOriginalDataElements(constructOriginalDataElementsToTranmgr(msg));
    
    //Private additional msg to msg_to_tranmgr
    msg_to_tranmgr.putField(102,constructAccountId1ToTranmgr(msg));
    // This builder takes no arguments, so every POS request gets the same POS data code whatever
    // the input. ATM paths use the ATM builder instead.
    msg_to_tranmgr.putPosDataCode(constructPosDataCodeForPosToTranmgr());
    // On requests private field 2 is built from msg. On responses it is the sink switch key
    // supplied from outside.
    msg_to_tranmgr.putPrivField(2,constructSourceSwitchKey(msg));
    msg_to_tranmgr.putPosData(constructPosDataToTranmgr(msg));
    msg_to_tranmgr.putPrivField(11,constructOriginalKeyToTranmgr(msg));
    msg_to_tranmgr.putPrivField(12,constructTerminalOwnerToTranmgr(msg));
    msg_to_tranmgr.putPosGeographicData(constructPosGeographicDataToTranmgr(msg)); 
    
    return msg_to_tranmgr;
  } //end prosessPosTranReqFromInterchange
  
  
  //------------------------------------------------------------------------
  //  processPosTranReqRspFromInterchange
  //------------------------------------------------------------------------
  public Iso8583Post processPosTranReqRspFromInterchange(Iso8583 msg, String sink_switch_key) 
    throws Exception {	
    Iso8583Post  msg_to_tranmgr = new Iso8583Post();
    // Any step in this block that throws XTokenParseFailure skips the steps after it. The fields
    // already set stay on the message, and the catch finishes it.
    try { 
      msg_to_tranmgr.putMsgType(msg.getMsgType());
      msg_to_tranmgr.copyFieldFrom(38, msg); // Auth Id Respons
      msg_to_tranmgr.copyFieldFrom(39, msg); // Response code	
      msg_to_tranmgr.putAdditionalAmounts(constructSinkPosAdditionalAmountsToTranmgr(msg));
      
      //Private msg fields
      msg_to_tranmgr.putField(102, constructAccountId1ToTranmgr(msg));
      // The switch key is passed in by the caller, not read from the response, which links the
      // response to the saved sink request.
      msg_to_tranmgr.putPrivField(2, sink_switch_key);
      msg_to_tranmgr.putField(59, constructEchoDataToTranmgrSink(msg, true));
    }
    catch(XTokenParseFailure ex) {
      // Field 59 is built again with false as the second argument before the failure is handed
      // over. The message goes back still carrying field 59.
      msg_to_tranmgr.putField(59, constructEchoDataToTranmgrSink(msg, false));
      // The partly built message and the original are both passed in, so the handler sees only the
      // fields set before the failure.
      handleTokenParseFailure(ex, msg, msg_to_tranmgr, true);
      
    }
    
    return msg_to_tranmgr;
  }
  
  //------------------------------------------------------------------------
  //  processPosAuthReqFromInterchange
  //------------------------------------------------------------------------
  
  public Iso8583Post processPosAuthReqFromInterchange(Iso8583 msg) 
    throws Exception	{
    Iso8583Post msg_to_tranmgr = new Iso8583Post();
    
    // Construct message to be posted
    msg_to_tranmgr.putMsgType(msg.getMsgType());
    // In authorisation requests the amount is copied as received, unlike the transaction request,
    // which rebuilds field 4.
    msg_to_tranmgr.copyFieldFrom(4, msg);  // Transaction amount
    msg_to_tranmgr.copyFieldFrom(7, msg);  // Transmission 
    msg_to_tranmgr.copyFieldFrom(11, msg); // Systm trace audit nmbr	
    msg_to_tranmgr.copyFieldFrom(12, msg); // Local time
    // Fields 13 and 12 may be copied in either order, since each copy touches one field only.
    msg_to_tranmgr.copyFieldFrom(13, msg); // local date
    msg_to_tranmgr.copyFieldFrom(14, msg); // expr date
    msg_to_tranmgr.copyFieldFrom(27, msg); // autorisation id responce	
    setAccountDataToTranmgr(msg, msg_to_tranmgr);
    msg_to_tranmgr.copyFieldFrom(49, msg); // Transaction currency code  
    msg_to_tranmgr.putProcessingCode(constructProcessingCodeToTranmgr(msg)); // Processing code
    msg_to_tranmgr.putPosEntryMode(constructPosEntryModeToTranmgr(msg)); // Pos entry mode
    msg_to_tranmgr.putField(25, constructPosConditionCodeToTranmgr(msg)); // Pos condition code	
    msg_to_tranmgr.putField(26, constructPosPinCaptureCodeToTranmgr(msg)); // Pos pin capture code
    msg_to_tranmgr.putField(32, constructAcquiringInstIdCodeToTranMgr(msg)); //Acquiring institution id	
    msg_to_tranmgr.putField(41, constructCardAcceptorTermIdToTranmgr(msg)); // Card acceptor terminal id
    msg_to_tranmgr.putField(42, constructCardAcceptorIdCodeToTranmgr(msg)); // Card acceptor id code
    msg_to_tranmgr.putCardAcceptorNameLocation(constructPosCardAcceptorNameToTranmgr(msg)); // Pos card acceptor name loc
    msg_to_tranmgr.putField(52, constructPinDataToTranmgr(msg)); // 52 Personal identification
    // Field 57 is set only on the authorisation request path.
    msg_to_tranmgr.putField(57, constructAuthLifeCycleToTranmgr(msg));
    
    //Private msg fields  
    msg_to_tranmgr.putPosDataCode(constructPosDataCodeForPosToTranmgr());
    msg_to_tranmgr.putPrivField(2, constructSourceSwitchKey(msg));
    msg_to_tranmgr.putPosData(constructPosDataToTranmgr(msg));
    msg_to_tranmgr.putPrivField(12, constructTerminalOwnerToTranmgr(msg));
    msg_to_tranmgr.putPosGeographicData(constructPosGeographicDataToTranmgr(msg));
    
    return msg_to_tranmgr;
  }
  
  //------------------------------------------------------------------------------------
  // processPosAuthReqRspFromInterchange
  //------------------------------------------------------------------------------------
  
  public Iso8583Post processPosAuthReqRspFromInterchange(Iso8583 msg,Base24SinkSaveData sink_save_data) 
    throws Exception {
    Iso8583Post msg_to_tranmgr = new Iso8583Post();
  
    try { 
      msg_to_tranmgr.putMsgType(msg.getMsgType());
      msg_to_tranmgr.copyFieldFrom(38, msg); // Auth Id Respons
      msg_to_tranmgr.copyFieldFrom(39, msg); // Response code	
      msg_to_tranmgr.putField(102, constructAccountId1ToTranmgr(msg));
      // sink_save_data must not be null; the switch key comes from saved sink data, not from the
      // response.
      msg_to_tranmgr.putPrivField(2, sink_save_data.getSwitchKey());
      msg_to_tranmgr.putField(59, constructEchoDataToTranmgrSink(msg, true));
    }
    catch(XTokenParseFailure ex) {
      msg_to_tranmgr.putField(59, constructEchoDataToTranmgrSink(msg, false));
      handleTokenParseFailure(ex, msg, msg_to_tranmgr, true);
    }
    
    return msg_to_tranmgr;
  }
  
  //------------------------------------------------------------------------------------
  // processAtmTranReqFromInterchange
  //------------------------------------------------------------------------------------
  
  public Iso8583Post processAtmTranReqFromInterchange(Iso8583 msg) 
    throws Exception {
    Iso8583Post msg_to_tranmgr = new Iso8583Post();
    // This starts empty and takes field 60, then field 61 appended to it. Field 60 is put on the
    // outgoing message before the append, so only the field 60 value goes out.
    String sBanksData=new String("");
    
    // Construct message to be posted
    msg_to_tranmgr.putMsgType(msg.getMsgType());
    // ATM requests copy field 3 and track 2 (field 35) as received, instead of deriving the
    // processing code and using setAccountDataToTranmgr as the POS paths do.
    msg_to_tranmgr.copyFieldFrom(3, msg);	// Transaction processing code	
    msg_to_tranmgr.copyFieldFrom(4, msg);	// Transaction amount in msg currency code
    msg_to_tranmgr.copyFieldFrom(7, msg);	// Transmission datetime
    msg_to_tranmgr.copyFieldFrom(11, msg);	// STAN
    msg_to_tranmgr.copyFieldFrom(12, msg);	// local time
    msg_to_tranmgr.copyFieldFrom(13, msg);	// local date
    msg_to_tranmgr.copyFieldFrom(35, msg); // Track2 data
    msg_to_tranmgr.copyFieldFrom(37, msg); // retrieval reference number	
    msg_to_tranmgr.copyFieldFrom(49, msg); // currency code
     
    msg_to_tranmgr.putPosEntryMode(constructPosEntryModeToTranmgr(msg)); // POS ENtry mode
    msg_to_tranmgr.putField(25,constructPosConditionCodeToTranmgr(msg));
    msg_to_tranmgr.putField(26,constructPosPinCaptureCodeToTranmgr(msg)); 
    msg_to_tranmgr.putField(32, constructAcquiringInstIdCodeToTranMgr(msg)); // acquiring institution id code	    
    msg_to_tranmgr.putField(41, constructCardAcceptorTermIdToTranmgr(msg)); // Card acceptor terminal id
    msg_to_tranmgr.putField(42, constructCardAcceptorIdCodeToTranmgr(msg)); // Card acceptor id code
    msg_to_tranmgr.putCardAcceptorNameLocation(constructPosCardAcceptorNameToTranmgr(msg)); // Pos card acceptor name loc
    msg_to_tranmgr.putField(52, constructPinDataToTranmgr(msg)); // 52 Personal identification
    msg_to_tranmgr.putAdditionalAmounts(constructAdditionalAmountsToTranmgr(msg));
    // Field 60 is forwarded as is; private field 9 gets field 60 followed by ";" and field 125
    String strData = new String("");
    if ( msg.isFieldSet(60) ){
      sBanksData=msg.getField(60);
      strData=msg.getField(60);
      msg_to_tranmgr.putField(60,sBanksData); 
    }
    if ( msg.isFieldSet(61) ) {
      sBanksData+=msg.getField(61);
    }
    if ( msg.isFieldSet(125) ) {
      strData+=";"+msg.getField(125);
      msg_to_tranmgr.putPrivField(9, strData);
    }
    // This runs whether or not field 125 is set, so private field 9 is always present here, even
    // if empty. When 125 is set it rewrites the value already put above.
    msg_to_tranmgr.putPrivField(9, strData);
    
    msg_to_tranmgr.putOriginalDataElements(constructOriginalDataElementsToTranmgr(msg));
    
    //Private msg fields
    msg_to_tranmgr.putField(102, constructAccountId1ToTranmgr(msg));
    msg_to_tranmgr.putField(103, constructAccountId2ToTranmgr(msg));
    // ATM messages use the ATM POS data code builder, which also takes no input.
    msg_to_tranmgr.putPosDataCode(constructPosDataCodeForAtmToTranmgr()); // PrivF1
    msg_to_tranmgr.putPrivField(2, constructSourceSwitchKey(msg)); // PrivF2
    msg_to_tranmgr.putPrivField(11, constructOriginalKeyToTranmgr(msg)); // PrivF11
    msg_to_tranmgr.putPosGeographicData(constructPosGeographicDataToTranmgr(msg)); //PrivF15

    return msg_to_tranmgr;
  }
  
  //------------------------------------------------------------------------------------
  // processAtmTranReqRspFromInterchange
  //------------------------------------------------------------------------------------
  
  public Iso8583Post processAtmTranReqRspFromInterchange(Iso8583 msg, String sink_switch_key) 
    throws Exception {
    
    Iso8583Post msg_to_tranmgr = new Iso8583Post();
    
    try { 
      msg_to_tranmgr.putMsgType(msg.getMsgType());
      msg_to_tranmgr.copyFieldFrom(38, msg); // Auth Id Response
      msg_to_tranmgr.copyFieldFrom(39, msg); // Response code
      msg_to_tranmgr.putAdditionalAmounts(constructSinkAtmAdditionalAmountsToTranmgr(msg));
      msg_to_tranmgr.putField(102, constructAccountId1ToTranmgr(msg));
      msg_to_tranmgr.putField(103, constructAccountId2ToTranmgr(msg));
      // Here private field 9 is field 125 alone, not field 60 joined with 125 as on the ATM
      // request.
      msg_to_tranmgr.putPrivField(9, msg.getField(125));
      msg_to_tranmgr.putPrivField(2, sink_switch_key);
      // This writes into msg_to_tranmgr itself. It sits inside the try, so a token failure raised
      // here also leaves field 59 to the catch.
      constructIccDataToTranmgrSink(msg, msg_to_tranmgr);
      msg_to_tranmgr.putField(59, constructEchoDataToTranmgrSink(msg, true));
    }
    catch(XTokenParseFailure ex) {
      msg_to_tranmgr.putField(59, constructEchoDataToTranmgrSink(msg, false));
      handleTokenParseFailure(ex, msg, msg_to_tranmgr, true);
    }
  
    return msg_to_tranmgr;
  }
  
  //------------------------------------------------------------------------------------
  // processAtmTranAdvFromInterchange
  //------------------------------------------------------------------------------------
  
  public Iso8583Post processAtmTranAdvFromInterchange(Iso8583 msg) 
    throws Exception {
    Iso8583Post msg_to_tranmgr = new Iso8583Post();
    
    // Construct message to be posted
    msg_to_tranmgr.putMsgType(msg.getMsgType());
    msg_to_tranmgr.copyFieldFrom(3, msg); // processing code
    msg_to_tranmgr.copyFieldFrom(4, msg); // Amount	
    msg_to_tranmgr.copyFieldFrom(7, msg); // Transmision datetime
    msg_to_tranmgr.copyFieldFrom(11, msg); // STAN
    msg_to_tranmgr.copyFieldFrom(13, msg); //Local date
    msg_to_tranmgr.copyFieldFrom(12, msg); // Local time
    msg_to_tranmgr.copyFieldFrom(35, msg); // track2
    msg_to_tranmgr.copyFieldFrom(37, msg); // retrieval reference number
    msg_to_tranmgr.copyFieldFrom(38, msg); // authorisation id response	
    msg_to_tranmgr.copyFieldFrom(49, msg); //transaction currency code
    msg_to_tranmgr.putPosEntryMode(constructPosEntryModeToTranmgr(msg)); // POS Entry mode
    msg_to_tranmgr.putField(25, constructPosConditionCodeToTranmgr(msg)); // Pos Condition code
    msg_to_tranmgr.putField(32, constructAcquiringInstIdCodeToTranMgr(msg)); // Acquirer id 
    msg_to_tranmgr.putField(41, constructCardAcceptorTermIdToTranmgr(msg)); // Card acceptor terminal id
    msg_to_tranmgr.putField(42, constructCardAcceptorIdCodeToTranmgr(msg)); // Card acceptor id code
    msg_to_tranmgr.putCardAcceptorNameLocation(constructPosCardAcceptorNameToTranmgr(msg)); //Card acceptor name and loc 
    msg_to_tranmgr.putAdditionalAmounts(constructAdditionalAmountsToTranmgr(msg)); // Additional amount
    msg_to_tranmgr.putOriginalDataElements(constructOriginalDataElementsToTranmgr(msg));
    
    //Private msg fields
    msg_to_tranmgr.putField(102, constructAccountId1ToTranmgr(msg));
    msg_to_tranmgr.putField(103, constructAccountId2ToTranmgr(msg));
    msg_to_tranmgr.putPosDataCode(constructPosDataCodeForAtmToTranmgr()); // PrivF 1	
    msg_to_tranmgr.putPrivField(2, constructSourceSwitchKey(msg));
    // On the ATM advice private field 9 takes field 125 directly, with no field 60 prefix and no
    // isFieldSet check.
    msg_to_tranmgr.putPrivField(9, msg.getField(125));
    msg_to_tranmgr.putPrivField(11, constructOriginalKeyToTranmgr(msg));
    msg_to_tranmgr.putPosGeographicData(constructPosGeographicDataToTranmgr(msg)); // PrivF15	
  
    return msg_to_tranmgr;
  }
  
  //------------------------------------------------------------------------------------
  // processAtmTranAdvRspFromInterchange
  //------------------------------------------------------------------------------------
  
  public Iso8583Post processAtmTranAdvRspFromInterchange(Iso8583 msg, String sink_switch_key) 
    throws Exception {	
    Iso8583Post msg_to_tranmgr = new Iso8583Post();
    
    msg_to_tranmgr.putMsgType(msg.getMsgType());
    // An advice response carries no fields 38 or 3; only the response code, echo data, account
    // ids, the switch key and private field 9 go across.
    msg_to_tranmgr.copyFieldFrom(39, msg); // Response code
    // This handler has no catch, so an XTokenParseFailure from the echo data leaves through the
    // throws clause and no message is returned.
    msg_to_tranmgr.putField(59, constructEchoDataToTranmgrSink(msg, true));
    msg_to_tranmgr.putField(102, constructAccountId1ToTranmgr(msg));
    msg_to_tranmgr.putField(103, constructAccountId2ToTranmgr(msg));
    msg_to_tranmgr.putPrivField(2, sink_switch_key);  
    msg_to_tranmgr.putPrivField(9, msg.getField(125));
    
    return msg_to_tranmgr;
  }
  
  //------------------------------------------------------------------------------------
  // processPosAuthAdvFromInterchange
  //------------------------------------------------------------------------------------
  
  public Iso8583Post processPosAuthAdvFromInterchange(Iso8583 msg) 
    throws Exception {
    Iso8583Post msg_to_tranmgr = new Iso8583Post();
    
    // Construct message to be posted
    msg_to_tranmgr.putMsgType(msg.getMsgType());
    msg_to_tranmgr.copyFieldFrom(4, msg); // Transaction amount in transaction currency code
    msg_to_tranmgr.copyFieldFrom(7, msg);	// Transmission datetime
    msg_to_tranmgr.copyFieldFrom(11, msg); //STAN	
    msg_to_tranmgr.copyFieldFrom(13, msg); // Local date
    msg_to_tranmgr.copyFieldFrom(12, msg); // Local time
    msg_to_tranmgr.copyFieldFrom(14, msg); // Expiry date	
    setAccountDataToTranmgr(msg, msg_to_tranmgr);	
    msg_to_tranmgr.copyFieldFrom(37, msg); //Retrieval reference
    msg_to_tranmgr.copyFieldFrom(38, msg); // Auth id
    msg_to_tranmgr.copyFieldFrom(49, msg); //Transaction currency code
    msg_to_tranmgr.putProcessingCode(constructProcessingCodeToTranmgr(msg)); // Processing code	
    msg_to_tranmgr.putPosEntryMode(constructPosEntryModeToTranmgr(msg)); // Pos entry mode
    msg_to_tranmgr.putField(25, constructPosConditionCodeToTranmgr(msg)); // Pos condition code
    msg_to_tranmgr.putField(32, constructAcquiringInstIdCodeToTranMgr(msg)); // Acquiring institution	id
    msg_to_tranmgr.putField(41, constructCardAcceptorTermIdToTranmgr(msg)); // Card acceptor terminal id
    msg_to_tranmgr.putField(42, constructCardAcceptorIdCodeToTranmgr(msg)); // Card acceptor id code
    msg_to_tranmgr.putCardAcceptorNameLocation(constructPosCardAcceptorNameToTranmgr(msg)); // Card acceptor name loc
    
    //Private additional data
    msg_to_tranmgr.putField(102, constructAccountId1ToTranmgr(msg));
  
    msg_to_tranmgr.putPosDataCode(constructPosDataCodeForPosToTranmgr());
    msg_to_tranmgr.putPrivField(2, constructSourceSwitchKey(msg));	
    msg_to_tranmgr.putPosData(constructPosDataToTranmgr(msg)); 
    
    msg_to_tranmgr.putPrivField(12, constructTerminalOwnerToTranmgr(msg));
    msg_to_tranmgr.putPosGeographicData(constructPosGeographicDataToTranmgr(msg));
  
    return msg_to_tranmgr;
  }
  
  
  //------------------------------------------------------------------------------------
  // processPosAuthAdvRspFromInterchange
  //------------------------------------------------------------------------------------
  
  public Iso8583Post processPosAuthAdvRspFromInterchange(Iso8583 msg,Base24SinkSaveData sink_save_data) throws Exception {
    Iso8583Post msg_to_tranmgr = new Iso8583Post();
    
    msg_to_tranmgr.putMsgType(msg.getMsgType());
    msg_to_tranmgr.copyFieldFrom(39, msg); // Response Code 
    // There is no catch here, so a failure building field 59 leaves the method without a message.
    msg_to_tranmgr.putField(59, constructEchoDataToTranmgrSink(msg, true));
    //Private additional data
    msg_to_tranmgr.putField(102, constructAccountId1ToTranmgr(msg));
    msg_to_tranmgr.putPrivField(2, sink_save_data.getSwitchKey());
    
    return msg_to_tranmgr;
  }
  
  //------------------------------------------------------------------------------------
  // processAtmAcquirerRevAdvFromInterchange
  //------------------------------------------------------------------------------------
  
  public Iso8583Post processAtmAcquirerRevAdvFromInterchange(Iso8583 msg) 
    throws Exception {
    Iso8583Post msg_to_tranmgr = new Iso8583Post();
    
    // Construct message to be posted
    msg_to_tranmgr.putMsgType(msg.getMsgType());
    msg_to_tranmgr.copyFieldFrom(3, msg); // Processing code
    msg_to_tranmgr.copyFieldFrom(4, msg); // Amount	
    msg_to_tranmgr.copyFieldFrom(7, msg); //Transmision datetime
    msg_to_tranmgr.copyFieldFrom(11, msg); // STAN
    msg_to_tranmgr.copyFieldFrom(13, msg); // Local date
    msg_to_tranmgr.copyFieldFrom(12, msg); // Local time
    msg_to_tranmgr.copyFieldFrom(35, msg); // track2 data
    msg_to_tranmgr.copyFieldFrom(37, msg); // Retrieval reference number
    msg_to_tranmgr.copyFieldFrom(38, msg); // Authorisation id response
    msg_to_tranmgr.copyFieldFrom(39, msg); // Response code
    msg_to_tranmgr.copyFieldFrom(49, msg); // Transaction currency code
    msg_to_tranmgr.putPosEntryMode(constructPosEntryModeToTranmgr(msg)); //PosEntry mode
    msg_to_tranmgr.putField(25, constructPosConditionCodeToTranmgr(msg)); //PoSCondition code
    msg_to_tranmgr.putField(32, constructAcquiringInstIdCodeToTranMgr(msg)); // Acquirer institution id	
    msg_to_tranmgr.putField(41, constructCardAcceptorTermIdToTranmgr(msg)); // Card acceptor terminal id	
    msg_to_tranmgr.putField(42, constructCardAcceptorIdCodeToTranmgr(msg)); // Card acceptor id code	
    msg_to_tranmgr.putCardAcceptorNameLocation(constructPosCardAcceptorNameToTranmgr(msg)); // Card acceptor name loc
    msg_to_tranmgr.putOriginalDataElements(constructOriginalDataElementsToTranmgr(msg)); 
    // Replacement amounts are set only on the acquirer reversal advice path.
    msg_to_tranmgr.putReplacementAmounts(constructReplacementAmountsToTranmgr(msg));
    
    //Private msg fields
    msg_to_tranmgr.putField(102, constructAccountId1ToTranmgr(msg));
    msg_to_tranmgr.putField(103, constructAccountId2ToTranmgr(msg));
    msg_to_tranmgr.putPosDataCode(constructPosDataCodeForAtmToTranmgr()); // Private additional field (1), PosData code) 
    msg_to_tranmgr.putPrivField(2, constructSourceSwitchKey(msg)); 		
    msg_to_tranmgr.putPrivField(11, constructOriginalKeyToTranmgr(msg)); // Original key ( private additional field 11)
    
    // Field 125 goes into private field 8 here, not 9, and only when it is set, so an absent 125
    // leaves private field 8 unset.
    if(msg.isFieldSet(125)) {
      msg_to_tranmgr.putPrivField(8, msg.getField(125)); //Move value from field 125 into private field 8 	
    }
  
    msg_to_tranmgr.putPosGeographicData(constructPosGeographicDataToTranmgr(msg));
    
    return msg_to_tranmgr;
  }
  
  //------------------------------------------------------------------------------------
  // processAtmAcquirerRevAdvRspFromInterchange
  //------------------------------------------------------------------------------------
  
  public Iso8583Post processAtmAcquirerRevAdvRspFromInterchange(Iso8583 msg, String sink_switch_key) 
    throws Exception {
    Iso8583Post msg_to_tranmgr = new Iso8583Post();
    
    msg_to_tranmgr.putMsgType(msg.getMsgType());
    msg_to_tranmgr.copyFieldFrom(39, msg); // Response code
    msg_to_tranmgr.putPrivField(2, sink_switch_key);
    
    // The reversal advice response keeps only the response code, the switch key and field 125 in
    // private field 9. It carries no field 59 and no account ids.
    msg_to_tranmgr.putPrivField(9, msg.getField(125));	
    
    return msg_to_tranmgr;
  }

// =================================================================================
// Methods common to both Acquirer and Issuer
// =================================================================================
    /**
     * Builds the transaction manager message for a POS Transaction Advice from the interchange.
     * 
     * @param msg the message from the interchange
     * @return the message for transaction manager.
     * @throws Exception if an error occurs
     */
    public Iso8583Post processPosTranAdvFromInterchange(Iso8583 msg) throws Exception
    {
        Iso8583Post msg_to_tranmgr = new Iso8583Post();
        msg_to_tranmgr.putMsgType(msg.getMsgType());

        msg_to_tranmgr.copyFieldFrom(7, msg);
        msg_to_tranmgr.copyFieldFrom(11, msg);
        msg_to_tranmgr.copyFieldFrom(13, msg);
        msg_to_tranmgr.copyFieldFrom(12, msg);
        msg_to_tranmgr.copyFieldFrom(14, msg);
        // Writes its fields directly into msg_to_tranmgr instead of returning a value.
        setAccountDataToTranmgr(msg, msg_to_tranmgr);
        msg_to_tranmgr.copyFieldFrom(37, msg);
        msg_to_tranmgr.copyFieldFrom(38, msg);
        msg_to_tranmgr.copyFieldFrom(49, msg);
        msg_to_tranmgr.putProcessingCode(constructProcessingCodeToTranmgr(msg));
        // The partly built message is passed in, so everything put above this line, including
        // account data and processing code, is present when the amount is built.
        msg_to_tranmgr.putField(4, constructAmountTransactionToTranmgr(msg, msg_to_tranmgr));
        msg_to_tranmgr.putPosEntryMode(constructPosEntryModeToTranmgr(msg));
        msg_to_tranmgr.putField(25, constructPosConditionCodeToTranmgr(msg));
        msg_to_tranmgr.putField(32, constructAcquiringInstIdCodeToTranMgr(msg));
        msg_to_tranmgr.putField(41, constructCardAcceptorTermIdToTranmgr(msg));
        msg_to_tranmgr.putField(42, constructCardAcceptorIdCodeToTranmgr(msg));
        msg_to_tranmgr.putCardAcceptorNameLocation(constructPosCardAcceptorNameToTranmgr(msg));
        msg_to_tranmgr.putAdditionalAmounts(constructAdditionalAmountsToTranmgr(msg));
        msg_to_tranmgr.putOriginalDataElements(constructOriginalDataElementsToTranmgr(msg));
        msg_to_tranmgr.putReplacementAmounts(constructReplacementAmountsToTranmgr(msg));
        msg_to_tranmgr.putField(102, constructAccountId1ToTranmgr(msg));
        msg_to_tranmgr.putPosDataCode(constructPosDataCodeForPosToTranmgr());
        msg_to_tranmgr.putPrivField(2, constructSourceSwitchKey(msg));
        msg_to_tranmgr.putPosData(constructPosDataToTranmgr(msg));
        msg_to_tranmgr.putPrivField(11, constructOriginalKeyToTranmgr(msg));
        msg_to_tranmgr.putPrivField(12, constructTerminalOwnerToTranmgr(msg));
        msg_to_tranmgr.putPosGeographicData(constructPosGeographicDataToTranmgr(msg));

        return msg_to_tranmgr;
    }

    /**
     * 
     * Processes an acquiring POS Transaction Advice Response from the interchange.
     * 
     * @param msg the message from the interchange
     * @param sink_switch_key the Key of the Issuing Switch.
     * @return the message for transaction manager.
     * @throws Exception if an error occurs
     */
    public Iso8583Post processPosTranAdvRspFromInterchange(Iso8583 msg, String sink_switch_key) throws Exception
    {
        Iso8583Post msg_to_tranmgr = new Iso8583Post();

        msg_to_tranmgr.putMsgType (msg.getMsgType());
        msg_to_tranmgr.copyFieldFrom(39, msg);
        msg_to_tranmgr.putField(59, constructEchoDataToTranmgrSink(msg, true));
        msg_to_tranmgr.putField(102, constructAccountId1ToTranmgr(msg));
        // The switch key comes from the caller, not from the interchange message.
        msg_to_tranmgr.putPrivField(2, sink_switch_key);
        return msg_to_tranmgr;
    }

    /**
     * Processes a POS Acquirer Reversal Advice from the interchange.
     * 
     * @param msg the message from the interchange
     * @return message for transaction manager.
     * @throws Exception if an error occurs
     */
    public Iso8583Post processPosAcquirerRevAdvFromInterchange(Iso8583 msg) throws Exception
    {
        Iso8583Post msg_to_tranmgr = new Iso8583Post();

        msg_to_tranmgr.putMsgType(msg.getMsgType());

        msg_to_tranmgr.copyFieldFrom (7, msg);
        msg_to_tranmgr.copyFieldFrom (11, msg);
        msg_to_tranmgr.copyFieldFrom (12, msg);
        msg_to_tranmgr.copyFieldFrom (13, msg);
        msg_to_tranmgr.copyFieldFrom (14, msg);
        setAccountDataToTranmgr(msg, msg_to_tranmgr);
        msg_to_tranmgr.copyFieldFrom (37, msg);
        msg_to_tranmgr.copyFieldFrom (38, msg);
        msg_to_tranmgr.copyFieldFrom (49, msg);
        msg_to_tranmgr.putProcessingCode(constructProcessingCodeToTranmgr(msg));
        msg_to_tranmgr.putField(4, constructAmountTransactionToTranmgr(msg, msg_to_tranmgr));
        msg_to_tranmgr.putPosEntryMode(constructPosEntryModeToTranmgr(msg));
        msg_to_tranmgr.putField(25, constructPosConditionCodeToTranmgr(msg));
        msg_to_tranmgr.putField(32, constructAcquiringInstIdCodeToTranMgr(msg));
        msg_to_tranmgr.putField(41, constructCardAcceptorTermIdToTranmgr(msg));
        msg_to_tranmgr.putField(42, constructCardAcceptorIdCodeToTranmgr(msg));
        msg_to_tranmgr.putCardAcceptorNameLocation(constructPosCardAcceptorNameToTranmgr(msg));
        // Unlike the transaction advice, no additional amounts are put on a reversal advice.
        msg_to_tranmgr.putOriginalDataElements(constructOriginalDataElementsToTranmgr(msg));
        msg_to_tranmgr.putReplacementAmounts(constructReplacementAmountsToTranmgr(msg));
        msg_to_tranmgr.putField(102, constructAccountId1ToTranmgr(msg));
        msg_to_tranmgr.putPosDataCode(constructPosDataCodeForPosToTranmgr());
        msg_to_tranmgr.putPrivField(2, constructSourceSwitchKey(msg));
        msg_to_tranmgr.putPosData(constructPosDataToTranmgr(msg));
        msg_to_tranmgr.putPrivField(11, constructOriginalKeyToTranmgr(msg));
        msg_to_tranmgr.putPrivField(12, constructTerminalOwnerToTranmgr(msg));
        msg_to_tranmgr.putPosGeographicData(constructPosGeographicDataToTranmgr(msg));

        return msg_to_tranmgr;
    }

    /**
     * Processes a POS Acquirer Reversal Advice Response.
     * 
     * @param msg the message from the interchange
     * @param sink_switch_key the Key of the Issuing Switch.
     * @return message to tranmgr
     * @throws Exception if an error occurs
     */
    public Iso8583Post processPosAcquirerRevAdvRspFromInterchange(Iso8583 msg, String sink_switch_key) throws Exception
    {
        Iso8583Post msg_to_tranmgr = new Iso8583Post();

        msg_to_tranmgr.putMsgType(msg.getMsgType());
        msg_to_tranmgr.copyFieldFrom(39, msg);
        msg_to_tranmgr.putField(102, constructAccountId1ToTranmgr(msg));
        msg_to_tranmgr.putPrivField(2, sink_switch_key);

        return msg_to_tranmgr;
    }

    /**
     * determine if a msg from tranmgr is an ATM msg
     * 
     * @param msg the message from tranmgr
     * @return true if the msg passed in is an atm msg
     * @throws Exception if an error occurs
     */
    public boolean isAtmMsgFromTranmgr(Iso8583Post msg) throws Exception
    {
        // Only terminal type "02" in the POS data code counts as ATM; every other value is treated
        // as POS.
        return msg.getPosDataCode().getTerminalType().equals("02");
    }
    
    /**
     * determine if a msg from interchange is an ATM msg
     * 
     * @param hdr the header from the message from interchange
     * @return true if the msg passed in is an atm msg
     * @throws Exception if an error occurs
     */
    public boolean isAtmMsgFromInterchange(Header hdr) throws Exception
    {
        return hdr.getField(Header.Field.PRODUCT_INDICATOR).equals(Header.ProductIndicator.ATM);
    }
    
    /**
     * Construct the ATM Header.
     * 
     * @param orig_header Header from the original message received (if any)
     * @return is the header
     */
    public Header constructAtmHeader(Header orig_header)
    {
        Header atm_header = new Header(default_header);
        atm_header.putField(Header.Field.PRODUCT_INDICATOR, Header.ProductIndicator.ATM);

        // if the originator code is present in the orig_header it takes precedence
        if (orig_header != null && orig_header.isFieldSet(Header.Field.ORIGINATOR_CODE))
        {
            atm_header.putField(Header.Field.ORIGINATOR_CODE, orig_header.getField(Header.Field.ORIGINATOR_CODE));
            // When the originator code is echoed from the received header, the configured
            // originator code is put as the responder code. Without an originator code, the
            // originator and responder codes stay as in default_header.
            atm_header.putField(Header.Field.RESPONDER_CODE, cfg_originator_code);
        }

        // REL_NR_60 is used when isVersion6() holds, REL_NR_40 otherwise.
        if (isVersion6())
        {
            atm_header.putField(Header.Field.RELEASE_NUMBER, Iso8583Base24.Constant.REL_NR_60);
        }
        else
        {
            atm_header.putField(Header.Field.RELEASE_NUMBER, Iso8583Base24.Constant.REL_NR_40);
        }
        return atm_header;
    }

    /**
     * Construct the POS Header
     * 
     * @param orig_header Header from the original message received (if any)
     * @return is the header
     */
    public Header constructPosHeader(Header orig_header)
    {
        Header pos_header = new Header(default_header);
        pos_header.putField(Header.Field.PRODUCT_INDICATOR, Header.ProductIndicator.POS);
    
        // if the originator code is present in the orig_header it takes precedence
        if (orig_header != null && orig_header.isFieldSet(Header.Field.ORIGINATOR_CODE))
        {
            pos_header.putField(Header.Field.ORIGINATOR_CODE, orig_header.getField(Header.Field.ORIGINATOR_CODE));
            // Same rule as the ATM header: the received originator code is echoed and the
            // configured originator code becomes the responder.
            pos_header.putField(Header.Field.RESPONDER_CODE, cfg_originator_code);
        }

        if (isVersion6())
        {
            pos_header.putField(Header.Field.RELEASE_NUMBER, Iso8583Base24.Constant.REL_NR_60);
        }
        else
        {
            pos_header.putField(Header.Field.RELEASE_NUMBER, Iso8583Base24.Constant.REL_NR_40);
        }
        return pos_header;
    }

    /**
     * Construct the Network Header
     * 
     * @param orig_header Header from the original message received (if any)
     * @return is the header
     */
    public Header constructNetworkHeader(Header orig_header)
    {
        Header network_header = new Header(default_header);
        network_header.putField(Header.Field.PRODUCT_INDICATOR, Header.ProductIndicator.NETWORK);
    
        // if the originator code is present in the orig_header it takes precedence
        if (orig_header != null && orig_header.isFieldSet(Header.Field.ORIGINATOR_CODE))
        {
            // Unlike the ATM and POS headers, a network header always sets both codes. With no
            // received originator code, they come from configuration.
            network_header.putField(Header.Field.ORIGINATOR_CODE, orig_header.getField(Header.Field.ORIGINATOR_CODE));
            network_header.putField(Header.Field.RESPONDER_CODE, cfg_originator_code);
        }
        else
        {
            network_header.putField(Header.Field.ORIGINATOR_CODE, cfg_originator_code);
            network_header.putField(Header.Field.RESPONDER_CODE, cfg_responder_code);
        }

        if (isVersion6())
        {
            network_header.putField(Header.Field.RELEASE_NUMBER, Iso8583Base24.Constant.REL_NR_60);
        }
        else
        {
            network_header.putField(Header.Field.RELEASE_NUMBER, Iso8583Base24.Constant.REL_NR_40);
        }

        return network_header;
    }

// =================================================================================
// Methods common to both Source and Sink
// =================================================================================

    /**
     * Creates a Source ProcessingCode for a remote host.
     * 
     * @param msg Iso8583Post object
     * @param orig_msg Iso8583Base24 object
     * @return ProcessingCode processing code
     * @throws Exception if an error occurs
     */
    public ProcessingCode constructSourcePosProcessingCodeToRemote(Iso8583Post msg, 
                                                                Iso8583Base24 orig_msg) 
        throws Exception
    {
        // The transaction type comes from the original remote message, while the account types
        // come from the transaction manager's message. The reply therefore carries the type the
        // remote sent, even if it was changed on the way.
        ProcessingCode tm_proc_code = msg.getProcessingCode();
        return new ProcessingCode (orig_msg.getProcessingCode().getTranType(),
                                   tm_proc_code.getFromAccount(),
                                   tm_proc_code.getToAccount());
    }    

    /**
     * Creates a Sink ProcessingCode for a remote host.
     * Tran type "02" becomes "01" (ATM) or "00" (POS), "22" becomes "21" (ATM) or "20" (POS).
     * 
     * @param msg Iso8583Post object
     * @return ProcessingCode processing code
     * @throws Exception if an error occurs
     */
    public ProcessingCode constructSinkProcessingCodeToRemote(Iso8583Post msg) 
        throws Exception
    {
        // Returns null rather than a default when field 3 is absent.
        if (!msg.isFieldSet(3))
        {
            return null;
        }
        
        ProcessingCode tm_proc_code = msg.getProcessingCode();
        String tran_type = tm_proc_code.getTranType();
        
        // For example, "02" on a terminal of type "02" (ATM) becomes "01", and on any other
        // terminal becomes "00". Tran types other than "02" and "22" pass through unchanged.
        if (tran_type.equals("02"))
        {
            if (isAtmMsgFromTranmgr(msg))
            {
                tran_type = "01";
            }
            else
            {
                tran_type = "00";
            }
        }
        else if (tran_type.equals("22"))
        {
            if (isAtmMsgFromTranmgr(msg))
            {
                tran_type = "21";
            }
            else
            {
                tran_type = "20";
            }
        }
        
        return new ProcessingCode (tran_type,
                                   tm_proc_code.getFromAccount(),
                                   tm_proc_code.getToAccount()); 
    }
    
    /**
     * Creates a transaction amount for a source TX to the host.<br>
     * Field 4 is used, unless field 95 is set, in which case its
     * transaction amount is used.
     * 
     * @param msg message
     * @return Tran Amount
     * @throws Exception if an error occurs
     */
    public String constructAmountTransactionToRemote(Iso8583Post msg) throws Exception
    {
        String tran_amt = msg.getField(4);
        if (msg.isFieldSet(95))
        {
            // When field 95 is set, its transaction amount replaces field 4.
            tran_amt = msg.getReplacementAmounts().getTranAmount();
        }
        return tran_amt;
    }

    /**
     * Copies the transaction Fee from the transaction manager message into the interchange message, if set.<br>
     * <br>
     * 
     * @param msg_from_tranmgr - response that comes back from the transaction manager
     * @param msg_to_interchange - buffer to construct the transaction response back to the interchange
     * @throws Exception if an error occurs
     */
    protected void constructAmountTransactionFeeToInterchange (Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_interchange) throws Exception
    {
        // When field 28 is absent, msg_to_interchange is left unchanged.
        if (msg_from_tranmgr.isFieldSet(28))
        {
            msg_to_interchange.copyFieldFrom(28, msg_from_tranmgr);
        }
    }
        
// =================================================================================
// Methods specific to Source
// =================================================================================

    /**
     * Creates a transaction amount for a source POS TX to the remote host.
     * 
     * @param msg Iso8583Post object
     * @param orig_msg Iso8583Base24 object
     * @return tran amount
     * @throws Exception if an error occurs
     */
    public String constructSourcePosAmountTransactionToRemote(Iso8583Post msg, 
                                                           Iso8583Base24 orig_msg)
        throws Exception
    {
        // Field 3 is read without checking it is set, so msg must carry a processing code.
        ProcessingCode proc_code = new ProcessingCode(msg.getField(3));
        String tran_type = proc_code.getTranType();
        String avail_bal = msg.getField(4);
            
        // Types "02" and "22" are the ones remapped in constructSinkProcessingCodeToRemote, and
        // they return the original message's field 4. Any type that is neither these nor an
        // inquiry keeps field 4 of msg.
        if (tran_type.equals("02") || 
            tran_type.equals("22"))
        {
            // original tran amount is returned
            avail_bal = orig_msg.getField(4);
        }
        else if (Iso8583.TranType.isInquiry(proc_code.getTranType()))
        {
            // if approved...
            if (Iso8583.RspCode.isApprove(msg.getField(39)))
            {
                // pick up from addnl amnt if available or use field 4
                if (msg.isFieldSet(54))
                {
                    // This can still return null when field 54 is set but holds no type "02"
                    // entry, which is why the null check below follows.
                    avail_bal = constructAvailableAmtToRemote(msg);
                }

                // If we can't find the available anywhere else, use field 4.
                if (avail_bal == null)
                {
                    avail_bal = msg.getField(4);
                }
            }
            else // if not approved...
            {
                // original tran amount is returned
                avail_bal = orig_msg.getField(4);
            }
        }

        return avail_bal;
    }    
        
    /**
     * Creates an available amount for a destination TX to a remote host.
     * 
     * @param msg Iso8583Post object
     * @return available amount
     * @throws Exception if an error occurs
     */
    public String constructAvailableAmtToRemote(Iso8583Post msg) throws Exception
    {
        // no addn. amt field means no available amt, so return null
        if (!msg.isFieldSet(54))
        {
            return null;
        }

        AdditionalAmounts tm_addn_amts = new AdditionalAmounts(msg.getField(54));

        // search for available balance amt
        AdditionalAmount available_amt = tm_addn_amts.searchAdditionalAmount
            (null, "02", null, 0);
        if (available_amt != null)
        {
            String avail_bal = available_amt.getAmount();
            // The first character of the amount is dropped and replaced by the converted sign, so
            // the result is as long as the amount. For a 12-character amount, the result is the
            // converted sign followed by characters 2 to 12.
            avail_bal = convertAmountSign(available_amt.getSign()) + avail_bal.substring(1, avail_bal.length());
            return avail_bal;
        }
        return null;
    }

    /**
     * Creates the posCondition code for a source TX to a remote host.
     * 
     * @param msg Iso8583Post object
     * @return pos condition code
     * @throws Exception if an error occurs
     */
    public String constructPosConditionCodeToRemote(Iso8583Post msg) 
        throws Exception
    {
        // if the field was set on the incoming message AND it's equal to 06 then send it back
        if (msg.isFieldSet(25) && 
            msg.getField(25).equals("06"))
        {
            return msg.getField(25);
        }
        else
        {
            return null;
        }
    }    

    /**
     * Creates track2 data for a source TX to a remote host. If the track2 is not
     * set, create a pseudo Track2 from PAN and ExpDate fields.
     * 
     * @param msg Iso8583Post object
     * @return track2 data
     * @throws Exception if an error occurs
     */
    public String constructTrack2ToRemote(Iso8583Post msg) 
        throws Exception
    {
        if (msg.isFieldSet(35))
        {
            return msg.getField(35);
        }
        // Without field 35, a pseudo track 2 is built from the PAN (field 2) and the expiry date
        // (field 14).
        return createPseudoTrack2(msg.getField(2), 
                                  msg.getField(14));
    }    

    
    /**
     * Sets the 'Auth Profile' to 'B0' on the message to the transaction manager.
     * 
     * @param msg_to_tranmgr msg that is being sent to the transaction manager
     * @throws belvidor.realtime.sdk.util.XBelvidor if an error occured
     */
    protected void constructAuthProfileDeclinedToTransactionManager(Iso8583Post msg_to_tranmgr) throws XBelvidor
    {
        // The auth profile is always the fixed value "B0".
        msg_to_tranmgr.putAuthProfile(new AuthProfile("B0"));
    }
    
    public String createPseudoTrack2(String inputPAN, String inputExpDate)
    {
        // PAN and expiry date joined by '=' and resized to 37 characters with '0'
        return (Pack.resize(inputPAN + "=" + inputExpDate, 
                                        37, '0', true));
    }

    public String extractPanFromPseudoTrack2(String track2)
    {
        // Takes everything before the first '='. With no '=', indexOf gives -1 and substring(0,
        // -1) throws a StringIndexOutOfBoundsException.
        return track2.substring(0, track2.indexOf("="));
    }
    
    public String extractExpDateFromPseudoTrack2(String track2)
    {
        // Takes the 4 characters (YYMM) after the first '='; the '0' fill of a pseudo track 2 and
        // the rest of a real one follow them. With no '=', indexOf gives -1, so the first 4
        // characters are returned.
        return track2.substring(track2.indexOf("=") + 1, track2.indexOf("=") + 5);
    }
    
    /**
     * Returns the Auth ID from the message if set. Otherwise, for an approved
     * response, one is built from the current time (HHmmss); else "000000" is used.
     * 
     * @param msg member of Iso8583Post
     * @return value to place in Auth ID response field.
     * @throws Exception if an error occured
     */
    public String constructAuthIdRspToRemote(Iso8583Post msg) throws Exception
    {
        String auth_id_rsp = "000000";

        if (msg.isFieldSet(38))
        {
            auth_id_rsp = msg.getField(38);
        }
        else 
        if (msg.isFieldSet(39))
        {
            if (Iso8583.RspCode.isApprove(msg.getField(39)))
            {
                // An approval with no field 38 gets the current time as the auth ID; at 14:05:09
                // that is "140509". A decline with no field 38, or a message with no field 39,
                // keeps "000000".
                auth_id_rsp = new DateTime().get("HHmmss");
            }
        }
        
        return auth_id_rsp;
    }

    /**
     * Creates the response code for a destination TX to a remote host.<br>
     * If no response code is set, '00' is used.
     * 
     * @param msg Iso8583Post object
     * @return response code
     * @throws Exception if an error occurs
     */
    public String constructRspCode(Iso8583Post msg)
        throws Exception
    {
        if (msg.isFieldSet(39))
        {
            return msg.getField(39);
        }
        else
        {
            // A missing response code is reported as "00".
            return "00";
        }
    }
    
    /**
     * Creates the 41 field - card acceptor terminal id for a remote host.
     *  
     * @param msg Iso8583Post object
     * @return resized value
     * @throws Exception if an error occurs
     */
    public String constructCardAcceptorTermIdToRemote(Iso8583Post msg) throws Exception
    {
        // The terminal ID is resized to 16 characters using '0'.
        return Pack.resize(msg.getField(41), 16, '0', false);        
    }
    
    /**
     * Creates the card acceptor name location
     * 
     * @param msg Iso8583Post object
     * @return card acceptor name and location
     * @throws Exception if an error occurs
     */
    public Base24CardAcceptorNameLocation constructCardAcceptorNameLocationToRemote(Iso8583Post msg) throws Exception
    {
        
        // Owner (first 22 characters of the location info), city, state, country
        CardAcceptorNameLocation tm_acceptor_name = msg.getCardAcceptorNameLocation();
        Base24CardAcceptorNameLocation acceptor_name = new Base24CardAcceptorNameLocation();
        if (tm_acceptor_name != null) // The first 22 characters will be the Owner
        {
            // substring(0, 22) requires the location info to be at least 22 characters long,
            // otherwise a StringIndexOutOfBoundsException is thrown.
            acceptor_name.putField("Owner", tm_acceptor_name.getLocationInfo().substring(0, 22));
            acceptor_name.putField("City", tm_acceptor_name.getCity());
            // The state is sent with one trailing space appended.
            acceptor_name.putField("State", tm_acceptor_name.getState() + " ");
            acceptor_name.putField("Country", tm_acceptor_name.getCountry());
        }
        return acceptor_name;
    }

    /**
     * Creates the Atm additional response data from the ledger and available balances.<br>
     * 
     * @param msg Iso8583Post object
     * @return ATM AdditionalResponseData, or null if no balance is present
     * @throws Exception if an error occurs
     */
    public Base24AtmAdditionalResponseData constructAtmAdditionalResponseDataToRemote(Iso8583Post msg) 
        throws Exception
    {
        if (!msg.isFieldSet(54))
        {
            return null;
        }

        AdditionalAmounts tm_addn_amts = new AdditionalAmounts(msg.getField(54));
        Base24AtmAdditionalResponseData rsp_data = new Base24AtmAdditionalResponseData();

        boolean ledger_bal_present = false;
        boolean avail_bal_present = false;
        
        // search for ledger bal. amt
        AdditionalAmount addn_amt = tm_addn_amts.searchAdditionalAmount
            (null, "01", null, 0);
        if (addn_amt != null)
        {
            rsp_data.putField("Ledger Bal Sign", convertAmountSign(addn_amt.getSign()));
            // substring(1,12) skips the first character and keeps the next 11, so the amount must
            // be at least 12 characters long or a StringIndexOutOfBoundsException is thrown. The
            // sign travels separately in "Ledger Bal Sign".
            rsp_data.putField("Ledger Bal", addn_amt.getAmount().substring(1,12));
            ledger_bal_present = true;
        }

        // search for available amt
        addn_amt = tm_addn_amts.searchAdditionalAmount
            (null, "02", null, 0);
        if (addn_amt != null)
        {
            rsp_data.putField("Avail Bal Sign", convertAmountSign(addn_amt.getSign()));
            // Same slicing as the ledger balance: 11 characters after the first, with the sign
            // sent in "Avail Bal Sign".
            rsp_data.putField("Avail Bal", addn_amt.getAmount().substring(1,12));
            avail_bal_present = true;
        }
        // Usage is "4" when both balances are found, "1" for ledger only and "2" for available
        // only. With neither, the whole result is null rather than an empty object.
        if (ledger_bal_present && avail_bal_present)
        {
            rsp_data.putField("Usage", Base24AtmAdditionalResponseData.UsageIndicator.BOTH_BAL_PRESENT_USE_AVAIL);
        }
        else if (ledger_bal_present)
        {
            rsp_data.putField("Usage", Base24AtmAdditionalResponseData.UsageIndicator.LEDGER_BAL_ONLY);
        }
       else if (avail_bal_present)
        {
            rsp_data.putField("Usage", Base24AtmAdditionalResponseData.UsageIndicator.AVAILABLE_BAL_ONLY);
        }
        else
        {
            rsp_data = null;
        }
        return rsp_data;
    }

    
   /**
    * Creates the POS additional data holding the terminal owner.
    * 
    * @param msg Iso8583Post object
    * @return PosAdditionalData
    * @throws Exception if an error occurs
    */
    public Base24PosAdditionalData constructPosAdditionalDataToRemote(Iso8583Post msg) throws Exception
    {
        Base24PosAdditionalData add_data = new Base24PosAdditionalData();
        // The default is a single space, so an absent private field 12 yields 19 spaces after
        // resizing.
        String term_owner = new String(" ");

        if (msg.isPrivFieldSet(12))
        {
            term_owner = msg.getPrivField(12);
            // Both branches resize to 19 characters padded with spaces, so "ID" always has a fixed
            // width.
            term_owner = Pack.resize(term_owner, 19, ' ', true);
        }
        else
        {
            term_owner = Pack.resize(term_owner, 19, ' ', true);
        }
        add_data.putField("ID", term_owner);
        return add_data;
    }

    /**
     * Creates the ATM additional data.
     * The Group Id is always set. If POS Geographic information is present in the
     * message from tran mgr, the state, county and country codes are set where
     * they are valid numerics.
     * 
     * @param msg Iso8583Post object
     * @return AtmAdditionalData
     * @throws Exception if an error occurs
     */
    public Base24AtmAdditionalData constructAtmAdditionalDataToRemote(Iso8583Post msg) 
        throws Exception
    {
        Base24AtmAdditionalData add_data = new Base24AtmAdditionalData();

        // cfg_sharing_group_id starts as null and is put unconditionally, even when it was never
        // configured.
        add_data.putField("Group Id", cfg_sharing_group_id);
        if (msg.isPrivFieldSet(13))
        {
            PosGeographicData tm_geo_data = msg.getPosGeographicData();
            
            // Only codes passing Validator.isValidN are copied; any other code is left unset
            // rather than sent.
            if (Validator.isValidN(tm_geo_data.getStateCode()))
            {
                add_data.putField("State", tm_geo_data.getStateCode());
            }
            if (Validator.isValidN(tm_geo_data.getCountyCode()))
            {
                add_data.putField("County", tm_geo_data.getCountyCode());
            }
            if (Validator.isValidN(tm_geo_data.getCountryCode()))
            {
                add_data.putField("Country", tm_geo_data.getCountryCode());
            }
        
        }

        return add_data;
    }
    
    /**
     * Creates the Pin Data field
     * 
     * @param msg Iso8583Post object
     * @return pinData
     * @throws Exception if an error occurs
     */
    public String constructPinDataToRemote(Iso8583Post msg) throws Exception
    {
        if (msg.isFieldSet(52))
        {
            // Each byte becomes two hex characters, so an 8-byte PIN block gives 16 characters.
            return Transform.fromBinToHex(msg.getField(52));
        }
        else
        {
            return null;
        }
    }

    /**
     * Extracts the cash additional amount (type "40") if present in field 54.
     * 
     * @param msg Iso8583Post object
     * @return additional amnt
     * @throws Exception if an error occurs
     */
    public String constructAdditionalAmountsToRemote(Iso8583Post msg) throws Exception
    {
        String addn_amt = null;
        if (msg.isFieldSet(54))
        {
            AdditionalAmounts tm_addn_amts = new AdditionalAmounts(msg.getField(54));
        
            AdditionalAmount cash_addn_amt = tm_addn_amts.searchAdditionalAmount
                (null, "40", null, 0);
            if (cash_addn_amt != null)
            {
                addn_amt = cash_addn_amt.getAmount();
            }
        }
        return addn_amt;
    }

    /**
     * Extracts the cash additional amount (type "40") if present in field 54. 
     * If field 54 is not set then field 54 of the original message is used.
     * 
     * @param msg Iso8583Post object
     * @param orig_msg Iso8583 object
     * @return additional amount
     * @throws Exception if an error occurs
     */
    public String constructAdditionalAmountsToRemote(Iso8583Post msg, 
                                                     Iso8583 orig_msg) 
        throws Exception
    {
        String addn_amt = null;
        
        if (msg.isFieldSet(54))
        {
            AdditionalAmounts tm_addn_amts = new AdditionalAmounts(msg.getField(54));
        
            AdditionalAmount cash_addn_amt = tm_addn_amts.searchAdditionalAmount
                (null, "40", null, 0);
            if (cash_addn_amt != null)
            {
                addn_amt = cash_addn_amt.getAmount();
            }
        }
        else // no addn. amnt field, check field 54 in orig message
        {
            // This branch is used only when msg has no field 54 at all. It returns the original
            // message's whole field 54 unparsed, not just the type "40" amount. If msg has field
            // 54 but no type "40" entry, the result is null and the original is not consulted.
            addn_amt = orig_msg.getField(54);
        }
        return addn_amt;
    }

    /*
     * tranmgr->remote conversion methods
     */
    public Base24AtmTerminalData constructAtmTerminalDataToRemote(final Iso8583Post msg) throws Exception {
        Base24AtmTerminalData term_data = new Base24AtmTerminalData();
        term_data.putField("ATM FIID", cfg_term_fiid);
        term_data.putField("ATM Network", cfg_term_nwk);
        term_data.putField("ATM Time Offset", "+000");
        term_data.putField("Buffer Space", Pack.resize("", 7, ' ', true));
        return term_data;
    }

    public Base24PosTerminalData constructPosTerminalDataToRemote(final Iso8583Post msg) throws Exception {
        Base24PosTerminalData term_data = new Base24PosTerminalData();
        term_data.putField(Base24PosTerminalData.Field.LENGTH_INDICATOR, "16");
        term_data.putField(Base24PosTerminalData.Field.TERM_OWNER_FIID, cfg_term_fiid);
        term_data.putField(Base24PosTerminalData.Field.TERM_LOGICAL_NWK, cfg_term_nwk);
        term_data.putField(Base24PosTerminalData.Field.TERM_TIME_OFFSET, "+000");
        term_data.putField(Base24PosTerminalData.Field.PSEUDO_TERM_ID, "0000");
        return term_data;
    }

    public Base24AtmCardIssuerData constructAtmCardIssuerDataToRemote(final Iso8583Post msg) throws Exception {
        ProcessingCode proc_code = new ProcessingCode(msg.getField(3));
        Base24AtmCardIssuerData card_data = new Base24AtmCardIssuerData();
        card_data.putField("FIID", cfg_card_fiid);
        card_data.putField("Network", cfg_card_nwk);
        // The from and to account types are joined, so "10" and "00" give "1000".
        card_data.putField("Acct Ind", proc_code.getFromAccount() + proc_code.getToAccount());
        card_data.putField("Authoriser", Iso8583Base24.Constant.AUTHORISER_PRIMARY);
        return card_data;
    }

    public Base24PosCardIssuerDataV4 constructPosCardIssuerDataToRemoteV4(final Iso8583Post msg) throws Exception {
        Base24PosCardIssuerDataV4 card_data = new Base24PosCardIssuerDataV4();
        card_data.putField("FIID", cfg_card_fiid);
        card_data.putField("Network", cfg_card_nwk);
        card_data.putField("Category", Iso8583Base24.Constant.CATEGORY_PRIMARY);
        card_data.putField("Acct Ind", getMainAccountType(msg));
        return card_data;
    }

    public Base24PosCardIssuerDataV5 constructPosCardIssuerDataToRemoteV6(final Iso8583Post msg) throws Exception {
        Base24PosCardIssuerDataV5 card_data = new Base24PosCardIssuerDataV5();
        card_data.putField("FIID", cfg_card_fiid);
        card_data.putField("Network", cfg_card_nwk);
        card_data.putField("Category", Iso8583Base24.Constant.CATEGORY_PRIMARY);
        card_data.putField("Acct Ind", getMainAccountType(msg));
        return card_data;
    }

    public Base24OriginalDataElements constructOriginalDataElementsToRemote(final Iso8583Post msg) throws Exception {
        // Null when field 90 is absent.
        if (!msg.isFieldSet(90)) {
            return null;


        }
        Base24OriginalDataElements orig_data = new Base24OriginalDataElements();

        OriginalDataElements tm_orig_data = msg.getOriginalDataElements();
        orig_data.putField("Tran Type", tm_orig_data.getMsgType());


        String orig_rrn = msg.getField(37);
        String tran_date = msg.getField(13);
        // Two zeros are appended to the time, so "101530" becomes "10153000"; the saved time at
        // the lookup below is extended the same way.
        String tran_time = msg.getField(12) + "00";

        String date_capture = msg.getField(15);


        // saved sink data is keyed by the original STAN and the padded terminal id
        StringBuffer msg_key = new StringBuffer();
        msg_key.append(tm_orig_data.getSysTraceAuditNr());
        msg_key.append(Pack.resize(msg.getField(41), 8, ' ', true));
        Base24SinkSaveData sink_save_data = getRecordFromSinkHashtable(msg_key.toString());
        if (sink_save_data != null) {
            orig_rrn = sink_save_data.getRetrievalRefNr();
            tran_date = sink_save_data.getTranDate();
            tran_time = sink_save_data.getTranTime() + "00";
            date_capture = sink_save_data.getDateCapture();
        }

        orig_data.putField("Seq Nr", orig_rrn);
        orig_data.putField("Tran Date", tran_date);
        orig_data.putField("Tran Time", tran_time);
        orig_data.putField("Date Capture", date_capture);

        return orig_data;
    }

    public Base24ReplacementAmounts constructReplacementAmountsToRemote(final Iso8583Post msg) throws Exception {
        if (!msg.isFieldSet(95)) {

            return null;
        }

        ReplacementAmounts tm_replacement_amts = msg.getReplacementAmounts();
        Base24ReplacementAmounts replacement_amts = new Base24ReplacementAmounts();

        replacement_amts.putField("actual amt", tm_replacement_amts.getTranAmount());


        // Only for message types 1056 and 1057 with field 39 equal to "32" is the fee folded into
        // the actual amount; every other case keeps the plain replacement amount from above.
        if (((1056 == msg.getMsgType()) || (1057 == msg.getMsgType())) && "32".equals(msg.getField(39))) {

            long tran_amount = Long.valueOf(tm_replacement_amts.getTranAmount());
            long tran_fee = Long.valueOf(tm_replacement_amts.getTranFee());
            long adjusted_tran_amount = 0;

            // A fee sign of D adds the fee and writes sign "0"; any other sign subtracts it and
            // writes "-". Example: 000000010000 with fee 000000000150 and sign D gives
            // 000000010150, otherwise 000000009850.
            if ("D".equals(tm_replacement_amts.getTranFeeSign())) {
                replacement_amts.putField("tran fee sign", "0");
                adjusted_tran_amount = tran_amount + tran_fee;
            } else {
                replacement_amts.putField("tran fee sign", "-");
                adjusted_tran_amount = tran_amount - tran_fee;
            }
            replacement_amts.putField("tran fee", tm_replacement_amts.getTranFee());
            replacement_amts.putField("actual amt", Pack.resize(String.valueOf(adjusted_tran_amount), 12, '0', false));
        }
        return replacement_amts;
    }

    public String constructRcvInstIdToRemote(final Iso8583Post msg) throws Exception {
        if (msg.isFieldSet(100)) {
            return msg.getField(100);
        }
        // Without field 100, eleven zeros are sent.
        return Pack.resize("", 11, '0', true);
    }

    public String constructAccountId1ToRemote(final Iso8583Post msg) throws Exception {
        if (msg.isFieldSet(102)) {
            // Account ids are space-padded to 28 characters.
            return Pack.resize(msg.getField(102), 28, ' ', true);
        }
        return null;
    }

    public String constructAccountId2ToRemote(final Iso8583Post msg) throws Exception {
        if (msg.isFieldSet(103)) {
            return Pack.resize(msg.getField(103), 28, ' ', true);
        }
        return null;
    }

    public Base24PosAuthIndicators constructPosAuthIndicatorsToRemote(final Iso8583Post msg) throws Exception {
        Base24PosAuthIndicators auth_ind = new Base24PosAuthIndicators();
        if (msg.isPrivFieldSet(4)) {
            PosData pos_data = msg.getPosData();
            // Clerk ID is the first 6 characters of the POS operator id
            auth_ind.putField("Clerk", pos_data.getPOSOperatorId().substring(0, 6));
        }
        return auth_ind;
    }

    public String constructAtmDepositCreditAmountToRemote(final Iso8583Post msg) throws Exception {
        if (msg.getProcessingCode().getTranType().equals("21")) {
            // Field 4 is sent as the deposit credit amount only for transaction type "21".
            return msg.getField(4);
        } else {
            return null;


        }
    }

    public Base24PosInvoiceData constructPosInvoiceDataToRemote(final Iso8583Post msg) throws Exception {
        return new Base24PosInvoiceData();
    }

    public Base24PosBatchShiftData constructPosBatchDataToRemote(final Iso8583Post msg) throws Exception {

        Base24PosBatchShiftData batch_data = new Base24PosBatchShiftData();
        // The first 3 characters of field 11 are dropped, so "004521" gives "521".
        batch_data.putField("Seq nr", msg.getField(11).substring(3));

        batch_data.putField("Batch nr", Pack.resize("", 3, '0', true));
        batch_data.putField("Shift nr", Pack.resize("", 3, '0', true));
        return batch_data;
    }

    public String constructAtmAccountIndicatorToRemote(final Iso8583Post msg) throws Exception {
        String acct_ind = null;
        String tran_type = msg.getProcessingCode().getTranType();
        // Checked in order transfer, debit, credit; a type matching none of them returns null.
        if (Iso8583.TranType.isTransfer(tran_type)) {
            acct_ind = "0";
        } else if (Iso8583.TranType.isDebit(tran_type)) {
            acct_ind = "1";
        } else if (Iso8583.TranType.isCredit(tran_type)) {
            acct_ind = "2";
        }
        return acct_ind;
    }


    public Base24PosSettlementData constructPosSettlementDataToRemote(final Iso8583Post msg) throws Exception {

        return new Base24PosSettlementData();
    }


    public Base24PosPreauthData constructPosPreauthDataToRemote(final Iso8583Post msg) throws Exception {
        Base24PosPreauthData preauth_data = new Base24PosPreauthData();
        if (msg.isFieldSet(57)) {
            String tm_auth = msg.getField(57);

            // The first digit becomes 3 minus itself and the next two characters are kept, so
            // "112" becomes "212". The first digit must be 0 to 3 to stay a single digit, and
            // anything after the third character is dropped.
            String preauth_hold = Integer.toString(3 - Integer.parseInt(tm_auth.substring(0, 1)));
            preauth_data.putField(Base24PosPreauthData.Field.PREAUTH_HOLD, preauth_hold + tm_auth.substring(1, 3));
        }
        return preauth_data;
    }


    /*
     * remote->tranmgr conversion methods
     */
    public ProcessingCode constructProcessingCodeToTranmgr(final Iso8583 msg) throws Exception {
        ProcessingCode base24_proc_code = msg.getProcessingCode();

        String tran_type = base24_proc_code.getTranType();
        // 02 and 22 map onto each other, so either code round-trips. The cash advance adjustment
        // code also becomes 22, and the mail code becomes 00.
        if (tran_type.equals("02") || (tran_type.equals(Iso8583Base24.TranType.CASH_ADVANCE_ADJUSTMENT))) {
            tran_type = "22";
        } else if (tran_type.equals("22")) {
            tran_type = "02";
        } else if (tran_type.equals(Iso8583Base24.TranType.MAIL)) {
            tran_type = "00";
        }
        return new ProcessingCode(tran_type, base24_proc_code.getFromAccount(), base24_proc_code.getToAccount());
    }

    public String constructAmountTransactionToTranmgr(final Iso8583 msg, final Iso8583Post msg_to_tranmgr) throws Exception {
        String tran_amt = msg.getField(4);
        // The adjustment runs only when a processing code is already in msg_to_tranmgr, so that
        // code must be put before this is called, or field 4 passes through unadjusted.
        if (msg_to_tranmgr.isFieldSet(3) && msg.isFieldSet(95)) {
            ProcessingCode tm_proc_code = msg_to_tranmgr.getProcessingCode();
            String tran_type = tm_proc_code.getTranType();
            if ("02".equals(tran_type) || "22".equals(tran_type)) {
                Base24ReplacementAmounts replace_amt = ((Iso8583Base24) msg).getBase24ReplacementAmounts();
                String actual_amt = replace_amt.getField("actual amt");


                // Both amounts are parsed as int, so each must be below 2147483648 or parsing
                // throws. Example: field 4 of 000000010000 and actual amt of 000000006000 give
                // 4000, with the type unchanged.
                int calc_amt = Integer.parseInt(tran_amt) - Integer.parseInt(actual_amt);
                // Example: field 4 of 10000 against an actual amt of 15000 gives -5000. That
                // becomes 5000, type 02 becomes 22 (or 22 becomes 02), and from and to accounts
                // change places in the processing code.
                if (calc_amt < 0) {
                    //
                    // if result is less than zero swap transaction type 02 and 22
                    //
                    calc_amt = -calc_amt;
                    if ("02".equals(tran_type)) {
                        tran_type = "22";
                    } else {
                        tran_type = "02";
                    }
                    //
                    // replace TO manager msg processing code
                    //


                    msg_to_tranmgr.putProcessingCode(new ProcessingCode(tran_type, tm_proc_code.getToAccount(), tm_proc_code.getFromAccount()));
                }
                // The 12-digit zero padding applies only to the adjusted amount; otherwise field 4
                // is returned as received.
                tran_amt = Pack.resize(Integer.toString(calc_amt), 12, '0', false);
            }
        }
        return tran_amt;
    }

    public PosEntryMode constructPosEntryModeToTranmgr(final Iso8583 msg) throws Exception {
        if (msg.isFieldSet(22)) {
            return msg.getPosEntryMode();
        }
        // Defaults used when field 22 is absent.
        return new PosEntryMode("00", "0");


    }

    public String constructPosConditionCodeToTranmgr(final Iso8583 msg) throws Exception {
        if (msg.isFieldSet(25)) {
            return msg.getField(25);
        }
        return "00";
    }

    public String constructPosPinCaptureCodeToTranmgr(final Iso8583 msg) throws Exception {
        if (msg.isFieldSet(52)) {
            // always send pin capture code of 12 if PIN was sent
            return "12";
        }
        return null;
    }

    public String constructAcquiringInstIdCodeToTranMgr(final Iso8583 msg) throws Exception {
        if (msg.isFieldSet(32)) {
            return msg.getField(32);
        }
        return null;
    }


    public String constructCardAcceptorTermIdToTranmgr(final Iso8583 msg)
            throws Exception {
        String tempCardAcceptorTermId = null;
        if (msg.isFieldSet(41)) {

            // Field 41 must hold at least 16 characters; the second group of 8 is preferred.
            tempCardAcceptorTermId = msg.getField(41).substring(8, 16);


            // fall back to the first half when the second half is blank
            if (tempCardAcceptorTermId.equals("        ")) {
                tempCardAcceptorTermId = msg.getField(41).substring(0, 8);
            }

            return tempCardAcceptorTermId;
        } else {
            // Without field 41, eight spaces are returned.
            return Pack.resize("", 8, ' ', true);
        }

    }

    public String constructCardAcceptorIdCodeToTranmgr(final Iso8583 msg) throws Exception {
        if (msg.isFieldSet(42)) {
            return msg.getField(42);
        } else {
            return Pack.resize("", 15, '0', true);
        }
    }

    public CardAcceptorNameLocation constructPosCardAcceptorNameToTranmgr(final Iso8583 msg) throws Exception {
        if (!msg.isFieldSet(43)) {
            return null;
        }
        Base24CardAcceptorNameLocation acceptor_name = ((Iso8583Base24) msg).getBase24CardAcceptorNameLocation();
        // A space is appended to Owner, and State is cut to its first two characters, so State
        // must have at least two.
        return new CardAcceptorNameLocation(acceptor_name.getField("Owner") + " ", acceptor_name.getField("City"), acceptor_name.getField("State").substring(0, 2), acceptor_name.getField("Country"));

    }

    public String constructPinDataToTranmgr(final Iso8583 msg) throws Exception {
        if (msg.isFieldSet(52)) {
            // The hex text of field 52 becomes binary at half its length, so 16 hex characters
            // give 8 bytes.
            return Transform.fromHexToBin(msg.getField(52));
        }
        return null;
    }

    public AdditionalAmounts constructAdditionalAmountsToTranmgr(final Iso8583 msg) throws Exception {
        if (!msg.isFieldSet(54)) {
            return null;
        }

        AdditionalAmounts tm_addn_amts = new AdditionalAmounts();
        tm_addn_amts.addAdditionalAmount(constructCashAdditionalAmountToTranmgr(msg));
        return tm_addn_amts;
    }

    public AdditionalAmounts constructSinkPosAdditionalAmountsToTranmgr(final Iso8583 msg) throws Exception {
        AdditionalAmounts tm_addn_amts = new AdditionalAmounts();

        // on inquiries field 4 carries a signed balance
        if (msg.isFieldSet(3) && msg.isFieldSet(4) && msg.isFieldSet(49) && Iso8583.TranType.isInquiry(msg.getProcessingCode().getTranType())) {
            // The first character of field 4 is the sign; a zero is prefixed to the next 11
            // characters to make 12 digits. Example: a sign then "00000012345" gives balance
            // "000000012345". Field 4 needs at least 12 characters.
            String bal_sign = convertAmountSign(msg.getField(4).substring(0, 1));
            String balance = "0" + msg.getField(4).substring(1, 12);
            tm_addn_amts.addAdditionalAmount(new AdditionalAmount(getMainAccountType(msg), "02", msg.getField(49), bal_sign, balance));
        }
        if (msg.isFieldSet(54)) {
            tm_addn_amts.addAdditionalAmount(constructCashAdditionalAmountToTranmgr(msg));
        }

        // Null rather than an empty list when neither balance nor cash amount applies.
        if (tm_addn_amts.getNrAdditionalAmounts() > 0) {
            return tm_addn_amts;
        } else {
            return null;
        }
    }

    public AdditionalAmounts constructSinkAtmAdditionalAmountsToTranmgr(final Iso8583 msg) throws Exception {
        // Returns null only when both 54 and 44 are absent; with 44 set but neither balance flag,
        // an empty list is returned.
        if (!msg.isFieldSet(54) && !msg.isFieldSet(44)) {
            return null;
        }
        AdditionalAmounts tm_addn_amts = new AdditionalAmounts();

        if (msg.isFieldSet(54)) {
            tm_addn_amts.addAdditionalAmount(constructCashAdditionalAmountToTranmgr(msg));
        }

        if (msg.isFieldSet(44)) {

            String addn_rsp_data_str = msg.getField(44);
            // A field 44 that starts with a space is overwritten in the incoming message itself
            // before it is parsed, so later reads of field 44 see the replacement value.
            if (addn_rsp_data_str.substring(0, 1).equals(" ")) {
                msg.putField(44, "4000000000000000000000000");
            }

            Base24AtmAdditionalResponseData addn_rsp_data = ((Iso8583Base24) msg).getBase24AtmAdditionalResponseData();
            if (addn_rsp_data.isLedgerBalanceOnly() || addn_rsp_data.isLedgerAndAvailableBalances()) {
                tm_addn_amts.addAdditionalAmount(constructLedgerBalanceToTranmgr(msg, addn_rsp_data));
            }
            if (addn_rsp_data.isAvailableBalanceOnly() || addn_rsp_data.isLedgerAndAvailableBalances()) {
                tm_addn_amts.addAdditionalAmount(constructAvailableBalanceToTranmgr(msg, addn_rsp_data));
            }
        }
        return tm_addn_amts;
    }

    public AdditionalAmount constructCashAdditionalAmountToTranmgr(final Iso8583 msg) throws Exception {
        // The cash amount is type "40" with sign always "D", and field 54 is used as received.
        return new AdditionalAmount(getMainAccountType(msg), "40", msg.getField(49), "D", msg.getField(54));
    }

    public AdditionalAmount constructLedgerBalanceToTranmgr(final Iso8583 msg, final Base24AtmAdditionalResponseData addn_rsp_data) throws Exception {
        String bal_sign = convertAmountSign(addn_rsp_data.getField("Ledger Bal Sign"));
        // Balances are zero-padded to 12 digits. The ledger balance is amount type "01" and the
        // available balance is type "02".
        String balance = Pack.resize(addn_rsp_data.getField("Ledger Bal"), 12, '0', false);
        return new AdditionalAmount(getMainAccountType(msg), "01", msg.getField(49), bal_sign, balance);
    }

    public AdditionalAmount constructAvailableBalanceToTranmgr(final Iso8583 msg, final Base24AtmAdditionalResponseData addn_rsp_data) throws Exception {
        String bal_sign = convertAmountSign(addn_rsp_data.getField("Avail Bal Sign"));
        String balance = Pack.resize(addn_rsp_data.getField("Avail Bal"), 12, '0', false);
        return new AdditionalAmount(getMainAccountType(msg), "02", msg.getField(49), bal_sign, balance);

    }

    public String constructAuthLifeCycleToTranmgr(final Iso8583 msg) throws Exception {
        if (!msg.isFieldSet(126)) {
            return null;
        }
        Base24PosPreauthData preauth_data = ((Iso8583Base24) msg).getBase24PosPreauthData();
        String preauth_hold = null;
        if (preauth_data.isFieldSet(Base24PosPreauthData.Field.PREAUTH_HOLD)) {
            preauth_hold = preauth_data.getField(Base24PosPreauthData.Field.PREAUTH_HOLD);
            // This is the same 3-minus-digit step as on the outgoing side. It undoes itself, so
            // "212" comes back as "112".
            String preauth_hold_time_interval = Integer.toString(3 - Integer.parseInt(preauth_hold.substring(0, 1)));
            preauth_hold = preauth_hold_time_interval + preauth_hold.substring(1, 3);
        }
        return preauth_hold;
    }

    public String constructEchoDataToTranmgr(final Iso8583 msg) throws Exception {
        Base24EchoData echo_data = new Base24EchoData();
        String tran_local_time = msg.getField(12);
        // Missing time, date or capture date become zeros of the same width. The capture date here
        // comes from field 17.
        if (tran_local_time == null) tran_local_time = "000000";

        String tran_local_date = msg.getField(13);
        if (tran_local_date == null) tran_local_date = "0000";

        String date_capture = msg.getField(17);
        if (date_capture == null) date_capture = "0000";

        echo_data.putField(Base24EchoData.Field.RETRIEVAL_REF_NR, msg.getField(37));

        echo_data.putField(Base24EchoData.Field.TRAN_TIME, tran_local_time);
        echo_data.putField(Base24EchoData.Field.TRAN_DATE, tran_local_date);
        echo_data.putField(Base24EchoData.Field.DATE_CAPTURE, date_capture);

        echo_data.putField(Base24EchoData.Field.PROCESSING_CODE, msg.getField(3));
        return Transform.getString(echo_data.toMsg());
    }

    public String constructEchoDataToTranmgrSink(final Iso8583 msg, final boolean should_parse_token_data) throws Exception {
        return null;
    }

    public String constructEmvDiscDataTokenToRemote(final Iso8583Post msg) throws Exception {
        if (msg.isPrivFieldSet(25) && this.isICCCardTransaction(msg)) {
            IccRequest icc_req = this.GetIccRequest(msg);
            // An empty string, not null, is returned when there is no ICC request, as it is for
            // non-ICC messages below.
            if (icc_req == null) {
                return "";
            }

            EmvDiscretionaryData emv_disc = new EmvDiscretionaryData();
            emv_disc.putField(1, icc_req.getInterfaceDeviceSerialNumber());
            emv_disc.putField(5, icc_req.getTerminalType());
            emv_disc.putField(6, icc_req.getTerminalApplicationVersionNumber());
            emv_disc.putField(7, icc_req.getCvmResults());
            emv_disc.putField(8, icc_req.getApplicationIdentifier());

            // Terminal capabilities are sent only when exactly 6 characters; two zeros pad them to
            // 8, so "ABCDEF" becomes "ABCDEF00".
            if ((icc_req.getTerminalCapabilities() != null) && (icc_req.getTerminalCapabilities().length() == 6)) {
                emv_disc.putField(2, (icc_req.getTerminalCapabilities() + Pack.resize("", 2, '0', true)));
            }
            return Transform.getString(emv_disc.toMsg());
        }
        return "";
    }

    /*
     * This method will construct an EMV Data token from EMV request data
     * in the message.
     *
     */
    public String constructEmvReqDataTokenToRemote ( Iso8583Post msg ) throws Exception
    {
        // check if an ICC field is included
        if ( !msg.isPrivFieldSet(25) || !isICCCardTransaction(msg))
        {
            // "" rather than null signals that no token applies; private field 25 and an ICC entry
            // mode are both required.
            return "";
        }

        // get the IccRequest
        IccRequest icc_req = GetIccRequest(msg);
        if ( icc_req == null )
        {
            return "";
        }

        // construct the EMV request token
        EmvRequestData emv_req = new EmvRequestData();

        // CID-Data
        emv_req.putField ( 2, icc_req.getCryptogramInformationData() );

        // TVR
        emv_req.putField ( 3, icc_req.getTerminalVerificationResult() );

        // Appl-Crypt
        emv_req.putField ( 4, icc_req.getCryptogram() );

        // Amt-Auth-Bin
        if ( icc_req.getAmountAuthorized() != null )
            emv_req.putField ( 5, Pack.resize(icc_req.getAmountAuthorized(), 12, '0', false) );

        // Amt-Other-Bin
        if ( icc_req.getAmountOther() != null )
            emv_req.putField ( 6, Pack.resize(icc_req.getAmountOther(), 12, '0', false) );

        // Appl-Int-Profile
        emv_req.putField ( 7, icc_req.getApplicationInterchangeProfile() );

        // Appl-Trans-Count
        emv_req.putField ( 8, icc_req.getApplicationTransactionCounter() );

        // Term-Ctry-Code
        if ( icc_req.getTerminalCountryCode() != null )
            emv_req.putField ( 9,  Pack.resize(icc_req.getTerminalCountryCode(), 3, '0', false) );

        // Tran-Crncy-Code
        if ( icc_req.getTransactionCurrencyCode() != null )
            emv_req.putField ( 10,  Pack.resize(icc_req.getTransactionCurrencyCode(), 3, '0', false));

        // Tran-Date
        emv_req.putField ( 11, icc_req.getTransactionDate() );

        // Tran-Type
        if ( icc_req.getTransactionType() != null )
            emv_req.putField ( 12, Pack.resize(icc_req.getTransactionType(), 2, '0', false) );

        // Unpred-Num
        emv_req.putField ( 13, icc_req.getUnpredictableNumber() );

        // Issuer-App-Data
        emv_req.putField ( 16, icc_req.getIssuerApplicationData() );

        return Transform.getString ( emv_req.toMsg() );
    }

    /*
     * This method will construct an EMV Status Data token from EMV status data
     * in the message.
     *
     */
    public String constructEmvStatusDataTokenToRemote ( Iso8583Post msg,
                                                        Iso8583Base24 msg_to_remote )
                                                        throws Exception
    {
      // a POS data code is required
      PosDataCode pos_data_code = msg.getPosDataCode();
      if ( pos_data_code == null )
      {
        return "";
      }

      // only for chip capable terminals or 0200, 0201, 0420 and 0421 messages
      int msg_type = msg.getMsgType();
      // The token is skipped only when the terminal is not chip capable (code "5") and the type is
      // none of 0200, 0201, 0420 or 0421. Either condition alone is enough to build it.
      if ( !pos_data_code.getCardDataInputCapability().equals("5") && msg_type != 0x200 &&
    		  msg_type != 0x201 && msg_type != 0x420 && msg_type != 0x421 )
      {
        return "";
      }

      // construct the EMV status token
      EmvStatusData emv_status = new EmvStatusData();

      // Pt-Srv-Entry-Mode
      if ( msg_to_remote.isFieldSet ( 22 ) )
        emv_status.putField ( "Pt-Srv-Entry-Mode", msg_to_remote.getPosEntryMode().toString());
      else
        emv_status.putField ( "Pt-Srv-Entry-Mode", msg.getPosEntryMode().toString());

      // Term-Entry-Cap
      String term_entry_cap = null;
      // Capabilities "5", "8", "9" and "A" (either case) report entry capability "5"; every other
      // value reports "2".
      String card_data_cap = msg.getPosDataCode().getCardDataInputCapability();
      if (card_data_cap.equals("5") || card_data_cap.equals("8") ||
          card_data_cap.equals("9") || card_data_cap.equalsIgnoreCase("A"))
      {
        term_entry_cap = "5";
      }
      else
      {
        term_entry_cap = "2";
      }
      emv_status.putField ( "Term-Entry-Cap", term_entry_cap );


      // Last-Emv-Stat
      if ( "90".equals(msg.getPosEntryMode().getPanEntryMode()) )
      {
        // Only PAN entry mode "90" reports a real Last-Emv-Stat. It is "1" only when field 40 says
        // chip on card and the terminal capability is "5".
        ServiceRestrictionCode src = null;
        if ( msg.isFieldSet ( 40 ) )
        {
          src = new ServiceRestrictionCode ( msg.getField ( 40 ) );
        }

        // "1" if the terminal is chip capable and there is a chip on the card
        if ( src != null && "5".equals(msg.getPosDataCode().getCardDataInputCapability()) && src.isChipOnCard() )
        {
          emv_status.putField("Last-Emv-Stat", "1" );
        }
        else
        {
          emv_status.putField("Last-Emv-Stat", "0" );
        }
      }
      else
      {
        // Other entry modes get a single '0' fill character.
        emv_status.putField("Last-Emv-Stat",
                Pack.resize ( "", 1, '0', true ) );
      }

      // Data-Suspect
      emv_status.putField("Data-Suspect", "0" );

      // Appl-Pan-Seq-Num
      if ( msg.isFieldSet ( 23 ) )
        emv_status.putField ( "Appl-Pan-Seq-Num", msg.getField ( 23 ).substring ( 1 ) );
      else
        emv_status.putField ( "Appl-Pan-Seq-Num", Pack.resize ( "", 2, ' ', true ) );

      // Rsn-Onl-Cde
      emv_status.putField ( "Rsn-Onl-Cde",
                Pack.resize ( "", 4, ' ', true ) );

      // Arqc-Vrfy
      emv_status.putField("Arqc-Vrfy", "0");

      // Dev-Info
      if ( msg.isPrivFieldSet(25) )
      {
        // Assumes that private field 25 being set means structured ICC data with a request is
        // present. Dev-Info prefers CVM results, then terminal capabilities, then six spaces.
        IccRequest icc_req = msg.getStructuredIccData().getIccData().getIccRequest();
        if (icc_req.getCvmResults() != null )
        {
          emv_status.putField("Dev-Info", icc_req.getCvmResults() );
        }
        else if ( icc_req.getTerminalCapabilities() != null )
        {
          emv_status.putField("Dev-Info",
                  icc_req.getTerminalCapabilities() );
        }
        // see if it still could not be set, then just put some spaces
        else
        {
          emv_status.putField("Dev-Info",
                  Pack.resize( "",
                          6, ' ', true ) );
        }
      }
      else
      {
        emv_status.putField("Dev-Info",
                Pack.resize( "",
                        6, ' ', true ) );
      }

      return Transform.getString ( emv_status.toMsg() );
    }

    /*
     * This method will construct an ICC data XML from the data in the Base24
     * token in the message.
     *
     */
    public void constructIccDataToTranmgrSink ( Iso8583 msg, Iso8583Post msg_to_tranmgr ) throws Exception
    {
        String token_field = null;
        // The cast requires msg to be an Iso8583Base24; any other type throws ClassCastException.
        if ( isAtmMsgFromInterchange( ((Iso8583Base24)msg).getHeader()) )
        {
            // ATM messages carry the token in field 126
            token_field = msg.getField ( 126 );
        }
        else
        {
            // other messages carry the token in field 64
            token_field = msg.getField ( 64 );
        }

        if ( token_field != null )
        {
            IccResponse icc_rsp = new IccResponse ();
            boolean data_present = false;

            // try to parse as Base24 Token B5
            Base24ProsaTokenB5 token_B5 = new Base24ProsaTokenB5();
            // B5 and B6 are each tried on the same field string, independently. One field can
            // supply both the authentication data and the scripts.
            if ( token_B5.parseTokenFromString(token_field) )
            {
                data_present = true;

                // Iss-Auth-Data
                icc_rsp.setIssuerAuthenticationData ( token_B5.getField ( "Iss-Auth-Data" ) );
            }

            // try to parse as Base24 Token B6
            Base24ProsaTokenB6 token_B6 = new Base24ProsaTokenB6();
            if ( token_B6.parseTokenFromString(token_field) )
            {
                data_present = true;

                // Iss-Script-Data
                IssuerScriptTemplateData issuer_scripts = new IssuerScriptTemplateData ( token_B6.getField ( "Iss-Script-Data" ), true );
                icc_rsp.setIssuerScriptTemplate1 ( issuer_scripts.getIssuerScriptTemplate1() );
                icc_rsp.setIssuerScriptTemplate2 ( issuer_scripts.getIssuerScriptTemplate2() );
            }

            // construct the XML structured ICC data
            if ( data_present )
            {
                // Structured ICC data is attached only if at least one token parsed. Otherwise
                // msg_to_tranmgr is left as it was.
                StructuredIccData struct_data = new StructuredIccData();
                IccData icc_data = new IccData( );
                icc_data.setIccResponse ( icc_rsp );
                struct_data.putIccData ( icc_data );
                msg_to_tranmgr.putStructuredIccData ( struct_data );
            }
        }
    }

    public OriginalDataElements constructOriginalDataElementsToTranmgr(Iso8583 msg) throws Exception
    {
      // Only construct the OriginalDataElements if field (90) is set
      if (!msg.isFieldSet(90))
      {
        return null;
      }

      Base24OriginalDataElements orig_data = ((Iso8583Base24) msg).getBase24OriginalDataElements();

      // Tran Type holds the message type's hex digits ("0200" is 0x200); any other text makes
      // parseInt throw NumberFormatException.
      int orig_msg_type = Integer.parseInt( orig_data.getField("Tran Type"), 16 );
      // The first six characters of Seq Nr are dropped; the rest becomes the audit number.
      String audit_nr = orig_data.getField("Seq Nr").substring(6);
      // Tran Date is followed by the first six characters of Tran Time. For example, "1231" and
      // "23595900" give "1231235959".
      String date_time = orig_data.getField("Tran Date") +
                         orig_data.getField("Tran Time").substring(0, 6);

      // The acquiring and forwarding institution values are eleven '0' characters each.
      return new OriginalDataElements(orig_msg_type, audit_nr, date_time,
        Pack.resize("", 11, '0', true), Pack.resize("", 11, '0', true));
    }

    /**
     * This method constructs a ReplacementAmounts object from the message.
     */
    public ReplacementAmounts constructReplacementAmountsToTranmgr(Iso8583 msg) throws Exception
    {
      // Check if replacement amounts exist
      if (!msg.isFieldSet(95))
      {
        return null;
      }

      // Only the actual amount is carried over; the other amounts are zero-filled with sign "C".
      Base24ReplacementAmounts replacement_amounts =
        ((Iso8583Base24) msg).getBase24ReplacementAmounts();

      // Only the actual amount is used, zeros are put in the other fields.
      return new ReplacementAmounts(replacement_amounts.getField("actual amt"),
        Pack.resize("", 12, '0', true), "C", Pack.resize("", 8, '0', true),
        "C", Pack.resize("", 8, '0', true));
    }


    /**
     * This method constructs an accountId1 field to be inserted into the
     * AuthorizationProfile.
     */
    public String constructAccountId1ToTranmgr(Iso8583 msg) throws Exception
    {
      // Check if field 102 has been set in the message
      if (msg.isFieldSet(102))
      {
        // Surrounding spaces are trimmed from field 102.
        return msg.getField(102).trim();
      }

      return null;
    }


    /**
     * This method constructs an accountId2 field to be inserted into the
     * AuthorizationProfile.
     */
    public String constructAccountId2ToTranmgr(Iso8583 msg) throws Exception
    {
      // Check if fields 102 and 103 have been set in the message
      if (msg.isFieldSet(103) && msg.isFieldSet(102))
      {
        // Returns field 102, and only when field 103 is also present; otherwise null.
        return msg.getField(102).trim();
      }

      return null;
    }

    /**
     * This method constructs the PosDataCode for Pos messages.
     */
    public PosDataCode constructPosDataCodeForPosToTranmgr () throws Exception
    {
      // hard coded values
      return new PosDataCode("2", "1", "0", "1", "0", "1", "2", "1", "4", "1", "4", "C", "1", "01");
    }

    /**
     * This method constructs the PosDataCode for Atm messages.
     */
    public PosDataCode constructPosDataCodeForAtmToTranmgr () throws Exception
    {
      // hard coded values
      return new PosDataCode("2", "1", "1", "2", "0", "1", "2", "1", "0", "1", "4", "C", "0", "02");
    }

    /*
     * This method constructs a source switch key used to populate the control objects with sor_switch_key.
     */
    public String constructSourceSwitchKey(Iso8583 msg) throws Exception
    {
      // Get the message type and change it from the repeat type if needed,
      // so that a repeat matches the key of the original.
      int msg_type_int = msg.getMsgType();
      // A repeat type maps to its base, e.g. "0201" becomes "0200" and "0421" becomes "0420". The
      // key then matches the original's.
      String msg_type = Iso8583.MsgType.toString(msg_type_int);
      if (Iso8583.MsgType.isRepeat(msg_type_int)) {
        // Set the last character of the msg type to be '0'.
        msg_type = msg_type.substring(0, 3) + "0";
      }

      return createSourceSwitchKey ( msg, msg_type );
    }

    public String createSourceSwitchKey(Iso8583 msg, String msg_type) throws Exception
    {
      // The key has the form field13:field12:type:field37. constructOriginalKeyToTranmgr builds
      // originals in this same layout.
      return msg.getField(13) + ":" + msg.getField(12) + ":" + msg_type + ":" + msg.getField ( 37 );
    }


    /**
     * This method constructs a PosData object from the message.
     */
    public PosData constructPosDataToTranmgr(Iso8583 msg) throws Exception
    {
      // Only construct the PosData if field 121 is set
      if (!msg.isFieldSet(121))
      {
        return null;
      }

      Base24PosAuthIndicators auth_ind = ((Iso8583Base24) msg).getBase24PosAuthIndicators();

      // Without a Clerk subfield no PosData is built, even when field 121 is set.
      if (!auth_ind.isFieldSet("Clerk"))
      {
        return null;
      }

      // Eight spaces, six spaces, then the clerk value followed by two spaces.
      return new PosData(Pack.resize("", 8, ' ', true), Pack.resize("", 6, ' ', true),
        auth_ind.getField("Clerk") + Pack.resize("", 2, ' ', true));
    }

    /**
     * This method constructs the original key for Tranmgr.
     */
    public String constructOriginalKeyToTranmgr(Iso8583 msg) throws Exception
    {
      // Only construct the original key field if field (90) is set
      if (!msg.isFieldSet(90))
      {
        return null;
      }

    	int msg_type = msg.getMsgType();

        Base24OriginalDataElements orig_data = ((Iso8583Base24) msg).getBase24OriginalDataElements();
        String ret_ref_nr = msg.getField ( 37 );
        String  orig_msg_type = orig_data.getField("Tran Type");

        String tran_local_time = msg.getField ( 12 );
        String tran_local_date = msg.getField ( 13 );


        // For 0420 and 0421 messages the original is looked up as a 0220
        if ( msg_type == 0x420 || msg_type == 0x421 )
        {
            // For 0420 and 0421 the original is probed as a 0220 before anything else. The key has
            // the same date:time:type:retrieval-reference form as createSourceSwitchKey, so it can
            // match a stored source switch key.
            orig_msg_type = Iso8583.MsgType.toString(0x220);

            // If no such original is in the database, fall back to the
            // base message type of the original.
            String orig_switch_key = null;

            // Date and time come from field 90 when both are present, and from this message's
            // fields 13 and 12 otherwise. The return below repeats this choice, so the two must
            // stay in step.
            if (orig_data.isFieldSet("Tran Date") && orig_data.isFieldSet("Tran Time"))
            {
                orig_switch_key = (orig_data.getField("Tran Date") + ":" + orig_data.getField("Tran Time").substring(0, 6) + ":" + orig_msg_type + ":" + ret_ref_nr );
            }
            else
            {
                orig_switch_key = (tran_local_date + ":" + tran_local_time + ":" + orig_msg_type + ":" + ret_ref_nr );
            }


        	// The TranLog lookup uses source_node_name, so getSourceNodeSinkNodeNames must have
        	// run first. If no 0220 original is found, the key falls back to the original's own
        	// type with its repeat bit cleared.
        	if ( !getOriginalTranFromDatabase ( orig_switch_key ) )
        	{
        		orig_msg_type = constructBaseMsgType ( orig_data.getField("Tran Type") );
        	}

        }

        if (orig_data.isFieldSet("Tran Date") && orig_data.isFieldSet("Tran Time"))
        {
            return (orig_data.getField("Tran Date") + ":" + orig_data.getField("Tran Time").substring(0, 6) + ":" + orig_msg_type + ":" + ret_ref_nr);
        }
        else
        {
            return (tran_local_date + ":" + tran_local_time + ":" + orig_msg_type + ":" + ret_ref_nr);
        }
    }

    /**
     * This method constructs a Terminal Owner.
     */
    public String constructTerminalOwnerToTranmgr(Iso8583 msg) throws Exception
    {
        // Only construct the Terminal Owner if field 48 is set
        if (!msg.isFieldSet(48))
        {
          return null;
        }

        Base24PosAdditionalData add_data = ((Iso8583Base24) msg).getBase24PosAdditionalData();
        return add_data.getField("ID");
    }

    /**
     * This method constructs a PosGeographicData object from the message.
     */
    public PosGeographicData constructPosGeographicDataToTranmgr(Iso8583 msg) throws Exception
    {
        // Only construct the PosGeographicData if field 43 is set
        if (!msg.isFieldSet(43))
        {
          return null;
        }

        Base24CardAcceptorNameLocation acceptor_name = ((Iso8583Base24) msg).getBase24CardAcceptorNameLocation();
        // State is the first two characters of the State subfield. Both it and Country must be
        // numeric, or no geographic data is built.
        String term_state = acceptor_name.getField("State").substring(0, 2);
        // The county defaults to three '0' characters and the postal code to nine spaces.
        String term_county = Pack.resize("", 3, '0', true);
        String term_country = acceptor_name.getField("Country");
        String term_postal_code = Pack.resize("", 9, ' ', true);

        // When field 62 is set it must hold at least nine characters, since only those nine are
        // used as the postal code.
        if (Validator.isValidN(term_state) && Validator.isValidN(term_country))
        {
            if (msg.isFieldSet(62))
              term_postal_code = msg.getField(62).substring(0, 9);

            // A space is appended to the country value.
            return new PosGeographicData(term_state, term_county, term_postal_code, term_country + " ");
        }
        else return null;
    }

    void setAccountDataToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
    {
      // If the PanEntryMode in field 22 is 01, set field 2 and field 14
      // from the pseudo track 2 for Transaction Manager.
      PosEntryMode entryMode = msg.getPosEntryMode();
      // For PAN entry mode "01", the PAN and expiry date are taken from the pseudo track 2 in
      // field 35 and field 35 is cleared. Any other mode passes field 35 through unchanged.
      if (entryMode != null && entryMode.getPanEntryMode().equals("01"))
      {
        msg_to_tranmgr.putField ( 2, extractPanFromPseudoTrack2 ( msg.getField ( 35 ) ) );
        msg_to_tranmgr.putField ( 14, extractExpDateFromPseudoTrack2 ( msg.getField ( 35 ) ) );
        // No need for track2 data anymore.
        msg_to_tranmgr.clearField ( 35 );
      }
      else
        msg_to_tranmgr.copyFieldFrom ( 35, msg );

    }

    /************************************************************
     * This method gets the source and sink node names.
     ************************************************************/
    public void getSourceNodeSinkNodeNames(AInterchangeDriverEnvironment interchange) throws Exception
    {
        // Must run before any database lookup of an original, which reads source_node_name.
        this.source_node_name = interchange.getSourceNodeName();
        this.sink_node_name = interchange.getSinkNodeName();
    }

/**
 * This method performs a lookup in the TranLog database, and returns true
 * if the record exists.
 */
public boolean getOriginalTranFromDatabase ( String source_switch_key ) throws Exception
{
  // Only XExtractTranNotFound means "absent". Any other exception from the lookup propagates, so
  // found starts as true.
  boolean found = true;

  try
  {
    TranExtract.getTran ( source_node_name, source_switch_key );
  }
  catch ( XExtractTranNotFound x )
  {
    found = false;
  }
  return found;
}

public String constructBaseMsgType ( String orig_msg_type )
{
	// Tran Type is parsed as decimal and an odd value is stepped down by one. For example, "0421"
	// gives 421, then 420, which is resized to four characters with '0'.
	int msg_type = Integer.parseInt(orig_msg_type);
	if ( (msg_type & 1) == 1)
		msg_type--;

	return Pack.resize(Integer.toString(msg_type), 4, '0', false);
}

public String convertAmountSign ( String sign )
{
    // Base24 sign codes map to "D" or "C", and "D" maps back to the Base24 debit code. Any other
    // value becomes the Base24 credit code. A null sign throws NullPointerException.
    if (sign.equals(Iso8583Base24.Sign.DEBIT))
    {
        return "D";
    }
    else if (sign.equals(Iso8583Base24.Sign.CREDIT))
    {
        return "C";
    }
    else if (sign.equals("D"))
    {
        return Iso8583Base24.Sign.DEBIT;
    }
    else
    {
        return Iso8583Base24.Sign.CREDIT;
    }
}

public boolean isVersion6( )
{
    return cfg_version6;
}

/**
 * This method gets the Issuer Script Template from the supplied ICC response.
 */
public String getIssuerScriptTemplate ( IccResponse icc_rsp )
{
    // Returns null when neither template is set, and joins both with "|" when both are.
    String issuer_script_template = null;

    // set Issuer Script templates
    if ( icc_rsp.getIssuerScriptTemplate1() != null )
        issuer_script_template = icc_rsp.getIssuerScriptTemplate1();

    if ( icc_rsp.getIssuerScriptTemplate2() != null )
    {
        if ( issuer_script_template != null )
            issuer_script_template = issuer_script_template + IssuerScriptTemplateData.BELVIDOR_SCRIPT_SEPARATOR + icc_rsp.getIssuerScriptTemplate2();
        else
            issuer_script_template = icc_rsp.getIssuerScriptTemplate2();
    }
    return issuer_script_template;
}

public String getMainAccountType ( Iso8583 msg ) throws Exception
{
    // "00" is returned when field 3 is absent. Credit types report the to-account, all others the
    // from-account.
    String main_acct = new String("00");

    if (msg.isFieldSet ( 3 ) )
    {
        if ( Iso8583.TranType.isCredit(msg.getProcessingCode().getTranType()) )
            main_acct = msg.getProcessingCode().getToAccount();
        else
            main_acct = msg.getProcessingCode().getFromAccount();
    }

    return main_acct;
}

// Saves a message in the source hashtable under the given key.
public void putRecordIntoSourceHashtable(String key, Iso8583 msg) throws Exception
{
	source_hashtable.put( key, msg );
}


public Iso8583Base24 getRecordFromSourceHashtable(Iso8583Post msg) throws Exception
{
	Iso8583Base24 orig_msg = null;

    // Retrieve the message from the key and remove it from the hash table
	orig_msg = (Iso8583Base24)source_hashtable.get(msg.getPrivField(2));
	if (orig_msg != null)
	  source_hashtable.remove(msg.getPrivField(2));

	return orig_msg;

}


public void putRecordIntoSinkHashtable(Iso8583Post msg) throws Exception {
	// key is field 11 followed by field 41
	StringBuffer msg_key = new StringBuffer();
	msg_key.append(msg.getField ( 11 ));
	msg_key.append(msg.getField ( 41 ));
    // The saved value is the Base24SinkSaveData built from the message, not the message itself.
    sink_hashtable.put( msg_key.toString(), constructSinkSaveDataToRemote(msg) );
}

// Constructs the Sink Save data
//
public Base24SinkSaveData constructSinkSaveDataToRemote(Iso8583Post msg) throws Exception {

  // Keeps fields 37, 12, 13 and 15 plus the switch key from private field 2.
  return new Base24SinkSaveData( msg.getField(37), msg.getField(12), msg.getField(13),
      								msg.getField(15), msg.getPrivField(2) );
 }


public Base24SinkSaveData getRecordFromSinkHashtable(String msg_key)
{
	Base24SinkSaveData sink_save_data = null;

	// Retrieval also removes the entry, so a second lookup with the same key returns null.
	sink_save_data = (Base24SinkSaveData)sink_hashtable.get(msg_key);
	if (sink_save_data != null)
	  sink_hashtable.remove(msg_key);

	return sink_save_data;

}

/*
 * Handle the parse error from the token:
 *   - Record the event.
 *   - Decline an approved transaction - this will force Tran Mgr to treat it as a failure.
 */
protected void handleTokenParseFailure ( XTokenParseFailure                 ex,
                                         Iso8583                            msg_from_remote,
                                         Iso8583Post                        msg_to_tranmgr,
                                         boolean                            should_construct_declined_auth_profile )
                                         throws XBelvidor
{
    // get the event to record
    TokenParseFailure token_parse_fail = (TokenParseFailure) ex.getEventRecord();

    // set event detail: 1 message type, 4 buffer, 2 switch key
    if ( msg_from_remote != null )
    {
        // Message type and raw bytes are recorded only when the remote message is present; the
        // switch key only when the Tran Mgr message is.
        token_parse_fail.setDetail ( 1, Iso8583.MsgType.toString(msg_from_remote.getMsgType()) );
        token_parse_fail.setDetail ( 4, msg_from_remote.getBinaryData() );
    }

    if ( msg_to_tranmgr != null )
    {
        String switch_key = msg_to_tranmgr.getPrivField ( 2 );
        // get the raw switch key, not the padded one
        switch_key = Pack.strip ( switch_key, '0', false, 0 );
        token_parse_fail.setDetail ( 2, switch_key );
    }

    // record the event
    recordEvent ( token_parse_fail );

    // check the response code from Tran Mgr
    if ( should_construct_declined_auth_profile && msg_to_tranmgr != null )
    {
        // Only an approved response is turned into "96" with a declined profile; a response
        // already declined is left unchanged. Passing false records the event without touching
        // field 39.
        String response_code = msg_to_tranmgr.getField ( 39 );
        if ( Iso8583Post.RspCode.isApprove ( response_code ) )
        {
            // set response code to indicate error
            msg_to_tranmgr.putField ( 39, "96" );
            // construct declined auth profile to force Tran Mgr to treat
            // this as a failed transaction.
            constructAuthProfileDeclinedToTransactionManager(msg_to_tranmgr);
        }
    }
}

/*
 * This method returns true if it is an ICC card transaction.
 */
protected boolean isICCCardTransaction ( Iso8583Post msg ) throws Exception
{
    // get the POS entry mode
    PosEntryMode pos_entry_mode = msg.getPosEntryMode();
    // A message with no POS entry mode is never treated as an ICC transaction.
    if ( pos_entry_mode == null )
    {
        return false;
    }

    // check the PAN entry mode (should be 05, 07 or 95)
    String pan_entry_mode = pos_entry_mode.getPanEntryMode();
    if ( pan_entry_mode.equals("05") ||
         pan_entry_mode.equals("07") ||
         pan_entry_mode.equals("95"))
    {
        return true;
    }
    else
    {
        return false;
    }

}

/**
 * This methods gets the IccRequest from the message.
 */
protected IccRequest GetIccRequest ( Iso8583Post msg ) throws XBelvidor
{
    IccRequest icc_req = null;
    // Returns null when the message has no structured ICC data or no ICC data inside it.
    if ( msg.getStructuredIccData() != null &&
         msg.getStructuredIccData().getIccData() != null )
    {
        icc_req = msg.getStructuredIccData().getIccData().getIccRequest();
    }
    return icc_req;
}

/**
 * This method constructs and records the event associated with the given
 * Throwable.
 */
protected void recordEvent ( Throwable e )
{
    recordEvent ( EventRecorder.constructEventRecord ( e ) );
}

/**
 * This method records the given AEventRecord to the event record.
 */
protected void recordEvent ( AEventRecord event )
{
    // The interchange context is added only when the event does not already carry one.
    if ( event.getContext(InterchangeContext.class) == null )
    {
        event.addContext ( interchange_context );
    }

    EventRecorder.recordEvent ( event );
}
}
