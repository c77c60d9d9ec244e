package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmount;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.AuthProfile;
import belvidor.realtime.sdk.message.bitmap.CardAcceptorNameLocation;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.PosGeographicData;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public class Base24Bem extends AInterchangeDriver8583
{
	/**
	 * Stays null unless set elsewhere, and is put as the ATM "Group Id" as it stands.
	 */
	String cfg_sharing_group_id=null;
	String cfg_originator_code;
	String cfg_responder_code;
	/**
	 * Every ATM, POS and network header is built starting from this header, then has its product
	 * indicator, codes and release number put.
	 */
	Header default_header;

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
        PosDataCode pos_data_code = msg.getPosDataCode();
        // Only terminal type "02" in the POS data code counts as ATM; every other value is treated
        // as POS.
        return pos_data_code.getTerminalType().equals("02");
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
        ProcessingCode orig_proc_code = orig_msg.getProcessingCode();
        return new ProcessingCode (orig_proc_code.getTranType(),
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
        String auth_profile_str = "B0";
        AuthProfile auth_profile = new AuthProfile(auth_profile_str);
        msg_to_tranmgr.putAuthProfile(auth_profile);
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
        // Takes everything after the first '='. With no '=', indexOf gives -1, so the whole string
        // is returned.
        return track2.substring(track2.indexOf("=") + 1, track2.length());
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
            rsp_data.putField("Usage", "4");
        }
        else if (ledger_bal_present)
        {
            rsp_data.putField("Usage", "1");
        }
       else if (avail_bal_present)
        {
            rsp_data.putField("Usage", "2");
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
    
}
