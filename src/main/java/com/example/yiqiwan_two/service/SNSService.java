/*
 * Shares a text status to Tencent and Sina weibo from a background intent service. onHandleIntent
 * reads the text, an optional image URL and two share flags from the intent, then runs the Tencent
 * send synchronously and starts the Sina upload, which reports back through a listener. Each
 * completion path sets its own finish flag and calls stopSelf only if the other flag is already
 * set. Stored tokens come from Sp, and progress and results are reported through brief
 * notifications and toasts.
 */
package com.example.yiqiwan_two.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.client.result.QQResult;
import com.example.yiqiwan_two.model.QQWeiBoClientModel;
import com.example.yiqiwan_two.util.Sp;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.MainActivity;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SNSService extends IntentService{
	/**
	 * Static handle to the most recently constructed instance, assigned in init.
	 */
	public static SNSService ME = null;
	private boolean qqFinish = false;
	private boolean sinaFinish = false;
	private boolean mSinaIsShare;
	private boolean mQqIsShare;
	
	private QQWeiBoClientModel mQQWeiBoClientModel;
	private String content = "";
	private String imageUrl = "";
	private TheApplication mTheApplication;
	private Handler mHandler;
	public SNSService() {
		super("SNSService");
		// init reads MainActivity.ME, so that activity must already exist when the system
		// constructs this service.
		init();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			content = intent.getStringExtra("content");
			imageUrl = intent.getStringExtra("imageurl");
			// A missing or empty imageurl extra becomes "", so the Sina upload always gets a
			// non-null URL string.
			if(SclTools.isEmpty(imageUrl)){
				imageUrl = "";
			}
			mQqIsShare = intent.getBooleanExtra("qq_is_share", false);
			mSinaIsShare = intent.getBooleanExtra("sina_is_share", false);
			// Reset per intent so a finish flag left over from an earlier intent cannot trigger
			// stopSelf early.
			qqFinish = false;
			sinaFinish = false;
			if(Tools.DEBUG)Log.i("test", "content = " + content);
			if (mQqIsShare) {
				showNotification("正在分享微博", 4);
				sleep();
				sendQQWeiBo();
			}
			if (mSinaIsShare) {
				// When both shares are requested, the progress notification and wait already
				// happened before the Tencent send, so they are skipped here.
				if (!mQqIsShare) {
					showNotification("正在分享微博", 4);
					sleep();
				}
				sendXinLangWeiBo();
			}
		}
	}
	
	private void init() {
		mTheApplication = MainActivity.ME.mTheApplication;
		mQQWeiBoClientModel = new QQWeiBoClientModel();
		ME = this;
		mHandler = new Handler();
	}
	
	/**
	 * Blocks the worker thread for three seconds so a notification can be seen before the next
	 * step; interruption is only logged.
	 */
	private void sleep(){
	    try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns "0" when no access token is stored, "2" when the token has timed out, the server
	 * response on a completed request, or "error" if the request throws.
	 */
	private String sendQQWeiBo(){
		String result = "error";
		String qqjson = Sp.getQQWeiBoResult();
		QQResult mQQResult = null;
		if(SclTools.isEmpty(qqjson)){
			mQQResult = new QQResult();
		}else{
			try {
				// Unparseable stored JSON falls back to a default QQResult, so a corrupt record is
				// handled like a missing one.
				mQQResult = new QQResult((JSONObject) new JSONTokener(qqjson).nextValue());
			} catch (JSONException e) {
				e.printStackTrace();
				mQQResult = new QQResult();
			}
		}
		if(SclTools.isEmpty(mQQResult.getAccess_token())){
			result = "0";
		}else{
			if(!mQQResult.timeOut()){
				try {
					String img = "";
					String video = "";
					String syncflag = "0";
					result = mQQWeiBoClientModel.sendNoPic(mQQResult, "json", content, Tools.getLocalIpAddress(), img, video, syncflag);
					// Success means the response text contains both "msg" and "ok" anywhere; any
					// other response counts as a failure.
					if(result.contains("msg") && result.contains("ok")){
						showNotification("分享腾讯微博成功", 2);
						sleep();
						qqFinish = true;
						if(sinaFinish)stopSelf();
					}else{
						showNotification("分享腾讯微博失败", 3);
						sleep();
						qqFinish = true;
						if(sinaFinish)stopSelf();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showNotification("分享腾讯微博失败", 3);
					sleep();
					qqFinish = true;
					if(sinaFinish)stopSelf();
					result = "error";
				}
			}else{
				Toast.makeText(mTheApplication, "腾讯微博授权已过期,请重新授权.", Toast.LENGTH_SHORT).show();
				result = "2";
			}
		}
		return result;
	}

	
	private void sendXinLangWeiBo() {
		Oauth2AccessToken accessToken = Sp.getSinaAccessToken();
		// An empty stored token skips Sina entirely, while a present but expired token shows a
		// toast and sends nothing.
		if (!SclTools.isEmpty(accessToken.getToken())) {
			if (accessToken.isSessionValid()) {
				StatusesAPI statusesAPI = new StatusesAPI(Sp.getSinaAccessToken());
				/**
				 *
				 * uploadUrlText(String status, String imageUrl, String lat, String lon, RequestListener listener)
				- status 微博内容
				- image  图片内容
				- lat 纬度
				- long 经度
				- listener 异步请求回调接口
				 */
				statusesAPI.uploadUrlText(content, imageUrl, "39.90960456", "116.39722824", new com.weibo.sdk.android.net.RequestListener(){

					@Override
					public void onComplete(final String arg0) {
						// Callbacks are posted to mHandler, which is bound to the looper of the
						// thread that built the service, so flag updates and stopSelf run there
						// instead of on the listener's calling thread.
						mHandler.post(new Runnable() {
							public void run() {
								// Sina uses ids 22 and 33 so its notifications do not reuse the
								// Tencent ids 2 and 3 or the progress id 4.
								showNotification("分享新浪微博成功", 22);
								sinaFinish = true;
								if(qqFinish)stopSelf();
								if(Tools.DEBUG)Log.i("sendActivity", "分享" + arg0);
							}
						});
					}

					@Override
					public void onError(WeiboException arg0) {
						mHandler.post(new Runnable() {
							public void run() {
								showNotification("分享新浪微博失败", 33);
								sinaFinish = true;
								if(qqFinish)stopSelf();
							}
						});
					}

					@Override
					public void onIOException(IOException arg0) {
						mHandler.post(new Runnable() {
							public void run() {
								showNotification("分享新浪微博失败", 33);
								sinaFinish = true;
								if(qqFinish)stopSelf();
							}
						});
					}

				});
			} else {
				Toast.makeText(mTheApplication, "新浪微博授权已过期,请重新授权.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showNotification(String content,int id){
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		CharSequence tickerText = content;
		CharSequence contentTitle = "";
		Intent con = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, con, 0);
	    Notification notification = new Notification(R.drawable.ic_launcher, tickerText, 1000);
	    notification.setLatestEventInfo(this, tickerText, contentTitle, contentIntent);
	    // Posting and then cancelling the same id makes the message appear only briefly, mostly as
	    // ticker text.
	    notificationManager.notify(id,notification);
        notificationManager.cancel(id);
	}
	

}
