package belvidor.realtime.sdk.message;

/**
 * Stand-in for the SDK's IValidator: checks the characters of a field.
 */
public interface IValidator {

	boolean isValid(Field field);

	/** Short type code: "n", "an", "ans", or "b" for anything (binary). */
	String describe();
}
