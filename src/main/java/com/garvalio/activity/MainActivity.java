/*
 * The app's main screen: four pages sit in one flipper, and four tab images switch between them.
 * Page 0 lists shared items. Each sort image shows a loading dialog and refetches the list on a
 * worker thread, and handler message 100 then refreshes the adapter and closes the dialog on the
 * UI thread. Page 1 lists image entries that open HtmlActivity, page 2 holds an
 * editor/instructions pane pair plus a clipboard paste button, and page 3 is the profile. Tapping
 * the profile avatar starts a chain: pick or capture, then crop, then save to external storage,
 * then handler message 4 uploads the file, and message 1 reports success.
 */
package com.garvalio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alipay.sdk.pay.PayActivity;
import com.andhan.loadimg.ImageAdapter;
import com.andhan.loadimg.ImageLoader;
import com.andhan.loadimg.RequestCallback;
import com.andhan.loadingprogress.LoadingDialog;
import com.andhan.toos.FileImageUpload;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener{
	/**
	 * main_viewflipper holds the four pages at child indexes 0 to 3, matching the four tabs.
	 * bianji_viewflipper holds the two panes on page 2.
	 */
	private ViewFlipper main_viewflipper,bianji_viewflipper;
	/**
	 * The bottom tab images. Each tab case in onClick gives exactly one of them its "down"
	 * drawable and the other three their "up" drawables.
	 */
	private ImageView bt_mainview0,bt_mainview1,bt_mainview2,bt_mainview3;
	/**
	 * The four sort filters on page 0. Each is sized to a square a quarter of the screen width,
	 * and each triggers a different list refetch.
	 */
	private ImageView view0_image0,view0_image1,view0_image2,view0_image3;
	ListView view0list;
	Button bt_tuijian,bt_zhantie;
	CircleImageView user_image;
	TextView vip_type;
	/**
	 * Backed by Doim.shareList. SimpleAdapter keeps the list reference it was given, so a refetch
	 * only shows up after notifyDataSetChanged if that same list object is refilled.
	 */
	SimpleAdapter simpleAdapter;
	/**
	 * Replaced with a new instance on every sort click. Message 100 dismisses whichever instance
	 * the field holds when the message arrives.
	 */
	private LoadingDialog dialog; 
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread. Worker threads post here instead of touching views. The codes are 1 (upload
	 * succeeded), 4 (start an upload) and 100 (list fetch finished).
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://头像上传成功
				Toast.makeText(MainActivity.this, "上传成功", Toast.LENGTH_LONG).show();
				break;
			case 4://上传网络头像
	             // The upload does network work, so it runs on a fresh thread. It reads
	             // andhan1.jpg, the file setPicToView writes just before posting code 4.
	             new Thread(new Runnable() {
	                    public void run() {
	                        try {
	                        	String filename="andhan1.jpg";
	                    		boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	                    		boolean hasSDCard_ro = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
	                    		// A read-only mount is accepted as well, because this path only
	                    		// reads the file.
	                    		if(hasSDCard||hasSDCard_ro){
	                    			File uploadFile = new File(Environment.getExternalStorageDirectory(), filename);
	                    			if(uploadFile.exists()){
										// Success only when the response field "succ" equals "1".
										// Any other value, a missing file or an exception ends the
										// thread quietly with no message, so the user sees
										// nothing.
										String succ =FileImageUpload.saveFace(uploadFile).getString("succ");
										if ("1".equals(succ)) {
											// The result goes back through the handler because
											// this worker thread has no Looper, and showing a
											// Toast there would throw.
											Message msg = new Message();
											msg.what =1;//上传成功
											mhandler.sendMessage(msg);
										}	
	                    			}
	                    		}
	                            } catch (Exception e) {}}
	                }).start();
				break;
			// Posted when a list fetch ends, whether or not it threw, and it is the only place
			// that dismisses the dialog.
			case 100:
				simpleAdapter.notifyDataSetChanged();
				dialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Each row is a list of strings. Index 3 is the link the item click opens. onCreate replaces
	 * this field with Doim.imageUrls.
	 */
	List<List<String>> imageUrls = new ArrayList<List<String>>();
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        main_viewflipper=(ViewFlipper)this.findViewById(R.id.main_viewflipper);
        LayoutInflater inflater = getLayoutInflater();
		// Views are inflated without a parent and then added at explicit indexes, so the flipper
		// child order matches the tab ids used in onClick.
		View manview0 = inflater.inflate(R.layout.main_view0, null);
		View manview1 = inflater.inflate(R.layout.main_view1, null);
		View manview2 = inflater.inflate(R.layout.main_view2, null);
		View manview3 = inflater.inflate(R.layout.main_view3, null);
		main_viewflipper.addView(manview0, 0);
		main_viewflipper.addView(manview1, 1);
		main_viewflipper.addView(manview2, 2);
		main_viewflipper.addView(manview3, 3);
	    bt_mainview0=(ImageView)this.findViewById(R.id.bt_mainview0);
	    bt_mainview0.setOnClickListener(this);
	    bt_mainview1=(ImageView)this.findViewById(R.id.bt_mainview1);
	    bt_mainview1.setOnClickListener(this);
	    bt_mainview2=(ImageView)this.findViewById(R.id.bt_mainview2);
	    bt_mainview2.setOnClickListener(this);
	    bt_mainview3=(ImageView)this.findViewById(R.id.bt_mainview3);
	    bt_mainview3.setOnClickListener(this);
	    
	    // W, the screen width in pixels, drives every size computed below.
	    DisplayMetrics mDisplayMetrics=new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics); 
        int W=mDisplayMetrics.widthPixels;
        int H=mDisplayMetrics.heightPixels;   
