package belvidor.realtime.base24prosa;
import belvidor.realtime.base24prosa.eventrecorder.events.SinkKeyGenerationFailed;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Builds the messages sent to the remote host from transaction manager messages, and the key
 * exchange network messages. Response builders take the header and most echoed fields from
 * orig_msg, the earlier message of the exchange. They take the response code and amounts from the
 * transaction manager message.
 */
public class Base24Bem extends AInterchangeDriver8583
{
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
		// example, at 14:35:07 "hhmmss" gives "143507", so the field gets the indicator followed
		// by "43507".
		msg_to_remote.putField (  11, Iso8583Base24.Constant.SINK_KEY_IND + date_time_local.get ("hhmmss").substring (1));
		// Only the first six characters of the check digits are sent; check digits shorter than
		// six throw StringIndexOutOfBoundsException.
		msg_to_remote.putField ( 120, sink_node_key.getCheckDigits ().substring (0, 6));
		// Field 123 wraps the key value under its parent between the two CSM constants, in that
		// order.
		msg_to_remote.putField ( 123, Iso8583Base24.Constant.CSM_DATA + sink_node_key.getValueUnderParent () + Iso8583Base24.Constant.CSM_SINK_KEY_DATA);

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
		msg_to_remote.putField (  11, Iso8583Base24.Constant.SINK_KEY_IND + date_time_local.get ("hhmmss").substring (1));
		// The encoded key string must be at least six characters long; a shorter or null string
		// throws here. Its first six characters become field 120 and the rest becomes field 123
		// unchanged. So the string is expected to carry the whole field 123 content, including any
		// prefix and suffix, after the check digits.
		msg_to_remote.putField ( 120, sink_node_key.substring (0, 6));
		msg_to_remote.putField ( 123, sink_node_key.substring (6));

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
		Iso8583Base24Prosa msg_to_remote = (Iso8583Base24Prosa) newMsg ();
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
				int index = strData.indexOf(';');
				strPurchase = strData.substring(index+1);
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
		ProcessingCode processing_code = new ProcessingCode (msg.getField (3));
		if (processing_code.getTranType().equals("21"))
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
		if(isVersion6()){
			msg_to_remote.putBase24PosCardIssuerDataV5      (constructPosCardIssuerDataToRemoteV6 (msg));
		}else{
			msg_to_remote.putBase24PosCardIssuerDataV4      (constructPosCardIssuerDataToRemoteV4 (msg));
		}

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
}
