package belvidor.realtime.base24prosa;

import java.util.StringTokenizer;

import belvidor.realtime.base24prosa.eventrecorder.events.AcqReconRspFromRemoteDropped;
import belvidor.realtime.base24prosa.eventrecorder.events.CannotProcessAcqReconRspFromRemote;
import belvidor.realtime.base24prosa.eventrecorder.events.CannotProcessIssReconRspFromRemote;
import belvidor.realtime.base24prosa.eventrecorder.events.CannotSendReconRspToRemote;
import belvidor.realtime.base24prosa.eventrecorder.events.CutoffFromRemoteSuccessful;
import belvidor.realtime.base24prosa.eventrecorder.events.CutoffOk;
import belvidor.realtime.base24prosa.eventrecorder.events.IssReconRspFromRemoteDropped;
import belvidor.realtime.base24prosa.eventrecorder.events.RuntimeParametersLoaded;
import belvidor.realtime.base24prosa.eventrecorder.events.TimeOutWaitingForCorresponding0520;
import belvidor.realtime.base24prosa.eventrecorder.events.TimeOutWaitingForCorresponding0522;
import belvidor.realtime.base24prosa.eventrecorder.events.UnsupportedNmiForAdvice;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Implements the interchange-specific base class for processing messages
 * related to Bilateral Interchange specification of ISO 8583.
 */
public class Base24BicIso extends Base24Bem
{
	//--------------
	// Members
	//--------------
	Iso8583Post acq_settlement_msg = null;
	/**
	 * Each settlement member holds its own copy of the last reconciliation advice from tranmgr,
	 * with the type already changed to the request type sent to the remote. A non-null value means
	 * that side is still waiting for the remote's reconciliation response. It is cleared when that
	 * response is mapped, or when the other side finishes a cycle in which only one side was
	 * outstanding.
	 */
	Iso8583Post iss_settlement_msg = null;
	//<XXXCutoffState>
	// 0: idle, 1: awaiting cutoff response, 2: awaiting acquirer recon response,
	// 3: awaiting issuer recon response, 4: awaiting both recon responses
	int cutoff_state = Iso8583Base24.CutoffState.IDLE;
	//</XXXCutoffState>
	
	
	//--------------	
	// Public
	//--------------
	/**
	 * Extracts runtime parameters.
	 * <br><br>
	 * <b>format:</b><br>
	 * <i>cfg_version6</i>, <i>cfg_initiate_sign_on</i>, <i>cfg_init_xkeys</i>,
	 * <i>cfg_sharing_group_id</i>, <i>cfg_card_fiid</i>, <i>cfg_card_nwk</i>,
	 * <i>cfg_term_fiid</i>, <i>cfg_term_nwk</i>, <i>cfg_settlement_currency</i>,
	 * <i>cfg_additional_data</i>, separated by the field separator.<br>
	 * <br>
	 * <b><i>cfg_version6:</i></b> configuration string on start up indicating whether 
	 * an enhanced version of NOL should be used.<br>
	 * <b><i>cfg_initiate_sign_on:</i></b> configuration string on start up indicating whether to 
	 * initiate connection with NOl.<br>
	 * <b><i>cfg_init_xkeys:</i></b> configuration string to specify whether to initialize 
	 * Base24 key table or not on connection with Base24.<br>
	 * <b><i>cfg_sharing_group_id:</i></b> configuration string denoting the sharing group that 
	 * queues should be put into.<br>
	 * <b><i>cfg_card_fiid:</i></b> configuration string specifying the FIID of the card issuer 
	 * that a message should be routed to.<br>
	 * <b><i>cfg_card_nwk:</i></b> configuration string specifying the network ID of the card 
	 * issuer that a message should be routed to.<br>
	 * <b><i>cfg_term_fiid:</i></b> configuration string specifying the FIID of the terminal owner 
	 * (acquirer) that a message should be routed to.<br>
	 * <b><i>cfg_term_nwk:</i></b> configuration string specifying the network ID of the terminal 
	 * owner (acquirer) that a message should be routed to.<br>
	 * <b><i>cfg_settlement_currency:</i></b> configuration string specifying the settlement
	 * currency used.<br>
	 * <b><i>cfg_additional_data:</i></b> additional configuration data.<br>
	 * 
	 * @param interchange
	 * 		  the environment within which an interchange driver executes.
	 */
	public void init(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange) throws Exception
	{
		// Verify
		if (interchange.getUserParameter() == null)		
		{
			// Initialization stops here when no user parameter is configured, before any config
			// member is touched.
			throw new XUserParametersNotConfigured(interchange);
		}
		// StringTokenizer merges runs of separators and never returns empty tokens. So every one
		// of the ten parameters must be non-empty: an empty one lowers the count and raises the
		// error below.
		StringTokenizer runtime_parms = new StringTokenizer
				(interchange.getUserParameter(), Iso8583Base24.Constant.FIELD_SEPARATOR);		
		// Verify
		if (runtime_parms.countTokens() != Iso8583Base24.RuntimeParm.NR_OF_PARAMETERS_EXPECTED_BICISO)
		{
			// The logged values are the expected count, the count found and the raw parameter
			// string.
			String[] log_parms =
			{
					Integer.toString(Iso8583Base24.RuntimeParm.NR_OF_PARAMETERS_EXPECTED_BICISO),
					Integer.toString(runtime_parms.countTokens()),
					interchange.getUserParameter()
			};
			throw new XIncorrectRuntimeParameters(interchange, log_parms);
		}
		//<XXXUserParams>
		// Retrieve from runtime parameters
		cfg_version6 = runtime_parms.nextToken().equals(Iso8583Base24.Constant.ON);
	 	        // The flags are true only for an exact, case-sensitive match with ON. Any other
	 	        // value turns the option off without an error.
	 	        cfg_initiate_sign_on = runtime_parms.nextToken().equals(Iso8583Base24.Constant.ON);
 	        cfg_init_xkeys = runtime_parms.nextToken().equals(Iso8583Base24.Constant.ON);
		cfg_sharing_group_id = runtime_parms.nextToken();
		cfg_card_fiid = runtime_parms.nextToken();
		cfg_card_nwk = runtime_parms.nextToken();
		cfg_term_fiid = runtime_parms.nextToken();
		cfg_term_nwk = runtime_parms.nextToken();	
		cfg_settlement_currency = runtime_parms.nextToken();
		cfg_additional_data = runtime_parms.nextToken();
		// Default header. There are no originator or responder code settings, so the network
		// header sends both codes as the header pads them.
		default_header = new Header();
		default_header.putField(Header.Field.ISO_LITERAL, "ISO");
		default_header.putField(Header.Field.STATUS, "000");
		// Modify retrieved values
		cfg_sharing_group_id = Pack.resize(cfg_sharing_group_id, Iso8583Base24.Length.SHARING_GROUP_ID_LEN, ' ', true);
		cfg_card_fiid = Pack.resize(cfg_card_fiid, Iso8583Base24.Length.CARD_FIID_LEN, ' ', true);
		cfg_card_nwk = Pack.resize(cfg_card_nwk, Iso8583Base24.Length.CARD_NWK_LEN, ' ', true);
		cfg_term_fiid = Pack.resize(cfg_term_fiid, Iso8583Base24.Length.TERM_FIID_LEN, ' ', true);
		cfg_term_nwk = Pack.resize(cfg_term_nwk, Iso8583Base24.Length.TERM_NWK_LEN, ' ', true);	
		
		// Verify specific values from runtime parameters
		if (cfg_settlement_currency.length() != Iso8583Base24.Length.SETTLE_CURRENCY_LEN)
		{
			String[] log_parms =
			{
					cfg_settlement_currency
			};
			throw new XIncorrectSettlementCurrency(interchange, log_parms);
		}
		//</XXXUserParams>

		// Raise informational event
		//<XXXInitInfoEvent>
		String[] log_parms =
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
		    cfg_settlement_currency
		};
		EventRecorder.recordEvent(new RuntimeParametersLoaded(log_parms));
		//</XXXInitInfoEvent>

