package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;

/**
 * Stand-in for the switch's AInterchangeDriver8583: the base of an interchange driver. The switch
 * calls init, then a handler for each message from the remote (after newMsg) or from the
 * transaction manager, each operator command, link event and timer. Every handler here does what
 * the switch does when a driver does not take the message: nothing (a null Action).
 */
public abstract class AInterchangeDriver8583 {

	public void init(AInterchangeDriverEnvironment interchange) throws Exception {
	}

	public void close() throws Exception {
	}

	public boolean isSignedOn(AInterchangeDriverEnvironment interchange) {
		return false;
	}

	/** The message the remote sent, built from the bytes read from the line. */
	public abstract IMessage newMsg(byte[] data) throws Exception;

	public Action processInterchangeConnected(AInterchangeDriverEnvironment interchange) throws Exception {
		return null;
	}

	public Action processInterchangeDisconnected(AInterchangeDriverEnvironment interchange) throws Exception {
		return null;
	}

	public Action processOpenCommand(AInterchangeDriverEnvironment interchange) throws Exception {
		return null;
	}

	public Action processCloseCommand(AInterchangeDriverEnvironment interchange) throws Exception {
		return null;
	}

	public Action processResyncCommand(AInterchangeDriverEnvironment interchange) throws Exception {
		return new Action();
	}

	/** The value of a parameter, or null when the driver has none by that name. */
	public String processGetCommand(AInterchangeDriverEnvironment interchange, String param) throws Exception {
		return null;
	}

	public Action processSetCommand(AInterchangeDriverEnvironment interchange, String param, String value) throws Exception {
		return null;
	}

	/** A timer the driver set has run out; data is what the driver gave it. */
	public Action processTimeout(AInterchangeDriverEnvironment interchange, String user_ref, Object data) throws Exception {
		return null;
	}

	public Action processMsgFromInterchange(AInterchangeDriverEnvironment interchange, IMessage msg) throws Exception {
		return null;
	}

	public Action processAcquirerFileUpdateAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerFileUpdateAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerFileUpdateReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerFileUpdateReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerFileUpdateAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerFileUpdateAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerFileUpdateReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerFileUpdateReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerReconAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerReconAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerReconReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerReconReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerReconAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerReconAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerReconReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerReconReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerRevAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerRevAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerRevReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerRevReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerRevAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerRevAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerRevReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processCardIssuerRevReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAdminAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAdminAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAdminReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAdminReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAuthAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAuthAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAuthReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAuthReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAuthNotificationRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processTranAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processTranAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processTranCmpFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processTranCmpRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processTranReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processTranReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processTranNotificationRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processRevNotificationRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processNwrkMngAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processNwrkMngAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processNwrkMngReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processNwrkMngReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return null;
	}

	public Action processAcquirerReconAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processAcquirerReconAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processAcquirerReconReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processCardIssuerReconAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processCardIssuerReconAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processCardIssuerReconReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processAcquirerRevAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processAcquirerRevAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processCardIssuerRevAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processCardIssuerRevAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processAdminAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processAdminAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processAdminReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processAdminReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processAuthAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processAuthAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processAuthReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processAuthReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processAuthNotificationFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processTranNotificationFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processTranAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processTranAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processTranCmpFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processTranCmpRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processTranReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processTranReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processNwrkMngReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processNwrkMngReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}

	public Action processRevNotificationFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		return null;
	}
}
