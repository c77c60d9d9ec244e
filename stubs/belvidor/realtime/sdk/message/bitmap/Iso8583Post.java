package belvidor.realtime.sdk.message.bitmap;

import java.util.Map;
import java.util.TreeMap;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Stand-in for the SDK's Iso8583Post: the transaction manager's message. Its numbered private
 * fields are carried in field 127 (up to 999999 characters), each as the 3-digit private field
 * number, a 5-digit length and the value, in number order; copying field 127 copies them all.
 * The typed private fields are 1 PosDataCode, 4 PosData, 6 AuthProfile, 13 PosGeographicData,
 * 22 StructuredData and 25 StructuredIccData. Field 53, the security information, is binary up to
 * 48 bytes (a PIN block among them), in hex behind an LL length.
 */
public class Iso8583Post extends Iso8583 {

	private static final Template template;

	static {
		try {
			template = new Template(0, 0, 0, 2, 0, 0, 0, 0, 2, true);
		} catch (XInputParameterError e) {
			throw new ExceptionInInitializerError(e);
		}
		template.putFieldFormatter(53, new Formatter(LengthFormatter.getVar(2, 96), FieldFormatter.getHex(), Validator.getNone()));
		template.putFieldFormatter(127, new Formatter(LengthFormatter.getVar(6, 999999), FieldFormatter.getNone(), Validator.getNone()));
	}

	public Iso8583Post() {
		super(template);
	}

	public String getPrivField(int nr) {
		return getPrivFields().get(nr);
	}

	/** Sets a private field; null clears it. */
	public void putPrivField(int nr, String value) {
		Map<Integer, String> priv_fields = getPrivFields();
		if (value == null)
			priv_fields.remove(nr);
		else
			priv_fields.put(nr, value);

		StringBuilder text = new StringBuilder();
		for (Map.Entry<Integer, String> field : priv_fields.entrySet())
			text.append(Pack.resize(field.getKey().toString(), 3, '0', false)).append(Pack.resize(Integer.toString(field.getValue().length()), 5, '0', false))
					.append(field.getValue());
		putField(127, priv_fields.isEmpty() ? null : text.toString());
	}

	public boolean isPrivFieldSet(int nr) {
		return getPrivField(nr) != null;
	}

	private Map<Integer, String> getPrivFields() {
		Map<Integer, String> priv_fields = new TreeMap<>();
		String text = getField(127);
		for (int i = 0; text != null && i + 8 <= text.length();) {
			int len = Integer.parseInt(text.substring(i + 3, i + 8));
			priv_fields.put(Integer.parseInt(text.substring(i, i + 3)), text.substring(i + 8, i + 8 + len));
			i += 8 + len;
		}
		return priv_fields;
	}

	public String getResponseCode() {
		return getField(39);
	}

	public void putAmountTranFee(SignedAmount amount) {
		putField(28, amount.toString());
	}

	public CardAcceptorNameLocation getCardAcceptorNameLocation() {
		return isFieldSet(43) ? new CardAcceptorNameLocation(getField(43)) : null;
	}

	public void putCardAcceptorNameLocation(CardAcceptorNameLocation location) {
		putField(43, location == null ? null : location.toString());
	}

	public void putAdditionalAmounts(AdditionalAmounts amounts) {
		putField(54, amounts == null ? null : amounts.toString());
	}

	public void putPosEntryMode(PosEntryMode mode) {
		putField(22, mode == null ? null : mode.toString());
	}

	public OriginalDataElements getOriginalDataElements() {
		return isFieldSet(90) ? new OriginalDataElements(getField(90)) : null;
	}

	public void putOriginalDataElements(OriginalDataElements elements) {
		putField(90, elements == null ? null : elements.toString());
	}

	public ReplacementAmounts getReplacementAmounts() {
		return isFieldSet(95) ? new ReplacementAmounts(getField(95)) : null;
	}

	public void putReplacementAmounts(ReplacementAmounts amounts) {
		putField(95, amounts == null ? null : amounts.toString());
	}

	public PosDataCode getPosDataCode() {
		return isPrivFieldSet(1) ? new PosDataCode(getPrivField(1)) : null;
	}

	public void putPosDataCode(PosDataCode code) {
		putPrivField(1, code == null ? null : code.toString());
	}

	public PosData getPosData() {
		return isPrivFieldSet(4) ? new PosData(getPrivField(4)) : null;
	}

	public void putPosData(PosData data) {
		putPrivField(4, data == null ? null : data.toString());
	}

	public AuthProfile getAuthProfile() {
		return isPrivFieldSet(6) ? new AuthProfile(getPrivField(6)) : null;
	}

	public void putAuthProfile(AuthProfile profile) {
		putPrivField(6, profile == null ? null : profile.toString());
	}

	public PosGeographicData getPosGeographicData() {
		return isPrivFieldSet(13) ? new PosGeographicData(getPrivField(13)) : null;
	}

	public void putPosGeographicData(PosGeographicData data) {
		putPrivField(13, data == null ? null : data.toString());
	}

	public StructuredData getStructuredData() throws XBelvidor {
		return isPrivFieldSet(22) ? new StructuredData(getPrivField(22)) : null;
	}

	public void putStructuredData(StructuredData data) {
		putPrivField(22, data == null ? null : data.toString());
	}

	public StructuredIccData getStructuredIccData() throws XBelvidor {
		return isPrivFieldSet(25) ? new StructuredIccData(getPrivField(25)) : null;
	}

	public void putStructuredIccData(StructuredIccData data) {
		putPrivField(25, data == null ? null : data.toString());
	}
}