//view0
	    view0_image0=(ImageView)manview0.findViewById(R.id.view0_image0);
	    view0_image0.setOnClickListener(this);
	    ViewGroup.LayoutParams view0_image0_topParams = view0_image0.getLayoutParams();
        // For example, W = 1080 gives 270 by 270, so all four filter images fit across one row.
        view0_image0_topParams.width = W/4;
        view0_image0_topParams.height = W/4;
        view0_image0.setLayoutParams(view0_image0_topParams);
        
	    view0_image1=(ImageView)manview0.findViewById(R.id.view0_image1);
	    view0_image1.setOnClickListener(this);
	    ViewGroup.LayoutParams view0_image1_topParams = view0_image1.getLayoutParams();
        view0_image1_topParams.width = W/4;
        view0_image1_topParams.height = W/4;
        view0_image1.setLayoutParams(view0_image1_topParams);
        
	    view0_image2=(ImageView)manview0.findViewById(R.id.view0_image2);
	    view0_image2.setOnClickListener(this);
	    ViewGroup.LayoutParams view0_image2_topParams = view0_image2.getLayoutParams();
        view0_image2_topParams.width = W/4;
        view0_image2_topParams.height = W/4;
        view0_image2.setLayoutParams(view0_image2_topParams);
        
	    view0_image3=(ImageView)manview0.findViewById(R.id.view0_image3);
	    view0_image3.setOnClickListener(this);
	    ViewGroup.LayoutParams view0_image3_topParams = view0_image3.getLayoutParams();
        view0_image3_topParams.width = W/4;
        view0_image3_topParams.height = W/4;
        view0_image3.setLayoutParams(view0_image3_topParams);
        
        view0list=(ListView)manview0.findViewById(R.id.view0list);
		// The four keys map in order to text_0 to text_3 in each row.
		simpleAdapter = new SimpleAdapter(MainActivity.this, Doim.shareList,R.layout.adapter_view0, new String[] {"title","views","sort","isdisplay" },
				new int[] {R.id.text_0,R.id.text_1,R.id.text_2,R.id.text_3});
		view0list.setAdapter(simpleAdapter); 
