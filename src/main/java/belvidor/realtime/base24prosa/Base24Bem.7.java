package belvidor.realtime.base24prosa;

import belvidor.realtime.sdk.message.bitmap.AdditionalAmount;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.CardAcceptorNameLocation;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.OriginalDataElements;
import belvidor.realtime.sdk.message.bitmap.PosData;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;

public class Base24Bem extends AInterchangeDriver8583 {

    /*
     * configuration setup
     */
    String cfg_card_fiid = null;
    /**
     * All four settings stay null until configured, and the builders below copy them into the
     * remote fields as they are.
     */
    String cfg_card_nwk = null;
    String cfg_term_fiid = null;
    String cfg_term_nwk = null;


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
        Base24PosInvoiceData invoice_data = new Base24PosInvoiceData();
        return invoice_data;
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

        Base24PosSettlementData settle_data = new Base24PosSettlementData();

        return settle_data;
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

            String sTestData = ((Iso8583Base24) msg).getField(44);
            // A field 44 that starts with a space is overwritten in the incoming message itself
            // before it is parsed, so later reads of field 44 see the replacement value.
            if (sTestData.substring(0, 1).equals(" ")) {
                ((Iso8583Base24) msg).putField(44, "4000000000000000000000000");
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

}
