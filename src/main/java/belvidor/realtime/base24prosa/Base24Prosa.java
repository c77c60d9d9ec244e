/*
 * Translates messages between the transaction manager's Iso8583Post format and a Base24 remote
 * interchange, as a subclass of Base24Bem. Most process* methods let the superclass build the
 * basic message and then adjust fields, the header, and the token strings carried in field 63
 * (POS) or field 126 (ATM). Responses going to the remote are rebuilt from the saved original
 * request with copyFieldFrom. Reversals share the lateResponseLookup table: a reversal without
 * echo data is answered locally and, under Prosa behaviour, parked by retrieval reference number
 * so that a late response can trigger a reversal to the remote. init reads sixteen separated
 * runtime parameters, and an auto echo test timer switches auto_echo_test_state between idle and
 * pending.
 */
package belvidor.realtime.base24prosa;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import belvidor.realtime.base24prosa.eventrecorder.events.EchoTest;
import belvidor.realtime.base24prosa.eventrecorder.events.EchoTestFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.KeyExchangeNotSupported;
import belvidor.realtime.base24prosa.eventrecorder.events.RuntimeParametersLoaded;
import belvidor.realtime.base24prosa.eventrecorder.events.SinkHashtableRetrievalFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.SinkKeyExchangeFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.SinkKeyExchangeSuccessful;
import belvidor.realtime.base24prosa.eventrecorder.events.SourceKeyExchangeFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.SourceKeyExchangeSuccessful;
import belvidor.realtime.base24prosa.novopayment.token.ABase24ProsaToken;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaParentHeader;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaQVToken;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaToken04;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaToken06;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaToken25;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaToken30;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenB1;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenB2;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenB3;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenB4;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenB5;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenBJ;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenC0;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenQ1;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenQ2;
import belvidor.realtime.base24prosa.novopayment.token.XTokenParseFailure;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.OriginalDataElements;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.PosGeographicData;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.message.bitmap.SignedAmount;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.StructuredIccData;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Transform;
import belvidor.realtime.sdk.xml.iccdata.IccData;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;
import belvidor.realtime.sdk.xml.iccdata.IccResponse;

public class Base24Prosa extends Base24Bem {

   /**
    * A blank string of length 76 built with Pack.resize. An echo data token 30 equal to it is
    * treated as absent and is not parsed.
    */
   private final static String SPACE_STRING = belvidor.realtime.sdk.util.convert.Pack.resize("", 76, ' ', false);

   /**
    * Set from the twelfth runtime parameter. It enables parking of locally answered reversals in
    * lateResponseLookup and the removal of field 100 from outgoing requests.
    */
   boolean cfg_prosa_behavior = false;
   /**
    * Built in init by appending "000" to the thirteenth parameter, so "60" becomes 60000. It is
    * passed to every AUTO_ECHO_TEST timer.
    */
   Long autoEchoTestTimeout = null;
   /**
    * True when the fourteenth parameter matches _MASTER_ROLE, ignoring case. When false, NEW_KEY
    * network messages are handled by processKeyFromInterchange and cfg_init_xkeys is forced off.
    */
   boolean master_role = true;
   /**
    * The fifteenth parameter resized to 5 characters with '0'. It is written into the PCNT-FEE
    * field of every token 25.
    */
   String iva_tax_percentage = null;
   /**
    * Read from a system property in init and again in processResyncCommand. When true, reversals
    * are never answered locally or parked.
    */
   boolean enable_early_reversal = false;
   /**
    * Either IDLE or PENDING. processTimeout moves it from IDLE to PENDING when it sends a test,
    * and an echo test response puts it back to IDLE.
    */
   int auto_echo_test_state = Iso8583Base24.EchoTestState.IDLE;
   /**
    * Set from the sixteenth parameter. It makes POS financial requests and auth responses follow
    * the pre-authorisation handling.
    */
   boolean cfg_pre_auth_behavior = false;
   /**
    * Maps field 37 of a reversal answered locally to the Iso8583Post reversal itself. Entries are
    * read and removed by the late response and reversal response handlers.
    */
   TimedHashtable lateResponseLookup;

   /**
    * Keys that this class writes into StructuredData for the transaction manager, plus the AuthInd
    * tag and its replacement value used for check-out advices.
    */
   public static class StructuredDataTags {
      public static final String LOYALTY_FEE = "LOYALTY_FEE";
      public static final String ISSUER_BANK_NAME = "ISSUER_BANK_NAME";
      public static final String TOTAL_WITHDRAWAL_AMOUNT = "TOTAL_WITHDRAWAL_AMOUNT";
      public static final String ORIGINAL_TRAN_FEE = "TOKEN25_ORIGINAL_FEE";
      public static final String AUTHIND_TOKEN = "AuthInd";
      public static final String AUTHIND_TOKEN_REPLACEMENT = "R";
   }

   public Base24Prosa() {

      // The timed table is created with 900000 as its TimedHashtable argument, so parked entries
      // live for whatever period that class gives to this value.
      lateResponseLookup = new TimedHashtable(900000L);
   }

   /**
    * The database load for "Base24Prosa" runs first, so the early reversal flag re-read next sees
    * any changed property. The superclass then finishes the resync.
    */
   public Action processResyncCommand(AInterchangeDriverEnvironment interchange) throws Exception {

      SystemProperties.loadFromDatabase("Base24Prosa", true);
      enable_early_reversal = SystemProperties.getAsBoolean("belvidor.base24prosa.early_reversal", false);
      return super.processResyncCommand(interchange);
   }

   public Iso8583Base24 newMsg() throws Exception {

      return new Iso8583Base24Prosa();
   }

   /**
    * Builds an Iso8583Base24Prosa through newMsg() and fills it from raw bytes. The array must be
    * non-empty, because its last byte is read before anything else.
    */
   public IMessage newMsg(byte[] data) throws Exception {

      Iso8583Base24 msg = newMsg();

      // A trailing 0x03 byte is cut off with an array copy before parsing. Any other last byte
      // leaves the data unchanged.
      if (data[data.length - 1] == 0x03) {
         byte[] data2 = new byte[data.length - 1];
         System.arraycopy(data, 0, data2, 0, data.length - 1);
         msg.fromMsg(data2);
      } else {
         msg.fromMsg(data);
      }
      return msg;
   }

   /**
    * ATM reversal response to the remote. The superclass builds it, then the original's reference
    * data, blank defaults and mapped response code are applied.
    */
   public Iso8583Base24 processAtmAcquirerRevAdvRspFromTranmgr(Iso8583Post msg, Iso8583Base24 orig_msg) throws Exception {

      Iso8583Base24 msg_to_remote = super.processAtmAcquirerRevAdvRspFromTranmgr(msg, orig_msg);

      constructOriginalFieldsToRemote(orig_msg, msg_to_remote);
      constructBlankFieldsToRemote(orig_msg, msg_to_remote);
      constructProsaResponseCodeToRemote(msg, msg_to_remote);
      // Field 3 is copied from the original last, so the remote gets back its own processing code
      // and not whatever the superclass set.
      msg_to_remote.copyFieldFrom(3, orig_msg);

      return msg_to_remote;
   }

   public Iso8583Base24 processAtmTranAdvRspFromTranmgr(Iso8583Post msg, Iso8583Base24 orig_msg) throws Exception {

      Iso8583Base24 msg_to_remote = super.processAtmTranAdvRspFromTranmgr(msg, orig_msg);

      constructOriginalFieldsToRemote(orig_msg, msg_to_remote);
      constructBlankFieldsToRemote(orig_msg, msg_to_remote);
      constructProsaResponseCodeToRemote(msg, msg_to_remote);
      msg_to_remote.copyFieldFrom(3, orig_msg);

      return msg_to_remote;
   }

   /**
    * ATM financial response to the remote. Tokens B4 and 25 from the original request's field 126
    * are echoed back inside a new field 126.
    */
   public Iso8583Base24 processAtmTranReqRspFromTranmgr(Iso8583Post msg, Iso8583Base24 orig_msg) throws Exception {

      Iso8583Base24 msg_to_remote = super.processAtmTranReqRspFromTranmgr(msg, orig_msg);
      HashMap<String, ABase24ProsaToken> token_list = new HashMap<String, ABase24ProsaToken>();

      constructOriginalFieldsToRemote(orig_msg, msg_to_remote);
      constructBlankFieldsToRemote(orig_msg, msg_to_remote);
      constructProsaResponseCodeToRemote(msg, msg_to_remote);

      // Each helper adds a token only when it parses from the original's field 126; missing tokens
      // are left out. The list is a HashMap, so tokens are written in its iteration order and not
      // in the order they were added.
      constructAtmEstatusEmvToRemote(token_list, orig_msg);
      constructTranFeeSurchargeToRemote(token_list, orig_msg);
      constructAtmAdditionalDataToRemote(msg_to_remote, token_list);

      msg_to_remote.copyFieldFrom(3, orig_msg);
      return msg_to_remote;
   }

   /**
    * POS financial response to the remote. Fields 120 and 121 are echoed from the original or
    * replaced by 29 and 20 blanks, and the tokens Q1, 04, B4 and B5 go into field 63.
    */
   public Iso8583Base24 processPosTranReqRspFromTranmgr(Iso8583Post msg, Iso8583Base24 orig_msg) throws Exception {

      Iso8583Base24 msg_to_remote = super.processPosTranReqRspFromTranmgr(msg, orig_msg);
      HashMap<String, ABase24ProsaToken> token_list = new HashMap<String, ABase24ProsaToken>();

      // Without an original field 120, a 29-character blank value built by Pack.resize is sent
      // instead.
      if (orig_msg.isFieldSet(120))
         msg_to_remote.copyFieldFrom(120, orig_msg);
      else
         msg_to_remote.putField(120, belvidor.realtime.sdk.util.convert.Pack.resize("", 29, ' ', false));

      if (orig_msg.isFieldSet(121))
         msg_to_remote.copyFieldFrom(121, orig_msg);
      else
         msg_to_remote.putField(121, belvidor.realtime.sdk.util.convert.Pack.resize("", 20, ' ', false));


      constructOriginalFieldsToRemote(orig_msg, msg_to_remote);
      constructBlankFieldsToRemote(orig_msg, msg_to_remote);
      constructProsaResponseCodeToRemote(msg, msg_to_remote);
      // Order matters here. constructPosEstatusEmvToRemote must place B4 in token_list before
      // constructEmvResultDataToRemote looks it up to set arqc-vrfy.
      // constructPosAdditionalDataToRemote serialises the list only after all tokens are in.
      constructAuthorizationModeToRemote(token_list, msg);
      constructCvv2ResultToRemote(token_list, msg, orig_msg);
      constructPosEstatusEmvToRemote(token_list, orig_msg);
      constructEmvResultDataToRemote(token_list, msg, orig_msg);
      constructPosAdditionalDataToRemote(msg_to_remote, token_list);
      constructAuthorizationIndicatorsToRemote(msg_to_remote, orig_msg);

      msg_to_remote.copyFieldFrom(3, orig_msg);
      return msg_to_remote;
   }


   /**
    * With pre-auth behaviour on, an auth response is built like a financial response. Otherwise
    * the superclass handles it unchanged.
    */
   public Iso8583Base24 processPosAuthReqRspFromTranmgr(Iso8583Post msg, Iso8583Base24 orig_msg) throws Exception {

     Iso8583Base24 msg_to_remote;
     if (isPreAuthBehaviorEnabled()) {
       msg_to_remote = processPosTranReqRspFromTranmgr(msg, orig_msg);
       // The message type produced by the financial path is replaced with the response type of the
       // original request's type.
       msg_to_remote.putMsgType(Iso8583Post.MsgType.getResponse(orig_msg.getMsgType()));
     } else {
       msg_to_remote = super.processPosAuthReqRspFromTranmgr(msg, orig_msg);
     }

     return msg_to_remote;

   }

   /**
    * ATM requests from the interchange. A PIN change is built separately; other requests get the
    * fee from token 25 and the ICC data from the token field.
    */
   public Iso8583Post processAtmTranReqFromInterchange(Iso8583 msg) throws Exception {

      Iso8583Post msg_to_tranmgr;

      // The PIN change check comes before the superclass call, so a PIN change never goes through
      // the generic ATM request translation.
      if (msg.getProcessingCode().getTranType().equals(Iso8583Base24Prosa.TranType.PIN_CHANGE))
         return processAtmPinChangeReqFromInterchange(msg);

      msg_to_tranmgr = super.processAtmTranReqFromInterchange(msg);
      constructTranFeeSurchargeToTranmgr(msg_to_tranmgr, msg);
      constructIccDataToTranmgrSource(msg_to_tranmgr, msg);

      return msg_to_tranmgr;
   }

   /**
    * Builds the manager message for a PIN change from scratch: type 0x0600, processing code
    * 920000, copied date, time and reference fields, and field 56 set to "0000".
    */
   public Iso8583Post processAtmPinChangeReqFromInterchange(Iso8583 msg) throws Exception {

      Iso8583Post msg_to_tranmgr = new Iso8583Post();

      msg_to_tranmgr.putMsgType(0x0600);
      msg_to_tranmgr.putProcessingCode(new ProcessingCode("920000"));
      msg_to_tranmgr.copyFieldFrom(7, msg);
      msg_to_tranmgr.copyFieldFrom(11, msg);
      msg_to_tranmgr.copyFieldFrom(12, msg);
      msg_to_tranmgr.copyFieldFrom(13, msg);
      msg_to_tranmgr.copyFieldFrom(35, msg);
      msg_to_tranmgr.copyFieldFrom(37, msg);
      msg_to_tranmgr.putPosEntryMode(constructPosEntryModeToTranmgr(msg));
      msg_to_tranmgr.putField(25, constructPosConditionCodeToTranmgr(msg));
      msg_to_tranmgr.putField(26, constructPosPinCaptureCodeToTranmgr(msg));
      msg_to_tranmgr.putField(32, constructAcquiringInstIdCodeToTranMgr(msg));
      msg_to_tranmgr.putField(41, constructCardAcceptorTermIdToTranmgr(msg));
      msg_to_tranmgr.putField(42, constructCardAcceptorIdCodeToTranmgr(msg));
      msg_to_tranmgr.putCardAcceptorNameLocation(constructPosCardAcceptorNameToTranmgr(msg));
      msg_to_tranmgr.putField(52, constructPinDataToTranmgr(msg));
      msg_to_tranmgr.putField(56, "0000");
      msg_to_tranmgr.putOriginalDataElements(super.constructOriginalDataElementsToTranmgr(msg));
      msg_to_tranmgr.putPosDataCode(constructPosDataCodeForAtmToTranmgr());
      msg_to_tranmgr.putPrivField(2, constructSourceSwitchKey(msg));
      msg_to_tranmgr.putPrivField(11, constructOriginalKeyToTranmgr(msg));
      msg_to_tranmgr.putPosGeographicData(constructPosGeographicDataToTranmgr(msg));

      // constructNewPinDataToTranmgr sets field 53 from token 06 NEW-PIN. If that token or field
      // is missing, it removes the field 52 PIN data set above.
      constructNewPinDataToTranmgr(msg_to_tranmgr, msg);
      constructIccDataToTranmgrSource(msg_to_tranmgr, msg);

      return msg_to_tranmgr;
   }

   /**
    * ATM admin response to the remote, built without the superclass: type 0x210, result fields
    * from the manager's response and reference fields from the saved request.
    */
   public Iso8583Base24 processAtmAdminReqRspFromTranmgr(Iso8583Post msg, Iso8583Base24 orig_msg) throws Exception {

      Iso8583Base24 msg_to_remote = newMsg();
      HashMap<String, ABase24ProsaToken> token_list = new HashMap<String, ABase24ProsaToken>();

      msg_to_remote.putHeader(constructAtmHeader(orig_msg.getHeader()));
      msg_to_remote.putMsgType(0x210);
      msg_to_remote.copyFieldFrom(4, msg);
      msg_to_remote.copyFieldFrom(7, msg);
      msg_to_remote.copyFieldFrom(11, msg);
      msg_to_remote.copyFieldFrom(13, msg);
      msg_to_remote.copyFieldFrom(12, msg);
      msg_to_remote.copyFieldFrom(15, msg);
      msg_to_remote.copyFieldFrom(35, msg);
      msg_to_remote.copyFieldFrom(38, msg);
      msg_to_remote.copyFieldFrom(39, msg);

      msg_to_remote.copyFieldFrom(17, orig_msg);
      msg_to_remote.copyFieldFrom(18, orig_msg);
      msg_to_remote.copyFieldFrom(32, orig_msg);
      msg_to_remote.copyFieldFrom(37, orig_msg);
      msg_to_remote.copyFieldFrom(41, orig_msg);
      msg_to_remote.copyFieldFrom(42, orig_msg);
      msg_to_remote.copyFieldFrom(49, orig_msg);
      msg_to_remote.copyFieldFrom(60, orig_msg);
      msg_to_remote.copyFieldFrom(61, orig_msg);
      msg_to_remote.copyFieldFrom(100, orig_msg);

      // The additional response data is set before the common helpers run, so
      // constructOriginalFieldsToRemote can still replace fields 37 and 90 copied above.
      msg_to_remote.putBase24AtmAdditionalResponseData(constructAtmAdditionalResponseDataToRemote(msg));
      constructOriginalFieldsToRemote(orig_msg, msg_to_remote);
      constructBlankFieldsToRemote(orig_msg, msg_to_remote);
      constructProsaResponseCodeToRemote(msg, msg_to_remote);

      // Fields 4 and 38 get twelve zeros and six blanks when neither message supplied them.
      if (!msg_to_remote.isFieldSet(4))
         msg_to_remote.putField(4, "000000000000");
      if (!msg_to_remote.isFieldSet(38))
         msg_to_remote.putField(38, "      ");

      msg_to_remote.copyFieldFrom(3, orig_msg);
      // Field 102 is always replaced here with a blank value resized to 28 characters.
      msg_to_remote.putField(102, belvidor.realtime.sdk.util.convert.Pack.resize("", 28, ' ', true));

      // Tokens 25 and 06 are taken from the saved request's field 126 and written back into field
      // 126.
      constructTranFeeSurchargeToRemote(token_list, orig_msg);
      constructNewPinDataRspToRemote(token_list, orig_msg);
      constructAtmAdditionalDataToRemote(msg_to_remote, token_list);

      return msg_to_remote;
   }

   /**
    * POS auth request to the remote. The superclass result gets a zero amount for account
    * verifications, field 43 for merchant type 5399, and token 25 in field 126.
    */
   public Iso8583Base24 processPosAuthReqFromTranmgr(Iso8583Post msg) throws Exception {

      Iso8583Base24 msg_to_remote = super.processPosAuthReqFromTranmgr(msg);

      updateAmountForAccountVerificationTransactionsToRemote(msg, msg_to_remote);
      constructCardAcceptorNameLocationToRemote(msg, msg_to_remote);
      constructAdditionalDataToRemote(msg, msg_to_remote);
      // Field 28 is removed because the fee from the manager's field 28 now travels in token 25 of
      // field 126.
      msg_to_remote.clearField(28);

      return msg_to_remote;
   }