//view1		
         //从图片列表获取到图片地址   
         imageUrls =  Doim.imageUrls;
         ListView mListView = (ListView)manview1.findViewById(R.id.listview);
        //创建图片适配器（此处的图片数据也可以从网络中获取）   
         ImageAdapter adapter = new ImageAdapter(this);   
         adapter.setData(imageUrls);   
         mListView.setAdapter(adapter);   
         mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			// The link must be at least 4 characters long, which also rules out the empty
    			// string. For example, "" or "abc" shows the incomplete-link toast instead of
    			// opening a page.
    			String itempath=imageUrls.get(position).get(3);
    			if(!itempath.equals("")&&itempath.length()>=4){
    				Intent intent = new Intent(MainActivity.this,HtmlActivity.class);
    				intent.putExtra("strpath",itempath);
    				startActivity(intent);
    			}else{Toast.makeText(MainActivity.this, "该条目超链接不完整，禁止使用。", Toast.LENGTH_LONG).show();}
    		}});
   //view2
         bianji_viewflipper=(ViewFlipper)manview2.findViewById(R.id.bianji_viewflipper);
         WebView instructions_web=(WebView)manview2.findViewById(R.id.instructions_web);
         WebSettings webSettings = instructions_web.getSettings();
         // JavaScript and automatic window opening are enabled for the bundled instructions page.
         // Wide viewport plus overview mode fits that page to the screen width.
         webSettings.setJavaScriptEnabled(true);
         webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
         webSettings.setBuiltInZoomControls(false);//隐藏缩放按钮
         webSettings.setUseWideViewPort(true);   
         webSettings.setLoadWithOverviewMode(true);  
         // Loads a page from the app's assets, not from the network.
         instructions_web.loadUrl("file:///android_asset/demo/index.html");

         bt_tuijian=(Button)manview2.findViewById(R.id.bt_tuijian);
         bt_tuijian.setOnClickListener(this);
         bt_zhantie=(Button)manview2.findViewById(R.id.bt_zhantie);
         bt_zhantie.setOnClickListener(this);
         
         Button bt_zhantiewenzhang=(Button)manview2.findViewById(R.id.bt_zhantiewenzhang);
         bt_zhantiewenzhang.setOnClickListener(this);
         // Swaps the background on press and release to give visual feedback. Returning false
         // leaves the event unconsumed, so the click still reaches onClick.
         bt_zhantiewenzhang.setOnTouchListener(new View.OnTouchListener(){

 			@Override
 			public boolean onTouch(View v, MotionEvent event) {
 				if(event.getAction() == MotionEvent.ACTION_DOWN){
 					v.setBackgroundResource(R.drawable.paste_the_article_link_down);
 				}
			    if (event.getAction() == MotionEvent.ACTION_UP) {
			    	v.setBackgroundResource(R.drawable.paste_the_article_link_up);
			    }
 				return false;
 			}});
         
         Button bt_tuijianrewen=(Button)manview2.findViewById(R.id.bt_tuijianrewen);
         bt_tuijianrewen.setOnClickListener(this);
         // The same press feedback as the paste button, with its own pair of drawables.
         bt_tuijianrewen.setOnTouchListener(new View.OnTouchListener(){

 			@Override
 			public boolean onTouch(View v, MotionEvent event) {
 				if(event.getAction() == MotionEvent.ACTION_DOWN){
 					v.setBackgroundResource(R.drawable.into_the_headlines_hot_text_down);
 				}
			    if (event.getAction() == MotionEvent.ACTION_UP) {
			    	v.setBackgroundResource(R.drawable.into_the_headlines_hot_text_up);
			    }
 				return false;
 			}});
         
