package belvidor.realtime.base24prosa;
import belvidor.realtime.base24prosa.eventrecorder.events.CryptoServMsgNotPresent;
import belvidor.realtime.base24prosa.eventrecorder.events.CutoffFromRemoteSuccessful;
import belvidor.realtime.base24prosa.eventrecorder.events.EchoTest;
import belvidor.realtime.base24prosa.eventrecorder.events.KeyExchangeNotSupported;
import belvidor.realtime.base24prosa.eventrecorder.events.SignedOff;
import belvidor.realtime.base24prosa.eventrecorder.events.SignedOn;
import belvidor.realtime.base24prosa.eventrecorder.events.SinkKeyExchangeFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.SinkKeyExchangeInitiated;
import belvidor.realtime.base24prosa.eventrecorder.events.SinkKeyExchangeSuccessful;
import belvidor.realtime.base24prosa.eventrecorder.events.SourceHashtableRetrievalFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.SourceKeyExchangeFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.SourceKeyExchangeInitiated;
import belvidor.realtime.base24prosa.eventrecorder.events.SourceKeyExchangeSuccessful;
import belvidor.realtime.base24prosa.eventrecorder.events.SourceKeyGenerationFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.StanNotPresent;
import belvidor.realtime.base24prosa.eventrecorder.events.UnsupportedNmi;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.node.Interchange;
import belvidor.realtime.sdk.util.DateTime;

/**
 * This is the Base24 interchange driver. It answers and tracks network management messages,
 * exchanges source and sink keys, and sends admin messages from TRANMGR to the remote.
 */
public class Base24Bem extends AInterchangeDriver8583
{
	boolean	cfg_init_xkeys		= true;  // enable this parm to initiate x-keys *

