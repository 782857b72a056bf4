/*
 * Drives MainActivity in Robolectric against the server that ServerTest starts, after loading
 * Doim's user and lists the same way WelcomeActivity does. Tests press views by id and read back
 * which flipper child is shown, which drawable each button background came from, which activities
 * were started, and the dialogs and toasts. waitFor pumps the main looper while background loads
 * and uploads finish. Click order within a test matters, because earlier clicks set the state that
 * later asserts read.
 */
package com.garvalio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alipay.sdk.pay.PayActivity;
import com.andhan.loadingprogress.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {
	MainActivity main;
	ShadowActivity shadow;

	@Before
	public void startMain() throws Exception {
		Doim.User_GET();
		Doim.HotList_GET();
		Doim.ShareList_GET("");
		main = Robolectric.setupActivity(MainActivity.class);
		shadow = shadowOf(main);
	}

	View view(int id) {
		return main.findViewById(id);
	}

	/**
	 * Maps several view ids to the resource ids their backgrounds were created from, in the same
	 * order, for comparison with an expected array.
	 */
	int[] backgrounds(int... ids) {
		int[] res = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			res[i] = background(view(ids[i]));
		}
		return res;
	}

	/**
	 * Index i in TABS and SORTS is both the button clicked and the flipper child or sort expected
	 * after the click.
	 */
	static final int[] TABS = {R.id.bt_mainview0, R.id.bt_mainview1, R.id.bt_mainview2, R.id.bt_mainview3};
	static final int[] SORTS = {R.id.view0_image0, R.id.view0_image1, R.id.view0_image2, R.id.view0_image3};
	/**
	 * Button images expected while tab 1 is shown: only the second button is in its down state.
	 */
	static final int[] TAB1_IMAGES = {R.drawable.flow_up, R.drawable.headlines_down, R.drawable.release_up, R.drawable.my_up};

	@Test
	public void tabButtonsShowTheirTabAndSwapImages() {
		// Row t holds the expected images with tab t selected: that tab's button down and the
		// other three up.
		int[][] images = {
				{R.drawable.flow_down, R.drawable.headlines_up, R.drawable.release_up, R.drawable.my_up},
				TAB1_IMAGES,
				{R.drawable.flow_up, R.drawable.headlines_up, R.drawable.release_down, R.drawable.my_up},
				{R.drawable.flow_up, R.drawable.headlines_up, R.drawable.release_up, R.drawable.my_down}};
		ViewFlipper flipper = (ViewFlipper) view(R.id.main_viewflipper);
		// The order 3, 1, 2, 0 starts away from the first tab and comes back to it, so every click
		// changes the tab.
		for (int tab : new int[] {3, 1, 2, 0}) {
			view(TABS[tab]).performClick();
			assertEquals(tab, flipper.getDisplayedChild());
			assertArrayEquals(images[tab], backgrounds(TABS));
		}
	}

	@Test
	public void eachSortImageReloadsTheListInItsOrder() throws Exception {
		// First title expected after each sort, indexed like SORTS and taken from the server's
		// data.
		String[] firstTitles = {"冬天跑步要注意什么", "十道家常菜做法", "手机省电小技巧", "周末带孩子去哪儿"};
		int[] downs = {R.drawable.promotional_article_down, R.drawable.advertising_exposure_down,
				R.drawable.ad_click_down, R.drawable.exposure_times_down};
		ListView list = (ListView) view(R.id.view0list);
		// Each click in 1, 2, 3, 0 changes the sort, and ending on 0 leaves the default order for
		// the row check below.
		for (int i : new int[] {1, 2, 3, 0}) {
			view(SORTS[i]).performClick();
			// The click has to show a LoadingDialog at once; its closing is how the test knows the
			// background reload has ended.
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
			waitFor(() -> !dialog.isShowing());
			assertEquals(firstTitles[i], Doim.shareList.get(0).get("title"));
			for (int j = 0; j < 4; j++) {
				// Only the clicked image shows its down drawable: after clicking 2, only index 2
				// equals ad_click_down.
				assertEquals(j == i, backgrounds(SORTS)[j] == downs[j]);
			}
		}
		// Building row 0 straight from the adapter checks that the share row puts title, views,
		// sort and display text into text_0 to text_3.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("冬天跑步要注意什么", ((TextView) row.findViewById(R.id.text_0)).getText());
		assertEquals("120", ((TextView) row.findViewById(R.id.text_1)).getText());
		assertEquals("运动", ((TextView) row.findViewById(R.id.text_2)).getText());
		assertEquals("显示", ((TextView) row.findViewById(R.id.text_3)).getText());

		// Offline, the dialog still closes and the list stays as it was.
		server.stop(0);
		// Sort 2 differs from the current sort 0, so this click makes a real request, and that
		// request fails with the server stopped.
		view(SORTS[2]).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> !dialog.isShowing());
		// The unchanged first title shows that the failed reload left Doim.shareList as it was.
		assertEquals("冬天跑步要注意什么", Doim.shareList.get(0).get("title"));
	}

	@Test
	public void hotRowShowsItsPictureAndOpensItsLinkUnlessTooShort() throws Exception {
		ListView list = (ListView) view(R.id.listview);
		// A null convertView makes the adapter inflate a new row and start loading its picture.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("春节回家的火车票怎么抢", ((TextView) row.findViewById(R.id.text_1)).getText());
		assertEquals("三个办法，一看就会", ((TextView) row.findViewById(R.id.text_2)).getText());
		ImageView image = (ImageView) row.findViewById(R.id.image_1);
		// The picture is fetched on a background thread and posted to the main looper, which
		// waitFor idles until the image has a drawable.
		waitFor(() -> image.getDrawable() != null);

		// The position argument, not the row view, picks the entry. Position 1 has a usable link,
		// so HtmlActivity has to receive it as strpath.
		list.performItemClick(row, 1, 1);
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://3g.163.com/news/hot-article-2", intent.getStringExtra("strpath"));

		// Position 2 holds a link the activity rejects, so nothing starts and the refusal toast
		// appears.
		list.performItemClick(row, 2, 2);
		assertNull(shadow.getNextStartedActivity());
		assertEquals("该条目超链接不完整，禁止使用。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editorButtonsSwitchEditorAndInstructions() throws Exception {
		ViewFlipper flipper = (ViewFlipper) view(R.id.bianji_viewflipper);
		// The instructions button shows flipper child 1 and swaps both button images; the editor
		// button then restores child 0.
		view(R.id.bt_zhantie).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		assertArrayEquals(new int[] {R.drawable.articles_editor_up, R.drawable.instructions_down},
				backgrounds(R.id.bt_tuijian, R.id.bt_zhantie));
		view(R.id.bt_tuijian).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		assertArrayEquals(new int[] {R.drawable.articles_editor_down, R.drawable.instructions_up},
				backgrounds(R.id.bt_tuijian, R.id.bt_zhantie));

		// The instructions page comes from the app's assets; reading that asset back confirms the
		// file exists and contains the paste instructions.
		String url = shadowOf((WebView) view(R.id.instructions_web)).getLastLoadedUrl();
		assertEquals("file:///android_asset/demo/index.html", url);
		// Removing the asset URL prefix leaves the relative path that AssetManager.open expects.
		InputStream page = main.getAssets().open(url.substring("file:///android_asset/".length()));
		// The \A delimiter makes Scanner return the whole stream as one token.
		assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("粘贴文章链接"));
	}

	/** Pressing the button shows its down image, and letting go its up image. */
	static void assertPressSwaps(View v, int down, int up) {
		// The first two arguments are the down time and event time; the point (1,1) lies inside
		// the view, so it registers as a press.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(down, background(v));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(up, background(v));
	}

	@Test
	public void pasteOpensOnlyWeixinAnd163Links() {
		View paste = view(R.id.bt_zhantiewenzhang);
		assertPressSwaps(paste, R.drawable.paste_the_article_link_down, R.drawable.paste_the_article_link_up);

		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// The first text has words before its URL, so the check has to find the link inside the
		// clipboard text, and the whole text is still passed on as strpath.
		for (String link : new String[] {"看看 https://mp.weixin.qq.com/s/abc", "http://3g.163.com/news/1"}) {
			clipboard.setText(link);
			paste.performClick();
			Intent intent = shadow.getNextStartedActivity();
			assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(link, intent.getStringExtra("strpath"));
		}
		// A host outside the accepted ones has to start nothing and show the refusal toast.
		clipboard.setText("http://example.com/a");
		paste.performClick();
		assertNull(shadow.getNextStartedActivity());
		assertEquals("目前只支持公众号，今日头条，网易新闻的分享页面", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recommendJumpsToHotTab() {
		View recommend = view(R.id.bt_tuijianrewen);
		assertPressSwaps(recommend, R.drawable.into_the_headlines_hot_text_down, R.drawable.into_the_headlines_hot_text_up);
		// Moving to tab 2 first makes the jump back to tab 1 an actual change of tab.
		view(TABS[2]).performClick();
		recommend.performClick();
		assertEquals(1, ((ViewFlipper) view(R.id.main_viewflipper)).getDisplayedChild());
		assertArrayEquals(TAB1_IMAGES, backgrounds(TABS));
	}

	@Test
	public void avatarShowsTheUsersPicture() throws Exception {
		ImageView avatar = (ImageView) view(R.id.user_image);
		// Waits until the avatar holds a bitmap 64 pixels wide, which is the width of the user's
		// picture in the server data.
		waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);
	}

	/** The device's media scanner, which Android 15 asks for a camera's file:// output below target 30. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any call with a Bundle holding a file URI for the path argument under
		 * EXTRA_STREAM; every other operation returns null or zero.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void avatarPickOffersGalleryAndCameraThenCrop() {
		// Registers MediaScanner under the media authority before the avatar flow runs.
		Robolectric.buildContentProvider(MediaScanner.class).create("media");
		view(R.id.user_image).performClick();
		ShadowAlertDialog pick = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 0 is the gallery; it has to start ACTION_PICK with request code 1.
		assertEquals("从相册选择", pick.getItems()[0]);
		pick.clickOnItem(0);
		ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(1, gallery.requestCode);
		// A cancelled pick must not lead on to a crop request.
		shadow.receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivityForResult());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A picked image goes on to the crop intent with the same URI and request code 3.
		shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		assertEquals(3, crop.requestCode);

		view(R.id.user_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 is the camera; it starts ACTION_IMAGE_CAPTURE with code 2 and names andhan.jpg in
		// external storage as the output.
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(2, camera.requestCode);
		Uri shot = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "andhan.jpg"));
		assertEquals(shot, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera returns no data Intent, so the activity has to crop the file it named itself.
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(shot, shadow.getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void croppedAvatarIsSavedShownAndUploaded() throws Exception {
		// A mounted state makes the activity try to write the cropped picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		// Storage that can't be written leaves the avatar as it was.
		ImageView avatar = (ImageView) view(R.id.user_image);
		File storage = Environment.getExternalStorageDirectory();
		// Pointing external storage at a folder that does not exist makes the save fail.
		ShadowEnvironment.setExternalStorageDirectory(new File(temp.getRoot(), "missing").toPath());
		// Calling onActivityResult directly with code 3 plays the crop's return, whose data extra
		// holds the cropped bitmap.
		main.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertFalse(avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap() == photo);
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		// With storage restored, the same result has to show the bitmap, save andhan1.jpg and
		// upload it.
		main.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(photo, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
		// The upload runs in the background; waitFor idles the looper until the success toast
		// appears.
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		byte[] saved = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "andhan1.jpg").toPath());
		assertTrue(saved.length > 0);
		// Reloading the user and fetching the new face URL checks that the server stored exactly
		// the bytes saved on the device.
		Doim.User_GET();
		try (InputStream served = new URL(Doim.UserFace).openStream()) {
			assertArrayEquals(saved, served.readAllBytes());
		}
	}

	@Test
	public void vipBannerOpensPayAndMemberRowShowsEndDate() {
		// The banner has to open PayActivity, and the member row has to toast the end date from
		// the user data loaded in startMain.
		view(R.id.vip_pay).performClick();
		assertEquals(PayActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		view(R.id.view3_userm).performClick();
		assertEquals("会员特权有效至2027-06-30", ShadowToast.getTextOfLatestToast());
	}
}
