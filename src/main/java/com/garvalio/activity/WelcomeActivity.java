/*
 * Fetches the user, then the hot list, then the unsorted share list on one background thread. It
 * then posts what 1 on success, or what 2 on any exception, to mhandler on the main thread.
 * Success opens MainActivity and finishes this screen; failure only shows a toast and stays, with
 * no retry.
 */
package com.garvalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/** The launcher: loads the user, the hot list and the share list, then opens MainActivity. */
public class WelcomeActivity extends Activity {
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://加载完成
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				finish();
				break;
			case 2://连接失败
				Toast.makeText(WelcomeActivity.this, "无法连接服务器，请稍后再试", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_welcome);
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					// The first call that throws skips the rest, so after a failure some Doim
					// fields may already hold new data.
					Doim.User_GET();
					Doim.HotList_GET();
					Doim.ShareList_GET("");
					msg.what = 1;
				} catch (Exception e) {
					msg.what = 2;
				}
				mhandler.sendMessage(msg);
			}
		}).start();
	}
}