	//---------------------------------
	//      state of message processing *
	//---------------------------------
	int  signon_state	= 0;
	/**
	 * The state counters are reset to 0 when the matching response arrives.
	 */
	int  signoff_state	= 0;
	int  echo_test_state	= 0;
    /**
     * signed_on is set by sign-on requests and responses and cleared only by a sign-off request
     * from the interchange.
     */
    boolean  signed_on      = false;
	/**
	 * These flags become true only on a successful key-exchange response for that role, and the
	 * shown code never sets them back to false.
	 */
	boolean	 has_xkey_sink		= false;
	boolean	 has_xkey_source	= false;
	//---------------------------------
	                        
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
			case 1: // sign-on
				action = processSignOnReqFromInterchange(interchange, msg);
				break;
			case 2: // sign-off
				action = processSignOffReqFromInterchange(interchange, msg);
				break;
			// Key requests are served only for version 6. Otherwise the event is recorded and the
			// empty Action is returned, so no 0810 goes back.
			case 161: // key request
				if (isVersion6())
					action = processKeyRequestReqFromInterchange(interchange, msg);
				else
				    recordEvent(new KeyExchangeNotSupported(new String[]{ interchange.getName() }));
				break;
			case 201: // initiate cutoff
				action = processInitCutoffReqFromInterchange(interchange, msg);
				break;
			case 301: // echo test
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
			case 1: // sign-on
				action = processSignOnReqRspFromInterchange(interchange, msg);
				break;
			case 2: // sign-off
			    action = processSignOffReqRspFromInterchange(interchange, msg);
				break;
			case 162: // key exchange
			    action = processKeyExchangeReqRspFromInterchange(interchange, msg);
				break;
			case 301: // echo test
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
		msg_to_remote.putField(Iso8583Base24.Bit._007_TRAN_DATE_TIME,date_time_gmt.get("MMddHHmmss"));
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
				// The timer data is field 120 followed by field 123. The two-argument
				// constructSourceNodeExchangeKwpMsgToRemote splits a string at character 6 in the
				// same layout.
				action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SINK_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME,
													   base24_msg.getField(Iso8583Base24.Bit._120_ENCRYPTED_KEYING_MSG_SINK_NDE_KEY) + base24_msg.getField(Iso8583Base24.Bit._123_RCNCLTN_SAF_INFO_ENCRYPTED_KEYING_DATA)));
				recordEvent(new SinkKeyExchangeInitiated(new String[]{interchange.getName()}));
			}
			if (!has_xkey_source && interchange.isSourceNode())
			{
				action.putMsgToRemote(base24_msg = constructSourceNodeExchangeKwpMsgToRemote(interchange));
				action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SOURCE_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, 
						base24_msg.getField(Iso8583Base24.Bit._120_ENCRYPTED_KEYING_MSG_SINK_NDE_KEY) + base24_msg.getField(Iso8583Base24.Bit._123_RCNCLTN_SAF_INFO_ENCRYPTED_KEYING_DATA)));
				recordEvent(new SourceKeyExchangeInitiated(new String[]{interchange.getName()}));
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
        	action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SOURCE_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME,
    		        source_msg.getField(Iso8583Base24.Bit._120_ENCRYPTED_KEYING_MSG_SINK_NDE_KEY) + source_msg.getField(Iso8583Base24.Bit._123_RCNCLTN_SAF_INFO_ENCRYPTED_KEYING_DATA)));
    		recordEvent(new SourceKeyExchangeInitiated(new String[]{ interchange.getName() }));
		}
        
        if (interchange.isSinkNode())
		{
        	Iso8583Base24 sink_msg = null;
        	action.putMsgToRemote(sink_msg = constructSinkNodeExchangeKwpMsgToRemote(interchange));
        	action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SINK_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME,
    		        sink_msg.getField(Iso8583Base24.Bit._120_ENCRYPTED_KEYING_MSG_SINK_NDE_KEY) + sink_msg.getField(Iso8583Base24.Bit._123_RCNCLTN_SAF_INFO_ENCRYPTED_KEYING_DATA)));
    		recordEvent(new SinkKeyExchangeInitiated(new String[]{ interchange.getName() }));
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
		msg_to_remote.copyFieldFrom(Iso8583Base24.Bit._007_TRAN_DATE_TIME,           msg);
		msg_to_remote.copyFieldFrom(Iso8583.Bit._011_SYS_TRACE_AUDIT_NR,             msg);
		msg_to_remote.copyFieldFrom(Iso8583.Bit._070_NWRK_MNG_INFO_CODE,             msg);
		msg_to_remote.putField(Iso8583.Bit._039_RSP_CODE, "00");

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
		signon_state = 0;

		// record signed on event *
		recordEvent(new SignedOn(new String[]{ interchange.getName() }));
		
		// place key-exchange messages on to action *
		if (cfg_init_xkeys && isVersion6())
		{			
			Iso8583Base24 base24_msg = null;
			if (!has_xkey_sink && interchange.isSinkNode())
			{
				action.putMsgToRemote(base24_msg = constructSinkNodeExchangeKwpMsgToRemote(interchange));
				action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SINK_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME,
													   base24_msg.getField(Iso8583Base24.Bit._120_ENCRYPTED_KEYING_MSG_SINK_NDE_KEY) + base24_msg.getField(Iso8583Base24.Bit._123_RCNCLTN_SAF_INFO_ENCRYPTED_KEYING_DATA)));
				recordEvent(new SinkKeyExchangeInitiated(new String[]{interchange.getName()}));
			}

			if (!has_xkey_source && interchange.isSourceNode())
			{
				action.putMsgToRemote(base24_msg = constructSourceNodeExchangeKwpMsgToRemote(interchange));
				action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.SOURCE_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, 
													   base24_msg.getField(Iso8583Base24.Bit._120_ENCRYPTED_KEYING_MSG_SINK_NDE_KEY) + base24_msg.getField(Iso8583Base24.Bit._123_RCNCLTN_SAF_INFO_ENCRYPTED_KEYING_DATA)));
    			recordEvent(new SourceKeyExchangeInitiated(new String[]{ interchange.getName() }));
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
		signoff_state = 0;
		
		recordEvent(new SignedOff(new String[]{ interchange.getName() }));
		
		return action;
	}
	
	public Action processEchoTestReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Action action = new Action();
		// The manual echo-test timer is stopped and echo_test_state is reset to 0.
		action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.MANUAL_ECHO_TEST, Action.Timer.STOP, null));
		echo_test_state = 0;
		
		recordEvent(new EchoTest(new String[]{ interchange.getName() }));
		
		return action;
	}
		
	public Action processKeyExchangeReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Action action = new Action();
		
		// Field 11 is checked before field 123. A reply missing both records only StanNotPresent.
		if(!msg.isFieldSet(Iso8583Base24.Bit._011_SYS_TRACE_AUDIT_NR))
		{
	        recordEvent(new StanNotPresent(new String[]{ interchange.getName() }, msg.toMsg()));
	        return action;
		}
		
		if(!msg.isFieldSet(Iso8583Base24.Bit._123_RCNCLTN_SAF_INFO_ENCRYPTED_KEYING_DATA))
		{
			recordEvent(new CryptoServMsgNotPresent(new String[]{ interchange.getName() }, msg.toMsg()));
			return action;
		}
		
		// the reply code is held in the last three characters of the crypto service message
		String reply_service_msg = msg.getField(Iso8583Base24.Bit._123_RCNCLTN_SAF_INFO_ENCRYPTED_KEYING_DATA).trim();
		int reply_len = reply_service_msg.length();

		// The reply code is the last three characters of the trimmed field 123. A value shorter
		// than three characters makes substring throw StringIndexOutOfBoundsException before any
		// event is recorded.
		reply_service_msg = reply_service_msg.substring(reply_len - 3 , reply_len);

		if(reply_service_msg.equals(Iso8583Base24.Constant.SUCCESSFUL_KEY_EXCHANGE))
		{
			// the first STAN character tells whether the source or the sink key was exchanged
			String key_ind = msg.getField(Iso8583Base24.Bit._011_SYS_TRACE_AUDIT_NR).substring(0,1);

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
		else if (reply_service_msg.equals(Iso8583Base24.Constant.KEY_EXCHANGE_FAILED))
    		recordEvent(new SourceKeyExchangeFailed(new String[]{ interchange.getName() }));
		else
			recordEvent(new SinkKeyExchangeFailed(new String[]{ interchange.getName() }));
				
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
		msg_to_remote.putField(Iso8583Base24.Bit._120_ENCRYPTED_KEYING_MSG_SINK_NDE_KEY, source_node_key.getCheckDigits().substring(0, 6));
		msg_to_remote.putField(Iso8583Base24.Bit._123_RCNCLTN_SAF_INFO_ENCRYPTED_KEYING_DATA,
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
		msg_to_remote.putField(Iso8583Base24.Bit._120_ENCRYPTED_KEYING_MSG_SINK_NDE_KEY, source_node_key.substring(0, 6));
		msg_to_remote.putField(Iso8583Base24.Bit._123_RCNCLTN_SAF_INFO_ENCRYPTED_KEYING_DATA, source_node_key.substring(6));
		
		return msg_to_remote;			
	}
}
