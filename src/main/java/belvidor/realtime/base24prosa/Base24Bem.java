package belvidor.realtime.base24prosa;

import java.util.StringTokenizer;

import belvidor.realtime.base24prosa.eventrecorder.events.AtmMsgTypeNotSupported;
import belvidor.realtime.base24prosa.eventrecorder.events.EchoTestFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.RuntimeParametersLoaded;
import belvidor.realtime.base24prosa.eventrecorder.events.SignOffFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.SignOnFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.SignOnFailedRepeat;
import belvidor.realtime.base24prosa.eventrecorder.events.SinkKeyExchangeInitiated;
import belvidor.realtime.base24prosa.eventrecorder.events.SourceHashtableRetrievalFailed;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.node.XNodeParameterUnknown;
import belvidor.realtime.sdk.node.XNodeParameterValueInvalid;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.convert.Pack;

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
	TimedHashtable sink_hashtable 	  = new TimedHashtable(1200000L);
	TimedHashtable source_hashtable	  = new TimedHashtable(1200000L);
	
	//
	// Fields used for configuration.
	//
	boolean	cfg_version6           				= true;
	boolean	cfg_initiate_sign_on            	= true;
	boolean	cfg_init_xkeys	 					= true;
	String 	cfg_sharing_group_id   				= null;
	String 	cfg_card_fiid          				= null;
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
	int			signon_state		   				= 0;
	int			signoff_state		   				= 0;
	int			echo_test_state		   				= 0;
	boolean	signed_on			   					= false;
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
	// values during processing.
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
		if (runtime_parms.countTokens() != 11)
		{
		   String log_parms[] =
		   {
			  Integer.toString(11),
			  Integer.toString(runtime_parms.countTokens()),
			  interchange.getUserParameter()
		   };
	
		   throw new XIncorrectRuntimeParameters(interchange, log_parms);
		}
	
		// The comparison is case-sensitive; any token other than ON, including "on", gives false.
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
		default_header.putField(Header.Field.ORIGINATOR_CODE, cfg_originator_code);
		default_header.putField(Header.Field.RESPONDER_CODE, cfg_responder_code);
		
		
		//
		// pad the fields correctly.
		//
		cfg_sharing_group_id       = Pack.resize(cfg_sharing_group_id, 24, ' ', true);
		cfg_card_fiid              = Pack.resize(cfg_card_fiid,         4, ' ', true);
		cfg_card_nwk               = Pack.resize(cfg_card_nwk,          4, ' ', true);
		cfg_term_fiid              = Pack.resize(cfg_term_fiid,         4, ' ', true);
		cfg_term_nwk               = Pack.resize(cfg_term_nwk,          4, ' ', true);
	
		//
		// Make sure the settlement currency is valid.
		//
		if (cfg_settlement_currency.length() != 3)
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
			// open and SIGNON. In this class it is reset to 0 only by a MANUAL_SIGN_ON timeout.
			signon_state = 1;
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
		// Only signed_on is cleared; the sign-on, sign-off and echo states keep their values
		// across a disconnect.
		signed_on = false;
	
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
	    if (signon_state == 0)
	    {
			Iso8583Base24 msg = constructNwrkMngReqToRemote("001");
			msg.putField(48, cfg_additional_data);
			action.putMsgToRemote(msg);
	      
			action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.MANUAL_SIGN_ON,
												   Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
	      
			signon_state = 1;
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
	    if (signoff_state == 0)
	    {
			action.putMsgToRemote (constructNwrkMngReqToRemote("002"));
	      
			action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.MANUAL_SIGN_OFF,
												   Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
	
			// signed_on is cleared as soon as the sign-off is sent, not when it is answered.
			signed_on	  = false;
			signoff_state = 1;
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
			if (echo_test_state == 0)
			{
				action.putMsgToRemote(constructNwrkMngReqToRemote("301"));
		      
				action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.MANUAL_ECHO_TEST,
													   Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
	
				// This stays 1 until the MANUAL_ECHO_TEST timeout resets it, so no second echo
				// test can be started before then.
				echo_test_state = 1;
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
	    if (param.equalsIgnoreCase("SIGNON") && signon_state == 0)
	    {
	    	action.putMsgToRemote(constructNwrkMngReqToRemote("001"));
	      
			action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.MANUAL_SIGN_ON,
												   Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
	      
			signon_state = 1;
	    }
	
	    //
	    // wants to sign-off
	    //
	    if (param.equalsIgnoreCase("SIGNOFF") && signoff_state == 0)
	    {
	    	action.putMsgToRemote(constructNwrkMngReqToRemote("002"));
	      
			action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.MANUAL_SIGN_OFF,
												   Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
	
			signed_on	  = false;
			signoff_state = 1;
	    }
	
	    //
	    // Wants to initiate key exchange sequence
	    //
	    if (param.equalsIgnoreCase("KEYEXCHANGE"))
	    {
	    	//
	    	// Send out the sink node key exchange message.
	    	//
	    	action.putMsgToRemote(sink_msg = constructSinkNodeExchangeKwpMsgToRemote(interchange));
	    
	    	//
	    	// Start timer clock
	    	//
	    	action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SINK_NODE_KEY_EXCHANGE,
	   			  								   Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, 
	   			  								   sink_msg.getField(120) + sink_msg.getField(123)));
	    	recordEvent(new SinkKeyExchangeInitiated(new String [] {interchange.getName()}));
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
	    	signon_state = 0;
	    }
	    if(user_ref.equals(Iso8583Base24.Constant.MANUAL_SIGN_OFF)) 
	    {
	    	recordEvent(new SignOffFailed(new String[]{interchange.getName()}));
	    	
	    	signoff_state = 0;
	    } 
	    if(user_ref.equals(Iso8583Base24.Constant.MANUAL_ECHO_TEST))
	    {
	    	recordEvent(new EchoTestFailed(new String []{interchange.getName()}));
	    	
	    	echo_test_state = 0;
	    }
	    
		// Time to try sending out the Sink key interchange.
		if(user_ref.equals(Iso8583Base24.Constant.SINK_NODE_KEY_EXCHANGE))
		{
		     // The payload is cast to String, so the timer for this reference must always be
		     // started with a String.
		     action.putMsgToRemote(constructSinkNodeExchangeKwpMsgToRemote(interchange, (String)data));
		     
		     //
	    	 // Restart the timer with the same payload (which contains the sink key).
	    	 //
		     
		     action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SINK_NODE_KEY_EXCHANGE,
   			  								   Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, data));
		}
		if(user_ref.equals(Iso8583Base24.Constant.SOURCE_NODE_KEY_EXCHANGE))
		        {
		             // The payload is cast to String, so the timer for this reference must always
		             // be started with a String.
		             action.putMsgToRemote(constructSourceNodeExchangeKwpMsgToRemote(interchange, (String)data));
		             //
			    	 // Restart the timer with the same payload (which contains the source key).
			    	 //
		             action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SOURCE_NODE_KEY_EXCHANGE,
		   			  								   Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, data));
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
			
		
		// The key is field 11 followed by field 41 padded to 8; for example "123456" and "T1" give
		// "123456T1      ".
		msg_key.append(msg_from_interchange.getField(11));
		// Terminal ID, left justified and padded to 8 characters.
		msg_key.append(Pack.resize(msg_from_interchange.getField(41), 8, ' ',true));
			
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
		Iso8583Base24Prosa msg_to_remote = (Iso8583Base24Prosa) newMsg();
		
		if(isAtmMsgFromTranmgr(msg))
		{
			msg_to_remote    = (Iso8583Base24Prosa)processAtmTranReqFromTranmgr(msg);
		}
		else
		{
			msg_to_remote    = (Iso8583Base24Prosa)processPosTranReqFromTranmgr(msg);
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
}
