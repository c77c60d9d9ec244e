package belvidor.realtime.sdk.message;

/**
 * Stand-in for the SDK's Validator: the ISO 8583 character classes. n is digits, an letters and
 * digits, ans any printable character (space included), and the "none" validator takes anything.
 * A field without data, or with none, is valid.
 */
public class Validator implements IValidator {

	private static final Validator N = new Validator("n");
	private static final Validator AN = new Validator("an");
	private static final Validator ANS = new Validator("ans");
	private static final Validator NONE = new Validator("b");

	private final String type;

	private Validator(String type) {
		this.type = type;
	}

	public static IValidator getN() {
		return N;
	}

	public static IValidator getAn() {
		return AN;
	}

	public static IValidator getAns() {
		return ANS;
	}

	public static IValidator getNone() {
		return NONE;
	}

	/** True when s is one or more digits. */
	public static boolean isValidN(String s) {
		return s != null && !s.isEmpty() && s.chars().allMatch(c -> N.accepts(c));
	}

	public boolean isValid(Field field) {
		if (field.data == null)
			return true;
		for (byte b : field.data)
			if (!accepts(b & 0xFF))
				return false;
		return true;
	}

	public String describe() {
		return type;
	}

	private boolean accepts(int c) {
		boolean digit = c >= '0' && c <= '9';
		boolean letter = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
		switch (type) {
		case "n":
			return digit;
		case "an":
			return digit || letter;
		case "ans":
			return (c >= 0x20 && c < 0x7F) || c >= 0xA0;
		default:
			return true;
		}
	}
}