//view3 
         LinearLayout view_top=(LinearLayout)manview3.findViewById(R.id.view_top);  
     	 // The profile header spans the full width and half that as height, for example 1080 by
     	 // 540.
     	 ViewGroup.LayoutParams view_topParams = view_top.getLayoutParams();
         view_topParams.width = W;
         view_topParams.height = W/2;
         view_top.setLayoutParams(view_topParams);
         
         ImageView vip_pay=(ImageView)manview3.findViewById(R.id.vip_pay);  
     	 // The VIP banner is full width by a quarter width, for example 1080 by 270. Tapping it
     	 // opens PayActivity.
     	 ViewGroup.LayoutParams vip_payParams = vip_pay.getLayoutParams();
         vip_payParams.width = W;
         vip_payParams.height = W/4;
         vip_pay.setLayoutParams(vip_payParams);
         vip_pay.setOnClickListener(this);
         
         ImageLoader loader = new ImageLoader();
         user_image=(CircleImageView)manview3.findViewById(R.id.user_image);
         // Loads the avatar from Doim.UserFace and sets it in the callback. Until that callback
         // runs, the layout's default image stays.
         loader.loadDrawable(Doim.UserFace, new RequestCallback() {
             @Override
             public void imageLoaded(Drawable drawable, String imageUrl) {
             	user_image.setImageDrawable(drawable);
             }
         });
         // Tapping the avatar starts the change-avatar chain: this dialog, then onActivityResult,
         // then startPhotoZoom, then setPicToView.
         user_image.setOnClickListener(new View.OnClickListener() {
        	@Override
 			public void onClick(View v) {
 				ShowPickDialog();
 			}});
         LinearLayout view3_userm=(LinearLayout)manview3.findViewById(R.id.view3_userm);
         view3_userm.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// One listener serves every registered view and is dispatched by view id. Unlisted ids do
		// nothing.
		switch(v.getId()) {
		// Each tab case shows its page and sets matching drawables on all four tabs, so exactly
		// one tab looks selected afterwards.
		case R.id.bt_mainview0:
			main_viewflipper.setDisplayedChild(0);
			bt_mainview0.setBackgroundResource(R.drawable.flow_down);
			bt_mainview1.setBackgroundResource(R.drawable.headlines_up);
			bt_mainview2.setBackgroundResource(R.drawable.release_up);
			bt_mainview3.setBackgroundResource(R.drawable.my_up);
			break;
		case R.id.bt_mainview1:
			main_viewflipper.setDisplayedChild(1);
			bt_mainview0.setBackgroundResource(R.drawable.flow_up);
			bt_mainview1.setBackgroundResource(R.drawable.headlines_down);
			bt_mainview2.setBackgroundResource(R.drawable.release_up);
			bt_mainview3.setBackgroundResource(R.drawable.my_up);
			break;
		case R.id.bt_mainview2:
			main_viewflipper.setDisplayedChild(2);
			bt_mainview0.setBackgroundResource(R.drawable.flow_up);
			bt_mainview1.setBackgroundResource(R.drawable.headlines_up);
			bt_mainview2.setBackgroundResource(R.drawable.release_down);
			bt_mainview3.setBackgroundResource(R.drawable.my_up);
			break;
		case R.id.bt_mainview3:
			main_viewflipper.setDisplayedChild(3);
			bt_mainview0.setBackgroundResource(R.drawable.flow_up);
			bt_mainview1.setBackgroundResource(R.drawable.headlines_up);
			bt_mainview2.setBackgroundResource(R.drawable.release_up);
			bt_mainview3.setBackgroundResource(R.drawable.my_down);
			break;
		// The four filter cases differ only in which image looks pressed and the key passed to
		// ShareList_GET: "", "view", "adv" or "share".
		case R.id.view0_image0:
			view0_image0.setBackgroundResource(R.drawable.promotional_article_down);
			view0_image1.setBackgroundResource(R.drawable.advertising_exposure_up);
			view0_image2.setBackgroundResource(R.drawable.ad_click_up);
			view0_image3.setBackgroundResource(R.drawable.exposure_times__up);
	        dialog=new  LoadingDialog(this,R.layout.view_tips_loading);
	    	// The dialog cannot be cancelled by back or outside touch, so it stays up until
	    	// message 100 arrives.
	    	dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.show();
		    new Thread(new Runnable() {
		    	   public void run() {
		    	   try {
		    	   // Both the normal path and the exception path post code 100. Without the catch
		    	   // branch, a failed fetch would leave the non-cancelable dialog on screen.
		    	   Doim.ShareList_GET("");//重新GET数组
					Message msg = new Message();	
					msg.what = 100;
					mhandler.sendMessage(msg);
					} catch (Exception e) {mhandler.sendEmptyMessage(100);
					}}}).start();
			break;
		case R.id.view0_image1:
			view0_image0.setBackgroundResource(R.drawable.promotional_article__up);
			view0_image1.setBackgroundResource(R.drawable.advertising_exposure_down);
			view0_image2.setBackgroundResource(R.drawable.ad_click_up);
			view0_image3.setBackgroundResource(R.drawable.exposure_times__up);
			
	        dialog=new  LoadingDialog(this,R.layout.view_tips_loading);
	    	dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.show();
		    new Thread(new Runnable() {
		    	   public void run() {
		    	   try {
		    	   Doim.ShareList_GET("view");//重新GET数组
					Message msg = new Message();	
					msg.what = 100;
					mhandler.sendMessage(msg);
					} catch (Exception e) {mhandler.sendEmptyMessage(100);
					}}}).start();
			break;
		case R.id.view0_image2:
			view0_image0.setBackgroundResource(R.drawable.promotional_article__up);
			view0_image1.setBackgroundResource(R.drawable.advertising_exposure_up);
			view0_image2.setBackgroundResource(R.drawable.ad_click_down);
			view0_image3.setBackgroundResource(R.drawable.exposure_times__up);
	        dialog=new  LoadingDialog(this,R.layout.view_tips_loading);
	    	dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.show();
		    new Thread(new Runnable() {
		    	   public void run() {
		    	   try {
		    	   Doim.ShareList_GET("adv");//重新GET数组
					Message msg = new Message();	
					msg.what = 100;
					mhandler.sendMessage(msg);
					} catch (Exception e) {mhandler.sendEmptyMessage(100);
					}}}).start();
			break;
		case R.id.view0_image3:
			view0_image0.setBackgroundResource(R.drawable.promotional_article__up);
			view0_image1.setBackgroundResource(R.drawable.advertising_exposure_up);
			view0_image2.setBackgroundResource(R.drawable.ad_click_up);
			view0_image3.setBackgroundResource(R.drawable.exposure_times_down);
	        dialog=new  LoadingDialog(this,R.layout.view_tips_loading);
	    	dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.show();
		    new Thread(new Runnable() {
		    	   public void run() {
		    	   try {
		    	   Doim.ShareList_GET("share");//重新GET数组
					Message msg = new Message();	
					msg.what = 100;
					mhandler.sendMessage(msg);
					} catch (Exception e) {mhandler.sendEmptyMessage(100);
					}}}).start();
			break;
		// These two buttons toggle the sub-flipper on page 2 and swap the pair's drawables to
		// match.
		case R.id.bt_tuijian:
			bianji_viewflipper.setDisplayedChild(0);
			bt_tuijian.setBackgroundResource(R.drawable.articles_editor_down);
			bt_zhantie.setBackgroundResource(R.drawable.instructions_up);
			break;
		case R.id.bt_zhantie:
			bianji_viewflipper.setDisplayedChild(1);
			bt_tuijian.setBackgroundResource(R.drawable.articles_editor_up);
			bt_zhantie.setBackgroundResource(R.drawable.instructions_down);
			break;
		case R.id.bt_tuijianrewen:
			// Jumps to page 1 with the same tab drawables as tapping tab 1.
			main_viewflipper.setDisplayedChild(1);
			bt_mainview0.setBackgroundResource(R.drawable.flow_up);
			bt_mainview1.setBackgroundResource(R.drawable.headlines_down);
			bt_mainview2.setBackgroundResource(R.drawable.release_up);
			bt_mainview3.setBackgroundResource(R.drawable.my_up);
			break;
		case R.id.bt_zhantiewenzhang:
			String strpath="";
			try {
				// Any exception while reading the clipboard leaves strpath empty. Empty text fails
				// the host test below and shows the toast.
				ClipboardManager clipboard = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
				strpath=clipboard.getText().toString(); 
			} catch (Exception e) {
			}
			// Accepts the text only if it contains one of two host substrings anywhere in it. The
			// whole text is passed on as the page path.
			if(strpath.indexOf("mp.weixin.qq.com")!=-1 || strpath.indexOf("3g.163.com")!=-1)
			{
				Intent intent = new Intent(this,HtmlActivity.class);
				intent.putExtra("strpath",strpath);
				startActivity(intent);
			}else{
				Toast.makeText(this, "目前只支持公众号，今日头条，网易新闻的分享页面",Toast.LENGTH_LONG).show();
			}
					break;
		case R.id.vip_pay:
			Intent intent = new Intent(MainActivity.this,PayActivity.class);
			startActivity(intent);
			break;
		case R.id.view3_userm:
			// Shows the membership expiry from Doim.Date appended to the message.
			Toast.makeText(this, "会员特权有效至"+Doim.Date, Toast.LENGTH_LONG).show();
			break;
		 }
	}
	//修改头像
		private void ShowPickDialog() {
			// Choice 0 picks a JPEG from the gallery (request 1). Choice 1 opens the camera
			// (request 2). Any other choice does nothing.
			new AlertDialog.Builder(this).setItems(R.array.provider_update_topimage, new DialogInterface.OnClickListener() {
				
		    public void onClick(DialogInterface dialog, int which) {
			switch (which) {
		        case 0:
	                Intent intent = new Intent(Intent.ACTION_PICK, null);  
	                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg"); 
	                startActivityForResult(intent,1);
		            break;
		        case 1:
		            Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
		            // The camera writes its full image to andhan.jpg instead of returning a
		            // thumbnail. Case 2 in onActivityResult rebuilds this same path to find it.
		            intent2.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"andhan.jpg")));
		            startActivityForResult(intent2, 2);
		            break;
		        default:
		            break;
		        	}
			}
		}).create().show();
	}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    switch (requestCode) {
		        case 1:
		        // 取消选择时没有返回数据
		        if (data != null) {
		            startPhotoZoom(data.getData());
		        }
		        break;
		 
		        case 2:
		        File temp = new File(Environment.getExternalStorageDirectory() + "/andhan.jpg");
		        // Because EXTRA_OUTPUT was set, the camera result carries no data to test. Only
		        // resultCode shows whether the photo was taken.
		        if (resultCode == RESULT_OK) {
		            startPhotoZoom(Uri.fromFile(temp));
		        }
		        break;
		 
		        case 3:
		        if (data != null) {
		            setPicToView(data);
		        }
		        break;
		    }
		    super.onActivityResult(requestCode, resultCode, data);
		}
		public void startPhotoZoom(Uri uri) {
		    // Asks for a square crop scaled to 300 by 300. Setting return-data to true makes the
		    // bitmap come back in the result extras under "data", which setPicToView reads.
		    Intent intent = new Intent("com.android.camera.action.CROP");
		    intent.setDataAndType(uri, "image/*");
		    intent.putExtra("crop", "true");
		    intent.putExtra("aspectX", 1);
		    intent.putExtra("aspectY", 1);
		    intent.putExtra("outputX", 300);
		    intent.putExtra("outputY", 300);
		    intent.putExtra("return-data", true);
		    startActivityForResult(intent, 3);
		}
		private void setPicToView(Intent picdata) {
		    // Without extras there is no bitmap, and the method does nothing.
		    Bundle extras = picdata.getExtras();
		    if (extras != null) {
		        Bitmap photo = extras.getParcelable("data");
		        OutputStream stream = null;
		        try {
					// Writes the cropped bitmap as a quality-100 JPEG to andhan1.jpg, the file the
					// code 4 upload thread reads. If the write fails, it returns before the view
					// is updated or the upload is posted.
					stream = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "andhan1.jpg"));
			        photo.compress(Bitmap.CompressFormat.JPEG, 100,stream);
			        stream.close();
				} catch (Exception e) {e.printStackTrace(); return;}
		        Drawable drawable = new BitmapDrawable(photo);  
		        user_image.setImageDrawable(drawable);
		        //上传头像
		        Message msg = new Message(); msg.what = 4;  mhandler.sendMessage(msg);
			}
		}
		@Override
		protected void onRestart() {
			super.onRestart();
		}
}
