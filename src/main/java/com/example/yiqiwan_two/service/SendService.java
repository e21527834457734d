/*
 * Takes the image items passed in the starting intent and, depending on the network type and a
 * saved setting, either stores them at once as drafts or uploads them through QueryModel one after
 * another. Each upload callback starts a new thread that records the result, removes the head of
 * mListImages and calls query() again, so the list works as a queue. Sharing runs only when the
 * upload made while two elements remain succeeds. Three volatile flags are shared by
 * onHandleIntent's polling loop, the chain threads and the Sina callbacks, and the service stops
 * itself once all three are set.
 */
package com.example.yiqiwan_two.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.example.yiqiwan_two.SendActivity;
import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.client.params.FaBuGongLuoParams;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.FaBuGongLuoResult;
import com.example.yiqiwan_two.client.result.QQResult;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.example.yiqiwan_two.model.QQWeiBoClientModel;
import com.example.yiqiwan_two.model.QueryModel;
import com.example.yiqiwan_two.util.Sp;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.MainActivity;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Uploads the queued items one at a time, saves any that are not uploaded to the drafts list, and
 * can share the final uploaded item to Tencent and Sina Weibo. The service stops itself only after
 * the upload chain and both share steps have finished; onHandleIntent waits for them, since an
 * IntentService stops once it returns.
 */
public class SendService extends IntentService {
	/**
	 * Set in init() to the instance being constructed, so it refers to the most recently created
	 * service.
	 */
	public static SendService ME = null;

	private QueryModel mQueryModel;
	private DataBufferModel mDataBufferModel;
	/**
	 * Only elements before the last are uploaded or drafted, because query() continues while more
	 * than one remains and jieShengLiuLiang() stops at size() - 1.
	 */
	private ArrayList<SendActivity.Bitmaps> mListImages;
	/**
	 * Loaded from DataBufferModel, appended to, and written back whole after each addition.
	 */
	private List<FaBuGongLuoParams> mFaBuGongFaildList;
	/**
	 * Parameters of the item currently uploading; failure callbacks add it to the drafts, and the
	 * share steps read its image path, content and remark.
	 */
	private FaBuGongLuoParams mFaBuFaild;
	private String mGongLuoId = "";
	private boolean mQQIsShare, mSinaIsShare;
	/**
	 * Incremented once for each item query() sends, so it is the 1-based number shown in messages
	 * and also the notification id.
	 */
	private int mCount = 0;
	private TheApplication mTheApplication;
	
	private String mQqImagePath, mSinaImagePath, mContent;
	private QQWeiBoClientModel mQQWeiBoClientModel;
	/**
	 * Volatile because chain threads and the handler's thread write these flags while the loop in
	 * onHandleIntent reads them.
	 */
	private volatile boolean 
		qqFinish         = false,
		sinaFinish       = false,
		sendFinish       = false;
	/**
	 * A Handler created with no arguments binds to the Looper of the thread that constructs the
	 * service; the toasts and Sina callbacks post to it.
	 */
	private Handler mHandler;

	public SendService() {
		super("SendService");
		// Runs in the constructor, before onCreate, so MainActivity.ME must already be set or
		// construction throws.
		init();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent does nothing and returns at once.
		if (intent != null) {
			mListImages = intent.getParcelableArrayListExtra("items");
			mGongLuoId = intent.getStringExtra("gongluoid");
			mQQIsShare = intent.getBooleanExtra("qq_is_share", false);
			mSinaIsShare = intent.getBooleanExtra("sina_is_share", false);
			// Only the results -100, 1 and 0 are handled; any other value returns without
			// uploading or drafting anything.
			if (Tools.getNetConnectionType(mTheApplication) == -100) {
				jieShengLiuLiang();
				showNotification("无法连接网络,已保存至草稿箱");
				stopSelf();
			} else if (Tools.getNetConnectionType(mTheApplication) == 1) {
				showNotification("正在上传请稍候");
				// Pauses 3 seconds before the first upload, and the loop below then polls every 3
				// seconds; returning earlier would let the IntentService stop while the chain
				// threads are still running.
				sleep();
				query();
				while (!(sendFinish && qqFinish && sinaFinish))
					sleep();
			} else if (Tools.getNetConnectionType(mTheApplication) == 0) {
				// When Sp.getLiuLiang() is true on connection type 0, items are saved as drafts
				// instead of uploaded.
				if (Sp.getLiuLiang()) {
					jieShengLiuLiang();
					showNotification("节省流量以打开,已保存至草稿箱");
					stopSelf();
				} else {
					showNotification("正在上传请稍候");
					sleep();
					query();
					while (!(sendFinish && qqFinish && sinaFinish))
						sleep();
				}
			}
		}
	}

