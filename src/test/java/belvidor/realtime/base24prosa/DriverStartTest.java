/*
 * Starts each of the three drivers on its user parameter and checks its start-up events, then
 * checks that a missing parameter, an extra token and a two-character settlement currency each
 * make init throw.
 */
package belvidor.realtime.base24prosa;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DriverStartTest extends DriverTestCase {

	@Test
	public void eachDriverStartsOnItsUserParameter() throws Exception {
		// init is called directly, not through start, because start clears the events init
		// records.
		new Base24Bem().init(environmentFor(BEM));
		assertTrue(events().contains("RuntimeParametersLoaded"));
		new Base24Prosa().init(environmentFor(PROSA));
		assertTrue(events().contains("[Key Management Role = M]"));
		new Base24BicIso().init(environmentFor(BICISO));
		assertTrue(events().contains("RuntimeParametersLoaded"));
	}

	@Test(expected = XUserParametersNotConfigured.class)
	public void missingUserParameterIsRefused() throws Exception {
		start(new Base24Prosa(), null);
	}

	@Test(expected = XIncorrectRuntimeParameters.class)
	public void wrongTokenCountIsRefused() throws Exception {
		// BEM has eleven tokens; appending ;1 makes twelve.
		start(new Base24Bem(), BEM + ";1");
	}

	@Test(expected = XIncorrectSettlementCurrency.class)
	public void settlementCurrencyOfOtherThanThreeCharactersIsRefused() throws Exception {
		start(new Base24BicIso(), BICISO.replace(";840;", ";84;"));
	}
}
