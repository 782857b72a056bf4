/*
 * Sends the subject and price shown on screen to PayTask and reports the outcome in a toast.
 * onClick builds the order string from the two text views and starts a worker thread. That thread
 * blocks in pay and passes the result string in a Message to mhandler, which runs on the main
 * thread and reads the status code.
 */
package com.alipay.sdk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.garvalio.activity.R;

/** Pays for the VIP product through Alipay. */
public class PayActivity extends Activity implements View.OnClickListener {
	private TextView product_subject, product_price;

	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			// Alipay's answer reads resultStatus={9000};memo={...};result={...}, and 9000 alone is paid.
			if (((String) msg.obj).contains("resultStatus={9000}")) {
				Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(PayActivity.this, "支付未完成", Toast.LENGTH_LONG).show();
			}
			super.handleMessage(msg);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_external);
		product_subject = (TextView) findViewById(R.id.product_subject);
		product_price = (TextView) findViewById(R.id.product_price);
		findViewById(R.id.pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// For a subject VIP and a price 30 the order reads subject="VIP"&total_fee="30", built
		// from the view text exactly as shown.
		final String orderInfo = "subject=\"" + product_subject.getText() + "\"&total_fee=\""
				+ product_price.getText() + "\"";
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.obj = new PayTask(PayActivity.this).pay(orderInfo);
				// Sending through mhandler moves the result back to the main thread, where Toast
				// may be shown, since run executes on the worker thread.
				mhandler.sendMessage(msg);
			}
		}).start();
	}
}
