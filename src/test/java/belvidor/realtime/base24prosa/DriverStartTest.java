package belvidor.realtime.base24prosa;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;

public class DriverStartTest {

	static final String BEM = "1;1;1;SHRGRP01;FI01;PROS;TF01;PROS;484;5;0";
	static final String PROSA = BEM + ";1;60;M;00016;0";
	static final String BICISO = "1;1;1;SHRGRP01;FI01;NWK1;TF01;NWK1;840;ADDLDATA";

	static AInterchangeDriverEnvironment environment(String user_parameter) {
		return new AInterchangeDriverEnvironment("B24", user_parameter, true, true, "0123456789ABCDEFFEDCBA9876543210") {
		};
	}

	/** What the driver's init prints through the event recorder. */
	static String start(AInterchangeDriver8583 driver, String user_parameter) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream events = new ByteArrayOutputStream();
		System.setOut(new PrintStream(events, true));
		try {
			driver.init(environment(user_parameter));
		} finally {
			System.setOut(out);
		}
		return events.toString();
	}

	@Test
	public void eachDriverStartsOnItsUserParameter() throws Exception {
		assertTrue(start(new Base24Bem(), BEM).contains("RuntimeParametersLoaded"));
		assertTrue(start(new Base24Prosa(), PROSA).contains("[Key Management Role = M]"));
		assertTrue(start(new Base24BicIso(), BICISO).contains("RuntimeParametersLoaded"));
	}

	@Test(expected = XUserParametersNotConfigured.class)
	public void missingUserParameterIsRefused() throws Exception {
		start(new Base24Prosa(), null);
	}

	@Test(expected = XIncorrectRuntimeParameters.class)
	public void wrongTokenCountIsRefused() throws Exception {
		start(new Base24Bem(), BEM + ";1");
	}

	@Test(expected = XIncorrectSettlementCurrency.class)
	public void settlementCurrencyOfOtherThanThreeCharactersIsRefused() throws Exception {
		start(new Base24BicIso(), BICISO.replace(";840;", ";84;"));
	}
}
