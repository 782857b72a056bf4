/*
 * Runs WelcomeActivity twice. With the server up, it has to fill Doim from the server's data and
 * hand over to MainActivity. With the server stopped, it has to show the connection-failure toast
 * and stay open.
 */
package com.garvalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends ServerTest {
	@Test
	public void startLoadsTheUserAndListsThenOpensMain() throws Exception {
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		// finish runs on the main thread only after all three loads, so waiting for isFinishing
		// also waits for the handoff.
		waitFor(() -> welcome.isFinishing());
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2027-06-30", Doim.Date);
		// The server builds the face URL from the request's Host header, so the URL begins with
		// Doim.Server.
		assertEquals(Doim.Server + "/img/face.png", Doim.UserFace);
		assertEquals(3, Doim.imageUrls.size());
		assertEquals("http://3g.163.com/news/hot-article-2", Doim.imageUrls.get(1).get(3));
		assertEquals(4, Doim.shareList.size());
		assertEquals("冬天跑步要注意什么", Doim.shareList.get(0).get("title"));
	}

	@Test
	public void unreachableServerShowsToastAndStays() throws Exception {
		// With the server stopped before setup, the first request, User_GET, fails and message 2
		// is sent.
		server.stop(0);
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("无法连接服务器，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