		getSourceNodeSinkNodeNames(interchange);
	}	
	/**
	 * Only the timer that waits for the second tranmgr reconciliation advice is handled here.
	 * Every other timer reference goes to the base class.
	 */
	public Action processTimeout
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final String	user_ref, final Object timer_data) throws Exception	
	{	
		Action action = new Action();
		if (user_ref.equals (Iso8583Base24.Constant.WAITING_FOR_0520_OR_0522_FROM_TM))
		{
			action = processTimeoutOnWaitingFor0520Or0522FromTranmgr(interchange);
		}
		else
		{
			action = super.processTimeout(interchange, user_ref, timer_data);
		}
				
		return action;
	}
	
	
	/**
	 * Maps acquirer reconciliation advice from tranmgr to NOL format, and sends it to the 
	 * remote. A network cutoff request might be sent first.
	 * 
	 * @param interchange
	 * 		  the environment within which an interchange driver executes.
	 * @param msg
	 * 		  the message to process.
	 * 		  
	 * @return the action is returned to inform the expeditor what action it must
	 * take in response to a message from a terminal/remote host.
	 */
	public Action processAcquirerReconAdvFromTranmgr
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583Post msg) throws Exception
	{				
		// States 0 and 1 send the cutoff request first; states 2 to 4 send the reconciliation
		// request directly.
		Action action = new Action();
		
		//<XXXCutoff>
		//
		// Store the acquirer settlement message to wait for the 
		// initiate cutoff response from the remote.			
		//
		acq_settlement_msg = new Iso8583Post();
		// The round trip through toMsg and fromMsg builds a separate object, so the type change
		// below is not seen on msg.
		acq_settlement_msg.fromMsg(msg.toMsg());
		// 1312 is 0x520, the acquirer advice, and becomes 0x500 (1280), the request. Any other
		// type, including the repeat 0x521 (1313), becomes 0x501 (1281).
		if (msg.getMsgType() == 1312)
		{
			acq_settlement_msg.putMsgType(1280);
		}
		else
		{
			acq_settlement_msg.putMsgType(1281);
		}

		// A node that is both source and sink expects both advices. The first one to arrive only
		// starts the timer and sends nothing. The second one stops the timer and goes on with both
		// copies stored.
		if (interchange.isSourceNode() && interchange.isSinkNode())
		{
			if (iss_settlement_msg == null) // wait for the issuer advice from tranmgr
			{
				action.putTimerAction(new Action.Timer
						(Iso8583Base24.Constant.WAITING_FOR_0520_OR_0522_FROM_TM, 
						Iso8583Base24.Constant.WAIT_TIME_FOR_0520_OR_0522_FROM_TM, null));
				return action;
			}
			// the timer must be stopped; otherwise after timeout a second cutoff request would be sent
			action.putTimerAction(new Action.Timer
					(Iso8583Base24.Constant.WAITING_FOR_0520_OR_0522_FROM_TM, 
					Action.Timer.STOP, null));
		}
		//
		// Check cutoff state to decide if a NWRK_CUTOFF_REQ first
		// has to be sent.
		//
		switch(cutoff_state)
		{
		// A second advice while a cutoff response is still awaited sends another cutoff request,
		// and the state stays 1.
		case Iso8583Base24.CutoffState.IDLE:
		case Iso8583Base24.CutoffState.WF_0810:
			cutoff_state = Iso8583Base24.CutoffState.WF_0810;
			action.putMsgToRemote(constructNwrkCutoffReqToRemote(acq_settlement_msg));
			break;
		// Cutoff is already done here. If only the issuer response was outstanding, both are now
		// outstanding (3 becomes 4). States 2 and 4 stay unchanged.
		case Iso8583Base24.CutoffState.WF_0512:
		case Iso8583Base24.CutoffState.WF_0510:
		case Iso8583Base24.CutoffState.WF_0510_AND_0512:
			if(cutoff_state == Iso8583Base24.CutoffState.WF_0512)
				cutoff_state = Iso8583Base24.CutoffState.WF_0510_AND_0512;
			action.putMsgToRemote(constructAcquirerReconReqToRemote(acq_settlement_msg));
			break;
		}			
		//</XXXCutoff>		
		return action;
	}
	
	/**
	 * This mirrors the acquirer path. 1314 (0x522) becomes 0x502 (1282), and any other type
	 * becomes 0x503 (1283). The state steps from 2 to 4 instead of from 3 to 4.
	 */
	public Action processCardIssuerReconAdvFromTranmgr
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583Post msg) throws Exception
	{
		Action action = new Action();
		
		//<XXXCutoff>
		//
		// Store the issuer settlement message to wait for the 
		// initiate cutoff response from the remote.
		//
		iss_settlement_msg = new Iso8583Post();
		iss_settlement_msg.fromMsg(msg.toMsg());
		if (msg.getMsgType() == 1314)
		{
			iss_settlement_msg.putMsgType(1282);
		}
		else
		{
			iss_settlement_msg.putMsgType(1283);
		}
		
		if (interchange.isSourceNode() && interchange.isSinkNode())
		{
			if (acq_settlement_msg == null) // wait for the acquirer advice from tranmgr
			{
				action.putTimerAction(new Action.Timer
						(Iso8583Base24.Constant.WAITING_FOR_0520_OR_0522_FROM_TM, 
						Iso8583Base24.Constant.WAIT_TIME_FOR_0520_OR_0522_FROM_TM, null));
				return action;			
			}
			// the timer must be stopped; otherwise after timeout a second cutoff request would be sent
			action.putTimerAction(new Action.Timer
					(Iso8583Base24.Constant.WAITING_FOR_0520_OR_0522_FROM_TM, 
					Action.Timer.STOP, null));
		}
		//
		// Check cutoff state to decide if a NWRK_CUTOFF_REQ first
		// has to be sent.
		//
		switch(cutoff_state)
		{
		case Iso8583Base24.CutoffState.IDLE:
		case Iso8583Base24.CutoffState.WF_0810:
			cutoff_state = Iso8583Base24.CutoffState.WF_0810;
			action.putMsgToRemote(constructNwrkCutoffReqToRemote(iss_settlement_msg));
			break;
		case Iso8583Base24.CutoffState.WF_0510:
		case Iso8583Base24.CutoffState.WF_0512:
		case Iso8583Base24.CutoffState.WF_0510_AND_0512:
			if(cutoff_state == Iso8583Base24.CutoffState.WF_0510)
				cutoff_state = Iso8583Base24.CutoffState.WF_0510_AND_0512;
			action.putMsgToRemote(constructCardIssuerReconReqToRemote(iss_settlement_msg));
			break;
		}			
		//</XXXCutoff>		
		return action;
	}
	
	/**
	 * Maps acquirer reconciliation advice response from tranmgr to NOL format, and 
	 * sends it to the remote.
	 * 
	 * @param interchange
	 * 		  the environment within which an interchange driver executes.
	 * @param msg
	 * 		  the message to process.
	 * 		  
	 * @return the action is returned to inform the expeditor what action it must
	 * take in response to a message from a terminal/remote host.
	 */
	public Action processAcquirerReconAdvRspFromTranmgr
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583Post msg) throws Exception
	{
		// The reply type and field 99 come from the echo data placed in field 59 by
		// constructBase24ReconEchoDataToTranmgr. They are not derived from this message's own
		// type.
		Iso8583Base24 msg_to_remote = new Iso8583Base24();
		
		//<XXXCutoff>
		//
		// Extract echo data and construct reconciliation
		// advice response.
		//
		if (msg.isFieldSet(59) )
		{		
			Base24ReconEchoData 	echo_data 					= new Base24ReconEchoData();
			String					reply_msg_type				= "";
			
			// UnPack
			echo_data.fromMsg(msg.getField(59));
			reply_msg_type = echo_data.getField(Base24ReconEchoData.Field.REPLY_MSG_TYPE);		
			
			// set default header
			msg_to_remote.putHeader(constructNetworkHeader(null));
			// Construct the reconciliation response
			msg_to_remote.putMsgType(Integer.parseInt(reply_msg_type, 16));
			msg_to_remote.copyFieldFrom(7, msg);
			msg_to_remote.copyFieldFrom(11, msg);
			msg_to_remote.copyFieldFrom(15, msg);
			msg_to_remote.copyFieldFrom(66, msg);
			msg_to_remote.copyFieldFrom(74, msg);
			msg_to_remote.copyFieldFrom(75, msg);
			msg_to_remote.copyFieldFrom(76, msg);
			msg_to_remote.copyFieldFrom(77, msg);
			msg_to_remote.copyFieldFrom(78, msg);
			msg_to_remote.copyFieldFrom(79, msg);
			msg_to_remote.copyFieldFrom(80, msg);
			msg_to_remote.copyFieldFrom(81, msg);
			msg_to_remote.copyFieldFrom(86, msg);
			msg_to_remote.copyFieldFrom(87, msg);
			msg_to_remote.copyFieldFrom(88, msg);
			msg_to_remote.copyFieldFrom(89, msg);
			msg_to_remote.copyFieldFrom(97, msg);
			msg_to_remote.putField(50, cfg_settlement_currency);	
			// Field 99 returns the settlement institution ID that the remote sent in its original
			// request or advice.
			msg_to_remote.putField(99, echo_data.getField(Base24ReconEchoData.Field.SETTLE_INST_ID) );	
		}
		else
		{
			
			EventRecorder.recordEvent(new CannotSendReconRspToRemote(new String[] { interchange.getName() }, msg.toMsg() ));
			return	new Action(null, null, null, null);
		}	
		//</XXXCutoff>				
		return new Action(null, msg_to_remote, null, null);			
	}
	
	/**
	 * Maps card issuer reconciliation advice response from tranmgr to NOL format, and 
	 * sends it to the remote. 
	 * 
	 * @param interchange
	 * 		  the environment within which an interchange driver executes.
	 * @param msg
	 * 		  the message to process.
	 * 		  
	 * @return the action is returned to inform the expeditor what action it must
	 * take in response to a message from a terminal/remote host.
	 */
	public Action processCardIssuerReconAdvRspFromTranmgr
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583Post msg) throws Exception
	{
		// Same mapping as the acquirer response. Only the echoed reply type differs.
		Iso8583Base24 msg_to_remote = new Iso8583Base24();
		
		//<XXXCutoff>
		//
		// Extract echo data and construct reconciliation
		// advice response.		
		//
		if (msg.isFieldSet(59) )
		{		
			Base24ReconEchoData 	echo_data 					= new Base24ReconEchoData();
			String					reply_msg_type				= "";
			
			// UnPack
			echo_data.fromMsg(msg.getField(59));
			reply_msg_type = echo_data.getField(Base24ReconEchoData.Field.REPLY_MSG_TYPE);		
			
			// set default header
			msg_to_remote.putHeader(constructNetworkHeader(null));	
			// Construct the reconciliation response	
			msg_to_remote.putMsgType(Integer.parseInt(reply_msg_type, 16));
			msg_to_remote.copyFieldFrom(7, msg);
			msg_to_remote.copyFieldFrom(11, msg);
			msg_to_remote.copyFieldFrom(15, msg);		
			msg_to_remote.copyFieldFrom(66, msg);
			msg_to_remote.copyFieldFrom(74, msg);
			msg_to_remote.copyFieldFrom(75, msg);
			msg_to_remote.copyFieldFrom(76, msg);
			msg_to_remote.copyFieldFrom(77, msg);
			msg_to_remote.copyFieldFrom(78, msg);
			msg_to_remote.copyFieldFrom(79, msg);
			msg_to_remote.copyFieldFrom(80, msg);
			msg_to_remote.copyFieldFrom(81, msg);
			msg_to_remote.copyFieldFrom(86, msg);
			msg_to_remote.copyFieldFrom(87, msg);
			msg_to_remote.copyFieldFrom(88, msg);
			msg_to_remote.copyFieldFrom(89, msg);
			msg_to_remote.copyFieldFrom(97, msg);
			msg_to_remote.putField(50, cfg_settlement_currency);	
			msg_to_remote.putField(99, echo_data.getField(Base24ReconEchoData.Field.SETTLE_INST_ID) );
		}
		else
		{
			
			EventRecorder.recordEvent(new CannotSendReconRspToRemote(new String[] { interchange.getName() }, msg.toMsg() ));
			return	new Action(null, null, null, null);
		}
		//</XXXCutoff>		
		return new Action(null, msg_to_remote, null, null);
	}
	
	/**
	 * Called to process an acquirer reconciliation request received from the 
	 * remote. The request is mapped to an acquirer reconciliation advice and 
	 * sent to tranmgr.
	 * 
	 * @param interchange 
	 * 		  the environment in which the interchange driver executes.
	 * @param msg
	 * 		  the message to process.
	 * 
	 * @return the action is returned to inform the expeditor what action it must
	 * take in response to a message from a terminal or remote host.
	 */
	public Action processAcquirerReconReqFromInterchange
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583 msg) throws Exception
	{
		// Requests and advices from the remote are both mapped to 0x520 (1312). The echo data
		// keeps the original type, so the reply to the remote is 0x510 for a request and 0x530 for
		// an advice.
		return new Action(constructAcquirerReconAdvToTranmgr(interchange, msg), null, null, null);
	}
	
	/**
	 * Called to process an acquirer reconciliation request response received 
	 * from the base24.
	 * 
	 * @param interchange 
	 * 		  environment in which the interchange driver executes.
	 * @param msg
	 * 		  the message to process.
	 * 
	 * @return the action is returned to inform the expeditor what action it must
	 * take in response to a message from a terminal/remote host.
	 */
	public Action processAcquirerReconReqRspFromInterchange
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583 msg) throws Exception
	{
		// The cutoff state is advanced before the stored advice is checked. A response arriving in
		// state 2 or 4 therefore changes the state even when no acquirer copy is present.
		Action action = new Action();
		Iso8583Post msg_to_tranmgr = new Iso8583Post();	
		
		//<XXXCutoff>
		//
		// a. Check and advance the cutoff state; if no acquirer
		//    response is awaited, drop the message and record an event.
		// b. Check the acquirer settlement message to see if 
		//    it was already received. 
		//    i. If yes, then send acquirer adv rsp to tranmgr.
		//   ii. If no, record an event.
		switch (cutoff_state)
		{
		// When only the acquirer response was outstanding, the cycle ends at state 0 and any
		// stored issuer copy is discarded. From state 4, only the issuer response remains
		// outstanding (3).
		case Iso8583Base24.CutoffState.WF_0510:
			cutoff_state = Iso8583Base24.CutoffState.IDLE;
			iss_settlement_msg = null;
			break;
		case Iso8583Base24.CutoffState.WF_0510_AND_0512:
			cutoff_state = Iso8583Base24.CutoffState.WF_0512;
			break;
		// In any other state the response was not expected. It is dropped, and neither stored copy
		// nor the state is changed.
		default:
			EventRecorder.recordEvent(new AcqReconRspFromRemoteDropped(new String[] { interchange.getName() },msg.toMsg() ) );
			return action;
		}
		
		if (acq_settlement_msg != null)
		{
			// This is 0x530, the acquirer advice response, always approved with "00". Field 127
			// comes from the stored tranmgr advice, not from the remote message.
			msg_to_tranmgr.putMsgType(1328);
			msg_to_tranmgr.putField(39, "00");
			msg_to_tranmgr.copyFieldFrom(50, msg);
			msg_to_tranmgr.copyFieldFrom(66, msg);	
			msg_to_tranmgr.copyFieldFrom(74, msg);
			msg_to_tranmgr.copyFieldFrom(75, msg);
			msg_to_tranmgr.copyFieldFrom(76, msg);
			msg_to_tranmgr.copyFieldFrom(77, msg);
			msg_to_tranmgr.copyFieldFrom(78, msg);
			msg_to_tranmgr.copyFieldFrom(79, msg);	
			msg_to_tranmgr.copyFieldFrom(80, msg);
			msg_to_tranmgr.copyFieldFrom(81, msg);
			msg_to_tranmgr.copyFieldFrom(86, msg);
			msg_to_tranmgr.copyFieldFrom(87, msg);
			msg_to_tranmgr.copyFieldFrom(88, msg);
			msg_to_tranmgr.copyFieldFrom(89, msg);	
			msg_to_tranmgr.copyFieldFrom(97, msg);
			msg_to_tranmgr.copyFieldFrom(127, acq_settlement_msg);
			action.putMsgToTranmgr(msg_to_tranmgr);
			acq_settlement_msg = null;
		}			
		else
		{
			EventRecorder.recordEvent(new CannotProcessAcqReconRspFromRemote(new String[] { interchange.getName() }, msg.toMsg() ));
		}					
		//</XXXCutoff>
		return action;
	}
	
	/**
	 * Called to process an issuer reconciliation request received from the 
	 * remote. The request is mapped to a card issuer reconciliation advice and 
	 * sent to tranmgr.
	 * 
	 * @param interchange 
	 * 		  the environment in which the interchange driver executes.
	 * @param msg
	 * 		  the message to process.
	 * 
	 * @return the action is returned to inform the expeditor what action it must
	 * take in response to a message from a terminal or remote host.
	 */
	public Action processCardIssuerReconReqFromInterchange
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583 msg) throws Exception
	{
		return new Action(constructCardIssuerReconAdvToTranmgr(interchange, msg), null, null, null);
	}
	
	/**
	 * Called to process an issuer reconciliation request response received 
	 * from the base24.
	 * 
	 * @param interchange 
	 * 		  environment in which the interchange driver executes.
	 * @param msg
	 * 		  the message to process.
	 * 
	 * @return the action is returned to inform the expeditor what action it must
	 * take in response to a message from a terminal/remote host.
	 */
	public Action processCardIssuerReconReqRspFromInterchange
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583 msg) throws Exception
	{
		Action action = new Action();
		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		
		//<XXXCutoff>
		//
		// a. Check and advance the cutoff state; if no issuer
		//    response is awaited, drop the message and record an event.
		// b. Check the issuer settlement message to see if 
		//    it was already received. 
		//    i. If yes, then send issuer adv rsp to tranmgr.
		//   ii. If no, record an event.
		switch (cutoff_state)
		{
		// The mirror of the acquirer case. State 3 ends the cycle and drops any acquirer copy;
		// state 4 leaves only the acquirer outstanding (2).
		case Iso8583Base24.CutoffState.WF_0512: 
			cutoff_state = Iso8583Base24.CutoffState.IDLE;
			acq_settlement_msg = null;
			break;
		case Iso8583Base24.CutoffState.WF_0510_AND_0512:
			cutoff_state = Iso8583Base24.CutoffState.WF_0510;
			break;			
		default:
			EventRecorder.recordEvent(new IssReconRspFromRemoteDropped
					(new String[] { interchange.getName() }, msg.toMsg() ) );
			return action; 
		}
		
		if(iss_settlement_msg != null)
		{
			// This is 0x532, the issuer advice response, built the same way as the acquirer one.
			msg_to_tranmgr.putMsgType(1330);
			msg_to_tranmgr.putField(39, "00");
			msg_to_tranmgr.copyFieldFrom(50, msg);
			msg_to_tranmgr.copyFieldFrom(66, msg);	
			msg_to_tranmgr.copyFieldFrom(74, msg);
			msg_to_tranmgr.copyFieldFrom(75, msg);
			msg_to_tranmgr.copyFieldFrom(76, msg);
			msg_to_tranmgr.copyFieldFrom(77, msg);
			msg_to_tranmgr.copyFieldFrom(78, msg);
			msg_to_tranmgr.copyFieldFrom(79, msg);	
			msg_to_tranmgr.copyFieldFrom(80, msg);
			msg_to_tranmgr.copyFieldFrom(81, msg);
			msg_to_tranmgr.copyFieldFrom(86, msg);
			msg_to_tranmgr.copyFieldFrom(87, msg);
			msg_to_tranmgr.copyFieldFrom(88, msg);
			msg_to_tranmgr.copyFieldFrom(89, msg);	
			msg_to_tranmgr.copyFieldFrom(97, msg);
			msg_to_tranmgr.copyFieldFrom(127, iss_settlement_msg);
			action.putMsgToTranmgr(msg_to_tranmgr);
			iss_settlement_msg = null;
		}	
		else
		{
			EventRecorder.recordEvent(new CannotProcessIssReconRspFromRemote(new String[] { interchange.getName() }, msg.toMsg() ));
		}				
		//</XXXCutoff>
		return action;
	}
	
	/**
	 * Processes an acquirer reconciliation advice from the remote and 
	 * maps it to an acquirer reconciliation advice for tranmgr.
	 * 
	 * @param interchange
	 * 		  the environment within which an interchange driver executes.
	 * @param msg
	 * 		  the message to process.
	 * 		  
	 * @return the action is returned to inform the expeditor what action it must
	 * take in response to a message from a terminal/remote host.
	 */
	public Action processAcquirerReconAdvFromInterchange
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583 msg) throws Exception
	{
		return new Action(constructAcquirerReconAdvToTranmgr(interchange, msg), null, null, null);	
	}
	
	/**
	 * Processes a card issuer reconciliation advice from the remote and 
	 * maps it to a card issuer reconciliation advice for tranmgr.
	 * 
	 * @param interchange
	 * 		  the environment within which an interchange driver executes.
	 * @param msg
	 * 		  the message to process.
	 * 		  
	 * @return the action is returned to inform the expeditor what action it must
	 * take in response to a message from a terminal/remote host.
	 */
	public Action processCardIssuerReconAdvFromInterchange
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583 msg) throws Exception 
	{
		return new Action(constructCardIssuerReconAdvToTranmgr(interchange, msg), null, null, null);	
	}
	
	/**
	 * Called to process a network management request from a connected base24. 
	 * An initiate cutoff request (code 201) is handled here; all other network 
	 * management information codes are passed to the base class.
	 * 
	 * @param interchange 
	 * 		  environment in which the interchange driver executes.
	 * @param	msg
	 * 			the message to process.
	 * 
	 * @return the action is returned to inform the expeditor what action it must
	 * take in response to a message from a terminal/remote host.
	 */	
	public Action processNwrkMngReqFromInterchange
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583 msg) throws Exception
	{
		Action action = new Action();
		
		// Field 70 must be numeric text. Otherwise parseInt throws, and the exception leaves this
		// handler.
		switch (Integer.parseInt(msg.getField(70)))
		{
		case Iso8583Base24.InfoCode.INITIATE_CUTOFF:
			action = processInitiateCutoffReqFromInterchange(interchange, msg);
			break;
		default:
			action = super.processNwrkMngReqFromInterchange(interchange,msg);
			break;
		}	
		
		return action;
	}
	
	/**
	 * Called to process a network management request response received from the remote.
	 * An initiate cutoff response (code 201) is handled here; all other network 
	 * management information codes are passed to the base class.
	 * 
	 * @param interchange 
	 * 		  the environment in which the interchange driver executes.
	 * @param msg
	 * 		  the message to process.
	 * 
	 * @return the action is returned to inform the expeditor what action it must
	 * take in response to a message from a terminal/remote host.
	 */		
	public Action processNwrkMngReqRspFromInterchange
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583 msg) throws Exception
	{
		Action action = new Action();
		
		switch (Integer.parseInt(msg.getField(70)))
		{
		case Iso8583Base24.InfoCode.INITIATE_CUTOFF:
			action = processInitiateCutoffReqRspFromInterchange(interchange, msg);
			break;
		default:
			action = super.processNwrkMngReqRspFromInterchange(interchange,msg);
			break;
		}		

		return action;
	}
	
	/**
	 * Called to process a network management advice received from a connected base24. 
	 * An initiate cutoff advice (code 201) is handled here; for any other network 
	 * management information code an event is recorded.
	 * 
	 * @param interchange 
	 * 		  environment in which the interchange driver executes.
	 * @param msg
	 * 		  the message to process.
	 * 
	 * @return the action is returned to inform the expeditor what action it must
	 * take in response to a message from a terminal/remote host.
	 */
	public Action processNwrkMngAdvFromInterchange
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583 msg) throws Exception
	{	
		Action action = new Action();
		
		switch (Integer.parseInt (msg.getField (70)))
		{
		// A cutoff advice is answered exactly like a cutoff request, so the remote gets a response
		// even to an advice.
		case Iso8583Base24.InfoCode.INITIATE_CUTOFF:
			action = processInitiateCutoffReqFromInterchange(interchange, msg);
			break;
		// For any other code only an event is recorded, and nothing is sent back.
		default:
			String[] log_parms =
			{
				interchange.getName(),
				msg.getField(70)
			};
			EventRecorder.recordEvent(new UnsupportedNmiForAdvice(log_parms));			
			break;
		}

		return action;
	}
	
	public Action processInitiateCutoffReqFromInterchange
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583 msg) throws Exception
	{
		// A cutoff started by the remote only gets a response carrying its own settlement date
		// (field 15). The local cutoff state and stored advices are not touched.
		Iso8583Base24 msg_to_remote = constructNwrkMngMsgRspToRemote(msg);
		msg_to_remote.copyFieldFrom(15, msg);
		EventRecorder.recordEvent(new CutoffFromRemoteSuccessful(new String[] { interchange.getName() }));
		return new Action(null, msg_to_remote, null, null);
	}
	
	public Iso8583Base24 constructNwrkCutoffReqToRemote
			(final Iso8583Post msg) throws Exception
	{
		Iso8583Base24	msg_to_remote = new Iso8583Base24();
		
		// set default header;
		msg_to_remote.putHeader(constructNetworkHeader(null));
			
		// 2048 is 0x800, a network management request, with code 201 for initiate cutoff.
		// Transmission time, STAN and settlement date come from the stored advice.
		msg_to_remote.putMsgType(2048);
		msg_to_remote.copyFieldFrom(7, msg);
		msg_to_remote.copyFieldFrom(11, msg);
		msg_to_remote.copyFieldFrom(15, msg);				
		msg_to_remote.putField(70,"201");
		
		return msg_to_remote;
	}
	
	public Action processInitiateCutoffReqRspFromInterchange
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583 msg) throws Exception
	{			
		Action action = new Action();
			
		//<XXXCutoff>
		//
		// Check cutoff state to decide if actual reconciliation 
		// request has to be sent.
		//
		if (cutoff_state == Iso8583Base24.CutoffState.WF_0810)
		{			
			// If neither copy is stored, nothing is sent and the state stays 1.
			if (acq_settlement_msg != null && iss_settlement_msg != null)
			{					
				action.putMsgToRemote(constructAcquirerReconReqToRemote(acq_settlement_msg));
				action.putMsgToRemote(constructCardIssuerReconReqToRemote(iss_settlement_msg));
				//
				// Cutoff is awaiting response for both settlement advices
				// from the remote. 
				//
				cutoff_state = Iso8583Base24.CutoffState.WF_0510_AND_0512;
			}
			else if (acq_settlement_msg != null)
			{
				action.putMsgToRemote(constructAcquirerReconReqToRemote(acq_settlement_msg));
				//
				// Cutoff is awaiting the response for acquirer
				// from the remote. 
				//
				cutoff_state = Iso8583Base24.CutoffState.WF_0510;
			}
			else if (iss_settlement_msg != null)
			{
				action.putMsgToRemote(constructCardIssuerReconReqToRemote(iss_settlement_msg));
				//
				// Cutoff is awaiting the response for the issuer
				// from the remote. 
				//
				cutoff_state = Iso8583Base24.CutoffState.WF_0512;
			}
		}			
		// This event is recorded in every state, including when nothing was sent.
		EventRecorder.recordEvent(new CutoffOk(new String[] { interchange.getName() }));		
		//</XXXCutoff>			
		return action;
	}
	
	/**
	 * The timer acts only when exactly one advice is stored. It then sends the cutoff for that
	 * side and forces the state to 1, whatever it was. With both or neither stored, the returned
	 * action is empty.
	 */
	public Action processTimeoutOnWaitingFor0520Or0522FromTranmgr
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange) throws Exception
	{
		Action action = new Action();
		
		//<XXXCutoff>
		//
		// Proceed to initiate cutoff irrespective of 
		// whether the response came from tranmgr for 
		// acquirer or issuer.
		//
		
		//
		// If response came from tranmgr for issuer.
		//
		if (acq_settlement_msg == null && iss_settlement_msg != null)
		{
			EventRecorder.recordEvent(new TimeOutWaitingForCorresponding0520(new String[] { interchange.getName() }));
			cutoff_state = Iso8583Base24.CutoffState.WF_0810;
			action.putMsgToRemote(constructNwrkCutoffReqToRemote(iss_settlement_msg));
		}	
		//
		// If response came from tranmgr for acquirer.
		//
		if (acq_settlement_msg != null && iss_settlement_msg == null)
		{
			EventRecorder.recordEvent(new TimeOutWaitingForCorresponding0522(new String[] { interchange.getName() }));
			cutoff_state = Iso8583Base24.CutoffState.WF_0810;
			action.putMsgToRemote(constructNwrkCutoffReqToRemote(acq_settlement_msg));
		}
		//</XXXCutoff>	
		return action;
	}
	
	
	//--------------
	// Constructs
	//--------------
	public Iso8583Base24 constructAcquirerReconReqToRemote
			(final Iso8583Post msg) throws Exception
	{
		Iso8583Base24	msg_to_remote = new Iso8583Base24();	
		
		// set default header;
		msg_to_remote.putHeader(constructNetworkHeader(null));		
		
		// The type is carried over from the stored copy, which already holds 0x500/0x501 or
		// 0x502/0x503.
		msg_to_remote.putMsgType(msg.getMsgType());		
		msg_to_remote.copyFieldFrom(7, msg);
		msg_to_remote.copyFieldFrom(11, msg);
		msg_to_remote.copyFieldFrom(15, msg);				
		msg_to_remote.putField(50, cfg_settlement_currency);
		msg_to_remote.copyFieldFrom(74, msg);	
		msg_to_remote.copyFieldFrom(75, msg);
		msg_to_remote.copyFieldFrom(76, msg);	
		msg_to_remote.copyFieldFrom(77, msg);
		msg_to_remote.copyFieldFrom(78, msg);
		msg_to_remote.copyFieldFrom(79, msg);	
		msg_to_remote.copyFieldFrom(80, msg);	
		msg_to_remote.copyFieldFrom(81, msg);	
		msg_to_remote.copyFieldFrom(86, msg);	
		msg_to_remote.copyFieldFrom(87, msg);	
		msg_to_remote.copyFieldFrom(88, msg);	
		msg_to_remote.copyFieldFrom(89, msg);	
		msg_to_remote.copyFieldFrom(97, msg);	
		// Field 99 is sent as eleven '0' characters. No institution ID is supplied on outgoing
		// requests.
		msg_to_remote.putField(99, Pack.resize("", 11, '0', true));
		
		return msg_to_remote;
	}
	
	public Iso8583Base24 constructCardIssuerReconReqToRemote
			(final Iso8583Post msg) throws Exception
	{
		Iso8583Base24	msg_to_remote = new Iso8583Base24();	
		
		// set default header;
		msg_to_remote.putHeader(constructNetworkHeader(null));
		
		msg_to_remote.putMsgType(msg.getMsgType());		
		msg_to_remote.copyFieldFrom(7, msg);
		msg_to_remote.copyFieldFrom(11, msg);
		msg_to_remote.copyFieldFrom(15, msg);				
		msg_to_remote.putField(50, cfg_settlement_currency);
		msg_to_remote.copyFieldFrom(74, msg);	
		msg_to_remote.copyFieldFrom(75, msg);
		msg_to_remote.copyFieldFrom(76, msg);	
		msg_to_remote.copyFieldFrom(77, msg);
		msg_to_remote.copyFieldFrom(78, msg);
		msg_to_remote.copyFieldFrom(79, msg);	
		msg_to_remote.copyFieldFrom(80, msg);	
		msg_to_remote.copyFieldFrom(81, msg);	
		msg_to_remote.copyFieldFrom(86, msg);	
		msg_to_remote.copyFieldFrom(87, msg);	
		msg_to_remote.copyFieldFrom(88, msg);	
		msg_to_remote.copyFieldFrom(89, msg);	
		msg_to_remote.copyFieldFrom(97, msg);	
		msg_to_remote.putField(99, Pack.resize("", 11, '0', true));	
			
		return msg_to_remote;
	}
	
	public Iso8583Post constructAcquirerReconAdvToTranmgr
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583 msg) throws Exception
	{
		// The message goes to tranmgr as 0x520 (1312), whether the remote sent a request or an
		// advice.
		Iso8583Post 	msg_to_tranmgr				= new Iso8583Post();
		DateTime		date_time_local				= new DateTime();
		
		// pretranslate
		msg_to_tranmgr.putMsgType(1312);
		msg_to_tranmgr.copyFieldFrom(7, msg);
		msg_to_tranmgr.copyFieldFrom(11, msg);
		msg_to_tranmgr.copyFieldFrom(50, msg);
		msg_to_tranmgr.copyFieldFrom(74, msg);	
		msg_to_tranmgr.copyFieldFrom(75, msg);
		msg_to_tranmgr.copyFieldFrom(76, msg);	
		msg_to_tranmgr.copyFieldFrom(77, msg);
		msg_to_tranmgr.copyFieldFrom(78, msg);
		msg_to_tranmgr.copyFieldFrom(79, msg);	
		msg_to_tranmgr.copyFieldFrom(80, msg);	
		msg_to_tranmgr.copyFieldFrom(81, msg);	
		msg_to_tranmgr.copyFieldFrom(86, msg);	
		msg_to_tranmgr.copyFieldFrom(87, msg);	
		msg_to_tranmgr.copyFieldFrom(88, msg);	
		msg_to_tranmgr.copyFieldFrom(89, msg);	
		msg_to_tranmgr.copyFieldFrom(97, msg);	
		// Local time and date (fields 12 and 13) come from this node's clock when the mapping
		// runs, not from the remote message.
		msg_to_tranmgr.putField(12, date_time_local.get("HHmmss"));				
		msg_to_tranmgr.putField(13, date_time_local.get("MMdd"));
		// Private field 2 keeps the remote STAN from field 11.
		msg_to_tranmgr.putPrivField(2, msg.getField(11));
		// The echo data is built from the remote message's own type, so the later reply from
		// tranmgr can be turned back into the matching response type.
		msg_to_tranmgr.putField(59, constructBase24ReconEchoDataToTranmgr(interchange, msg));
		
		return msg_to_tranmgr;
	}
	
	public Iso8583Post constructCardIssuerReconAdvToTranmgr
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583 msg) throws Exception
	{
		// Same as the acquirer mapping, but sent as 0x522 (1314).
		Iso8583Post 	msg_to_tranmgr				= new Iso8583Post();
		DateTime		date_time_local				= new DateTime();
		
		// pretranslate
		msg_to_tranmgr.putMsgType(1314);
		msg_to_tranmgr.copyFieldFrom(7, msg);
		msg_to_tranmgr.copyFieldFrom(11, msg);
		msg_to_tranmgr.copyFieldFrom(50, msg);
		msg_to_tranmgr.copyFieldFrom(74, msg);	
		msg_to_tranmgr.copyFieldFrom(75, msg);
		msg_to_tranmgr.copyFieldFrom(76, msg);	
		msg_to_tranmgr.copyFieldFrom(77, msg);
		msg_to_tranmgr.copyFieldFrom(78, msg);
		msg_to_tranmgr.copyFieldFrom(79, msg);	
		msg_to_tranmgr.copyFieldFrom(80, msg);	
		msg_to_tranmgr.copyFieldFrom(81, msg);	
		msg_to_tranmgr.copyFieldFrom(86, msg);	
		msg_to_tranmgr.copyFieldFrom(87, msg);	
		msg_to_tranmgr.copyFieldFrom(88, msg);	
		msg_to_tranmgr.copyFieldFrom(89, msg);	
		msg_to_tranmgr.copyFieldFrom(97, msg);			
		msg_to_tranmgr.putField(12, date_time_local.get("HHmmss"));				
		msg_to_tranmgr.putField(13, date_time_local.get("MMdd"));
		msg_to_tranmgr.putPrivField(2, msg.getField(11));
		msg_to_tranmgr.putField(59, constructBase24ReconEchoDataToTranmgr(interchange, msg));
		
		return msg_to_tranmgr;
	}
	
	public String constructBase24ReconEchoDataToTranmgr
			(final belvidor.realtime.sdk.node.AInterchangeDriverEnvironment interchange, final Iso8583 msg) throws Exception
	{
		// The echo table maps request types to request responses (0x500/0x501 to 0x510,
		// 0x502/0x503 to 0x512). It maps advice types to advice responses (0x520/0x521 to 0x530,
		// 0x522/0x523 to 0x532).
		Base24ReconEchoData 	echo_data 					= new Base24ReconEchoData();
		String					reply_msg_type				= new String();
		
		// set reply_msg_type;
		switch (msg.getMsgType())
		{
		// acquirer reconciliation request (0500/0501)
		case 1280:
		case 1281:
			reply_msg_type = Iso8583.MsgType.toString(1296);
			break;		
		// card issuer reconciliation request (0502/0503)
		case 1282:
		case 1283:
			reply_msg_type = Iso8583.MsgType.toString(1298);
			break;		
		// acquirer reconciliation advice (0520/0521)
		case 1312:
		case 1313:
			reply_msg_type = Iso8583.MsgType.toString(1328);
			break;
		// card issuer reconciliation advice (0522/0523)
		case 1314:
		case 1315:
			reply_msg_type = Iso8583.MsgType.toString(1330);
			break;
		// Any other type is rejected with the type logged in hex. For example, 1284 is logged as
		// "504".
		default:
			String[] params =
			{
				Integer.toString(msg.getMsgType(), 16),
				interchange.getName()
			};
			throw new XUnsupportedReconMsgType(interchange, params, msg.toMsg());
		}		
		// PackReconEchoDataToTranmgr
		echo_data.putField(Base24ReconEchoData.Field.REPLY_MSG_TYPE, reply_msg_type);
		// The remote's field 99 is kept so that it can be returned unchanged in the response.
		echo_data.putField(Base24ReconEchoData.Field.SETTLE_INST_ID, msg.getField(99));	
		return Transform.getString(echo_data.toMsg());		
	}		
}