	private void init() {
		ME = this;
		mTheApplication = MainActivity.ME.mTheApplication;
		mQueryModel = mTheApplication.getQueryModel();
		mDataBufferModel = mTheApplication.getDataBufferModel();
		mQQWeiBoClientModel = new QQWeiBoClientModel();
		mListImages = new ArrayList<SendActivity.Bitmaps>();
		mHandler = new Handler();
	}

	private void showNotification(String msg) {
		shownoti(msg);
	}

	/**
	 * Posts a notification under id mCount and then cancels that same id right away.
	 */
	private void shownoti(String msg) {
		NotificationManager notifyMag = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		CharSequence title = msg;
		CharSequence contents = "";
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(), 0);
		Notification notification = new Notification(R.drawable.ic_launcher,
				title, System.currentTimeMillis());
		notification.setLatestEventInfo(this, title, contents, pendingIntent);
		notifyMag.notify(mCount, notification);
		notifyMag.cancel(mCount);
	}

	/**
	 * Saves items as drafts without uploading them, marking each with isFromeJieSheng. Example:
	 * with three items, indices 0 and 1 are stored, and the list is rewritten and a
	 * "message_informtion" broadcast sent after each one.
	 */
	private void jieShengLiuLiang() {
		mFaBuGongFaildList = mDataBufferModel.getFaBuFaildGongLuo();
		for (int i = 0; i < mListImages.size() - 1; i++) {
			SendActivity.Bitmaps item = mListImages.get(i);
			FaBuGongLuoParams params = new FaBuGongLuoParams(mTheApplication);
			params.setImagePath(item.imagePath);
			params.setDate(item.getDate() / 1000);
			params.setType(item.labelType);
			// An empty label type is stored as "1".
			if (SclTools.isEmpty(params.getType())) {
				params.setType("1");
			}
			params.setContent(item.content);
			// The remark is jingDian when it is set; otherwise it is a label chosen by labelType
			// "1" to "7". The check uses item.labelType rather than the defaulted type, so an
			// empty or unknown labelType leaves the remark unset.
			if (SclTools.isEmpty(item.jingDian)) {
				String typeId = item.labelType;
				if ("1".equals(typeId))
					params.setRemark("交通");
				else if ("2".equals(typeId))
					params.setRemark("娱乐");
				else if ("3".equals(typeId))
					params.setRemark("景点");
				else if ("4".equals(typeId))
					params.setRemark("餐饮");
				else if ("5".equals(typeId))
					params.setRemark("购物");
				else if ("6".equals(typeId))
					params.setRemark("住宿");
				else if ("7".equals(typeId))
					params.setRemark("其它");
			} else {
				params.setRemark(item.jingDian);
			}
			params.setCost(item.cost);
			params.setLat(item.lat);
			params.setLng(item.lng);
			params.setLocation(item.location);

			// The id is set only when one was passed in the intent.
			if (!SclTools.isEmpty(mGongLuoId)) {
				params.setId(mGongLuoId);
			}
			params.isFromeJieSheng = true;
			mFaBuGongFaildList.add(params);
			mDataBufferModel.putFaBuFaildGongLuo(mFaBuGongFaildList);
			sendBroadcast(new Intent("message_informtion"));
		}
	}

	/**
	 * One step of the upload chain: it sends the head of mListImages, and its callbacks call this
	 * method again until a single element is left.
	 */
	private void query() {
		mFaBuGongFaildList = mDataBufferModel.getFaBuFaildGongLuo();
		FaBuGongLuoParams params = new FaBuGongLuoParams(mTheApplication);

		if (mListImages.size() > 1) {
			// Example: the first call raises mCount to 1, so the messages for that item say item
			// 1.
			mCount++;
			SendActivity.Bitmaps item = mListImages.get(0);
			params.setImagePath(item.imagePath);
			params.setDate(item.getDate() / 1000);
			params.setType(item.labelType);
			params.setType(item.labelType);
			if (SclTools.isEmpty(params.getType())) {
				params.setType("1");
			}
			params.setContent(item.content);
			if (SclTools.isEmpty(item.jingDian)) {
				String typeId = item.labelType;
				if ("1".equals(typeId))
					params.setRemark("交通");
				else if ("2".equals(typeId))
					params.setRemark("娱乐");
				else if ("3".equals(typeId))
					params.setRemark("景点");
				else if ("4".equals(typeId))
					params.setRemark("餐饮");
				else if ("5".equals(typeId))
					params.setRemark("购物");
				else if ("6".equals(typeId))
					params.setRemark("住宿");
				else if ("7".equals(typeId))
					params.setRemark("其它");
			} else {
				params.setRemark(item.jingDian);
			}
			params.setCost(item.cost);
			params.setLat(item.lat);
			params.setLng(item.lng);
			params.setLocation(item.location);

			if (!SclTools.isEmpty(mGongLuoId)) {
				params.setId(mGongLuoId);
			}
			params.setHandler(mHandler);
			// Kept in a field so the callbacks, which run later on other threads, can reach the
			// item that was sent.
			mFaBuFaild = params;
			params.setQueryListener(new QueryListener() {
				@Override
				public void onQueryStart() {

				}

				@Override
				public void onQueryError(String message) {
					// Each callback does its work on a new thread because it sleeps and recurses
					// into query(); every failure path saves the item as a draft, broadcasts,
					// drops the head and continues.
					new Thread(new Runnable() { // 网络发生错误
						@Override
						public void run() {
							mFaBuGongFaildList.add(mFaBuFaild);
							mDataBufferModel.putFaBuFaildGongLuo(mFaBuGongFaildList);
							sendBroadcast(new Intent("message_informtion"));
							// Removing the head before query() is what moves the chain forward;
							// without it the same item would be sent again.
							mListImages.remove(0);
							showNotification("第" + mCount + "张上传失败,已保存至草稿箱.");
							sleep();
							query();
						}
					}).start();
				}

				@Override
				public void onQueryEnd(final BaseResult result) {
					new Thread(new Runnable() { // 返回结果
								@Override
								public void run() {
									if (result != null) {
										FaBuGongLuoResult res = (FaBuGongLuoResult) result;
										// Only a result passing requestIs10000() counts as
										// success; any other result is drafted.
										if (res.requestIs10000()) {
											showNotification("第" + mCount + "张上传成功");
											// Two elements left means this is the last item
											// query() will upload, so its data is used for
											// sharing.
											if (mListImages.size() == 2) {
												sleep();
												// QQ gets the raw stored path, while Sina gets the
												// path taken back out of a file URI built from it.
												mQqImagePath = mFaBuFaild.getImagePath();
												File file = new File(mFaBuFaild.getImagePath());
												Uri uri3 = Uri.fromFile(file);
												mSinaImagePath = uri3.getPath();
												mContent = mFaBuFaild.getContent();
												// An empty content falls back to the remark as the
												// share text.
												if (SclTools.isEmpty(mContent))
													mContent = mFaBuFaild.getRemark();
												// Runs on this thread; qqSendFinish() then runs the
												// Sina step before the head is removed and the chain
												// continues.
												sendQQWeiBo();
											} else {
												sleep();
											}
											mListImages.remove(0);
											query();
										} else {
											showNotification("第" + mCount + "张上传失败,已保存至草稿箱.");
											mFaBuGongFaildList.add(mFaBuFaild);
											mDataBufferModel.putFaBuFaildGongLuo(mFaBuGongFaildList);
											sendBroadcast(new Intent("message_informtion"));
											mListImages.remove(0);
											sleep();
											query();
										}
									} else {
										showNotification("第" + mCount + "张上传失败,已保存至草稿箱.");
										mFaBuGongFaildList.add(mFaBuFaild);
										mDataBufferModel.putFaBuFaildGongLuo(mFaBuGongFaildList);
										sendBroadcast(new Intent("message_informtion"));
										mListImages.remove(0);
										sleep();
										query();
									}
								}
							}).start();
				}

				@Override
				public void onQueryCanceled() {
					new Thread(new Runnable() { // 取消请求
								@Override
								public void run() {
									showNotification("第" + mCount + "张上传失败,已保存至草稿箱.");
									mFaBuGongFaildList.add(mFaBuFaild);
									mDataBufferModel.putFaBuFaildGongLuo(mFaBuGongFaildList);
									sendBroadcast(new Intent("message_informtion"));
									mListImages.remove(0);
									sleep();
									query();
								}
							}).start();
				}
			});
			// Starts the request; the listener above receives exactly one of the error, end or
			// cancel outcomes that the model reports.
			mQueryModel.queryFaBuGongLuo(params);
		} else {
			// The service stops only when sendFinish, qqFinish and sinaFinish are all true. Either
			// this path or sinaSendFinish() can be the last to set its flag. The QQ step has set
			// qqFinish by now if the last item was uploaded; if not, no share step runs.
			if (!qqFinish)
				qqFinish = sinaFinish = true;
			sendFinish = true;
			if (qqFinish && sinaFinish) {
				stopSelf();if (Tools.DEBUG) Log.i("test", "finish send  hhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhh");
			}
		}
	}

	/**
	 * Returns "0" with no token, "2" when the token has expired, "not share" when QQ sharing was
	 * not chosen, "error" on an exception, or else the API response. Every path calls
	 * qqSendFinish() once, which marks QQ done and moves on to Sina.
	 */
	private String sendQQWeiBo() {
		String ret = "0";
		String res = Sp.getQQWeiBoResult();
		QQResult qqResult;
		if (SclTools.isEmpty(res))
			qqResult = new QQResult();
		else
			try {
				// A stored string that does not parse falls back to an empty QQResult, which is
				// then handled like having no token.
				qqResult = new QQResult((JSONObject) new JSONTokener(res).nextValue());
			} catch (JSONException e) {
				e.printStackTrace();
				qqResult = new QQResult();
			}
		if (!SclTools.isEmpty(qqResult.getAccess_token())) {
			if (!qqResult.timeOut()) {
				if (mQQIsShare) {
					showNotification("正在分享微博");
					sleep();
					try {
						String content = mContent;
						String clientip = Tools.getLocalIpAddress();// 用户请求来源的IP地址
						String jing = "";
						String wei = "";
						String pic = mQqImagePath;
						String syncflag = "0";
						ret = mQQWeiBoClientModel.sendWithPic(qqResult, "json", content, clientip, jing,
								wei, pic, syncflag);
						// The share counts as successful only if the response text contains both
						// "msg" and "ok"; either way the step finishes.
						if (ret.contains("msg") && ret.contains("ok")) {
							showNotification("分享腾讯微博成功");
							qqSendFinish();
						} else {
							showNotification("分享腾讯微博失败");
							qqSendFinish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showNotification("分享腾讯微博失败");
						qqSendFinish();
						ret = "error";
					}
				} else {
					qqSendFinish();
					ret = "not share";
				}
			} else {
				// This runs on a chain thread, which has no Looper; the toast is shown through mHandler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mTheApplication, "腾讯微博授权已过期,请重新授权.", Toast.LENGTH_LONG).show();
					}
				});
				qqSendFinish();
				ret = "2";
			}
		} else {
			qqSendFinish();
			ret = "0";
		}
		return ret;
	}

	/**
	 * Every branch ends in sinaSendFinish(), either directly or through a runnable posted from one
	 * of the upload callbacks.
	 */
	private void sendXinLangWeiBo() {
		Oauth2AccessToken accessToken = Sp.getSinaAccessToken();
		if (!SclTools.isEmpty(accessToken.getToken())) {
			if (accessToken.isSessionValid()) {
				if (mSinaIsShare) {
					// When QQ sharing ran, its progress message has already been shown, so it is
					// not repeated here.
					if (!mQQIsShare) {
						showNotification("正在分享微博");
						sleep();
					}
					StatusesAPI mStatusesAPI = new StatusesAPI(Sp.getSinaAccessToken());
					File file = new File(mFaBuFaild.getImagePath());
					Uri uri3 = Uri.fromFile(file);
					if (Tools.DEBUG) Log.i("SendService", "地址" + uri3.getPath() + "uri");
					// The upload returns its result through the listener; each callback posts to
					// mHandler, so sinaFinish is set on the handler's thread.
					mStatusesAPI.upload(mContent, mSinaImagePath, "39.90960456", "116.39722824",
							new RequestListener() {
								@Override
								public void onIOException(IOException arg0) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											showNotification("分享新浪微博失败");
											sinaSendFinish();
										}
									});
								}

								@Override
								public void onError(final WeiboException arg0) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											showNotification("分享新浪微博失败");if (Tools.DEBUG) Log.i("test", "sina fail lllllllllllllllllllllllllllllllllllll" + arg0.toString());
											sinaSendFinish();
										}
									});
								}

								@Override
								public void onComplete(final String arg0) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											showNotification("分享新浪微博成功");
											sinaSendFinish();if (Tools.DEBUG) Log.i("sendActivity", "分享" + arg0);
										}
									});
								}
							});
				} else {
					sinaSendFinish();
				}
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mTheApplication, "新浪微博授权已过期,请重新授权.", Toast.LENGTH_LONG).show();
					}
				});
				sinaSendFinish();
			}
		} else {
			sinaSendFinish();
		}
	}

	/**
	 * Sets qqFinish before the Sina step, so the final check in query() sees the QQ step as done.
	 */
	private void qqSendFinish() {
		qqFinish = true;
		sleep();
		sendXinLangWeiBo();
	}
	
	/**
	 * Stops the service only if the upload chain and QQ step are also done; otherwise the else
	 * branch of query() makes the final stopSelf() call.
	 */
	private void sinaSendFinish() {
		sinaFinish = true;
		if (qqFinish && sendFinish) {
			stopSelf();if (Tools.DEBUG) Log.i("test", "finish sina  hhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhh");
		}
	}

	/**
	 * A fixed 3000 ms pause; an interrupt is swallowed and the pause simply ends early.
	 */
	private void sleep() {
		try {
			Thread.sleep(3000);
		} catch (Exception e) { }
	}
}
