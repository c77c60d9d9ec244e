package belvidor.realtime.sdk.message.bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's AdditionalAmounts: the amounts of field 54, 20 characters each.
 */
public class AdditionalAmounts {

	private final List<AdditionalAmount> amounts = new ArrayList<>();

	public AdditionalAmounts() {
	}

	public AdditionalAmounts(String field54) {
		for (int i = 0; i + 20 <= field54.length(); i += 20)
			amounts.add(new AdditionalAmount(field54.substring(i, i + 20)));
	}

	public void addAdditionalAmount(AdditionalAmount amount) {
		amounts.add(amount);
	}

	public int getNrAdditionalAmounts() {
		return amounts.size();
	}

	/** The first amount from index start that matches; a null criterion matches anything. */
	public AdditionalAmount searchAdditionalAmount(String account_type, String amount_type, String currency, int start) {
		for (AdditionalAmount amount : amounts.subList(start, amounts.size()))
			if ((account_type == null || account_type.equals(amount.getAccountType())) && (amount_type == null || amount_type.equals(amount.getAmountType()))
					&& (currency == null || currency.equals(amount.getCurrencyCode())))
				return amount;
		return null;
	}

	public String toString() {
		StringBuilder text = new StringBuilder();
		for (AdditionalAmount amount : amounts)
			text.append(amount);
		return text.toString();
	}
}