   /**
    * POS auth response from the interchange. Amount and name/location are adjusted, then
    * structured data is added from field 4 and the field 126 tokens.
    */
   public Iso8583Post processPosAuthReqRspFromInterchange(Iso8583 msg,
                                                          Base24SinkSaveData sink_save_data) throws Exception {

      Iso8583Post msg_to_tranmgr = super.processPosAuthReqRspFromInterchange(msg, sink_save_data);

      updateAmountForAccountVerificationTransactionsToTM(msg, msg_to_tranmgr);
      constructCardAcceptorNameLocationToTM(msg, msg_to_tranmgr);

      // A token parse failure is passed to handleTokenParseFailure with true. Fields set before
      // the failure stay on the message.
      try {
         constructTransactionAmountStructuredDataToTransactionManager(msg, msg_to_tranmgr);

         // token data is not parsed when the auth profile is B0
         if (!"B0".equals(msg_to_tranmgr.getPrivField(6)))
            constructTokenDataToTransactionManager(msg, msg_to_tranmgr);

      } catch (XTokenParseFailure ex) {
         handleTokenParseFailure(ex, msg, msg_to_tranmgr, true);

      }

      return msg_to_tranmgr;
   }

   /**
    * POS condition code "51" in field 25 marks an account verification. The remote then always
    * gets an amount of twelve zeros, whatever the manager sent.
    */
   protected void updateAmountForAccountVerificationTransactionsToRemote(Iso8583 msg,
                                                                          Iso8583Base24 msg_to_remote)
                                                                                                      throws belvidor.realtime.sdk.util.XBelvidor {

      if ("51".equals(msg.getField(25)))
         msg_to_remote.putField(4, "000000000000");
   }

