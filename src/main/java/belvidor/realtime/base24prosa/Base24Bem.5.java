package belvidor.realtime.base24prosa;
import belvidor.realtime.base24prosa.novopayment.token.XTokenParseFailure;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;

/**
 * Each handler starts from a new, empty Iso8583Post, so only the fields that handler copies or
 * builds reach the transaction manager. Fields copied with copyFieldFrom go across as received;
 * the others are rebuilt by the construct methods.
 */
public class Base24Bem extends AInterchangeDriver8583 {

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

 

}
