/*
 * Plain holder for five strings kept from a transaction: retrieval reference number, transaction
 * time and date, capture date and switch key. Values are stored and returned as given, with no
 * checks, so null stays null.
 */
package belvidor.realtime.base24prosa;

public final class Base24SinkSaveData {
	private String retrieval_ref_nr;
	private String tran_time;
	private String tran_date;
	private String date_capture;
	private String switch_key;

	/**
	 * Leaves every field null until the matching put method is called.
	 */
	public Base24SinkSaveData() {
	}

	/**
	 * Routes through the put methods, so any check added to one of them also covers this
	 * constructor.
	 */
	public Base24SinkSaveData(String retrieval_ref_nr, String tran_time, String tran_date, String date_capture,
			String switch_key) {
		putRetrievalRefNr(retrieval_ref_nr);
		putTranTime(tran_time);
		putTranDate(tran_date);
		putDateCapture(date_capture);
		putSwitchKey(switch_key);
	}

	public void putRetrievalRefNr(String retrieval_ref_nr) {
		this.retrieval_ref_nr = retrieval_ref_nr;
	}

	public void putTranTime(String tran_time) {
		this.tran_time = tran_time;
	}

	public void putTranDate(String tran_date) {
		this.tran_date = tran_date;
	}

	public void putDateCapture(String date_capture) {
		this.date_capture = date_capture;
	}

	public void putSwitchKey(String switch_key) {
		this.switch_key = switch_key;
	}

	public String getRetrievalRefNr() {
		return retrieval_ref_nr;
	}

	public String getTranTime() {
		return tran_time;
	}

	public String getTranDate() {
		return tran_date;
	}

	public String getDateCapture() {
		return date_capture;
	}

	public String getSwitchKey() {
		return switch_key;
	}
}