   /**
    * Only merchant type 5399 in field 18 changes field 43. Any other value leaves field 43 as the
    * superclass set it.
    */
   protected void constructCardAcceptorNameLocationToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote)
                                                                                                          throws belvidor.realtime.sdk.util.XBelvidor {

      if ("5399".equals(msg.getField(18))) {

         String card_acceptor_name_loc = "";
         // The source is field 48 of the outgoing remote message, not of the manager's message. It
         // is resized to 40 characters, and when field 48 is absent an empty string resized to 40
         // is used.
         if (msg_to_remote.isFieldSet(48))
            card_acceptor_name_loc = belvidor.realtime.sdk.util.convert.Pack.resize(msg_to_remote
                                                                                             .getField(48),
                                                                                             40,
                                                                                             ' ',
                                                                                             true);
         else
            card_acceptor_name_loc = belvidor.realtime.sdk.util.convert.Pack.resize(card_acceptor_name_loc,
                                                                                             40,
                                                                                             ' ',
                                                                                             true);
         msg_to_remote.putField(43, card_acceptor_name_loc);
      }
   }

   /**
    * Same rule as the remote-bound version: condition code "51" forces field 4 to twelve zeros
    * toward the manager.
    */
   protected void updateAmountForAccountVerificationTransactionsToTM(Iso8583 msg,
                                                                     Iso8583Post msg_to_tranmgr)
                                                                                                throws belvidor.realtime.sdk.util.XBelvidor {

      if ("51".equals(msg.getField(25)))
         msg_to_tranmgr.putField(4, "000000000000");
   }

   /**
    * Field 43 from the interchange replaces whatever the superclass put in the manager message.
    */
   protected void constructCardAcceptorNameLocationToTM(Iso8583 msg, Iso8583Post msg_to_tranmgr)
                                                                                                 throws belvidor.realtime.sdk.util.XBelvidor {

      msg_to_tranmgr.copyFieldFrom(43, msg);
   }

   /**
    * POS auth advice to the remote. It applies the same amount and name/location rules as the auth
    * request, but adds no token 25.
    */
   public Iso8583Base24 processPosAuthAdvFromTranmgr(Iso8583Post msg) throws Exception {

      Iso8583Base24 msg_to_remote = super.processPosAuthAdvFromTranmgr(msg);

      updateAmountForAccountVerificationTransactionsToRemote(msg, msg_to_remote);
      constructCardAcceptorNameLocationToRemote(msg, msg_to_remote);

      return msg_to_remote;
   }

   public Iso8583Post processPosAuthAdvRspFromInterchange(Iso8583 msg,
                                                          Base24SinkSaveData sink_save_data) throws Exception {

      Iso8583Post msg_to_tranmgr = super.processPosAuthAdvRspFromInterchange(msg, sink_save_data);

      updateAmountForAccountVerificationTransactionsToTM(msg, msg_to_tranmgr);
      constructCardAcceptorNameLocationToTM(msg, msg_to_tranmgr);

      return msg_to_tranmgr;
   }

   /**
    * POS financial advice to the remote. Besides the amount and name/location rules, field 62 gets
    * the terminal postal code.
    */
   public Iso8583Base24 processPosTranAdvFromTranmgr(Iso8583Post msg) throws Exception {

      Iso8583Base24 msg_to_remote = super.processPosTranAdvFromTranmgr(msg);

      updateAmountForAccountVerificationTransactionsToRemote(msg, msg_to_remote);
      constructCardAcceptorNameLocationToRemote(msg, msg_to_remote);
      constructPostalCodeToRemote(msg, msg_to_remote);

      return msg_to_remote;
   }

   public Iso8583Post processPosTranAdvRspFromInterchange(Iso8583 msg,
                                                          String sink_switch_key) throws Exception {

      Iso8583Post msg_to_tranmgr = super.processPosTranAdvRspFromInterchange(msg, sink_switch_key);

      updateAmountForAccountVerificationTransactionsToTM(msg, msg_to_tranmgr);
      constructCardAcceptorNameLocationToTM(msg, msg_to_tranmgr);

      return msg_to_tranmgr;
   }

   public Iso8583Post processPosAcquirerRevAdvRspFromInterchange(Iso8583 msg,
                                                                 String sink_switch_key) throws Exception {

      Iso8583Post msg_to_tranmgr = super.processPosAcquirerRevAdvRspFromInterchange(msg, sink_switch_key);

      updateAmountForAccountVerificationTransactionsToTM(msg, msg_to_tranmgr);
      constructCardAcceptorNameLocationToTM(msg, msg_to_tranmgr);

      return msg_to_tranmgr;
   }

   /**
    * POS reversal response to the remote. It copies fields 3, 100 and 120 from the saved request,
    * and field 121 or 20 blanks.
    */
   public Iso8583Base24 processPosAcquirerRevAdvRspFromTranmgr(Iso8583Post msg,
                                                               Iso8583Base24 orig_msg) throws Exception {

      Iso8583Base24 msg_to_remote = super.processPosAcquirerRevAdvRspFromTranmgr(msg, orig_msg);

      constructOriginalFieldsToRemote(orig_msg, msg_to_remote);
      constructBlankFieldsToRemote(orig_msg, msg_to_remote);
      constructProsaResponseCodeToRemote(msg, msg_to_remote);

      msg_to_remote.copyFieldFrom(3, orig_msg);
      msg_to_remote.copyFieldFrom(100, orig_msg);

      msg_to_remote.copyFieldFrom(120, orig_msg);
      constructAuthorizationIndicatorsToRemote(msg_to_remote, orig_msg);

      return msg_to_remote;
   }

   /**
    * POS advice response to the remote. Field 38 comes from the manager's auth id, and fields 100,
    * 124, 125, 120 and 121 are echoed from the saved request.
    */
   public Iso8583Base24 processPosTranAdvRspFromTranmgr(Iso8583Post msg, Iso8583Base24 orig_msg) throws Exception {

      Iso8583Base24 msg_to_remote = super.processPosTranAdvRspFromTranmgr(msg, orig_msg);
      HashMap<String, ABase24ProsaToken> token_list = new HashMap<String, ABase24ProsaToken>();

      msg_to_remote.putField(38, super.constructAuthIdRspToRemote(msg));
      msg_to_remote.copyFieldFrom(100, orig_msg);
      msg_to_remote.copyFieldFrom(124, orig_msg);
      msg_to_remote.copyFieldFrom(125, orig_msg);

      if (orig_msg.isFieldSet(120))
         msg_to_remote.copyFieldFrom(120, orig_msg);
      else
         msg_to_remote.putField(120, belvidor.realtime.sdk.util.convert.Pack.resize("", 29, ' ', false));

      if (orig_msg.isFieldSet(121))
         msg_to_remote.copyFieldFrom(121, orig_msg);
      else
         msg_to_remote
               .putField(
                         121,
                         belvidor.realtime.sdk.util.convert.Pack.resize(
                                                                         "",
                                                                         20,
                                                                         ' ', false));

      constructOriginalFieldsToRemote(orig_msg, msg_to_remote);
      constructBlankFieldsToRemote(orig_msg, msg_to_remote);
      // token_list is still empty here, so there is no B4 whose arqc-vrfy can be set. Only B5 can
      // be added, and field 63 holds just the parent header and B5, if any.
      constructEmvResultDataToRemote(token_list, msg, msg_to_remote);
      constructProsaResponseCodeToRemote(msg, msg_to_remote);
      constructPosAdditionalDataToRemote(msg_to_remote, token_list);

      msg_to_remote.copyFieldFrom(3, orig_msg);

      return msg_to_remote;
   }

   /**
    * POS financial request from the interchange, after the superclass translation.
    */
   public Iso8583Post processPosTranReqFromInterchange(Iso8583 msg) throws Exception {

      Iso8583Post msg_to_tranmgr;

      msg_to_tranmgr = super.processPosTranReqFromInterchange(msg);

      // With pre-auth behaviour on, the request is retyped to 256 and keeps the interchange's
      // field 38.
      if (isPreAuthBehaviorEnabled()) {

        msg_to_tranmgr.putMsgType(256);
        msg_to_tranmgr.copyFieldFrom(38, msg);
      }


      // For tran type "20", field 38 travels in private field 9. processPosTranReqFromTranmgr
      // copies private field 9 back into field 38 for the same type.
      if (msg.getProcessingCode().getTranType().equals("20")) {
         msg_to_tranmgr.putPrivField(9, msg.getField(38));
      }

      // Field 22 must be set, because its first two characters are read as the PAN entry mode.
      // Track 2 is rebuilt from track 1 (field 45) only for modes "02" and "90" when field 35 is
      // shorter than 32 characters. An empty result keeps the original field 35.
      final String pan_entry_mode = msg.getField(22).substring(0, 2);
      if (msg.isFieldSet(35) && msg.isFieldSet(45)
          && (pan_entry_mode.equals("02") || pan_entry_mode.equals("90"))
          && msg.getField(35).length() < 32) {
         String NewTrack2 = getTrack2FromTrack1(msg.getField(45));
         if (NewTrack2.length() > 0) {
            msg_to_tranmgr.putField(35, NewTrack2);
         }
      }

      if (msg.isFieldSet(45))
         msg_to_tranmgr.putField(45, msg.getField(45));

      // Adds CVV2 from token C0, ICC data from field 63, a POS data code derived from the tokens,
      // and the incremental authorisation marker when it applies.
      constructCVV2ToTranmgr(msg_to_tranmgr, msg);
      constructIccDataToTranmgrSource(msg_to_tranmgr, msg);
      constructPosDataCodeForPosToTranmgr(msg_to_tranmgr, msg);
      constructReauthorizationToTranmgrSource(msg_to_tranmgr, msg);

      return msg_to_tranmgr;
   }

   /**
    * POS financial request to the remote. The fee and surcharge are folded into field 4,
    * manager-only fields are removed, and field 62 and token 25 are added.
    */
   public Iso8583Base24 processPosTranReqFromTranmgr(Iso8583Post msg) throws Exception {

      Iso8583Base24 msg_to_remote = super.processPosTranReqFromTranmgr(msg);
      updateAmountForAccountVerificationTransactionsToRemote(msg, msg_to_remote);
      // This removes the superclass's field 28. The fee is read later from the manager message,
      // not from this one.
      msg_to_remote.clearField(28);

      constructCardAcceptorNameLocationToRemote(msg, msg_to_remote);

      if (msg.getProcessingCode().getTranType().equals("20")) {
         msg_to_remote.putField(38, msg.getPrivField(9));
      }
      msg_to_remote.copyFieldFrom(14, msg);

      // When the manager sent no field 17, field 13 stands in for it.
      if (msg.isFieldSet(17))
         msg_to_remote.copyFieldFrom(17, msg);
      else
         msg_to_remote.putField(17, msg.getField(13));

      // The PAN in field 2 is sent only when the manager's PAN entry mode starts with "01".
      if (msg.isFieldSet(2))
        if (msg.getField(22).substring(0, 2).equals("01"))
          msg_to_remote.putField(2, msg.getField(2));

     if (msg.isFieldSet(45))
          msg_to_remote.putField(45, msg.getField(45));

      // Field 4 on the remote message must be numeric, because Integer.valueOf parses it. The
      // first three characters of the manager's field 100 are read as an amount to add.
      if (msg.getField(100) != null) {
         long field_4 = Integer.valueOf(msg_to_remote.getField(4)).intValue();
         long field_100 = Integer.valueOf(msg.getField(100).substring(0, 3)).intValue();

         if (!cfg_prosa_behavior) {
            // "00000000003" is the marker that processPosAcquirerRevAdvFromInterchange sets for an
            // MPAY reversal, and it is never forwarded. With Prosa behaviour field 100 is always
            // removed.
            if (msg.getField(100).equals("00000000003")) {
               msg_to_remote.clearField(100);
            } else {
               msg_to_remote.putField(100, msg.getField(100));
            }
         } else
            msg_to_remote.clearField(100);

         // For example, field 4 of 1500 plus a field 100 starting "025" gives 1525. Adding
         // 1000000000000 gives "1000000001525", and substring(1, 13) keeps "000000001525", a
         // zero-padded 12-digit amount. This holds for sums below 10^12.
         long amount_surcharge = (field_100 + field_4);
         msg_to_remote.putField(4, Long.toString(amount_surcharge + 1000000000000l).substring(1, 13));
      }

      // Field 28 is a sign character followed by digits. substring(1, 9) skips the sign and reads
      // eight digits, so "D00000250" adds 250 to the field 4 already raised by the field 100 step.
      if (msg.getField(28) != null) {
         long field_4 = Integer.valueOf(msg_to_remote.getField(4)).intValue();
         long field_28 = Integer.valueOf(msg.getField(28).substring(1, 9)).intValue();
         long amount_surcharge = (field_4 + field_28);
         msg_to_remote.putField(4, Long.toString(amount_surcharge + 1000000000000l).substring(1, 13));
      }

      constructPostalCodeToRemote(msg, msg_to_remote);
      constructAdditionalDataToRemote(msg, msg_to_remote);

      // Fields 28, 14, 123, 124 and 125 are removed last, after their values have been used, so
      // none of them reach the remote.
      msg_to_remote.clearField(28);
      msg_to_remote.clearField(14);
      msg_to_remote.clearField(123);
      msg_to_remote.clearField(124);
      msg_to_remote.clearField(125);
      return msg_to_remote;
   }

   /**
    * Field 62 is "010" followed by the terminal postal code from private field 13, resized to 10.
    * Without private field 13, a blank code resized to 10 is used.
    */
   protected void constructPostalCodeToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws belvidor.realtime.sdk.util.XBelvidor {

      String term_postal_code = "";
      if (msg.isPrivFieldSet(13)) {
         PosGeographicData pos_geographic_data = new PosGeographicData(msg.getPrivField(13));
         term_postal_code = pos_geographic_data.getPostalServiceCode();
      }

      term_postal_code = belvidor.realtime.sdk.util.convert.Pack.resize(term_postal_code, 10, ' ', true);
      msg_to_remote.putField(62, "010" + term_postal_code);

   }

   /**
    * POS financial response from the interchange. It follows the same steps as the auth response:
    * amount, field 43, total amount structured data, and field 126 tokens unless the auth profile
    * is B0.
    */
   public Iso8583Post processPosTranReqRspFromInterchange(Iso8583 msg,
                                                          String sink_switch_key) throws Exception {

      Iso8583Post msg_to_tranmgr = super.processPosTranReqRspFromInterchange(msg, sink_switch_key);

      updateAmountForAccountVerificationTransactionsToTM(msg, msg_to_tranmgr);
      constructCardAcceptorNameLocationToTM(msg, msg_to_tranmgr);

      try {
         constructTransactionAmountStructuredDataToTransactionManager(msg, msg_to_tranmgr);

         // token data is not parsed when the auth profile is B0
         if (!"B0".equals(msg_to_tranmgr.getPrivField(6)))
            constructTokenDataToTransactionManager(msg, msg_to_tranmgr);

      } catch (XTokenParseFailure ex) {
         handleTokenParseFailure(ex, msg, msg_to_tranmgr, true);

      }

      return msg_to_tranmgr;
   }

   /**
    * ATM financial request to the remote. Defaults are set for fields the remote expects, the
    * header is fixed, fees are folded into field 4, and field 126 is rebuilt from tokens.
    */
   public Iso8583Base24 processAtmTranReqFromTranmgr(Iso8583Post msg) throws Exception {

      Iso8583Base24 msg_to_remote = super.processAtmTranReqFromTranmgr(msg);

      msg_to_remote.clearField(28);

      // Fields 102 and 103 default to empty strings, field 123 to 12 blanks and field 63 to 16
      // blanks, each built with Pack.resize where a length is given.
      if (!msg_to_remote.isFieldSet(102))
         msg_to_remote.putField(102, "");
      if (!msg_to_remote.isFieldSet(103))
         msg_to_remote.putField(103, "");
      if (!msg_to_remote.isFieldSet(123))
         msg_to_remote.putField(123, belvidor.realtime.sdk.util.convert.Pack.resize("", 12, ' ', false));
      if (!msg_to_remote.isFieldSet(63))
         msg_to_remote.putField(63, belvidor.realtime.sdk.util.convert.Pack.resize("", 16, ' ', false));
      // Field 126 is cleared so that only the tokens built by constructAtmTokenDataToRemoteSink
      // below reach the remote.
      msg_to_remote.clearField(61);
      msg_to_remote.clearField(126);

      // A fresh ATM header is used with originator code "5" and responder code "0", whatever the
      // superclass set.
      final Header header = constructAtmHeader(null);
      header.putField(Header.Field.ORIGINATOR_CODE, "5");
      header.putField(Header.Field.RESPONDER_CODE, "0");
      msg_to_remote.putHeader(header);
      msg_to_remote.copyFieldFrom(14, msg);

      // Unlike the POS path, which falls back to field 13, the ATM path fills field 17 from field
      // 15 when the manager sent none.
      if (msg.isFieldSet(17))
         msg_to_remote.copyFieldFrom(17, msg);
      else
         msg_to_remote.putField(17, msg.getField(15));

      // Field 4 counts as zero when it is missing or all zeros, so only a real amount is parsed.
      // The first three characters of field 100 are then added. Without a manager field 100, field
      // 100 is removed from the remote message.
      if (msg.getField(100) != null) {
         long field_4 = 0;
         if ((msg_to_remote.getField(4) != null) && !msg_to_remote.getField(4).equals("000000000000"))
            field_4 = Integer.valueOf(msg_to_remote.getField(4)).intValue();
         long field_100 = Integer.valueOf(msg.getField(100).substring(0, 3)).intValue();
         if (!cfg_prosa_behavior)
            msg_to_remote.putField(100, msg.getField(100));
         else
            msg_to_remote.clearField(100);
         long amount_surcharge = (field_100 + field_4);

         msg_to_remote.putField(4, Long.toString(amount_surcharge + 1000000000000l).substring(1, 13));
      } else
         msg_to_remote.clearField(100);

      // The eight digits after the fee's sign are added to field 4 as it stands after the field
      // 100 step. Adding 10^12 and cutting out characters 1 to 12 pads the result to 12 digits.
      if (msg.getField(28) != null) {
         long field_4 = 0;
         if (!"000000000000".equals(msg_to_remote.getField(4)) && (msg_to_remote.getField(4) != null))
            field_4 = Integer.valueOf(msg_to_remote.getField(4)).intValue();
         long field_28 = Integer.valueOf(msg.getField(28).substring(1, 9)).intValue();
         long amount_surcharge = (field_4 + field_28);
         msg_to_remote.putField(4, Long.toString(amount_surcharge + 1000000000000l).substring(1, 13));
      }

      // A manager field 63 replaces the 16-blank default set above.
      if (msg.isFieldSet(63)) {
         msg_to_remote.putField(63, msg.getField(63));
      }
      // Adds B2, B3, B4, 25, 30 and QV tokens to field 126. Through constructQVToken it may also
      // change fields 3, 4 and 125.
      constructAtmTokenDataToRemoteSink(msg, msg_to_remote);

      msg_to_remote.clearField(28);
      msg_to_remote.clearField(14);
      msg_to_remote.clearField(123);
      msg_to_remote.clearField(124);
      msg_to_remote.clearField(125);
      return msg_to_remote;
   }

   /**
    * Routes a financial response from the interchange. The matching sink record must exist;
    * otherwise an event is logged and nothing is sent. If Prosa behaviour is on, early reversal is
    * off and field 37 matches a parked reversal, the manager already had its local reply. In that
    * case the response is not forwarded, and a reversal built from the parked message may be sent
    * to the remote instead.
    */
   public Action processTranReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {

      Iso8583Post msg_to_tranmgr;
      // if there is a key in the sink hashtable then we construct the
      // response to the transaction manager
      Base24SinkSaveData sink_save_data = getRecordFromSinkHashtable(generateSinkHashtableRetrievalKey(msg));
      Action action;
      if (sink_save_data != null) {
         // The header of the interchange message decides between the ATM and the POS handling.
         if (isAtmMsgFromInterchange(((Iso8583Base24) msg).getHeader())) {
            Iso8583Post timeout420 = (Iso8583Post) lateResponseLookup.get(msg.getField(37));

            if (cfg_prosa_behavior && (timeout420 != null) && !enable_early_reversal) {

               // Only an approved ATM late response ("00") triggers the remote reversal. Any other
               // code gives an empty Action, so nothing is sent. This method does not remove the
               // parked entry.
               if (msg.getField(39).equals(Iso8583Base24.RspCode._00_SUCCESSFUL)) {
                  Iso8583Base24 msg_to_remote = processAtmAcquirerRevAdvFromTranmgr(timeout420);

                  String late_response_card_issuer_data = null;
                  String timeout_card_issuer_data = null;
                  String card_issuer_data = null;

                  if (msg.isFieldSet(61))
                     late_response_card_issuer_data = msg.getField(61);

                  if (msg_to_remote.isFieldSet(61))
                     timeout_card_issuer_data = msg_to_remote.getField(61);

                  // The reversal's field 61 joins the first 8 characters of the late response's
                  // field 61 with characters 8 to 12 of the parked reversal's field 61, resized to
                  // 13. For example, "AAAABBBBxxxxx" and "CCCCDDDDYYYYY" give "AAAABBBBYYYYY".
                  // substring(8, 13) needs at least 13 characters.
                  if (late_response_card_issuer_data != null) {
                     card_issuer_data = late_response_card_issuer_data.substring(0, 8);

                     if (timeout_card_issuer_data != null)
                        card_issuer_data = (card_issuer_data + timeout_card_issuer_data.substring(8, 13));
                  }
                  msg_to_remote.putField(61, belvidor.realtime.sdk.util.convert.Pack.resize(card_issuer_data,
                                                                                                     13,
                                                                                                     ' ',
                                                                                                     true));

                  // When the late response carries field 126, it is copied and the character just
                  // before the last "B030" becomes "2".
                  if (msg.isFieldSet(126)) {
                     msg_to_remote.putField(
                                            125,
                                            "00VG"
                                                  + "0000"
                                                  + "VENTA TARJETA TELCEL          "
                                                  );
                     msg_to_remote.copyFieldFrom(126, msg);
                     String field_126 = msg_to_remote.getField(126);
                     int Where = field_126.lastIndexOf("B030");
                     // If "B030" is missing or at index 0, substring gets a negative end and
                     // throws StringIndexOutOfBoundsException. The catch leaves field 126 exactly
                     // as copied.
                     try {
                        field_126 = field_126.substring(0, (Where - 1)) + "2"
                              + field_126.substring(Where, field_126.length());
                        msg_to_remote.putField(126, field_126);
                     } catch (StringIndexOutOfBoundsException ex) {}
                  }
                  // Field 125 is removed before sending, so the value set above does not leave
                  // this method.
                  msg_to_remote.clearField(125);
                  action = new Action(null, msg_to_remote, null, null);
               } else
                  action = new Action(null, null, null, null);
            } else {
               // The normal ATM case: the response is translated and only the manager receives it.
               msg_to_tranmgr = processAtmTranReqRspFromInterchange(msg, sink_save_data.getSwitchKey());

               action = new Action(msg_to_tranmgr, null, null, null);
            }

         } else {
            Iso8583Post timeout420 = (Iso8583Post) lateResponseLookup.get(msg.getField(37));

            // For POS, the parked reversal is sent to the remote whatever the late response code
            // is, unlike the ATM branch.
            if (cfg_prosa_behavior && (timeout420 != null) && !enable_early_reversal) {
               Iso8583Base24 msg_to_remote = processAtmAcquirerRevAdvFromTranmgr(timeout420);

               action = new Action(null, msg_to_remote, null, null);
            } else {
               // The normal POS case. The settlement date goes in private field 20, and PIN change
               // responses are retyped as in the ATM response path.
               msg_to_tranmgr = processPosTranReqRspFromInterchange(msg, sink_save_data.getSwitchKey());
               // Checa el Settlement Date
               final String settle_date = constructSettlementDateToTranmgr((Iso8583Base24) msg);
               if (settle_date != null)
                  msg_to_tranmgr.putPrivField(20, settle_date);

               // A PIN change response gets processing code "920000" and type 1552 before it
               // reaches the manager.
               if (msg.getProcessingCode().getTranType().equals(Iso8583Base24Prosa.TranType.PIN_CHANGE)) {
                  msg_to_tranmgr.putField(3, "920000");
                  msg_to_tranmgr.putMsgType(1552);
               }

               action = new Action(msg_to_tranmgr, null, null, null);
            }

         }
      } else {
         // Without a sink record there is nothing to match the response to. Its field 11 and raw
         // bytes are logged, and the empty Action sends nothing.
         recordEvent(new SinkHashtableRetrievalFailed(new String[] {msg.getField(11)}, msg.toMsg()));
         action = new Action(null, null, null, null);
      }

      return action;
   }

   /**
    * ATM financial response from the interchange. It adds the terminal id, settlement data, fee,
    * network id, structured amounts, tokens and echo data to the superclass translation.
    */
   public Iso8583Post processAtmTranReqRspFromInterchange(Iso8583 msg,
                                                          String sink_switch_key) throws Exception {

      Iso8583Post msg_to_tranmgr = super.processAtmTranReqRspFromInterchange(msg, sink_switch_key);

      try {
         // Field 41 is resized to 8 characters with '0' padding.
         if (msg.isFieldSet(41))
            msg_to_tranmgr.putField(41, belvidor.realtime.sdk.util.convert.Pack.resize(msg.getField(41),
                                                                                                8,
                                                                                                '0',
                                                                                                true));
         if (msg.isFieldSet(60))
            msg_to_tranmgr.copyFieldFrom(60, msg);
         // The receiving institution id in field 100 goes in private field 15. The auth id goes in
         // private field 9 only on approval with field 38 present.
         if (msg.isFieldSet(100))
            msg_to_tranmgr.putPrivField(15, msg.getField(100));

         if (msg.getField(39).equals(Iso8583Base24.RspCode._00_SUCCESSFUL)
               && msg.isFieldSet(38))
            msg_to_tranmgr.putPrivField(9, msg.getField(38));

         // Private field 20 gets the current year plus field 17. Field 15 is then set from field
         // 17 by constructDateSettlementToTranmgr.
         final String settle_date = constructSettlementDateToTranmgr((Iso8583Base24) msg);
         if (settle_date != null)
            msg_to_tranmgr.putPrivField(20, settle_date);

         constructDateSettlementToTranmgr(msg, msg_to_tranmgr);
         constructAmountTransactionFeeToTranmgr(msg, msg_to_tranmgr);

         if (msg.getProcessingCode().getTranType().equals(Iso8583Base24Prosa.TranType.PIN_CHANGE)) {
            msg_to_tranmgr.putField(3, "920000");
            msg_to_tranmgr.putMsgType(1552);
         }

         // This runs before the token step, so the TOTAL_WITHDRAWAL_AMOUNT structured data is
         // already on the message when constructTokenDataToTransactionManager reads and extends
         // it.
         constructTransactionAmountStructuredDataToTransactionManager(msg, msg_to_tranmgr);

         // Private field 31 joins the FIID and Network parts of the card issuer data. For example,
         // FIID "AAAA" and Network "NNNN" give "AAAANNNN".
         if (msg.isFieldSet(61)) {
            Base24AtmCardIssuerData card_issuer_data = new belvidor.realtime.base24prosa.Base24AtmCardIssuerData();
            card_issuer_data.fromMsg(msg.getField(61));
            String network_id = card_issuer_data.getField("FIID") + card_issuer_data.getField("Network");

            msg_to_tranmgr.putPrivField(31, network_id);
         }

         // token data is not parsed when the auth profile is B0
         if (!"B0".equals(msg_to_tranmgr.getPrivField(6))) {
            // With any auth profile other than B0, tokens 30 and B1 become structured data and the
            // echo data needed later for reversals goes in private field 8.
            constructTokenDataToTransactionManager(msg, msg_to_tranmgr);
            msg_to_tranmgr.putPrivField(8, constructEchoDataToTranmgrSink(msg, true));
         }
      } catch (XTokenParseFailure ex) {
         // A token parse failure from any step in the try block goes to handleTokenParseFailure.
         // Fields set before the failure stay on the message.
         handleTokenParseFailure(ex, msg, msg_to_tranmgr, true);
      }

      return msg_to_tranmgr;
   }

   /**
    * POS reversal from the interchange, built field by field rather than through the superclass.
    */
   public Iso8583Post processPosAcquirerRevAdvFromInterchange(Iso8583 msg) throws Exception {

      Iso8583Post msg_to_tranmgr;

      msg_to_tranmgr = new Iso8583Post();

      msg_to_tranmgr.putMsgType(msg.getMsgType());
      msg_to_tranmgr.copyFieldFrom(7, msg);
      msg_to_tranmgr.copyFieldFrom(11, msg);
      msg_to_tranmgr.copyFieldFrom(12, msg);
      msg_to_tranmgr.copyFieldFrom(13, msg);
      msg_to_tranmgr.copyFieldFrom(14, msg);

      // Account fields are set through the override below, which also trims invalid trailing track
      // 2 characters.
      setAccountDataToTranmgr(msg, msg_to_tranmgr);

      msg_to_tranmgr.copyFieldFrom(37, msg);
      msg_to_tranmgr.copyFieldFrom(38, msg);
      msg_to_tranmgr.copyFieldFrom(49, msg);

      msg_to_tranmgr.putProcessingCode(constructProcessingCodeToTranmgr(msg));
      msg_to_tranmgr.putField(4, constructAmountTransactionToTranmgr(msg, msg_to_tranmgr));
      msg_to_tranmgr.putPosEntryMode(constructPosEntryModeToTranmgr(msg));
      msg_to_tranmgr.putField(25, constructPosConditionCodeToTranmgr(msg));
      msg_to_tranmgr.putField(32, constructAcquiringInstIdCodeToTranMgr(msg));
      msg_to_tranmgr.putField(41, constructCardAcceptorTermIdToTranmgr(msg));
      msg_to_tranmgr.putField(42, constructCardAcceptorIdCodeToTranmgr(msg));
      msg_to_tranmgr.putCardAcceptorNameLocation(constructPosCardAcceptorNameToTranmgr(msg));
      msg_to_tranmgr.putOriginalDataElements(constructOriginalDataElementsToTranmgr(msg));
      msg_to_tranmgr.putReplacementAmounts(constructReplacementAmountsToTranmgr(msg));

      // Field 60 must be present with at least 8 characters. "MPAY" in characters 4 to 7 sets
      // field 100 to "00000000003", which processPosTranReqFromTranmgr recognises and removes.
      String field_60 = msg.getField(60);
      if ((field_60.substring(4, 8)).equals("MPAY"))
         msg_to_tranmgr.putField(100, "00000000003");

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
    * ATM reversal from the interchange. Unlike the POS version, it copies the processing code,
    * amount, track 2 and response code directly and adds account 2 in field 103.
    */
   public Iso8583Post processAtmAcquirerRevAdvFromInterchange(Iso8583 msg) throws Exception {

      Iso8583Post msg_to_tranmgr;

      msg_to_tranmgr = new Iso8583Post();

      msg_to_tranmgr.putMsgType(msg.getMsgType());
      msg_to_tranmgr.copyFieldFrom(3, msg);
      msg_to_tranmgr.copyFieldFrom(4, msg);
      msg_to_tranmgr.copyFieldFrom(7, msg);
      msg_to_tranmgr.copyFieldFrom(11, msg);
      msg_to_tranmgr.copyFieldFrom(13, msg);
      msg_to_tranmgr.copyFieldFrom(12, msg);

      msg_to_tranmgr.copyFieldFrom(35, msg);
      msg_to_tranmgr.copyFieldFrom(37, msg);
      msg_to_tranmgr.copyFieldFrom(38, msg);
      msg_to_tranmgr.copyFieldFrom(39, msg);
      msg_to_tranmgr.copyFieldFrom(49, msg);

      msg_to_tranmgr.putPosEntryMode(constructPosEntryModeToTranmgr(msg));
      msg_to_tranmgr.putField(25, constructPosConditionCodeToTranmgr(msg));
      msg_to_tranmgr.putField(32, constructAcquiringInstIdCodeToTranMgr(msg));
      msg_to_tranmgr.putField(41, constructCardAcceptorTermIdToTranmgr(msg));
      msg_to_tranmgr.putField(42, constructCardAcceptorIdCodeToTranmgr(msg));
      msg_to_tranmgr.putCardAcceptorNameLocation(constructPosCardAcceptorNameToTranmgr(msg));
      msg_to_tranmgr.putOriginalDataElements(constructOriginalDataElementsToTranmgr(msg));
      msg_to_tranmgr.putReplacementAmounts(constructReplacementAmountsToTranmgr(msg));
      msg_to_tranmgr.putField(102, constructAccountId1ToTranmgr(msg));
      msg_to_tranmgr.putField(103, constructAccountId2ToTranmgr(msg));
      msg_to_tranmgr.putPosDataCode(constructPosDataCodeForAtmToTranmgr());
      msg_to_tranmgr.putPrivField(2, constructSourceSwitchKey(msg));
      msg_to_tranmgr.putPrivField(11, constructOriginalKeyToTranmgr(msg));
      msg_to_tranmgr.putPosGeographicData(constructPosGeographicDataToTranmgr(msg));

      return msg_to_tranmgr;
   }

   /**
    * Builds the original data elements from field 90 and returns null when field 90 is absent.
    */
   public OriginalDataElements constructOriginalDataElementsToTranmgr(Iso8583 msg) throws Exception {

      if (!msg.isFieldSet(90))
         return null;

      Base24OriginalDataElements orig_data = ((Iso8583Base24) msg).getBase24OriginalDataElements();

      // "Tran Type" is parsed as hexadecimal, so "0200" gives 512.
      int orig_msg_type = Integer.parseInt(orig_data.getField("Tran Type"), 16);
      String tran_local_time = msg.getField(12);
      String tran_local_date = msg.getField(13);
      String date_time;
      // The original date and time are used only when both are present, with the time cut to 6
      // characters. Otherwise the current message's field 13 date and field 12 time stand in.
      if (orig_data.isFieldSet("Tran Date") && orig_data.isFieldSet("Tran Time"))
         date_time = (orig_data.getField("Tran Date") + orig_data.getField("Tran Time").substring(0, 6));
      else
         date_time = (tran_local_date + tran_local_time);

      // The three other components are zero strings of 6, 11 and 11 characters.
      return new OriginalDataElements(orig_msg_type,
                                      belvidor.realtime.sdk.util.convert.Pack.resize("", 6, '0', true),
                                      date_time,
                                      belvidor.realtime.sdk.util.convert.Pack.resize("", 11, '0', true),
                                      belvidor.realtime.sdk.util.convert.Pack.resize("", 11, '0', true));

   }

   /**
    * POS financial advice from the interchange. It rebuilds track 2 as for requests, splits it
    * into PAN and expiry, adds ICC data and a fixed POS data code, and may mark a check-out.
    */
   public Iso8583Post processPosTranAdvFromInterchange(Iso8583 msg) throws Exception {

      Iso8583Post msg_to_tranmgr;

      msg_to_tranmgr = super.processPosTranAdvFromInterchange(msg);

      if (msg.getProcessingCode().getTranType().equals("20")) {
         msg_to_tranmgr.putPrivField(9, msg.getField(38));
      }

      final String pan_entry_mode = msg.getField(22).substring(0, 2);
      if (msg.isFieldSet(35) && msg.isFieldSet(45)
          && (pan_entry_mode.equals("02") || pan_entry_mode.equals("90"))
          && msg.getField(35).length() < 32) {
         String NewTrack2 = getTrack2FromTrack1(msg.getField(45));

         if (NewTrack2.length() > 0) {
            msg_to_tranmgr.putField(35, NewTrack2);
         }
      }
      if (msg.isFieldSet(45))
         msg_to_tranmgr.putField(45, msg.getField(45));

      // Both arguments are the outgoing message, so field 35 as rebuilt above is split into field
      // 2 and field 14 and then removed.
      constructTrack2ToTranmgrSource(msg_to_tranmgr, msg_to_tranmgr);
      constructIccDataToTranmgrSource(msg_to_tranmgr, msg);
      constructPosDataCodeAdvToTranmgrSource(msg_to_tranmgr);
      // When it applies, this changes the type to 288 and sets private field 11 and the AuthInd
      // tag.
      constructCheckOutToTranmgrSource(msg_to_tranmgr, msg);

      return msg_to_tranmgr;
   }

   /**
    * Reversal response from the interchange. It is forwarded to the manager unless it answers a
    * reversal built from a parked entry.
    */
   public Action processAcquirerRevAdvRspFromInterchange(AInterchangeDriverEnvironment interchange,
                                                         Iso8583 msg) throws Exception

   {

      Iso8583Post msg_to_tranmgr = new Iso8583Post();
      Base24SinkSaveData sink_save_data = getRecordFromSinkHashtable(generateSinkHashtableRetrievalKey(msg));

      if (sink_save_data != null) {

         Object timeout420 = lateResponseLookup.get(msg.getField(37));
         // The parked entry is removed, and a null manager message means nothing is forwarded,
         // because the manager was already answered when the reversal was parked.
         if (cfg_prosa_behavior && (timeout420 != null) && !enable_early_reversal) {
            lateResponseLookup.remove(msg.getField(37));
            msg_to_tranmgr = null;
         } else if (isAtmMsgFromInterchange(((Iso8583Base24) msg).getHeader())) {
            msg_to_tranmgr = processAtmAcquirerRevAdvRspFromInterchange(msg, sink_save_data.getSwitchKey());

            // Checa el Settlement Date
            final String settle_date = constructSettlementDateToTranmgr((Iso8583Base24) msg);

            if (settle_date != null)
               msg_to_tranmgr.putPrivField(20, settle_date);

            constructDateSettlementToTranmgr(msg, msg_to_tranmgr);
         } else {
            msg_to_tranmgr = processPosAcquirerRevAdvRspFromInterchange(msg, sink_save_data.getSwitchKey());

            // Checa el Settlement Date
            final String settle_date = constructSettlementDateToTranmgr((Iso8583Base24) msg);

            if (settle_date != null)
               msg_to_tranmgr.putPrivField(20, settle_date);

         }
      } else {
         // Without a sink record, an event is logged and the returned Action carries no message.
         recordEvent(new SinkHashtableRetrievalFailed(new String[] {msg.getField(11)}, msg.toMsg()));
         msg_to_tranmgr = null;
      }

      return new Action(msg_to_tranmgr, null, null, null);
   }

   /**
    * POS reversal to the remote. After the superclass translation, it applies the amount, name and
    * postal code rules, adds field 126 tokens, and removes fields 15, 48 and 123.
    */
   public Iso8583Base24 processPosAcquirerRevAdvFromTranmgr(Iso8583Post msg) throws Exception {

      Iso8583Base24 msg_to_remote = super.processPosAcquirerRevAdvFromTranmgr(msg);
      updateAmountForAccountVerificationTransactionsToRemote(msg, msg_to_remote);
      constructCardAcceptorNameLocationToRemote(msg, msg_to_remote);
      constructPostalCodeToRemote(msg, msg_to_remote);

      constructPosTokenDataToRemoteSink(msg, msg_to_remote);

      msg_to_remote.clearField(15);
      msg_to_remote.clearField(48);
      msg_to_remote.clearField(123);
      return msg_to_remote;
   }

   /**
    * Builds field 126 for a POS reversal from token 25 (the manager's field 28) and token 30 (kept
    * in the echo data in field 59).
    */
   public void constructPosTokenDataToRemoteSink(Iso8583Post msg, Iso8583Base24 msg_to_remote)
                                                                                               throws belvidor.realtime.sdk.util.XBelvidor,
                                                                                               belvidor.realtime.sdk.message.stream.XStreamBase {

      HashMap<String, ABase24ProsaToken> token_list = new HashMap<String, ABase24ProsaToken>();
      Base24ProsaToken25 token_25;
      token_25 = constructToken25(msg);

      if (token_25 != null)
         token_list.put(token_25.getTokenID(), token_25);

      // Field 126 is written only when echo data is present. Without field 59, token 25 alone
      // never reaches the remote on this path.
      if (msg.isFieldSet(59) == true) {
         Base24EchoDataSink echo_data = new Base24EchoDataSink();
         echo_data.fromMsg(msg.getField(59));

         Base24ProsaToken30 token_30;
         try {
            token_30 = new Base24ProsaToken30();
            String echo_data_token_30 = echo_data.getField("Token_30");
            // A token 30 equal to the 76-blank SPACE_STRING is skipped. A token that fails to
            // parse is also left out.
            if (!Base24Prosa.SPACE_STRING.equals(echo_data_token_30) && token_30.parseTokenFromString(echo_data_token_30))
               token_list.put(token_30.getTokenID(), token_30);

            msg_to_remote.putField(126, constructAdditionalDataStringToRemote(token_list));
         } catch (XTokenParseFailure ex) {
            // A parse failure is recorded, and field 126 stays as the superclass built it.
            EventRecorder.recordEvent(ex);
         }

      }
   }

   /**
    * ATM reversal to the remote. Values saved in the echo data (field 59) are restored, the fee
    * and surcharge are folded into field 4, and the response code is set from the reversal rules.
    */
   public Iso8583Base24 processAtmAcquirerRevAdvFromTranmgr(Iso8583Post msg) throws Exception {

     Iso8583Base24 msg_to_remote = super.processAtmAcquirerRevAdvFromTranmgr(msg);
     final Header header = constructAtmHeader(null);

     header.putField(Header.Field.ORIGINATOR_CODE, "5");
     header.putField(Header.Field.RESPONDER_CODE, "0");
     msg_to_remote.putHeader(header);

     // The echo data holds the original responder code, card issuer data, receiving institution,
     // retrieval reference number, auth id and capture date, which constructEchoDataToTranmgrSink
     // stored.
     if (msg.isFieldSet(59) == true) {
       Base24EchoDataSink echo_data = new Base24EchoDataSink();
       echo_data.fromMsg(msg.getField(59));
       Header msgheader = msg_to_remote.getHeader();
       // header was used just above, so this test passes and the echo data's responder code
       // replaces the "0" set there.
       if (header != null) {
         msgheader.putField(Header.Field.RESPONDER_CODE,
           echo_data.getField(Base24EchoDataSink.Field.RESPONDER_CODE));
         msg_to_remote.putHeader(msgheader);
       }

       msg_to_remote.putField(61, echo_data.getField(Base24EchoDataSink.Field.CARD_ISSUER_DATA));

       msg_to_remote.putField(100,
         echo_data.getField(Base24EchoDataSink.Field.RECEIVING_INST_ID_CODE));

       String sOriginalRetRefNum = echo_data.getField(Base24EchoDataSink.Field.RETRIEVAL_REF_NR);
       msg_to_remote.putField(37, sOriginalRetRefNum);

       // Characters 4 to 15 of field 90 are replaced with the original retrieval reference number,
       // keeping the first four characters and everything from index 16. The result is resized to
       // 42 characters with '0'.
       if (msg_to_remote.isFieldSet(90)) {
         String sOrigData = null;

         sOrigData = msg_to_remote.getField(90);
         sOrigData = belvidor.realtime.sdk.util.convert.Pack.resize(sOrigData.substring(0, 4)
             + sOriginalRetRefNum + sOrigData.substring(16), 42, '0', true);
         msg_to_remote.putField(90, sOrigData);
       }

       msg_to_remote.putField(38,
           echo_data.getField(Base24EchoDataSink.Field.AUTH_ID_RSP));
       msg_to_remote.putField(17, echo_data.getField(Base24EchoDataSink.Field.DATE_CAPTURE));
     }


     // Defaults for fields the remote expects: 16 blanks in field 63, empty strings in fields 102,
     // 103 and 126, and 12 blanks in field 123.
     if (!msg_to_remote.isFieldSet(63))
       msg_to_remote.putField(63, new String("                "));

     if (!msg_to_remote.isFieldSet(102))
       msg_to_remote.putField(102, "");

     if (!msg_to_remote.isFieldSet(103))
       msg_to_remote.putField(103, "");

     if (!msg_to_remote.isFieldSet(123))
       msg_to_remote.putField(123, new String("            "));

     if (!msg_to_remote.isFieldSet(126))
       msg_to_remote.putField(126, "");


     // The first three characters of field 100 are added only when the remote message already has
     // field 100, which the echo data may have set. The value added is still read from the
     // manager's field 100.
     if (msg.getField(100) != null) {
       long field_4 = 0;
       long field_100 = 0;

       if ((msg_to_remote.getField(4) != null) && !msg_to_remote.getField(4).equals("000000000000"))
         field_4 = Integer.valueOf(msg_to_remote.getField(4)).intValue();

       if (msg_to_remote.getField(100) != null)
         field_100 = Integer.valueOf(msg.getField(100).substring(0, 3)).intValue();

       // Without Prosa behaviour, the manager's field 100 replaces the echo data value. With it,
       // the echo data value stays.
       if (!cfg_prosa_behavior)
         msg_to_remote.putField(100, msg.getField(100));

       long amount_surcharge = (field_100 + field_4);

       msg_to_remote.putField(4, Long.toString(amount_surcharge + 1000000000000l).substring(1, 13));
     }

     // The eight digits after the fee's sign are added to field 4, which is then padded to 12
     // digits, and field 28 is removed.
     if (msg.getField(28) != null) {
       long field_4 = 0;
       if ((msg_to_remote.getField(4) != null) && !"000000000000".equals(msg_to_remote.getField(4)))
         field_4 = Integer.valueOf(msg_to_remote.getField(4)).intValue();

       long field_28 = Integer.valueOf(msg.getField(28).substring(1, 9)).intValue();
       long amount_surcharge = (field_4 + field_28);
       msg_to_remote.putField(4, Long.toString(amount_surcharge + 1000000000000l).substring(1, 13));

       msg_to_remote.clearField(28);
     }

     // For types 1056 and 1057 the response code becomes 17, 21 or 32 as decided by
     // constructProsaRspCodeToRemote.
     msg_to_remote.putField(39, constructProsaRspCodeToRemote(msg));

     constructAtmTokenDataToRemoteSink(msg, msg_to_remote);
     // For types 1056 and 1057 this removes field 28 again. For other types it puts the manager's
     // fee back with its sign converted, after the fee was already added to field 4.
     constructAmountTransactionFeeToInterchange(msg, msg_to_remote);
     msg_to_remote.clearField(15);
     msg_to_remote.clearField(48);
     msg_to_remote.clearField(123);
     return msg_to_remote;
   }

   /**
    * Card issuer data whose FIID, Network and Acct Ind are four blanks each and whose Authoriser
    * is one blank. It is used when early reversal is on.
    */
   private static Base24AtmCardIssuerData constructSpaceFilledCardIssuerDataToRemote() throws Exception {

      belvidor.realtime.base24prosa.Base24AtmCardIssuerData card_data;
      card_data = new belvidor.realtime.base24prosa.Base24AtmCardIssuerData();

      card_data.putField("FIID", "    ");
      card_data.putField("Network", "    ");
      card_data.putField("Acct Ind", "    ");
      card_data.putField("Authoriser", " ");

      return card_data;
   }

   /**
    * Reversal from the manager. It is either answered locally and possibly parked, or translated
    * and sent to the remote with a sink record saved.
    */
   public Action processAcquirerRevAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {

      // Without echo data (field 59) and with early reversal off, the manager gets an immediate
      // type 1072 reply with response "00" and its own private field 2, and nothing goes to the
      // remote.
      if (!msg.isFieldSet(59) && !enable_early_reversal) {
         Iso8583Post msg_to_tranmgr = new Iso8583Post();

         msg_to_tranmgr.putMsgType(1072);
         msg_to_tranmgr.putField(39, "00");
         msg_to_tranmgr.putPrivField(2,
                                     msg.getPrivField(2));
         // Under Prosa behaviour the reversal is parked by field 37, so a late financial response
         // can later trigger a real reversal.
         if (cfg_prosa_behavior)
            lateResponseLookup.put(msg.getField(37), msg);

         return new Action(msg_to_tranmgr, null, null, null);
      }

      Iso8583Base24 msg_to_remote;
      msg_to_remote = newMsg();

      // Both branches copy field 14 from the manager after translation, because the POS and ATM
      // helpers each remove it or leave it unset.
      if (isAtmMsgFromTranmgr(msg)) {
         msg_to_remote = processAtmAcquirerRevAdvFromTranmgr(msg);
         msg_to_remote.copyFieldFrom(14, msg);
      } else {
         msg_to_remote = processPosAcquirerRevAdvFromTranmgr(msg);
         msg_to_remote.copyFieldFrom(14, msg);
      }

      // With early reversal on, blank card issuer data replaces whatever the ATM or POS helper
      // set.
      if (enable_early_reversal)
         msg_to_remote.putBase24AtmCardIssuerData(constructSpaceFilledCardIssuerDataToRemote());

      // The sink record lets processAcquirerRevAdvRspFromInterchange find the reversal when the
      // remote answers.
      putRecordIntoSinkHashtable(msg);
      return new Action(null, msg_to_remote, null, null);
   }

   /**
    * Admin request to the remote. The ATM financial request is built first, then retyped to 512
    * with processing code 960000 and a fixed token in field 126.
    */
   public Iso8583Base24 processAtmAdminReqFromTranmgr(Iso8583Post msg) throws Exception {

      String BaseToken = "& 0000200074" + "! 0600052 " + "10000000000000000116";

      // Starting from the ATM request path means its defaults, header and field 126 are all
      // overridden below.
      Iso8583Base24 msg_to_remote = processAtmTranReqFromTranmgr(msg);

      msg_to_remote.putMsgType(512);
      msg_to_remote.putProcessingCode(new ProcessingCode("960000"));
      // The amount prefers the replacement amount from field 95, and falls back to twelve zeros
      // when empty.
      msg_to_remote.putField(4, constructAmountTransactionToRemote(msg));

      // Field 100 defaults to "32" when the request path left it unset.
      if (!msg_to_remote.isFieldSet(100))
         msg_to_remote.putField(100, "32");

      if (!msg_to_remote.isFieldSet(102))
         msg_to_remote.putField(102, "");

      if (!msg_to_remote.isFieldSet(103))
         msg_to_remote.putField(103, "");

      if (!msg_to_remote.isFieldSet(123))
         msg_to_remote.putField(123, new String("            "));

      if (!msg_to_remote.isFieldSet(63))
         msg_to_remote.putField(63, new String("                "));

      // Field 126 is the fixed BaseToken, then characters 1 to 8 of field 53 converted by
      // Transform.fromBinToHex, then sixteen zeros. Field 53 must hold at least 9 characters.
      msg_to_remote.putField(
                             126,
                             BaseToken + belvidor.realtime.sdk.util.convert.Transform.fromBinToHex(msg.getField(53)
                                                                                                                   .substring(
                                                                                                                              1,
                                                                                                                              9))
                                   + "0000000000000000");

      // The settlement currency from init replaces field 49, and field 13 replaces field 17.
      msg_to_remote.putField(49, cfg_settlement_currency);
      msg_to_remote.putField(17, msg.getField(13));

      msg_to_remote.putBase24AtmAdditionalData(constructAtmAdditionalDataToRemote(msg));

      // The header is set again with originator "5" and responder "0" after the additional data is
      // changed.
      final Header header = constructAtmHeader(null);
      header.putField(Header.Field.ORIGINATOR_CODE, "5");
      header.putField(Header.Field.RESPONDER_CODE, "0");
      msg_to_remote.putHeader(header);

      return msg_to_remote;
   }

   /**
    * Adds auto echo test handling to the superclass timeout handling.
    */
   public Action processTimeout(AInterchangeDriverEnvironment interchange,
                                String user_ref, Object data) throws Exception {

      Action action = super.processTimeout(interchange, user_ref, data);

      // On an AUTO_ECHO_TEST timeout while IDLE, a network management request "301" is sent, the
      // timer is restarted and the state becomes PENDING. The next timeout before a response finds
      // PENDING.
      if (user_ref.equals(Iso8583Base24Prosa.Constant.AUTO_ECHO_TEST))
         if (auto_echo_test_state == Iso8583Base24.EchoTestState.IDLE) {
            action.putMsgToRemote(constructNwrkMngReqToRemote("301"));
            action.putTimerAction(new Action.Timer(Iso8583Base24Prosa.Constant.AUTO_ECHO_TEST, autoEchoTestTimeout, null));
            auto_echo_test_state = Iso8583Base24.EchoTestState.PENDING;
         } else {
            // A timeout while PENDING means no echo test response came back. An EchoTestFailed
            // event is recorded and the state returns to IDLE, and this branch starts no timer.
            this.recordEvent(new EchoTestFailed(new String[] {interchange.getName()}));
            auto_echo_test_state = Iso8583Base24.EchoTestState.IDLE;
         }

      return action;
   }

   public Action processSignOnReqRspFromInterchange(AInterchangeDriverEnvironment interchange,
                                                    Iso8583 msg) throws Exception {

      Action action = super.processSignOnReqRspFromInterchange(interchange, msg);
      // A sign-on response starts the auto echo timer with autoEchoTestTimeout.
      action.putTimerAction(new Action.Timer(Iso8583Base24Prosa.Constant.AUTO_ECHO_TEST, autoEchoTestTimeout, null));
      return action;
   }

   public Action processSignOnReqFromInterchange(AInterchangeDriverEnvironment interchange,
                                                 Iso8583 msg) throws Exception {

      Action action = super.processSignOnReqFromInterchange(interchange, msg);
      // An incoming sign-on request also starts the auto echo timer.
      action.putTimerAction(new Action.Timer(Iso8583Base24Prosa.Constant.AUTO_ECHO_TEST, autoEchoTestTimeout, null));
      return action;
   }

   /**
    * An echo test response stops the manual echo timer, resets both echo states to IDLE so the
    * next auto timeout sends a fresh test, and records an EchoTest event.
    */
   public Action processEchoTestReqRspFromInterchange(AInterchangeDriverEnvironment interchange,
                                                      Iso8583 msg) throws Exception {

      Action action = new Action();

      action.putTimerAction(new Action.Timer(Iso8583Base24.Constant.MANUAL_ECHO_TEST, Action.Timer.STOP, null));
      echo_test_state = Iso8583Base24.EchoTestState.IDLE;
      auto_echo_test_state = Iso8583Base24.EchoTestState.IDLE;
      this.recordEvent(new EchoTest(new String[] {interchange.getName()}));

      return action;
   }

   /**
    * An admin advice from the manager is answered locally with type 1584 and response "00",
    * copying fields 7, 11, 12, 13 and private field 2. Nothing goes to the remote.
    */
   public Action processAdminAdvFromTranmgr(AInterchangeDriverEnvironment interchange,
                                            Iso8583Post msg) throws Exception {

      Iso8583Post msg_to_tranmgr = new Iso8583Post();
      msg_to_tranmgr.putMsgType(1584);
      msg_to_tranmgr.copyFieldFrom(7, msg);
      msg_to_tranmgr.copyFieldFrom(11, msg);
      msg_to_tranmgr.copyFieldFrom(12, msg);
      msg_to_tranmgr.copyFieldFrom(13, msg);
      msg_to_tranmgr.putField(39, "00");

      msg_to_tranmgr.putPrivField(2,
                                  msg.getPrivField(2));

      return new Action(msg_to_tranmgr, null, null, null);
   }

   /**
    * In the master role the superclass handles all network management. In the slave role only
    * NEW_KEY is handled here.
    */
   public Action processNwrkMngReqFromInterchange(AInterchangeDriverEnvironment interchange,
                                                  Iso8583 msg) throws Exception {

      Action action = new Action();
      if (master_role) {
         action = super.processNwrkMngReqFromInterchange(interchange, msg);
      } else {
         // Field 70 must be numeric. NEW_KEY is accepted only when version 6 is configured;
         // otherwise a KeyExchangeNotSupported event is recorded and the empty Action sends
         // nothing.
         switch (Integer.parseInt(msg.getField(70))) {
            case Iso8583Base24.InfoCode.NEW_KEY:
               if (isVersion6())
                  action = processKeyFromInterchange(interchange, msg);
               else
                  this.recordEvent(new KeyExchangeNotSupported(new String[] {interchange.getName()}));

               break;

            default:
               action = super.processNwrkMngReqFromInterchange(interchange, msg);
               break;
         }
      }
      return action;

   }

   /**
    * Answers a key exchange request with its response type, echoing fields 7, 11, 53, 70, 120 and
    * 123 and setting response code 39 from the key load result.
    */
   public Action processKeyFromInterchange(AInterchangeDriverEnvironment interchange,
                                           Iso8583 msg) throws Exception {

      Action action = new Action();
      Iso8583Base24 msg_to_remote = new Iso8583Base24();

      msg_to_remote.putHeader(constructNetworkHeader(((Iso8583Base24) msg)
                                                           .getHeader()));
      // The response type is derived with Iso8583.MsgType.getResponse from the request's type.
      msg_to_remote.putMsgType(Iso8583.MsgType.getResponse(msg.getMsgType()));

      msg_to_remote.copyFieldFrom(7, msg);
      msg_to_remote.copyFieldFrom(11, msg);
      msg_to_remote.copyFieldFrom(53, msg);
      msg_to_remote.copyFieldFrom(70, msg);
      msg_to_remote.copyFieldFrom(120, msg);
      msg_to_remote.copyFieldFrom(123, msg);

      // A node that is both sink and source loads both keys. The source result is written last, so
      // its field 39 is the one sent.
      if (interchange.isSinkNode())
         loadSinkNodeKeyAndConstructResponseCodeToInterchange(interchange,
                                                              msg, msg_to_remote);

      if (interchange.isSourceNode())
         loadSourceNodeKeyAndConstructResponseCodeToInterchange(interchange,
                                                                msg, msg_to_remote);

      action.putMsgToRemote(msg_to_remote);
      return action;

   }

   /**
    * Loads the sink key from field 123 with check digits from field 120. Response "00" means
    * success, "12" means the load was refused, and "05" means either value was missing.
    */
   public void loadSinkNodeKeyAndConstructResponseCodeToInterchange(AInterchangeDriverEnvironment interchange,
                                                                    Iso8583 msg_from_remote,
                                                                    Iso8583Base24 msg_to_remote) throws Exception {

      String key = getKey(msg_from_remote);
      String check_digits = getCheckDigits(msg_from_remote);
      if ((key != null) && (check_digits != null)) {
         if (interchange.loadSinkNodeKwp(key, check_digits)) {
            msg_to_remote.putField(39, Iso8583Base24.RspCode._00_SUCCESSFUL);
            this.recordEvent(new SinkKeyExchangeSuccessful(new String[] {interchange.getName()}));
         } else {
            msg_to_remote.putField(39, Iso8583Base24.RspCode._12_BAD_CHECK_DIGITS);
            this.recordEvent(new SinkKeyExchangeFailed(new String[] {interchange.getName()}));
         }
      } else {
         msg_to_remote.putField(39, Iso8583Base24.RspCode._05_DENIED);
         this.recordEvent(new SinkKeyExchangeFailed(new String[] {interchange.getName()}));
      }
   }

   /**
    * Same rules as the sink version, but for the source key and its events.
    */
   public void loadSourceNodeKeyAndConstructResponseCodeToInterchange(AInterchangeDriverEnvironment interchange,
                                                                      Iso8583 msg_from_remote,
                                                                      Iso8583Base24 msg_to_remote) throws Exception {

      String key = getKey(msg_from_remote);
      String check_digits = getCheckDigits(msg_from_remote);
      if ((key != null) && (check_digits != null)) {
         if (interchange.loadSourceNodeKwp(key, check_digits)) {
            msg_to_remote.putField(39, Iso8583Base24.RspCode._00_SUCCESSFUL);
            this.recordEvent(new SourceKeyExchangeSuccessful(new String[] {interchange.getName()}));
         } else {
            msg_to_remote.putField(39, Iso8583Base24.RspCode._12_BAD_CHECK_DIGITS);
            this.recordEvent(new SourceKeyExchangeFailed(new String[] {interchange.getName()}));
         }
      } else {
         msg_to_remote.putField(39, Iso8583Base24.RspCode._05_DENIED);
         this.recordEvent(new SourceKeyExchangeFailed(new String[] {interchange.getName()}));
      }
   }

   /**
    * The check digits are field 120 trimmed, or null when field 120 is absent.
    */
   public String getCheckDigits(Iso8583 msg) throws Exception {

      String check_digits = null;
      String check_digits_raw = msg.getField(120);
      if (check_digits_raw != null)
         check_digits = check_digits_raw.trim();
      return check_digits;
   }

   /**
    * The key is the text after "KD/" up to the next space in field 123. For example, "KD/ABC123 X"
    * gives "ABC123". Without the prefix or a later space, the result is null.
    */
   public String getKey(Iso8583 msg) throws Exception {
      String cryptographic_service_message = msg.getField(123);
      String key = null;
      if (cryptographic_service_message != null) {
         int idx_key_prefix = cryptographic_service_message
                                                           .indexOf("KD/");
         int idx_space = cryptographic_service_message.indexOf(" ",
                                                              idx_key_prefix);

         if ((idx_key_prefix != -1) && (idx_space != -1))
            key = cryptographic_service_message
                                               .substring(
                                                          idx_key_prefix
                                                                + "KD/"
                                                                      .length(), idx_space);
      }
      return key;
   }

   /**
    * Reverses the sign character of a signed amount. For example, "-00000250" becomes "000000250"
    * and "D00000250" becomes "C00000250". Other leading characters and null are returned
    * unchanged. The input must be non-empty, because substring(0, 1) is read.
    */
   private String flipSign(String amount_with_sign) {

      if (amount_with_sign != null) {
         String sign = amount_with_sign.substring(0, 1);
         String magnitude = amount_with_sign.substring(1);

         if ("-".equals(sign))
            return "0" + magnitude;
         if ("0".equals(sign))
            return "-" + magnitude;
         if ("C".equals(sign))
            return "D" + magnitude;
         if ("D".equals(sign))
            return "C" + magnitude;

         return amount_with_sign;
      }

      return amount_with_sign;
   }

   /**
    * Maps the interchange sign to the manager sign: "-" becomes "C" and "0" becomes "D". For
    * example, "-00000250" gives "C00000250". Other leading characters are returned as they are.
    */
   private String convertSignToTranmgr(String amount_with_sign) {

      if (amount_with_sign != null) {
         String sign = amount_with_sign.substring(0, 1);
         String magnitude = amount_with_sign.substring(1);

         if ("-".equals(sign))
            return "C" + magnitude;
         if ("0".equals(sign))
            return "D" + magnitude;
      }

      return amount_with_sign;
   }

   /**
    * The inverse of convertSignToTranmgr: "C" becomes "-" and "D" becomes "0", so "D00000250"
    * gives "000000250".
    */
   private String convertSignToInterchange(String amount_with_sign) {

      if (amount_with_sign != null) {
         String sign = amount_with_sign.substring(0, 1);
         String magnitude = amount_with_sign.substring(1);

         if ("C".equals(sign))
            return "-" + magnitude;
         if ("D".equals(sign))
            return "0" + magnitude;
      }

      return amount_with_sign;
   }

   /**
    * Se obtiene la fecha de liquidación
    * 
    */
   public String constructSettlementDateToTranmgr(Iso8583Base24 msg) throws Exception {

      // The result is the current four-digit year followed by field 17. Without field 17, the
      // result is today's date as yyyyMMdd.
      final DateTime date_time_local = new DateTime();

      if (msg.isFieldSet(17))
         return (date_time_local.get("yyyy") + msg.getField(17));

      return date_time_local.get("yyyyMMdd");
   }

   /**
    * Restores the original request's reference data in a response. orig_msg must be an
    * Iso8583Base24Prosa, as newMsg() builds, because of the casts.
    */
   public void constructOriginalFieldsToRemote(Iso8583Base24 orig_msg,
                                               Iso8583Base24 msg_to_remote) throws Exception {

      // Field 37 is replaced with the original retrieval reference number only when the response
      // already carries field 37.
      if (msg_to_remote.isFieldSet(37))
         msg_to_remote.putField(37, ((Iso8583Base24Prosa) orig_msg).getOriginalRetrievalRefNr());

      // Characters 4 to 15 of field 90 are replaced by the original audit number, keeping the
      // first four characters and the tail from index 16.
      if (msg_to_remote.isFieldSet(90)) {
         String orig_data = msg_to_remote.getField(90);
         String new_val = orig_data.substring(0,4) +
                              ((Iso8583Base24Prosa) orig_msg).getOriginalAuditNr() +
                           orig_data.substring(16, orig_data.length());
         msg_to_remote.putField(90, new_val);
      }
      // Fields 12, 13 and 17 are copied from the original when it has them, overriding the
      // manager's values.
      if (orig_msg.isFieldSet(12))
         msg_to_remote.putField(12, orig_msg.getField(12));
      if (orig_msg.isFieldSet(13))
         msg_to_remote.putField(13, orig_msg.getField(13));
      if (orig_msg.isFieldSet(17))
         msg_to_remote.putField(17, orig_msg.getField(17));
   }

   /**
    * Builds token 25 from the manager's fee (field 28), or returns null when field 28 is absent.
    * Types 1056 and 1057 count as reversals.
    */
   public Base24ProsaToken25 constructToken25(Iso8583Post msg) throws XBelvidor {

      Base24ProsaToken25 token_25 = null;

      if (msg.isFieldSet(28)) {
         token_25 = new Base24ProsaToken25();

         boolean isReversal = msg.getMsgType() == 1056
               || msg.getMsgType() == 1057;

         // The fee's sign is converted to interchange form and flipped for reversals. For example,
         // "D00000250" gives a "0" sign in a normal message and "-" in a reversal.
         token_25.putField("TRAN-FEE",
                           constructSignedTokenAmountToRemote(msg.getField(28), isReversal));

         // lets use the same as the tran-fee
         token_25.putField("ORIG-FEE", token_25.getField("TRAN-FEE"));
         // TERM-SUR-PROFILE gets the configured card FIID, and PCNT-FEE gets the IVA percentage
         // from init.
         token_25.putField("TERM-SUR-PROFILE", cfg_card_fiid);
         token_25.putField("RVSL-CDE", isReversal ? "1" : "0");
         token_25.putField("FLAT-FEE", token_25.getField("TRAN-FEE"));
         token_25.putField("PCNT-FEE", iva_tax_percentage);
         token_25.putField("MIN-MAX", "0");
         token_25.putField("AUTH-IND", "Z");
         token_25.putField("USER-FLD1", " ");
      }

      return token_25;
   }

   /**
    * Copies issuer fees from token 30. A non-blank FLAT-FEE becomes a signed 9-character field 30,
    * and a non-blank TRAN-FEE becomes the LOYALTY_FEE structured data tag.
    */
   protected void constructIssuerSurchargeToTransactionManager(Base24ProsaToken30 token_30,
                                                               belvidor.realtime.sdk.message.bitmap.StructuredData structured_data, Iso8583Post msg_to_tranmgr)
                                                                                                                                                                 throws belvidor.realtime.sdk.util.XBelvidor {

      if (token_30 != null) {
         if (token_30.isFieldSet("FLAT-FEE")) {
            String flat_fee_str = token_30.getField("FLAT-FEE");
            if (!flat_fee_str.equals(belvidor.realtime.sdk.util.convert.Pack.resize("", 19, ' ',
                                                                                              false)))
               msg_to_tranmgr.putField(30, constructSignedTokenAmountToTransactionManager(flat_fee_str,
                                                                                          9)); // sign plus 8 digits
         }

         if (token_30.isFieldSet("TRAN-FEE")) {
            String tran_fee = token_30.getField("TRAN-FEE");
            // Blank means 19 blanks built by Pack.resize. A TRAN-FEE that is not blank must hold
            // only an optional sign and digits, or Long.parseLong in formatCurrency throws.
            if (!tran_fee.equals(belvidor.realtime.sdk.util.convert.Pack.resize("", 19, ' ', false)))
               structured_data.put(StructuredDataTags.LOYALTY_FEE, formatCurrency(tran_fee));
         }

      }
   }

   protected void constructIssuerBankNameToTransactionManager(Base24ProsaTokenB1 token_B1,
                                                              belvidor.realtime.sdk.message.bitmap.StructuredData structured_data)
                                                                                                                                   throws belvidor.realtime.sdk.util.XBelvidor {

      // The ISSUER_BANK_NAME tag is written only when token B1 has a non-empty BUF.
      if ((token_B1 != null) && token_B1.isFieldSet("BUF")) {
         String buf = token_B1.getField("BUF");
         if (buf.length() > 0) {
            int start_pos = 0;
            // The first 20 characters, or the whole of a shorter buffer.
            int end_pos = (buf.length() < 20) ? buf.length() : 20;

            String issuer_bank_name = buf.substring(start_pos, end_pos);
            structured_data.put(StructuredDataTags.ISSUER_BANK_NAME, issuer_bank_name);
         }
      }
   }

   /**
    * Converts an amount to D/C sign form of the given length. A leading "-" becomes "C"; anything
    * else is kept whole behind a "D".
    */
   protected String constructSignedTokenAmountToTransactionManager(String amount_str,
                                                                   int length) throws belvidor.realtime.sdk.util.XBelvidor {

      // Si no hay monto se llena de ceros
      if (amount_str == null)
         return belvidor.realtime.sdk.util.convert.Pack.resize("", length, '0', false);

      // For example, with length 9, "-1500" gives "C" plus "1500" resized to 8, and "00000250"
      // gives "D" plus "00000250".
      if (amount_str.charAt(0) == '-') {
         amount_str = "C" + amount_str.substring(1);
      } else {
         amount_str = "D" + amount_str;
      }

      String sign = amount_str.substring(0, 1); // Returns 'D' or 'C'
      String magnitude = amount_str.substring(1); // Returns the amount, resized
      magnitude = belvidor.realtime.sdk.util.convert.Pack.resize(magnitude, (length - 1), '0', false);

      return sign + magnitude;
   }

   /**
    * The string must parse as a long; otherwise NumberFormatException is thrown.
    */
   public static String formatCurrency(String amount_str) {

      return formatCurrency(Long.parseLong(amount_str));
   }

   /**
    * The amount is in minor units. Dividing by 100 with two decimals and HALF_UP rounding, then
    * applying the US currency format, turns 123456 into "$1,234.56".
    */
   public static String formatCurrency(long amount_minor_denom) {

      BigDecimal amount = new BigDecimal(amount_minor_denom);
      amount = amount.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);

      NumberFormat currency_formatter = DecimalFormat.getCurrencyInstance(Locale.US);
      return currency_formatter.format(amount.doubleValue());
   }


   /**
    * Converts a manager fee to the remote's token form: the interchange sign character plus the
    * magnitude resized to 18 with '0'. Null input returns null.
    */
   public String constructSignedTokenAmountToRemote(String amount, boolean isReversal) {

      if (amount == null)
         return null;

      final int AMOUNT_FIELD_LENGTH = 19; // Token fields are 19 spaces long.
      amount = convertSignToInterchange(amount);

      // For reversals the sign is flipped after the conversion, so a "D" fee is sent with "-" and
      // a "C" fee with "0".
      if (isReversal)
         amount = flipSign(amount);

      String sign = amount.substring(0, 1);
      String magnitude = amount.substring(1); // Returns the amount, resized
      magnitude = belvidor.realtime.sdk.util.convert.Pack.resize(magnitude, (AMOUNT_FIELD_LENGTH - 1), '0', false);

      return sign + magnitude;

   }

   /**
    * Reads tokens 30 and B1 from the interchange's field 126 into the manager message's structured
    * data and field 30. Without field 126 nothing changes.
    */
   protected void constructTokenDataToTransactionManager(Iso8583 msg,
                                                         Iso8583Post msg_to_tranmgr) throws belvidor.realtime.sdk.util.XBelvidor {

      belvidor.realtime.sdk.message.bitmap.StructuredData structured_data = msg_to_tranmgr
                                                                                           .getStructuredData();
      // Existing structured data, such as the total amount tag, is extended. A new object is used
      // only when none exists.
      if (structured_data == null)
         structured_data = new belvidor.realtime.sdk.message.bitmap.StructuredData();

      if (msg.isFieldSet(126)) {
         String field_126 = msg.getField(126);

         Base24ProsaToken30 token_30 = new Base24ProsaToken30();
         // A token is used only when parseTokenFromString finds it. Missing tokens add nothing.
         if (token_30.parseTokenFromString(field_126))
            constructIssuerSurchargeToTransactionManager(token_30, structured_data, msg_to_tranmgr);

         Base24ProsaTokenB1 token_B1 = new Base24ProsaTokenB1();
         if (token_B1.parseTokenFromString(field_126))
            constructIssuerBankNameToTransactionManager(token_B1, structured_data);

         // Checks to see if the structured_data type has any structured
         // data fields
         Enumeration struct_data_types = structured_data.getTypeNames();
         // The structured data is put back only when it holds at least one type, so no empty
         // structured data is added.
         if (struct_data_types.hasMoreElements())
            // If it does then we put the structured data in the
            // transaction manager message
            msg_to_tranmgr.putStructuredData(structured_data);
      }
   }

   /**
    * Puts field 4, formatted by formatCurrency, under TOTAL_WITHDRAWAL_AMOUNT. Field 4 must be all
    * digits.
    */
   protected void constructTransactionAmountStructuredDataToTransactionManager(Iso8583 msg_from_remote,
                                                                               Iso8583Post msg_to_tranmgr)
                                                                                                          throws belvidor.realtime.sdk.util.XBelvidor {

      if (msg_from_remote.isFieldSet(4)) {
         String transaction_amount = msg_from_remote.getField(4);
         belvidor.realtime.sdk.message.bitmap.StructuredData structured_data = null;

         // The existing structured data is extended only when private field 22 is set. Otherwise a
         // new object holding just this tag is put on the message.
         if (msg_to_tranmgr.isPrivFieldSet(22)) {
            structured_data = msg_to_tranmgr.getStructuredData();
         } else {
            structured_data = new belvidor.realtime.sdk.message.bitmap.StructuredData();
         }

         structured_data.put(StructuredDataTags.TOTAL_WITHDRAWAL_AMOUNT, formatCurrency(transaction_amount));

         msg_to_tranmgr.putStructuredData(structured_data);
      }
   }

   /**
    * Fills fields the remote expects when no earlier step set them: field 100 with a blank value
    * resized to 11, and fields 102 and 32 empty.
    */
   public void constructBlankFieldsToRemote(Iso8583Base24 orig_msg,
                                            Iso8583Base24 msg_to_remote) throws Exception {

      if (!msg_to_remote.isFieldSet(100))
         msg_to_remote.putField(100, belvidor.realtime.sdk.util.convert.Pack.resize("", 11, ' ', false));
      if (!msg_to_remote.isFieldSet(102))
         msg_to_remote.putField(102, "");
      if (!msg_to_remote.isFieldSet(32))
         msg_to_remote.putField(32, "");

      // Field 60 comes from the original when it has one, and is an empty string otherwise.
      if (!msg_to_remote.isFieldSet(60)) {
         if (orig_msg.isFieldSet(60))
            msg_to_remote.putField(60, orig_msg.getField(60));
         else
            msg_to_remote.putField(60, "");
      }
   }

   /**
    * Rebuilds track 2 from track 1 and returns "" when the separators or length are missing.
    * Callers keep the old field 35 in that case.
    */
   public String getTrack2FromTrack1(String Track1) throws Exception {

      String Track2 = "";
      int FS1 = 0, FS2 = 0;
      byte FS = 0x5E; // "^"

      FS1 = Track1.indexOf(FS); // Get position of "^" in Track1
      FS2 = Track1.indexOf(FS, FS1 + 1); // Get position of second "^" in Track1
      // Both "^" separators must exist after index 0, and at least 25 characters must follow the
      // second one.
      if (((FS1 > 0) && (FS2 > 0)) && (Track1.length() >= (FS2 + 26))) {
         // The result is the characters from index 1 up to the first "^", then "=", then the 12
         // characters after the second "^", then the characters at offsets 23 to 25 after it. For
         // example, "B1234^NAME^" followed by 25 characters gives "1234=" plus 15 of those
         // characters.
         Track2 = Track1.substring(1, FS1);
         Track2 = Track2 + "=";
         Track2 = Track2 + Track1.substring((FS2 + 1), (FS2 + 13));
         Track2 = Track2 + Track1.substring((FS2 + 23), (FS2 + 26));
      }
      return Track2;
   }

   /**
    * Returns a fixed token string with error_flag and verify_flag placed at fixed positions
    * between constant parts.
    */
   public String updateTokenFlags(String Tokens, String error_flag,
                                  String verify_flag) throws Exception {

      String NewTokens = "";
      NewTokens = "& 0000200042";
      NewTokens = NewTokens + "! 0400020 ";
      NewTokens = NewTokens + error_flag;
      NewTokens = NewTokens + "00000000000";
      NewTokens = NewTokens + verify_flag;
      NewTokens = NewTokens + "     Y ";

      return NewTokens;
   }

   /**
    * Builds the echo data string that is stored for later reversals. Every field gets a default
    * when absent, and token data is optional.
    */
   public String constructEchoDataToTranmgrSink(Iso8583 msg,
                                                boolean should_parse_token_data) throws Exception {

      Base24EchoDataSink echo_data = new Base24EchoDataSink();
      String responder_code;

      // The responder code comes from the message header, or "0" when there is no header or no
      // such field.
      final Header header = ((Iso8583Base24Prosa) msg).getHeader();
      if (header != null) {
         responder_code = header.getField(Header.Field.RESPONDER_CODE);
         if (responder_code == null)
            responder_code = "0";
      } else
         responder_code = "0";

      // The defaults are twelve zeros for the retrieval reference number, eleven zeros for the
      // receiving institution, six blanks for the auth id, and empty strings for card issuer data
      // and capture date.
      if (msg.isFieldSet(37))
         echo_data.putField(Base24EchoDataSink.Field.RETRIEVAL_REF_NR, msg.getField(37));
      else
         echo_data.putField(Base24EchoDataSink.Field.RETRIEVAL_REF_NR, "000000000000");

      if (msg.isFieldSet(100))
         echo_data.putField(Base24EchoDataSink.Field.RECEIVING_INST_ID_CODE, msg.getField(100));
      else
         echo_data.putField(Base24EchoDataSink.Field.RECEIVING_INST_ID_CODE, "00000000000");

      if (msg.isFieldSet(38))
         echo_data.putField(Base24EchoDataSink.Field.AUTH_ID_RSP, msg.getField(38));
      else
         echo_data.putField(Base24EchoDataSink.Field.AUTH_ID_RSP, "      ");

      if (msg.isFieldSet(61))
         echo_data.putField(Base24EchoDataSink.Field.CARD_ISSUER_DATA, msg.getField(61));
      else
         echo_data.putField(Base24EchoDataSink.Field.CARD_ISSUER_DATA, "");

      echo_data.putField(Base24EchoDataSink.Field.RESPONDER_CODE, responder_code);
      if (msg.isFieldSet(17))
         echo_data.putField(Base24EchoDataSink.Field.DATE_CAPTURE, msg.getField(17));
      else
         echo_data.putField(Base24EchoDataSink.Field.DATE_CAPTURE, "");

      if (msg.isFieldSet(41))
         echo_data.putField("Terminal ID", msg.getField(41));

      // When token parsing is requested, token 30 is saved whole (or as "") and token 25's
      // TRAN-FEE is saved as "Acquirer Surcharge Fee", both from field 126.
      if (should_parse_token_data) {

         String field_126 = msg.getField(126);
         Base24ProsaToken30 token_30 = new Base24ProsaToken30();
         if (token_30.parseTokenFromString(field_126))
            echo_data.putField("Token_30", new String(token_30.toMsg()));
         else
            echo_data.putField("Token_30", "");

         Base24ProsaToken25 token_25 = new Base24ProsaToken25();
         if (token_25.parseTokenFromString(field_126))
            echo_data.putField("Acquirer Surcharge Fee", token_25.getField("TRAN-FEE"));
      }
      // The names of the saved fields match those that processAtmAcquirerRevAdvFromTranmgr and
      // constructPosTokenDataToRemoteSink read through Base24EchoDataSink.
      return Transform.getString(echo_data.toMsg());
   }

    /**
    * Sets the account data of the message sent to the transaction manager
    * and drops characters other than digits, 'D' and '=' from the end of
    * its track 2 data.
    *
    * @param msg_to_tranmgr  stream to the transaction manager
    * @param msg  incoming message containing the data
    */
   void setAccountDataToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr)
         throws Exception {
      // The superclass sets the account fields first, so the trim below works on the field 35
      // value it produced.
      super.setAccountDataToTranmgr(msg, msg_to_tranmgr);

      // goodlen drops by one for every character outside digits, 'D' and '=' at the end, up to the
      // last valid one. "12=34??" (7) keeps "12=34". If none remain, field 35 is removed.
      if(msg_to_tranmgr.isFieldSet (35)) {
         final char[] s = msg_to_tranmgr.getField (35).toCharArray();
         int goodlen = msg_to_tranmgr.getField (35).length();
         for(int i = goodlen - 1; i >= 0; i--) {
           if((s[i] < '0' || s[i] > '9') && s[i] != 'D' && s[i] != '=') {
             goodlen--;
           }
           else break;

         }
         if(goodlen > 0)
           msg_to_tranmgr.putField(35,
                                   new String(s, 0, goodlen));
         else
           msg_to_tranmgr.clearField (35);
        }

   }


   /**
    * Maps manager response codes to the remote's codes. The ATM check uses msg_to_remote's header,
    * so the header must be set before this is called.
    */
   public void constructProsaResponseCodeToRemote(Iso8583Post msg_from_tm,
                                                  Iso8583Base24 msg_to_remote) throws Exception {

      if (msg_from_tm.isFieldSet(39)) {
         // For code "59", chip and contactless PAN entry modes send "05" and every other mode
         // sends "87". The manager message must then carry a POS entry mode.
         if (msg_from_tm.getField(39).equals("59") == true)
            if (msg_from_tm.getPosEntryMode().getPanEntryMode().equals(Iso8583Base24Prosa.Constant.CHIP_CONTACTLESS_PAN_ENTRY_MODE) ||
                msg_from_tm.getPosEntryMode().getPanEntryMode().equals(Iso8583Base24Prosa.Constant.CHIP_PAN_ENTRY_MODE))
               msg_to_remote.putField(39, "05");
            else
               msg_to_remote.putField(39, "87");

         // Code "54" always becomes "87".
         if (msg_from_tm.getField(39).equals("54") == true)
            msg_to_remote.putField(39, "87");

         // For non-ATM messages, "61" becomes "P1" and "67" becomes "13". ATM messages keep these
         // codes.
         if (!isAtmMsgFromInterchange(msg_to_remote.getHeader())) {

            if (msg_from_tm.getField(39).equals("61") == true)
               msg_to_remote.putField(39, "P1");

            if ("67".equals(msg_from_tm.getResponseCode()))
               msg_to_remote.putField(39, "13");

         } // if (!isAtmMsgFromInterchange(msg_to_remote.getHeader()))

      }
   }

   protected void constructDateSettlementToTranmgr(Iso8583 msg_from_remote,
                                                   Iso8583Post msg_to_tranmgr) throws Exception {

      // Field 15 on the manager message is set from the interchange's field 17.
      msg_to_tranmgr.putField(15, msg_from_remote.getField(17));
   }

   /**
    * Converts the interchange fee to the manager's D/C form. For type 1072 the sign is flipped
    * first, so "-00000250" becomes "D00000250" rather than "C00000250".
    */
   protected void constructAmountTransactionFeeToTranmgr(Iso8583 msg_from_interchange,
                                                         Iso8583Post msg_to_tranmgr) throws Exception {

      if (msg_from_interchange.isFieldSet(28)) {
         if (msg_from_interchange.getMsgType() == 1072)
            msg_to_tranmgr
                           .putField(28,
                                     convertSignToTranmgr(flipSign(msg_from_interchange
                                                                                       .getField(28))));

         else
            msg_to_tranmgr.putField(28, convertSignToTranmgr(msg_from_interchange
                                                                                            .getField(28)));
      }
   }

   protected void constructAmountTransactionFeeToInterchange(Iso8583Post msg_from_tranmgr,
                                                             Iso8583Base24 msg_to_interchange) throws Exception {

      if (msg_from_tranmgr.isFieldSet(28)) {
         // For types 1056 and 1057 the fee is removed. For other types it is sent with "C" changed
         // to "-" and "D" to "0".
         if (msg_from_tranmgr.getMsgType() == 1056
               || msg_from_tranmgr.getMsgType() == 1057)
            msg_to_interchange.clearField(28);
         else
            msg_to_interchange.putField(28, convertSignToInterchange(msg_from_tranmgr
                                                                                                .getField(28)));
      }
   }

   /**
    * Returns field 39, or "96" when the manager sent none.
    */
   public String constructRspCode(Iso8583Post msg) throws Exception {

      if (msg.isFieldSet(39))
         return msg.getField(39);
      else
         return "96";
   }

   /**
    * For types 1056 and 1057 the response code follows reversal rules. For other types, field 39
    * is returned as it is, including null.
    */
   public String constructProsaRspCodeToRemote(Iso8583Post msg) throws Exception {


      if (1056 == msg.getMsgType() ||
          1057 == msg.getMsgType()) {
        String msg_reason_code = msg.getField(56);
        String rsp_code = msg.getField(39);
        // Reason code "4000" together with response "17" keeps "17". Otherwise a full reversal
        // gives "21" and a partial one "32".
        if (msg_reason_code != null && "4000".equals(msg_reason_code) && "17".equals(rsp_code)) {
            // Preserve response code 17 when received from TM
          return "17";
        }
        if (isFullReversal(msg))
          return "21";
        return "32";
      }

      return msg.getField(39);
   }

   /**
    * A message counts as a full reversal when its class is 4 and it has no replacement amounts or
    * a replacement amount of zero. For example, replacement amount "000000000000" counts as full.
    */
   private boolean isFullReversal(Iso8583Post msg) throws Exception {
     if (4 != msg.getMsgClass())
       return false;

     ReplacementAmounts ra = msg.getReplacementAmounts();
     if(ra == null)
       return true;

     // The replacement amount must be numeric and fit an int, because Integer.valueOf parses it.
     Integer amt = Integer.valueOf(ra.getTranAmount());
     if (amt == 0) {
       return true;
     }
     return false;
   }
   /**
    * Builds the QV token from an AccountNumber element inside private field 22. It returns null
    * when the field or element is missing.
    */
   public Base24ProsaQVToken constructQVToken(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws XBelvidor {

      Base24ProsaQVToken qv_token = null;

      if (msg.getPrivField(22) != null) {
         // e.g. <MESSAGE><AccountNumber>...</AccountNumber><Amount>...</Amount></MESSAGE>
         String numero = msg.getPrivField(22);
         int PlacePhone = numero.indexOf("<AccountNumber>");
         int ClosePlacePhone = numero.indexOf("</AccountNumber>");

         // The element content must be 1 to 10 characters long, because the tag index difference
         // must be between 16 and 25. For example,
         // "<MESSAGE><AccountNumber>0123456789</AccountNumber>" gives a difference of 25. When the
         // tag exists but the length is out of range, field 4 is removed from the remote message.
         if ((PlacePhone > 0) && ((ClosePlacePhone - PlacePhone) > 15) &&
               ((ClosePlacePhone - PlacePhone) < 26)) {
            // Moving past the 15-character opening tag puts PlacePhone at the first content
            // character. TEL-NR-ONE then takes the 10 characters from there.
            PlacePhone += 15;

            // With Prosa behaviour the remote processing code becomes "65" plus characters 2 to 5
            // of field 3, and field 125 gets fixed text.
            if (cfg_prosa_behavior) {
               msg_to_remote.putField(3, "65" + msg.getField(3).substring(2, 6));
               msg_to_remote.putField(125, "00VG" +
            		   "0000" +
            		   "VENTA TARJETA TELCEL          "
            );
            }

            // The message must have structured data. TRANS is "1" when it holds a TOKEN entry and
            // "0" otherwise.
            String TOKEN = msg.getStructuredData().get("TOKEN");
            String PasoTrans = "";

            if (TOKEN == null) {
               TOKEN = "";
               PasoTrans = "0";
            } else
               PasoTrans = "1";

            qv_token = new Base24ProsaQVToken();
            qv_token.putField("COMP-ID", "TELC");
            qv_token.putField("TEL-NR-ONE", numero.substring(PlacePhone, PlacePhone + 10));
            qv_token.putField("FOLIO-DATA", "                ");
            qv_token.putField("TEL-NR-TWO", "            ");
            qv_token.putField("REGION", " ");
            qv_token.putField("TRANS", PasoTrans);
            qv_token.putField("FIN-INST-ID", "B030");
            qv_token.putField("NIP", "                ");
            qv_token.putField("PROD-CODE ", "  ");
            qv_token.putField("ONL-OFF-INDIC", " ");
            qv_token.putField("COMP-ID", "TELC");
            qv_token.putField("USR-FLD", " ");
         } else if (PlacePhone > 0)
            msg_to_remote.clearField(4);
      }

      return qv_token;
   }

   /**
    * The terminal id is resized to 16 characters with blanks.
    */
   public String constructCardAcceptorTermIdToRemote(Iso8583Post msg) throws Exception {

      return belvidor.realtime.sdk.util.convert.Pack
            .resize(msg.getField(41), 16, ' ', true);
   }

   /**
    * The superclass ATM additional data gets fixed Allowed Code, State, County and Country values.
    */
   public Base24AtmAdditionalData constructAtmAdditionalDataToRemote(Iso8583Post msg) throws Exception {

      Base24AtmAdditionalData add_data = super.constructAtmAdditionalDataToRemote(msg);
      add_data.putField("Allowed Code", "4");
      add_data.putField("State", "47");
      add_data.putField("County", "525");
      add_data.putField("Country", "484");

      return add_data;
   }

   /**
    * This method sets the token data for the ATM messages
    *
    * @param msg            - incoming message from the transaction manager
    * @param msg_to_remote  - the message being sent to the host
    */

   public void constructAtmTokenDataToRemoteSink(Iso8583Post msg, Iso8583Base24 msg_to_remote)
                                                                                               throws Exception {

      // token data is used to hold the tokens that we are going to send
      // to the host
      TokenData token_data = new TokenData();
      // Tokens B2, B3 and B4 come from the EMV helpers. B4 may also read the remote message.
      token_data.putTokenData("B2", constructEmvReqDataTokenToRemote(msg));
      token_data.putTokenData("B3", constructEmvDiscDataTokenToRemote(msg));
      token_data.putTokenData("B4", constructEmvStatusDataTokenToRemote(msg, msg_to_remote));

      // Add token 25 to the collector, this token will contain the fee
      final Base24ProsaToken25 token_25 = constructToken25(msg);
      // Token 25 is added only when the manager sent a fee in field 28.
      if (token_25 != null)
         token_data.putTokenData("25", Transform.getString(token_25.toMsg()));

      Base24ProsaToken30 token_30 = null;

      // Unlike the POS path, token 30 is parsed from the whole of field 59, not from an echo data
      // field. A SPACE_STRING value is skipped.
      if (msg.isFieldSet(59)) {

         token_30 = new Base24ProsaToken30();
         final String echo_data_token_30 = msg.getField(59);
         if (!Base24Prosa.SPACE_STRING.equals(echo_data_token_30) && token_30.parseTokenFromString(echo_data_token_30))
            // the token 30 is only sent if it is in the echo data
            token_data.putTokenData("30", Transform.getString(token_30.toMsg()));
      }

      // This call may also change fields 3, 4 and 125 of the remote message.
      final Base24ProsaQVToken qv_token = constructQVToken(msg, msg_to_remote);
      if (qv_token != null) {
         token_data.putTokenData("QV", Transform.getString(qv_token.toMsg()));
      }
      // Field 126 is written only when at least one token was added. Otherwise it keeps its
      // earlier value.
      if (token_data.getNumTokens() > 0)
         msg_to_remote.putField(126, Transform.getString(token_data.toMsg()));

   }

   /**
    * Puts token 25 into field 126 with its parent header. When the manager sent no fee, field 126
    * is left unchanged.
    */
   public void constructAdditionalDataToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws belvidor.realtime.sdk.util.XBelvidor {

      Base24ProsaToken25 token_25 = constructToken25(msg);

      if (token_25 == null)
         return;

      HashMap<String, ABase24ProsaToken> token_list = new HashMap<String, ABase24ProsaToken>();
      token_list.put(token_25.getTokenID(), token_25);

      msg_to_remote.putField(126, constructAdditionalDataStringToRemote(token_list));
   }

   /**
    * The result is the parent header, built from the whole list, followed by each token in HashMap
    * iteration order.
    */
   public String constructAdditionalDataStringToRemote(HashMap<String, ABase24ProsaToken> token_list) throws belvidor.realtime.sdk.util.XBelvidor {

      Base24ProsaParentHeader header_token = new Base24ProsaParentHeader(token_list);
      String field_126 = new String(header_token.toMsg());
      for (Map.Entry<String, ABase24ProsaToken> token : token_list.entrySet()) {
         field_126 += new String(token.getValue().toMsg());
      }
      return field_126;
   }

   /**
    * The replacement amount from field 95 wins over field 4. A null or empty amount becomes twelve
    * zeros.
    */
   public String constructAmountTransactionToRemote(Iso8583Post msg) throws Exception {

      String tran_amt = msg.getField(4);
      // Si el mensaje tiene los Replacement Amounts (Field 95)
      // entonces usamos el monto de reemplazo
      if (msg.isFieldSet(95)) {
         tran_amt = msg.getReplacementAmounts().getTranAmount();
      }

      if ((tran_amt == null) || (tran_amt.length() == 0))
         tran_amt = "000000000000";

      return tran_amt;
   }

   /**
    * Reads the runtime configuration from the interchange user parameter, builds the default
    * header, and logs the loaded values.
    */
   public void init(AInterchangeDriverEnvironment interchange) throws Exception {

      interchange_context = new InterchangeContext(interchange.getName());

      // A missing user parameter throws XUserParametersNotConfigured before anything is set.
      if (interchange.getUserParameter() == null)
         throw new XUserParametersNotConfigured(interchange);
      StringTokenizer runtime_parms = new StringTokenizer(interchange.getUserParameter(),
                                                          Iso8583Base24.Constant.FIELD_SEPARATOR);

      final int MANDATORY_COUNT = 16;

      // Exactly 16 tokens are needed, which also guarantees that every nextToken call below
      // succeeds. Any other count throws with the expected count, the actual count and the raw
      // parameter.
      if (runtime_parms.countTokens() != MANDATORY_COUNT) {
         String[] log_parms = new String[] {
            Integer.toString(MANDATORY_COUNT),
            Integer.toString(runtime_parms.countTokens()), interchange.getUserParameter()};
         throw new XIncorrectRuntimeParameters(interchange, log_parms);
      }

      // The first three tokens are on/off flags compared with Iso8583Base24.Constant.ON. Anything
      // else counts as off.
      cfg_version6 = ((runtime_parms.nextToken()).equals(Iso8583Base24.Constant.ON));
      cfg_initiate_sign_on = ((runtime_parms.nextToken()).equals(Iso8583Base24.Constant.ON));
      cfg_init_xkeys = ((runtime_parms.nextToken()).equals(Iso8583Base24.Constant.ON));
      cfg_sharing_group_id = runtime_parms.nextToken();
      cfg_card_fiid = runtime_parms.nextToken();
      cfg_card_nwk = runtime_parms.nextToken();
      cfg_term_fiid = runtime_parms.nextToken();
      cfg_term_nwk = runtime_parms.nextToken();
      cfg_settlement_currency = runtime_parms.nextToken();
      cfg_originator_code = runtime_parms.nextToken();
      cfg_responder_code = runtime_parms.nextToken();

      // The default header is built from the raw originator and responder codes, together with
      // "ISO" and status "000".
      default_header = new Header();
      default_header.putField(Header.Field.ISO_LITERAL, "ISO");
      default_header.putField(Header.Field.STATUS, "000");
      default_header.putField(Header.Field.ORIGINATOR_CODE, cfg_originator_code);
      default_header.putField(Header.Field.RESPONDER_CODE, cfg_responder_code);

      // The identifiers are resized to the Base24 lengths with blank padding.
      cfg_sharing_group_id = belvidor.realtime.sdk.util.convert.Pack.resize(cfg_sharing_group_id,
                                                                                     Iso8583Base24.Length.SHARING_GROUP_ID_LEN,
                                                                                     ' ',
                                                                                     true);
      cfg_card_fiid = belvidor.realtime.sdk.util.convert.Pack.resize(cfg_card_fiid,
                                                                                     Iso8583Base24.Length.CARD_FIID_LEN,
                                                                                     ' ',
                                                                                     true);
      cfg_card_nwk = belvidor.realtime.sdk.util.convert.Pack.resize(cfg_card_nwk, Iso8583Base24.Length.CARD_NWK_LEN, ' ', true);
      cfg_term_fiid = belvidor.realtime.sdk.util.convert.Pack.resize(cfg_term_fiid, Iso8583Base24.Length.TERM_FIID_LEN, ' ', true);
      cfg_term_nwk = belvidor.realtime.sdk.util.convert.Pack.resize(cfg_term_nwk, Iso8583Base24.Length.TERM_NWK_LEN, ' ', true);
      // The settlement currency is not padded, so a wrong length throws
      // XIncorrectSettlementCurrency.
      if (cfg_settlement_currency.length() != Iso8583Base24.Length.SETTLE_CURRENCY_LEN)
         throw new XIncorrectSettlementCurrency(interchange,
                                                new String[] {cfg_settlement_currency});

      String[] log_parms;
      String addl_params = "";

      cfg_prosa_behavior = ((runtime_parms.nextToken()).equals(Iso8583Base24.Constant.ON));
      addl_params += "[Prosa behavior = " + cfg_prosa_behavior + "] ";
      // Appending "000" to the interval makes "60" into 60000. A non-numeric value throws
      // NumberFormatException.
      autoEchoTestTimeout = new Long(runtime_parms.nextToken() + "000");

      addl_params += "[Echo test interval = " + autoEchoTestTimeout.intValue() + "] ";

      String keyMngRole = runtime_parms.nextToken();
      master_role = Iso8583Base24.Constant._MASTER_ROLE.equalsIgnoreCase(keyMngRole);
      if (master_role) {
         addl_params += "[Key Management Role = M] ";
      } else {
         addl_params += "[Key Management Role = S] ";
         // The slave role forces cfg_init_xkeys off, whatever the third parameter said.
         cfg_init_xkeys = false;
      }
      // The IVA percentage is resized to 5 characters with '0', e.g. "16" resized to 5.
      iva_tax_percentage = belvidor.realtime.sdk.util.convert.Pack.resize(runtime_parms.nextToken(),
                                                                                     5,
                                                                                     '0', false);
      addl_params += "[IVA Tax percentage = " + iva_tax_percentage + "] ";
      // Early reversal comes from a system property, not from the runtime parameters.
      enable_early_reversal = SystemProperties
                                              .getAsBoolean("belvidor.base24prosa.early_reversal",
                                                            false);
      cfg_pre_auth_behavior = ((runtime_parms.nextToken()).equals(Iso8583Base24.Constant.ON));
      addl_params += "[Pre-auth behavior = " + cfg_pre_auth_behavior + "] ";
      // The event logs the padded values and the additional settings collected in addl_params.
      log_parms = new String[] {
         interchange.getName(), (new Boolean(cfg_version6)).toString(),
         (new Boolean(cfg_initiate_sign_on)).toString(),
         (new Boolean(cfg_init_xkeys)).toString(), cfg_sharing_group_id,
         cfg_card_fiid, cfg_card_nwk, cfg_term_fiid, cfg_term_nwk,
         cfg_settlement_currency, cfg_originator_code, cfg_responder_code, addl_params};

      this.recordEvent(new RuntimeParametersLoaded(log_parms));

      // Source and sink node names are fetched last, after all configuration is in place.
      getSourceNodeSinkNodeNames(interchange);

   }

   /**
    * CVV2 from token C0 in field 63 goes into private field 10 after trimming. Without the token,
    * nothing is set.
    */
   private void constructCVV2ToTranmgr(Iso8583Post msg_to_tranmgr, Iso8583 msg) throws belvidor.realtime.sdk.util.XBelvidor {

      String data_field_63 = "";
      if (msg.isFieldSet(63))
         data_field_63 = msg.getField(63);

      Base24ProsaTokenC0 token_c0 = new Base24ProsaTokenC0();
      if (token_c0.parseTokenFromString(data_field_63)) {
         if (token_c0.isFieldSet("CVV2")) {
            String cvv2 = (token_c0.getField("CVV2")).trim();
            msg_to_tranmgr.putPrivField(10, cvv2);
         }
      }
   }

   /**
    * Builds token 04 from the manager's card verification result and whether the original had full
    * track 2 data.
    */
   private void constructCvv2ResultToRemote(HashMap<String, ABase24ProsaToken> token_list,
                                            Iso8583Post msg, Iso8583Base24 orig_msg) throws XFieldUnableToConstruct, XBelvidor {

      Base24ProsaToken04 token_04 = new Base24ProsaToken04();

      // "X" and "M" map to "Y", "Y" and "N" map to "C", and any other value maps to "O". Without
      // private field 27 the flag is not set.
      if (msg.isPrivFieldSet(27)) {
         String card_verification = msg.getPrivField(27);

         if (card_verification.equals("X"))
            token_04.putField("CHECK-VERIFICATION-FLAG", "Y");
         else if (card_verification.equals("Y"))
            token_04.putField("CHECK-VERIFICATION-FLAG", "C");
         else if (card_verification.equals("M"))
            token_04.putField("CHECK-VERIFICATION-FLAG", "Y");
         else if (card_verification.equals("N"))
            token_04.putField("CHECK-VERIFICATION-FLAG", "C");
         else
            token_04.putField("CHECK-VERIFICATION-FLAG", "O");
      }

      token_04.putField("FLAG-TRACKDATA", getTrack2InformationForToken04(orig_msg));

      token_list.put(token_04.getTokenID(), token_04);
   }

   /**
    * Writes the token list into field 63 as a parent header followed by each token in HashMap
    * iteration order.
    */
   private void constructPosAdditionalDataToRemote(Iso8583Base24 msg_to_remote,
                                                   HashMap<String, ABase24ProsaToken> token_list) throws belvidor.realtime.sdk.message.stream.XStreamBase,
                                                                                                 belvidor.realtime.sdk.util.XBelvidor {

      Base24ProsaParentHeader header_token = new Base24ProsaParentHeader(token_list);
      String field_63 = new String(header_token.toMsg());
      for (Map.Entry<String, ABase24ProsaToken> token : token_list.entrySet()) {
         field_63 += new String(token.getValue().toMsg());
      }

      msg_to_remote.putField(63, field_63);
   }

   private void constructAuthorizationModeToRemote(HashMap<String, ABase24ProsaToken> token_list,
                                                   Iso8583Post msg) throws XFieldUnableToConstruct {

      Base24ProsaTokenQ1 token_q1 = new Base24ProsaTokenQ1();

      if (msg.isPrivFieldSet(6)) {
         String auth_profile = (msg.getAuthProfile()).getReason();

         if (auth_profile.equals(Iso8583Base24Prosa.Constant.ONLINE_AUTHORIZATION))
            token_q1.putField("AUTHORIZATION-MODE", Iso8583Base24Prosa.Constant.ONLINE_AUTHORIZATION_PROSA);
         else if (auth_profile.equals(Iso8583Base24Prosa.Constant.OFFLINE_STANDIN_AUTHORIZATION))
            token_q1.putField("AUTHORIZATION-MODE", Iso8583Base24Prosa.Constant.OFFLINE_STANDIN_AUTH_PROSA);
         else
            token_q1.putField("AUTHORIZATION-MODE", Iso8583Base24Prosa.Constant.DEFAULT_AUTHORIZATION);
      } else
         token_q1.putField("AUTHORIZATION-MODE", Iso8583Base24Prosa.Constant.DEFAULT_AUTHORIZATION);

      token_list.put(token_q1.getTokenID(), token_q1);

   }

   /**
    * Returns "Y" only when track 2 parses with a PAN, an expiry date and a service restriction
    * code; otherwise it returns "N".
    */
   private String getTrack2InformationForToken04(Iso8583Base24 orig_msg) throws XFieldUnableToConstruct {

      String flag_track_data = "N";
      if ((orig_msg.getTrack2Data() != null) && (orig_msg.getTrack2Data().getPan() != null)
            && (orig_msg.getTrack2Data().getExpiryDate() != null)
            && (orig_msg.getTrack2Data().getServiceRestrictionCode() != null))
         flag_track_data = "Y";

      return flag_track_data;
   }

   /**
    * Adds token B5 with the issuer authentication data from the ICC response, and sets B4's
    * arqc-vrfy when B4 is already in the list.
    */
   private void constructEmvResultDataToRemote(HashMap<String, ABase24ProsaToken> token_list,
                                               Iso8583Post msg,
                                               Iso8583Base24 orig_msg) throws XBelvidor {

      IccResponse icc_response = null;

      // The ICC response must have a private ICC response data block with a response code once
      // issuer authentication data is present.
      if (msg.getStructuredIccData() != null) {
         icc_response = (msg.getStructuredIccData()).getIccData().getIccResponse();

         if ((icc_response != null) && icc_response.getIssuerAuthenticationData() != null) {

            // Token B5
            Base24ProsaTokenB5 token_b5 = new Base24ProsaTokenB5();
            // The data is resized to 32 characters with '0'. Its length field is half the
            // character count in hex, resized to 4, so 32 characters give 16, written "10".
            String issuer_auth_data = belvidor.realtime.sdk.util.convert.Pack
                  .resize(icc_response.getIssuerAuthenticationData(), 32, '0',
                          true);
            token_b5.putField("iss-data-length", belvidor.realtime.sdk.util.convert.Pack
                  .resize(Integer.toHexString(issuer_auth_data.length() / 2),
                          4, '0', false));
            token_b5.putField("Iss-Auth-Data", issuer_auth_data);
            token_b5.putField("Send-Crd-Blk", "N");
            token_b5.putField("Send-Crd-Data", "N");
            token_list.put(token_b5.getTokenID(), token_b5);

            // Token B4
            Base24ProsaTokenB4 toke_b4 = new Base24ProsaTokenB4();
            toke_b4 = (Base24ProsaTokenB4) token_list.get(toke_b4.getTokenID());
            // Response code "00" gives ARQC_SUCCESS and any other code gives ARQC_FAILED. Without
            // B4 in the list, no flag is set.
            if (icc_response.getBelvidorPrivateIccResponseData().getResponseCode().equals("00")) {
               if (toke_b4 != null) {
                  toke_b4.putField("arqc-vrfy", Base24ProsaTokenB4.Constants.ARQC_SUCCESS);
                  token_list.replace(toke_b4.getTokenID(), toke_b4);
               }
            } else {
               if (toke_b4 != null) {
                  toke_b4.putField("arqc-vrfy", Base24ProsaTokenB4.Constants.ARQC_FAILED);
                  token_list.replace(toke_b4.getTokenID(), toke_b4);
               }
            }
         }
      }
   }

   /**
    * Adds B4 from the original POS request's field 63 when it parses.
    */
   private void constructPosEstatusEmvToRemote(HashMap<String, ABase24ProsaToken> token_list,
                                               Iso8583Base24 orig_msg) throws XBelvidor {

      Base24ProsaTokenB4 token_b4 = new Base24ProsaTokenB4();

      if (orig_msg.isFieldSet(63)) {
         if (token_b4.parseTokenFromString(orig_msg.getField(63))) {
            token_list.put(token_b4.getTokenID(), token_b4);
         }
      }
   }

   /**
    * Takes TRAN-FEE from token 25 in the interchange's field 126 and resizes it to 8 digits with
    * '0'.
    */
   private void constructTranFeeSurchargeToTranmgr(Iso8583Post msg_to_tranmgr,
                                                   Iso8583 msg) throws XBelvidor {

      final Base24ProsaToken25 token_25 = new Base24ProsaToken25();

      if (msg.isFieldSet(126)) {
         String field_126 = msg.getField(126);
         if (token_25.parseTokenFromString(field_126)) {

            if (token_25.isFieldSet("TRAN-FEE")) {
               String tran_fee = token_25.getField("TRAN-FEE");
               // Surcharge is a 8 digit field
               tran_fee = belvidor.realtime.sdk.util.convert.Pack
                                                                  .resize(tran_fee, 8, '0',
                                                                          false);
               // The structured data put here holds only the ORIGINAL_TRAN_FEE tag.
               StructuredData sdata = new StructuredData();

               sdata.put(StructuredDataTags.ORIGINAL_TRAN_FEE, tran_fee);
               msg_to_tranmgr.putStructuredData(sdata);

               // For inquiries the fee is also set as a "C" signed transaction fee.
               if (Iso8583Post.TranType.isInquiry(msg.getProcessingCode().getTranType()))
                  msg_to_tranmgr.putAmountTranFee(new SignedAmount("C", tran_fee));
            }
         }
      }
   }

   /**
    * Adds B4 from the original ATM request's field 126 when it parses.
    */
   private void constructAtmEstatusEmvToRemote(HashMap<String, ABase24ProsaToken> token_list,
                                               Iso8583Base24 orig_msg) throws XBelvidor {

      Base24ProsaTokenB4 token_b4 = new Base24ProsaTokenB4();

      if (orig_msg.isFieldSet(126)
            && token_b4.parseTokenFromString(orig_msg.getField(126))) {
         token_list.put(token_b4.getTokenID(), token_b4);
      }
   }

   /**
    * Writes the token list into field 126 as a parent header followed by each token in HashMap
    * iteration order.
    */
   private void constructAtmAdditionalDataToRemote(Iso8583Base24 msg_to_remote,
                                                   HashMap<String, ABase24ProsaToken> token_list) throws belvidor.realtime.sdk.util.XBelvidor {

      Base24ProsaParentHeader header_token = new Base24ProsaParentHeader(token_list);
      String field_126 = new String(header_token.toMsg());
      for (Map.Entry<String, ABase24ProsaToken> token : token_list.entrySet())
         field_126 += new String(token.getValue().toMsg());

      msg_to_remote.putField(126, field_126);
   }

   private boolean isPreAuthBehaviorEnabled() {
     return cfg_pre_auth_behavior;
   }


    private void constructAuthorizationIndicatorsToRemote(Iso8583Base24 msg_to_remote,
                                                  Iso8583Base24 orig_msg)
                                                  throws belvidor.realtime.sdk.util.XBelvidor
    {

      // Field 121 is echoed from the original, or filled with a blank value resized to 20.
      if (orig_msg.isFieldSet(121))
         msg_to_remote.copyFieldFrom(121, orig_msg);
      else
         msg_to_remote.putField(121, belvidor.realtime.sdk.util.convert.Pack.resize("", 20, ' ', false));
    }


    /**
     * Adds token 25 from the original request's field 126 so its fee is echoed in the response.
     */
    private void constructTranFeeSurchargeToRemote(HashMap<String, ABase24ProsaToken> token_list,
                                               Iso8583Base24 orig_msg) throws belvidor.realtime.sdk.util.XBelvidor {

      Base24ProsaToken25 token_25 = new Base24ProsaToken25();
      if (orig_msg.isFieldSet(126)) {
         if (token_25.parseTokenFromString(orig_msg.getField(126))) {
            token_list.put(token_25.getTokenID(), token_25);
         }
      }
   }

   /**
    * Builds field 53 for a PIN change from token 06. The fallback removes field 52, so a PIN
    * change without a new PIN carries no PIN block.
    */
   private void constructNewPinDataToTranmgr(Iso8583Post msg_to_tranmgr, Iso8583 msg) throws belvidor.realtime.sdk.util.XBelvidor {

      final Base24ProsaToken06 token_06 = new Base24ProsaToken06();

      if (msg.isFieldSet(126) && token_06.parseTokenFromString(msg.getField(126))
            && token_06.isFieldSet("NEW-PIN")) {
         // "01" plus NEW-PIN is resized to 96 characters with '0' and converted by
         // Transform.fromHexToBin before being put in field 53.
         msg_to_tranmgr.putField(53, belvidor.realtime.sdk.util.convert.Transform
                                                                                  .fromHexToBin(belvidor.realtime.sdk.util.convert.Pack
                                                                                                                                   .resize("01"
                                                                                                                                                 + token_06
                                                                                                                                                           .getField("NEW-PIN"),
                                                                                                                                           96,
                                                                                                                                           '0',
                                                                                                                                           true)));
      } else msg_to_tranmgr.clearField(52);
   }

   /**
    * Adds token 06 from the original request's field 126 so it is echoed back in the admin
    * response.
    */
   private void constructNewPinDataRspToRemote(HashMap<String, ABase24ProsaToken> token_list,
                                               Iso8583Base24 orig_msg) throws belvidor.realtime.sdk.util.XBelvidor {

      Base24ProsaToken06 token_06 = new Base24ProsaToken06();
      if (orig_msg.isFieldSet(126) && token_06.parseTokenFromString(orig_msg.getField(126)))
         token_list.put(token_06.getTokenID(), token_06);
   }

   /**
    * Builds the manager's structured ICC data from tokens B2, B3 and BJ, and adds nothing when
    * none carries DATA.
    */
   private void constructIccDataToTranmgrSource(Iso8583Post msg_to_tranmgr, Iso8583 msg) throws Exception {

      String token_field;

      // The header decides the source: ATM tokens are in field 126 and POS tokens in field 63.
      if (isAtmMsgFromInterchange(((Iso8583Base24Prosa) msg).getHeader()))
         token_field = msg.getField(126);
      else
         token_field = msg.getField(63);

      if (token_field != null) {
         // create the icc request object
         final IccRequest icc_req = new IccRequest();
         boolean data_present = false;

         // The parse results are ignored. Each token counts only when its DATA field ends up set.
         final Base24ProsaTokenB2 token_b2 = new Base24ProsaTokenB2();
         final Base24ProsaTokenB3 token_b3 = new Base24ProsaTokenB3();
         final Base24ProsaTokenBJ token_bj = new Base24ProsaTokenBJ();

         // try to parse tag B2
         token_b2.parseTokenFromString(token_field);
         // if we find the tag then we convert it to an emv_request_data
         // msg type field format
         if (token_b2.isFieldSet("DATA")) {
            // B2 DATA is parsed as EmvRequestData, and its numbered fields are copied into the
            // matching IccRequest setters, e.g. field 4 to the cryptogram and field 13 to the
            // unpredictable number.
            data_present = true;
            final EmvRequestData emv_req = new EmvRequestData();
            emv_req.fromMsg(token_b2.getField("DATA"));
            // set the individual fields in the icc request object from
            // the msg type field
            icc_req.setAmountAuthorized(emv_req.getField(5));
            icc_req.setAmountOther(emv_req.getField(6));
            icc_req.setApplicationInterchangeProfile(emv_req.getField(7));
            icc_req.setApplicationTransactionCounter(emv_req.getField(8));
            icc_req.setCryptogram(emv_req.getField(4));
            icc_req.setCryptogramInformationData(emv_req.getField(2));
            icc_req.setIssuerApplicationData(emv_req.getField(16));
            icc_req.setTerminalCountryCode(emv_req.getField(9));
            icc_req.setTerminalVerificationResult(emv_req.getField(3));
            icc_req.setTransactionCurrencyCode(emv_req.getField(10));
            icc_req.setTransactionDate(emv_req.getField(11));
            icc_req.setTransactionType(emv_req.getField(12));
            icc_req.setUnpredictableNumber(emv_req.getField(13));
         }

         // try to parse tag B3
         token_b3.parseTokenFromString(token_field);
         // if we find the tag then we convert it to an emv_disc_data
         // msg type field format
         if (token_b3.isFieldSet("DATA")) {
            data_present = true;
            final EmvDiscretionaryData emv_disc = new EmvDiscretionaryData();
            emv_disc.fromMsg(token_b3.getField("DATA"));
            // set the individual fields in the icc request object from
            // the msg type field
            icc_req.setApplicationIdentifier(emv_disc.getField(8));
            icc_req.setCvmResults(emv_disc.getField(7));
            icc_req.setInterfaceDeviceSerialNumber(emv_disc.getField(1));
            icc_req.setTerminalApplicationVersionNumber(emv_disc.getField(6));
            icc_req.setTerminalType(emv_disc.getField(5));
            // Only the first 6 characters of discretionary field 2 are used as terminal
            // capabilities.
            if (emv_disc.isFieldSet(2))
               icc_req.setTerminalCapabilities((emv_disc.getField(2)).substring(0, 6));
         }

         // try to parse tag BJ
         token_bj.parseTokenFromString(token_field);
         // if we find the tag then we convert it to an
         // emv_issuer_script_results msg type field format
         if (token_bj.isFieldSet("DATA")) {
            // BJ DATA is flattened into a single issuer script results string by
            // constructIssuerScriptResultsToTranmgrSource.
            data_present = true;
            final EmvIssuerScriptResultsData emv_iss_scr_rslts = new EmvIssuerScriptResultsData();
            emv_iss_scr_rslts.fromMsg(token_bj.getField("DATA"));
            // set the individual fields in the icc request object from
            // the msg type field
            final String iss_scr_rslts = constructIssuerScriptResultsToTranmgrSource(emv_iss_scr_rslts);
            icc_req.setIssuerScriptResults(iss_scr_rslts);
         }
         // The structured ICC data is attached only when at least one of B2, B3 or BJ supplied
         // data.
         if (data_present) {

            // Create the structured icc data object from the ISO
            // stream.
            final StructuredIccData struct_data = new StructuredIccData();
            final IccData icc_data = new IccData();
            icc_data.setIccRequest(icc_req);
            struct_data.putIccData(icc_data);
            msg_to_tranmgr.putStructuredIccData(struct_data);
         }
      }
   }

   /**
    * Joins each issuer script result as processing result, sequence and id, in vector order. An
    * empty vector gives "".
    */
   protected String constructIssuerScriptResultsToTranmgrSource(EmvIssuerScriptResultsData emv_iss_scr_rslts) throws Exception {

      final Vector results_vector = emv_iss_scr_rslts.getIssuerScriptResults();
      final int num_elts = results_vector.size();
      String iss_scr_rslts = "";

      // For example, result "9" with sequence "1" and id "ABCD" becomes "0" + "1" + "ABCD", i.e.
      // "01ABCD", because a result of 9 is sent as 0.
      for (int counter = 0; counter < num_elts; counter++) {
         final IssuerScriptResult result = (IssuerScriptResult) results_vector.elementAt(counter);
         String iss_scr_proc_rslt = result.getField("Iss-Script-Proc-Rslt");
         final String iss_scr_seq = result.getField("Iss-Script-Seq");
         final String iss_scr_id = result.getField("Iss-Script-Id");

         // processing result 9 is sent as 0
         if (IssuerScriptResult.IssuerScriptProcResult._9_SCRIPT_COMMAND_PROCESSING_UNKNOWN.equals(iss_scr_proc_rslt))
            iss_scr_proc_rslt = IssuerScriptResult.IssuerScriptProcResult._0_SCRIPT_COMMAND_NOT_PERFORMED;

         // concatenate ISSUER SCRIPT PROCESSING RESULTS with sequence
         // and ID
         iss_scr_rslts = iss_scr_rslts.concat(iss_scr_proc_rslt + iss_scr_seq + iss_scr_id);
      }
      return iss_scr_rslts;
   }


   /**
    * Builds the POS data code for a request from the manager-side entry mode and from tokens B4,
    * C0 and Q2 in field 63.
    */
   public void constructPosDataCodeForPosToTranmgr(Iso8583Post msg_to_tranmgr, Iso8583 msg) throws Exception {

     // The method returns without a POS data code when type 1056 is on msg or 1057 is on
     // msg_to_tranmgr, and field 22 is absent.
     if ( (msg.getMsgType() == 1056 ||
            msg_to_tranmgr.getMsgType() == 1057 ) &&
            !msg.isFieldSet(22)) return;

      PosDataCode pos_data_cd;

      Base24ProsaTokenC0 token_c0 = null;
      Base24ProsaTokenQ2 token_Q2 = null;

      // The outgoing message must carry a POS entry mode, because both PAN entry mode and PIN
      // capability are read from it.
      String pan_entry_mode = msg_to_tranmgr.getPosEntryMode()
                                                              .getPanEntryMode();

      String pin_entry_capability = msg_to_tranmgr.getPosEntryMode()
                                                                    .getPinEntryCapability();
      String card_data_input_capability = null;
      String cardholder_is_present = "0"; // cardholder present by default
      String card_is_present = "1"; // card present by default

      // Without field 63 no token is read. The card and cardholder stay present, and the terminal
      // type becomes "01".
      if (msg.isFieldSet(63)) {
         String token_field = msg.getField(63); // token
         final Base24ProsaTokenB4 token_b4 = new Base24ProsaTokenB4();

         // try to parse tag B4
         if (token_b4.parseTokenFromString(token_field))
            try {
               EmvStatusData status_data = new EmvStatusData();
               status_data.fromMsg(token_b4.toString());
               // set the appropriate card data input capability from
               // the term_entry_cap field
               String term_entry_cap = status_data.getField("Term-Entry-Cap");
               // Only "2" and "5" in Term-Entry-Cap set the capability. Any other value leaves it
               // to the entry mode defaults below.
               if ("2".equals(term_entry_cap))
                  card_data_input_capability = "2";
               else if ("5".equals(term_entry_cap))
                  card_data_input_capability = "5";
            } catch (XStreamBase ex) {
               this.recordEvent(ex);
            }

         // C0 with CV2 "1" marks cardholder "5" and card not present.
         token_c0 = new Base24ProsaTokenC0();
         // if we find the tag then we extract the
         // Cardholder presence
         if ((token_c0.parseTokenFromString(token_field))
               && (token_c0.isFieldSet("CV2"))
               && (token_c0.getField("CV2").equals("1"))) {
            cardholder_is_present = "5";
            card_is_present = "0"; // Card not present
         }
         // Q2 is checked after C0, so a recurring ("4") or MOTO ("3") means of access overrides
         // the cardholder value but keeps C0's card presence.
         token_Q2 = new Base24ProsaTokenQ2();
         // if we find the tag then we extract the
         // Cardholder presence
         if ((token_Q2.parseTokenFromString(token_field))
               && (token_Q2.isFieldSet("MEANS-ACCESS"))) {
            String means_access = token_Q2.getField("MEANS-ACCESS");
            if (means_access.equals(Base24ProsaTokenQ2.MeansAccessCodes.RECURRING_TRANSACTION))
               cardholder_is_present = "4";
            if (means_access.equals(Base24ProsaTokenQ2.MeansAccessCodes.MOTO_TRANSACTION))
               cardholder_is_present = "3";
         }
      }

      String card_data_input_mode;
      // Entry modes "02" and "90" give input mode "2", and "05", "95" and "07" give "5". Any other
      // mode gives "2". The capability defaults to the mode's value when B4 did not set one.
      if (pan_entry_mode.equals("02") ||
          pan_entry_mode.equals("90")) {
         if (card_data_input_capability == null)
            card_data_input_capability = "2";

         card_data_input_mode = "2";

      } else if (pan_entry_mode.equals("05") ||
          pan_entry_mode.equals("95") ||
          pan_entry_mode.equals("07"))
         {
         if (card_data_input_capability == null)
            card_data_input_capability = "5";

         card_data_input_mode = "5";
      } else {
         if (card_data_input_capability == null)
            card_data_input_capability = "2";

         card_data_input_mode = "2";
      }

      String cardholder_auth_method;
      // PIN capability "1" gives authorisation method "1"; any other value gives "0".
      if (pin_entry_capability.equals("1"))
         cardholder_auth_method = "1";
      else cardholder_auth_method = "0";

      // The other positions are fixed values. Only capability, presence, input mode, method and
      // terminal type vary.
      pos_data_cd = new PosDataCode(
      // Card Data Input Capability
            card_data_input_capability,
            // Cardholder Auth Capability
            "1",
            "0",
            "1",
            // Cardholder is present
            cardholder_is_present,
            // Card is present
            card_is_present,
            // Card Data Input Mode
            card_data_input_mode,
            // Cardholder Authorization Method
            cardholder_auth_method,
            // Cardholder Auth Entity
            "4",
            // Card Data Output Capability
            "1",
            // Terminal Output Capabilities
            "4",
            // PIN Capture Capability
            "C",
            // Host Entry Capability
            "1",
            // Terminal Type
            constructPosTerminalType(token_Q2));

      msg_to_tranmgr.putPosDataCode(pos_data_cd);

   }

   /**
    * Terminal type "90" for e-commerce or manual access, "12" for MOTO, and "01" otherwise or
    * without Q2.
    */
   private String constructPosTerminalType(Base24ProsaTokenQ2 token_Q2) throws Exception {

      String term_type = null;

      if (token_Q2 != null && token_Q2.isFieldSet("MEANS-ACCESS")) {
         String means_access = token_Q2.getField("MEANS-ACCESS");
         if (means_access.equals(Base24ProsaTokenQ2.MeansAccessCodes.ECOMMERCE_TRANSACTION))
            term_type = "90";
         else
            if (means_access.equals(Base24ProsaTokenQ2.MeansAccessCodes.MANUAL_TRANSACTION))
               term_type = "90";
            else
               if (means_access.equals(Base24ProsaTokenQ2.MeansAccessCodes.MOTO_TRANSACTION))
                  term_type = "12";
      }

      if (term_type == null)
         term_type = "01";

      return term_type;
   }


   /**
    * Splits field 35 into PAN (field 2) and expiry (field 14) using the pseudo track 2 helpers,
    * then removes field 35.
    */
   private void constructTrack2ToTranmgrSource(Iso8583Post msg_to_tranmgr, Iso8583 msg) throws belvidor.realtime.sdk.util.XBelvidor {

      if (msg.isFieldSet(35)) {
         msg_to_tranmgr.putField(2, extractPanFromPseudoTrack2(msg.getField(35)));
         msg_to_tranmgr.putField(14, extractExpDateFromPseudoTrack2(msg.getField(35)));
         msg_to_tranmgr.clearField(35);
      }

   }

   /**
    * A fixed POS data code for advices, with card and cardholder present, input mode "2" and
    * terminal type "01".
    */
   private void constructPosDataCodeAdvToTranmgrSource(Iso8583Post msg_to_tranmgr) throws belvidor.realtime.sdk.util.XBelvidor {

      PosDataCode pos_data_cd;

      pos_data_cd = new PosDataCode
                                   ( // Card Data Input Capability
                                     "2",
                                     // Cardholder Auth Capability
                                     "1",
                                     "0",
                                     "1",
                                     // Cardholder is present
                                     "1",
                                     // Card is present
                                     "1",
                                     // Card Data Input Mode
                                     "2",
                                     // Cardholder Authorization Method
                                     "0",
                                     // Cardholder Auth Entity
                                     "4",
                                     // Card Data Output Capability
                                     "1",
                                     // Terminal Output Capabilities
                                     "4",
                                     // PIN Capture Capability
                                     "C",
                                     // Host Entry Capability
                                     "1",
                                     // Terminal Type
                                     "01");

         msg_to_tranmgr.putPosDataCode(pos_data_cd);
   }

   /**
    * A purchase ("00") with PAN entry mode "01", an auth id in field 38 and no original data
    * elements is marked as an incremental authorisation.
    */
   private void constructReauthorizationToTranmgrSource(Iso8583Post msg_to_tranmgr, Iso8583 msg) throws belvidor.realtime.sdk.util.XBelvidor {

      if (msg.getProcessingCode().getTranType().equals("00") &&
          msg.getPosEntryMode().getPanEntryMode().
          equals("01") &&
          msg.isFieldSet(38) &&
          !msg.isFieldSet(90) ) { // original data elements not set

            // The auth id in field 38 replaces private field 11, the original key.
            msg_to_tranmgr.putPrivField(11,
                                        msg.getField(38));
            // Existing structured data is kept and flagged. Otherwise a new object holding only
            // the flag is added.
            StructuredData sdata = (msg_to_tranmgr.getStructuredData() != null) ?
            msg_to_tranmgr.getStructuredData() : new StructuredData();
            sdata.setIncrementalAuth();
            msg_to_tranmgr.putStructuredData(sdata);
      }
   }

   /**
    * A purchase advice with an auth id and no original data elements is treated as a check-out,
    * whatever the entry mode.
    */
   private void constructCheckOutToTranmgrSource(Iso8583Post msg_to_tranmgr, Iso8583 msg) throws belvidor.realtime.sdk.util.XBelvidor {

    if (msg.getProcessingCode().getTranType().equals("00") &&
        msg.isFieldSet(38) &&
        !msg.isFieldSet(90)) { // original data elements not set
      // The advice is retyped to 288, linked through private field 11 to field 38, and tagged with
      // AuthInd "R" besides the incremental flag.
      msg_to_tranmgr.putMsgType(288);

      msg_to_tranmgr.putPrivField(11,
                                  msg.getField(38));
      StructuredData sdata = (msg_to_tranmgr.getStructuredData() != null) ?
          msg_to_tranmgr.getStructuredData() : new StructuredData();
      sdata.setIncrementalAuth();
      sdata.putBelvidorTMData(StructuredDataTags.AUTHIND_TOKEN,
                               StructuredDataTags.AUTHIND_TOKEN_REPLACEMENT);
      msg_to_tranmgr.putStructuredData(sdata);
    }
  }


}
