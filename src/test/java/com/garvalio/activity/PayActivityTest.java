/*
 * Presses PayActivity's pay button and checks the toast text, once for an unpaid answer and once
 * for a paid one. payAndWait sets up the activity, clicks, then idles the main looper until any
 * toast exists, since the answer comes back through a worker thread.
 */
package com.garvalio.activity;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
	@After
	public void unpaid() {
		// PayTask keeps the answer in a static field, so it is reset after each test to keep a
		// paid answer from reaching later tests.
		PayTask.answerPaid(false);
	}

	static String payAndWait() throws Exception {
		PayActivity pay = Robolectric.setupActivity(PayActivity.class);
		pay.findViewById(R.id.pay).performClick();
		ServerTest.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void payWithoutPaymentShowsNotPaid() throws Exception {
		assertEquals("支付未完成", payAndWait());
	}

	@Test
	public void paidAnswerShowsPaid() throws Exception {
		PayTask.answerPaid(true);
		assertEquals("支付成功", payAndWait());
	}
}
