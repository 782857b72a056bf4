/*
 * Builds HtmlActivity with a strpath extra through Robolectric, which runs create, start and
 * resume. It then checks that the web view's last loaded URL is exactly that extra.
 */
package com.garvalio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest {
	@Test
	public void showsThePageNamedByStrpath() {
		Intent intent = new Intent().putExtra("strpath", "http://mp.weixin.qq.com/s/abc");
		HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
		WebView web = (WebView) html.findViewById(R.id.web);
		assertEquals("http://mp.weixin.qq.com/s/abc", shadowOf(web).getLastLoadedUrl());
	}
}
