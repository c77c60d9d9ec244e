package belvidor.realtime.base24prosa;
import belvidor.realtime.base24prosa.eventrecorder.events.TokenParseFailure;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenB5;
import belvidor.realtime.base24prosa.novopayment.token.Base24ProsaTokenB6;
import belvidor.realtime.base24prosa.novopayment.token.XTokenParseFailure;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.extract.TranExtract;
import belvidor.realtime.sdk.extract.XExtractTranNotFound;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.OriginalDataElements;
import belvidor.realtime.sdk.message.bitmap.PosData;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.PosGeographicData;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;
import belvidor.realtime.sdk.message.bitmap.StructuredIccData;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;
import belvidor.realtime.sdk.xml.iccdata.IccData;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;
import belvidor.realtime.sdk.xml.iccdata.IccResponse;

/**
 * Interchange driver for a Base24 remote. It keeps source and sink messages in timed tables so
 * responses can be matched to their requests.
 */
public class Base24Bem extends AInterchangeDriver8583
{
	// member variables (hashtable entries expire after 20 minutes)
	TimedHashtable sink_hashtable = new TimedHashtable ( 1200000L );
    TimedHashtable source_hashtable = new TimedHashtable ( 1200000L );
    boolean cfg_version6 = true;
    String sink_node_name = null;
    String source_node_name = null;

	protected InterchangeContext interchange_context = null;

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
      int msg_tran_type = msg.getMsgType();
      // The token is skipped only when the terminal is not chip capable (code "5") and the type is
      // none of 0200, 0201, 0420 or 0421. Either condition alone is enough to build it.
      if ( !pos_data_code.getCardDataInputCapability().equals("5") && msg_tran_type != 0x200 &&
    		  msg_tran_type != 0x201 && msg_tran_type != 0x420 && msg_tran_type != 0x421 )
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

      // Tran Type must be numeric, or parseInt throws NumberFormatException.
      int tran_type = Integer.parseInt( orig_data.getField("Tran Type") );
      // The first six characters of Seq Nr are dropped; the rest becomes the audit number.
      String audit_nr = orig_data.getField("Seq Nr").substring(6);
      // Tran Date is followed by the first six characters of Tran Time. For example, "1231" and
      // "23595900" give "1231235959".
      String date_time = orig_data.getField("Tran Date") +
                         orig_data.getField("Tran Time").substring(0, 6);

      // The acquiring and forwarding institution values are eleven '0' characters each.
      return new OriginalDataElements(tran_type, audit_nr, date_time,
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
      String switch_key = msg.getField(13) + ":" + msg.getField(12) + ":" + msg_type + ":" + msg.getField ( 37 );
      return switch_key;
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

    	int msg_tran_type = msg.getMsgType();

        Base24OriginalDataElements orig_data = ((Iso8583Base24) msg).getBase24OriginalDataElements();
        String ret_ref_nr = msg.getField ( 37 );
        String  orig_tran_type = orig_data.getField("Tran Type");

        String tran_local_time = msg.getField ( 12 );
        String tran_local_date = msg.getField ( 13 );


        // For 0420 and 0421 messages the original is looked up as a 0220
        if ( msg_tran_type == 0x420 || msg_tran_type == 0x421 )
        {
            // For 0420 and 0421 the original is probed as a 0220 before anything else. The key has
            // the same date:time:type:retrieval-reference form as createSourceSwitchKey, so it can
            // match a stored source switch key.
            orig_tran_type = Iso8583.MsgType.toString(0x220);

            // If no such original is in the database, fall back to the
            // base message type of the original.
            String orig_switch_key = null;

            // Date and time come from field 90 when both are present, and from this message's
            // fields 13 and 12 otherwise. The return below repeats this choice, so the two must
            // stay in step.
            if (orig_data.isFieldSet("Tran Date") && orig_data.isFieldSet("Tran Time"))
            {
                orig_switch_key = (orig_data.getField("Tran Date") + ":" + orig_data.getField("Tran Time").substring(0, 6) + ":" + orig_tran_type + ":" + ret_ref_nr );
            }
            else
            {
                orig_switch_key = (tran_local_date + ":" + tran_local_time + ":" + orig_tran_type + ":" + ret_ref_nr );
            }


        	// The TranLog lookup uses source_node_name, so getSourceNodeSinkNodeNames must have
        	// run first. If no 0220 original is found, the key falls back to the original's own
        	// type with its repeat bit cleared.
        	if ( !getOriginalTranFromDatabase ( orig_switch_key ) )
        	{
        		orig_tran_type = constructBaseMsgType ( orig_data.getField("Tran Type") );
        	}

        }

        if (orig_data.isFieldSet("Tran Date") && orig_data.isFieldSet("Tran Time"))
        {
            return (orig_data.getField("Tran Date") + ":" + orig_data.getField("Tran Time").substring(0, 6) + ":" + orig_tran_type + ":" + ret_ref_nr);
        }
        else
        {
            return (tran_local_date + ":" + tran_local_time + ":" + orig_tran_type + ":" + ret_ref_nr);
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

public String constructBaseMsgType ( String orig_tran_type )
{
	// Tran Type is parsed as decimal and an odd value is stepped down by one. For example, "0421"
	// gives 421, then 420, which is resized to four characters with '0'.
	int tran_type = Integer.parseInt(orig_tran_type);
	if ( (tran_type & 1) == 1)
		tran_type--;

	return Pack.resize(Integer.toString(tran_type), 4, '0', false);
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
            issuer_script_template = issuer_script_template + "|" + icc_rsp.getIssuerScriptTemplate2();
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
