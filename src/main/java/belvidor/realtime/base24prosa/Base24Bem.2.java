package belvidor.realtime.base24prosa;

import belvidor.realtime.base24prosa.eventrecorder.events.AtmMsgTypeNotSupported;
import belvidor.realtime.base24prosa.eventrecorder.events.MsgTypeNotSupported;
import belvidor.realtime.base24prosa.eventrecorder.events.SinkHashtableRetrievalFailed;
import belvidor.realtime.base24prosa.eventrecorder.events.SourceHashtableRetrievalFailed;
import belvidor.realtime.base24prosa.novopayment.token.XTokenParseFailure;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.util.DateTime;

/**
 * Interchange driver between the transaction manager and the remote interchange. Requests from the
 * interchange are stored in the source hashtable, and requests sent to it are stored in the sink
 * hashtable, so a later response in either direction can be paired with its request. Handlers that
 * return null do no processing for that message class here. In each Action, the first argument
 * goes to the transaction manager and the second to the remote.
 */
public class Base24Bem extends AInterchangeDriver8583 {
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
        // The reply goes only to the remote, with message type 1280. Fields 11, 15, 50, 97 and 99
        // are echoed from the request when present, and field 66 is fixed at "9".
        Action actRet = new Action();
        Iso8583Base24 msg_to_remote = newMsg();
        DateTime date_time_gmt = new DateTime(0);

        msg_to_remote.putMsgType(1280);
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

        msg_to_remote.putMsgType(1280);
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
}
