/*
 * Screen for composing a post of photos into one of the user's guides. Photos come from the
 * gallery or the camera, and each gets its own label, text, cost, date and position; publishing
 * hands the whole list to SendService. The shared state is mListImages, which holds the real
 * images in the order added followed by one trailing plus tile, and mIndexOfImage, which marks the
 * image the edit boxes belong to. Tapping a thumbnail first saves the boxes into the old image and
 * then loads the new one. The picker, camera, calendar, map, guide-creation and
 * share-authorisation screens all return through onActivityResult, keyed by the request-code
 * constants. A position found at start-up fills mGongLuoPosition, which is copied into images that
 * have no position of their own.
 */
package com.example.yiqiwan_two;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yiqiwan_two.activity.CreateGongLuoActivity;
import com.example.yiqiwan_two.activity.QQWebViewActivity;
import com.example.yiqiwan_two.activity.SelectCalDayActivity;
import com.example.yiqiwan_two.activity.SinaWeiBoWebViewActivity;
import com.example.yiqiwan_two.bean.GongLuoBean;
import com.example.yiqiwan_two.calendar.SclDay;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.params.UserGongLuoListParams;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.GongLuoResult;
import com.example.yiqiwan_two.client.result.QQResult;
import com.example.yiqiwan_two.location.GongLuoPosition;
import com.example.yiqiwan_two.location.LocationToCity;
import com.example.yiqiwan_two.location.MapModifyLocationActivity;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.example.yiqiwan_two.model.QueryModel;
import com.example.yiqiwan_two.service.SendService;
import com.example.yiqiwan_two.util.Sp;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.image.SclBitmapUtil;
import com.scliang.libs.util.SclLocationListener;
import com.scliang.libs.util.SclLocationModel;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SendActivity extends UmengHasActivity {

	public static final String TAG = "SendActivity";
	/**
	 * Request codes for startActivityForResult. All eight values in this class differ, so
	 * onActivityResult can tell each returning screen apart.
	 */
	public static final int XIANGCE_REQUEST_CODE = 10001;
	public static final int XIANGJI_REQUEST_CODE = 10002;
	public static final int CREATEGONGLUO_REQUEST_CODE = 10003;
	public static final int CHANGE_LOCATION = 100006;
	public static final int QQ_WEIBO_CODE = 100007;
	public static final int SINA_WEIBO_CODE = 100008;
	/**
	 * Points at the most recently created instance; set in onCreate, cleared in its onDestroy.
	 */
	public static SendActivity ME = null;

	/**
	 * Also request codes: one for the location-settings screen opened from checkGps and one for
	 * the calendar screen.
	 */
	public static final int LOCATION_SOURCE_SETTINGS = 100004;
	public static final int LOCATION_SELECTED_DATA = 100005;

	private TheApplication mTheApplication;
	private DataBufferModel mDataBufferModel;
	private QueryModel mQueryModel;
	private Handler mHandler;

	private Button mBtnXiangCe;
	private Button mBtnXiangJi;
	private Button mBtnCancel;
	/**
	 * Screen width in pixels, read once in onCreate; it sizes both the thumbnails and the guide
	 * rows.
	 */
	private int mDisplayWidth;
	/**
	 * Absolute path the camera was told to write to. showCamera sets it before launching, and
	 * onActivityResult reads the photo back from it.
	 */
	private String mImagePath = "";
	public PopupWindow mPop = null;

	/**
	 * Side length in pixels of each square thumbnail, computed in onCreate.
	 */
	private float imageWidth;

	/**
	 * Label code chosen in the label row, "1" to "7", or empty before any choice. It is not
	 * cleared when another image is selected; it is only overwritten by a label tap or by an image
	 * that already has a label.
	 */
	private String type = "";
	private LinearLayout mLinearLayoutImage;
	/**
	 * Images in the order added, always followed by one plus tile whose bitmap is the plus
	 * drawable and whose path is empty. Code relies on the last entry being that tile and the
	 * newest real image sitting at size - 2.
	 */
	private ArrayList<Bitmaps> mListImages;
	/**
	 * Index in mListImages of the image whose text, label, date and location the edit boxes belong
	 * to; -1 until the first image is added.
	 */
	private int mIndexOfImage = -1;

	private TextView mTvTitle;

	private TextView mTvDate;

	private TextView mTvShade;
	private RelativeLayout mRelativeLayoutCreateGongLuo;
	private LinearLayout mLinearLayoutCreateGongLuo;
	/**
	 * Local list of the user's guides shown in the drop-down panel; the entry with SelectMe set is
	 * the current one.
	 */
	private List<GongLuoBean> mListCreateGongLuo;

	private TextView mTvImageLabel1;
	private TextView mTvImageLabel2;
	private TextView mTvImageLabel3;
	private TextView mTvImageLabel4;
	private TextView mTvImageLabel5;
	private TextView mTvImageLabel6;
	private TextView mTvImageLabel7;

	private EditText mEtJingDianName;
	private EditText mEtContent;
	private EditText mEtCost;
	private TextView mTvFabu;
	/**
	 * Date picked in the calendar screen, in milliseconds; setDate(false) also overwrites it from
	 * a file's modification time.
	 */
	private long mDate = 0;
	/**
	 * Latest coordinates from the location listener. They stay 0 until a reading arrives and are
	 * copied into mGongLuoPosition again after the reverse lookup finishes.
	 */
	private double lat = 0;
	private double lng = 0;
	/**
	 * Id of the guide the post goes into. Empty means none has been chosen, which checkInput
	 * rejects.
	 */
	private String mGongLuoId = "";

	/**
	 * Whether to share to each network on publish. Both flags are passed to SendService, and
	 * isFenXiangShouQuan sets a flag to false when its network has no valid session.
	 */
	private boolean mWeiboIsShare = true;
	private boolean mQQIsShare = true;
	private TextView mTvWeiBo;
	private TextView mTvQQ;
	private TextView mTvRenRen;

	private TextView mTvLocation;
	private SclLocationModel mSclLocationModel;
	/**
	 * Position applied to new images: coordinates from the latest reading plus place names from
	 * the reverse lookup, or the position chosen on the map screen.
	 */
	private GongLuoPosition mGongLuoPosition;
	/**
	 * Positions handed to the map screen. Reverse-lookup results are appended to it, while a map
	 * choice replaces the whole list with that single position.
	 */
	private List<GongLuoPosition> mItemsGongLuoPosition;

	/**
	 * Share toggles. The flag flips before the session is checked, and the icon is only redrawn
	 * when a session is valid; otherwise the authorisation page opens, and a successful return
	 * sets the flag to true in onActivityResult. Clicks on the third share view match no case and
	 * do nothing.
	 */
	private OnClickListener onSNSclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.TextView_xinlang:
				if (Tools.UMENG) {
					MobclickAgent.onEvent(SendActivity.this, "Share", "sina");
				}
				mWeiboIsShare = !mWeiboIsShare;
				Oauth2AccessToken sinaAccessToken = Sp.getSinaAccessToken();
				if (sinaAccessToken.isSessionValid()) {
					if (mWeiboIsShare) {
						mTvWeiBo.setBackgroundResource(R.drawable.sina2);
					} else {
						mTvWeiBo.setBackgroundResource(R.drawable.sina1);
					}
				} else {
					Intent intent = new Intent(SendActivity.this,
							SinaWeiBoWebViewActivity.class);
					startActivityForResult(intent, SINA_WEIBO_CODE);
				}
				break;
			case R.id.TextView_qq:
				if (Tools.UMENG) {
					MobclickAgent.onEvent(SendActivity.this, "Share", "tencent");
				}
				mQQIsShare = !mQQIsShare;
				// The result is 0 for no stored token, 1 for a token still valid and 2 for an
				// expired one. Both 0 and 2 open the authorisation page.
				switch (qQtokenAndTimeOut()) {
				case 0:
					Intent intent = new Intent(SendActivity.this,
							QQWebViewActivity.class);
					startActivityForResult(intent, QQ_WEIBO_CODE);
					break;
				case 1:
					if (mQQIsShare) {
						mTvQQ.setBackgroundResource(R.drawable.qq2);
					} else {
						mTvQQ.setBackgroundResource(R.drawable.qq1);
					}
					break;
				case 2:
					Intent intent2 = new Intent(SendActivity.this,
							QQWebViewActivity.class);
					startActivityForResult(intent2, QQ_WEIBO_CODE);
					break;

				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_activity);
		ME = this;
		mTheApplication = (TheApplication) getApplication();
		mDataBufferModel = mTheApplication.getDataBufferModel();
		mQueryModel = mTheApplication.getQueryModel();
		mHandler = new Handler();
		if (Tools.UMENG) {
			MobclickAgent.onEventBegin(this, "AddBackTime");
			MobclickAgent.onEventBegin(this, "AddSendTime");
		}
		mDisplayWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Four thumbnails share the width left after 24dp is taken off, and each is then shrunk by
		// 7dp. For example, at 720px wide where 24dp is 48px and 7dp is 14px, each side is (720 -
		// 48) / 4 - 14 = 154px.
		imageWidth = (mDisplayWidth - SclTools.dp2px(this, 24)) / 4.0f
				- SclTools.dp2px(this, 7);

		mTvShade = (TextView) findViewById(R.id.TextView_shade);
		mTvShade.setOnClickListener(onClickListener);

		mLinearLayoutImage = (LinearLayout) findViewById(R.id.LinearLayout_send_image);
		mListImages = new ArrayList<Bitmaps>();
		// Seeds the list with the plus tile before the first render, so the strip starts with just
		// the add button.
		Bitmap bit = BitmapFactory.decodeResource(getResources(),
				R.drawable.plus1);
		mListImages.add(new Bitmaps(bit, ""));
		addLinearLayoutImage(mListImages);

		mTvTitle = (TextView) findViewById(R.id.TextView_title);
		mTvTitle.setOnClickListener(onClickListener);
		// Shows the guide already marked selected in the buffer, if any, and takes its id.
		setTitleValue();

		mRelativeLayoutCreateGongLuo = (RelativeLayout) findViewById(R.id.RelativeLayout_create_gongluo);
		// The guide panel starts hidden; the title and shade views toggle it.
		mRelativeLayoutCreateGongLuo.setVisibility(View.GONE);
		mLinearLayoutCreateGongLuo = (LinearLayout) findViewById(R.id.LinearLayout_create_gongluo);

		mTvFabu = (TextView) findViewById(R.id.TextView_fabu);
		mTvFabu.setOnClickListener(onClickListener);

		mTvDate = (TextView) findViewById(R.id.TextView_time_name);
		mEtContent = (EditText) findViewById(R.id.EditText_send_content);
		mEtCost = (EditText) findViewById(R.id.EditText_send_jingdian_price);
		mEtJingDianName = (EditText) findViewById(R.id.EditText_send_jingdian_name);

		mTvWeiBo = (TextView) findViewById(R.id.TextView_xinlang);
		mTvQQ = (TextView) findViewById(R.id.TextView_qq);
		mTvRenRen = (TextView) findViewById(R.id.TextView_renren);

		mTvWeiBo.setOnClickListener(onSNSclickListener);
		mTvQQ.setOnClickListener(onSNSclickListener);
		mTvRenRen.setOnClickListener(onSNSclickListener);

		// These run after the views above are found. isFenXiangShouQuan sets the share icons, and
		// initCreateGongLuo fills the list that the guide query's callback later reads and
		// rewrites.
		initImageLabel();
		initPopWindow();
		initCreateGongLuo();
		queryUserGongLuoList();
		isFenXiangShouQuan();

		mTvLocation = (TextView) findViewById(R.id.TextView_location_name);
		mTvLocation.setOnClickListener(onClickListener);
		mSclLocationModel = new SclLocationModel(this);
		mGongLuoPosition = new GongLuoPosition();
		// The location search starts right away unless checkGps had to show its prompt; in that
		// case it starts when the settings screen returns.
		if (checkGps()) {
			startFindLocation();
		}
		findViewById(R.id.TextView_in_time).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Tools.UMENG) {
							MobclickAgent.onEvent(SendActivity.this,
									"AddChangeDate");
						}
						Intent intent = new Intent(SendActivity.this,
								SelectCalDayActivity.class);
						startActivityForResult(intent, LOCATION_SELECTED_DATA);
					}
				});

		mItemsGongLuoPosition = new ArrayList<GongLuoPosition>();

		fanhui();
	}

	/**
	 * Back button in the layout. It closes the screen with the same exit animation used by the
	 * hardware back key and by publishing.
	 */
	private void fanhui() {
		findViewById(R.id.TextView_fanhui).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.activity_none,
								R.anim.close_send_activity);
					}
				});
	}

	/**
	 * All seven label tiles share imageLabelOnClickListener, which tells them apart by view id.
	 */
	private void initImageLabel() {
		mTvImageLabel1 = (TextView) findViewById(R.id.TextView_label_icon_1);
		mTvImageLabel2 = (TextView) findViewById(R.id.TextView_label_icon_2);
		mTvImageLabel3 = (TextView) findViewById(R.id.TextView_label_icon_3);
		mTvImageLabel4 = (TextView) findViewById(R.id.TextView_label_icon_4);
		mTvImageLabel5 = (TextView) findViewById(R.id.TextView_label_icon_5);
		mTvImageLabel6 = (TextView) findViewById(R.id.TextView_label_icon_6);
		mTvImageLabel7 = (TextView) findViewById(R.id.TextView_label_icon_7);

		mTvImageLabel1.setOnClickListener(imageLabelOnClickListener);
		mTvImageLabel2.setOnClickListener(imageLabelOnClickListener);
		mTvImageLabel3.setOnClickListener(imageLabelOnClickListener);
		mTvImageLabel4.setOnClickListener(imageLabelOnClickListener);
		mTvImageLabel5.setOnClickListener(imageLabelOnClickListener);
		mTvImageLabel6.setOnClickListener(imageLabelOnClickListener);
		mTvImageLabel7.setOnClickListener(imageLabelOnClickListener);
	}

	@Override
	protected void onDestroy() {
		// Clears ME only if it still points here, so a newer instance that already replaced it
		// keeps its reference.
		if (ME == this) {
			ME = null;
		}
		// Stops location updates so the listener does not keep running after the screen is gone.
		stopFindLocation();
		if (Tools.UMENG) {
			MobclickAgent.onEventEnd(this, "AddBackTime");
			// The list always holds the placeholder, so a size of 1 means no image was added.
			if (mListImages.size() <= 1) {
				MobclickAgent.onEvent(this, "AddBack", "none");
			} else {
				MobclickAgent.onEvent(this, "image");
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, Intent data) {
		if (Tools.DEBUG) {
			Log.i("test", "requestCode = " + requestCode + "resultCode = "
					+ resultCode + "intnent = " + data);
		}
		// Results that are not OK, or that carry no Intent, go to the else branch. That is how a
		// camera that wrote to EXTRA_OUTPUT and returned no Intent is still handled.
		if (resultCode == RESULT_OK && null != data) {
			Bitmap bit;
			switch (requestCode) {
			case XIANGCE_REQUEST_CODE:
				Uri uri = data.getData();
				// Resolves the content URI to a file path; if that gives nothing, the URI's
				// encoded path is used as the path.
				String path = SclTools.getPath(this, uri);
				if (SclTools.isEmpty(path)) {
					path = uri.getEncodedPath();
				}
				bit = loadImage(path);
				if (null != bit) {
					// These steps write into the image still selected, before selection moves to
					// the new one; its date stays as it is (the file's, or the day picked for it).
					setLocation();
					saveSelectImageContent();
					// Crops to the largest square, matching the square thumbnail tiles.
					bit = SclBitmapUtil.getMaxSquareBitmap(bit);
					// These three steps move the plus tile P to the end. From [P], adding A gives
					// [P, A], copying P gives [P, A, P], and removing index 0 gives [A, P]. From
					// [A, P], adding B gives [A, P, B, P], and removing index 1 gives [A, B, P].
					mListImages.add(new Bitmaps(bit, path));
					if (mListImages.size() >= 2) {
						mListImages.add(mListImages.get(mListImages.size() - 2));
					}
					if (mListImages.size() >= 3) {
						mListImages.remove(mListImages.size() - 3);
					}

					// -1 selects the entry at size - 2, which is the image just added.
					showMe(mListImages, -1);
					// For the first image, the earlier setLocation ran with nothing selected, so
					// the current position is written into it now. The camera branches do not
					// repeat this step.
					if (mListImages.size() == 2) {
						setLocation();
					}
					// Also stamps the new image with its file's modification time and empties the
					// boxes for it.
					hideImageContent();
					addLinearLayoutImage(mListImages);
				}
				break;
			case XIANGJI_REQUEST_CODE:
				bit = loadImage(mImagePath);
				if (null != bit) {
					setLocation();
					saveSelectImageContent();
					bit = SclBitmapUtil.getMaxSquareBitmap(bit);
					mListImages.add(new Bitmaps(bit, mImagePath));
					if (mListImages.size() >= 2) {
						mListImages.add(mListImages.get(mListImages.size() - 2));
					}
					if (mListImages.size() >= 3) {
						mListImages.remove(mListImages.size() - 3);
					}
					showMe(mListImages, -1);
					hideImageContent();
					addLinearLayoutImage(mListImages);
				}
				break;
			case CREATEGONGLUO_REQUEST_CODE:
				String ok = data.getStringExtra("OK");
				// Only the "ok" marker counts. The new guide is taken to be the last one in the
				// buffer; it becomes the title and target id, but its SelectMe flag is not set.
				if ("ok".equals(ok)) {
					mListCreateGongLuo.clear();
					mListCreateGongLuo.addAll(mDataBufferModel
							.getCreatGongLuo());
					mTvTitle.setText(mListCreateGongLuo.get(
							mListCreateGongLuo.size() - 1).getGongluo_name());
					mGongLuoId = mListCreateGongLuo.get(
							mListCreateGongLuo.size() - 1).getGongluo_id();
					addLinearLayoutCreateGongLuo(mListCreateGongLuo);
					hideRelativeLayoutCreateGongLuo();
					mTvShade.setVisibility(View.GONE);
				}
				break;
			// The settings screen opened from the GPS prompt; it returns RESULT_CANCELED with no
			// data, which the else branch below handles.
			case LOCATION_SOURCE_SETTINGS:
				startFindLocation();
				break;
			case LOCATION_SELECTED_DATA:
				// The calendar screen returns an SclDay. Its milliseconds become mDate and are
				// stored on the selected image only.
				SclDay date = data
						.getParcelableExtra("date_selected_result");
				mDate = date.getMilliseconds();
				setDate(true);
				mTvDate.setText(Tools.dateLongToString(mDate));
				break;
			case CHANGE_LOCATION:
				// The map screen's choice replaces the current position. It is copied into an
				// image only when one is selected, and a toast then shows its coordinates.
				if (data.getParcelableExtra("location") != null) {
					mGongLuoPosition = (GongLuoPosition) data
							.getParcelableExtra("location");
					if (mIndexOfImage >= 0
							&& mIndexOfImage < mListImages.size()) {
						if (mGongLuoPosition != null) {
							mItemsGongLuoPosition.clear();
							mItemsGongLuoPosition.add(mGongLuoPosition);
							mListImages.get(mIndexOfImage).lat = mGongLuoPosition
									.getLa();
							mListImages.get(mIndexOfImage).lng = mGongLuoPosition
									.getLo();
							mListImages.get(mIndexOfImage).location = mGongLuoPosition
									.getNameString();
							mListImages.get(mIndexOfImage).locationSimple = mGongLuoPosition
									.getNameInSimpleString();
							mTvLocation
									.setText(mListImages.get(mIndexOfImage).locationSimple);
							Toast.makeText(
									mTheApplication,
									mGongLuoPosition.getLa() + ":"
											+ mGongLuoPosition.getLo(),
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case QQ_WEIBO_CODE:
				// Authorised: sharing is on, as the icon shows.
				mQQIsShare = true;
				mTvQQ.setBackgroundResource(R.drawable.qq2);
				Toast.makeText(mTheApplication, "授权成功", Toast.LENGTH_LONG).show();
				break;
			case SINA_WEIBO_CODE:
				// Sina authorisation succeeded: sharing is turned on and the icon shows it, as in
				// the QQ case but without a toast.
				mWeiboIsShare = true;
				mTvWeiBo.setBackgroundResource(R.drawable.sina2);
				break;
			}
		} else {
			// A camera result without OK data: the photo is loaded from the path handed to the
			// camera. If no file was written there, decoding returns null and nothing is added.
			if (requestCode == XIANGJI_REQUEST_CODE) {
				if (!SclTools.isEmpty(mImagePath)) {
					Bitmap bit = loadImage(mImagePath);
					if (null != bit) {
						setLocation();
						saveSelectImageContent();
						// This branch turns the bitmap 90 degrees and does not crop it square,
						// unlike the OK camera branch.
						bit = SclBitmapUtil.getRotateBitmap(bit, 90);
						mListImages.add(new Bitmaps(bit, mImagePath));
						if (mListImages.size() >= 2) {
							mListImages.add(mListImages
									.get(mListImages.size() - 2));
						}
						if (mListImages.size() >= 3) {
							mListImages.remove(mListImages.size() - 3);
						}
						showMe(mListImages, -1);
						hideImageContent();
						addLinearLayoutImage(mListImages);
					}
				}
			} else if (requestCode == LOCATION_SOURCE_SETTINGS) {
				startFindLocation();
			}
		}
	}

	/**
	 * If several guides are marked selected, the last one in the list wins.
	 */
	private void setTitleValue() {

		List<GongLuoBean> lists = mDataBufferModel.getCreatGongLuo();
		for (int i = 0; i < lists.size(); i++) {
			GongLuoBean item = lists.get(i);
			if (item.SelectMe) {
				mTvTitle.setText(item.getGongluo_name());
				mGongLuoId = item.getGongluo_id();
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the photo popup or the guide panel open, back closes both and returns without
			// passing the key on. Otherwise the screen finishes with the exit animation.
			if (mPop.isShowing() || mRelativeLayoutCreateGongLuo.getVisibility() == View.VISIBLE) {
				cancelPopWindow();
				hideRelativeLayoutCreateGongLuo();
				mTvShade.setVisibility(View.GONE);
				return false;
			} else {
				finish();
				overridePendingTransition(R.anim.activity_none,
						R.anim.close_send_activity);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resets the editor after an image is added. It dates the selected image by its file's
	 * modification time, hides the input panel, empties the boxes and shows the current label's
	 * tile unhighlighted; type itself keeps its value.
	 */
	private void hideImageContent() {
		if (mIndexOfImage >= 0 && mIndexOfImage < mListImages.size()) {
			File file = new File(mListImages.get(mIndexOfImage).imagePath);
			mListImages.get(mIndexOfImage).setDate(file.lastModified());
			mTvDate.setText(Tools.dateLongToString(file.lastModified()));
		}
		findViewById(R.id.RelativeLayout_input_and_location).setVisibility(
				View.GONE);
		mEtContent.setText("");
		mEtJingDianName.setText("");
		mEtCost.setText("");
		// Only the tile for the current type needs resetting, because every path that highlights a
		// tile also sets type to match it.
		if ("1".equals(type)) {
			mTvImageLabel1.setBackgroundResource(R.drawable.tag1);
		} else if ("2".equals(type)) {
			mTvImageLabel2.setBackgroundResource(R.drawable.tag2);
		} else if ("3".equals(type)) {
			mTvImageLabel3.setBackgroundResource(R.drawable.tag3);
		} else if ("4".equals(type)) {
			mTvImageLabel4.setBackgroundResource(R.drawable.tag4);
		} else if ("5".equals(type)) {
			mTvImageLabel5.setBackgroundResource(R.drawable.tag5);
		} else if ("6".equals(type)) {
			mTvImageLabel6.setBackgroundResource(R.drawable.tag6);
		} else if ("7".equals(type)) {
			mTvImageLabel7.setBackgroundResource(R.drawable.tag7);
		}
	}

	/**
	 * With true, the calendar date in mDate goes to the selected image. With false, mDate is first
	 * reloaded from that image's file time and then stored on it.
	 */
	private void setDate(boolean SelectTime) {
		if (mIndexOfImage >= 0 && mIndexOfImage < mListImages.size()) {
			if (SelectTime) {
				mListImages.get(mIndexOfImage).setDate(mDate);
			} else {
				File file = new File(mListImages.get(mIndexOfImage).imagePath);
				mDate = file.lastModified();
				mListImages.get(mIndexOfImage).setDate(mDate);
			}
		}
	}

	/**
	 * Overwrites the selected image's coordinates and place names with the current
	 * mGongLuoPosition. It does nothing while no image is selected.
	 */
	private void setLocation() {
		if (mIndexOfImage >= 0 && mIndexOfImage < mListImages.size()) {
			mListImages.get(mIndexOfImage).lat = mGongLuoPosition.getLa();
			mListImages.get(mIndexOfImage).lng = mGongLuoPosition.getLo();
			mListImages.get(mIndexOfImage).location = mGongLuoPosition.getNameString();
			mListImages.get(mIndexOfImage).locationSimple = mGongLuoPosition.getNameInSimpleString();

			if (Tools.DEBUG) {
			Log.i("test", "mListImages.get(mIndexOfImage).lat = "
					+ mListImages.get(mIndexOfImage).lat
					+ "mListImages.get(mIndexOfImage).lng = "
					+ mListImages.get(mIndexOfImage).lng
					+ "mListImages.get(mIndexOfImage).location = "
					+ mListImages.get(mIndexOfImage).location
					+ "mListImages.get(mIndexOfImage).locationSimple = "
					+ mListImages.get(mIndexOfImage).locationSimple);
			}
		}
	}

	/**
	 * Stores the box text untrimmed. saveImageSendContent trims it at publish time, but only for
	 * the image selected then.
	 */
	private void saveSelectImageContent() {
		if (mIndexOfImage >= 0 && mIndexOfImage < mListImages.size()) {
			mListImages.get(mIndexOfImage).content = mEtContent.getText()
					.toString();
			mListImages.get(mIndexOfImage).jingDian = mEtJingDianName.getText()
					.toString();
			mListImages.get(mIndexOfImage).cost = mEtCost.getText().toString();
		}
	}

	/**
	 * Loads the selected image into the editor. Missing coordinates or place names are filled from
	 * the current position first, so images added before a reading arrived pick it up when
	 * reselected.
	 */
	private void showSelectImageContent() {
		if (mIndexOfImage >= 0 && mIndexOfImage < mListImages.size()) {
			Bitmaps bits = mListImages.get(mIndexOfImage);
			mEtContent.setText(bits.content);
			mEtJingDianName.setText(bits.jingDian);
			mEtCost.setText(bits.cost);

			// A coordinate of exactly 0 counts as unset.
			if (bits.lat == 0) {
				mListImages.get(mIndexOfImage).lat = mGongLuoPosition.getLa();
			}
			if (bits.lng == 0) {
				mListImages.get(mIndexOfImage).lng = mGongLuoPosition.getLo();
			}

			mTvDate.setText(Tools.dateLongToString(bits.getDate()));
			// If either name is empty, both are replaced from the current position.
			if (SclTools.isEmpty(bits.locationSimple)
					|| SclTools.isEmpty(bits.location)) {
				mListImages.get(mIndexOfImage).location = mGongLuoPosition
						.getNameString();
				mListImages.get(mIndexOfImage).locationSimple = mGongLuoPosition
						.getNameInSimpleString();
				mTvLocation
						.setText(mListImages.get(mIndexOfImage).locationSimple);
			} else {
				mTvLocation.setText(bits.locationSimple);
			}
			String types = bits.labelType;
			// The label sent with the selected image is the one shown for it.
			if (!SclTools.isEmpty(types)) {
				type = types;
			}
			// Highlights the image's label with the drawable whose name ends in an extra 2, and
			// resets the other six. An empty label leaves the tiles as they were.
			if ("1".equals(types)) {
				mTvImageLabel1.setBackgroundResource(R.drawable.tag12);
				mTvImageLabel2.setBackgroundResource(R.drawable.tag2);
				mTvImageLabel3.setBackgroundResource(R.drawable.tag3);
				mTvImageLabel4.setBackgroundResource(R.drawable.tag4);
				mTvImageLabel5.setBackgroundResource(R.drawable.tag5);
				mTvImageLabel6.setBackgroundResource(R.drawable.tag6);
				mTvImageLabel7.setBackgroundResource(R.drawable.tag7);
			} else if ("2".equals(types)) {
				mTvImageLabel1.setBackgroundResource(R.drawable.tag1);
				mTvImageLabel2.setBackgroundResource(R.drawable.tag22);
				mTvImageLabel3.setBackgroundResource(R.drawable.tag3);
				mTvImageLabel4.setBackgroundResource(R.drawable.tag4);
				mTvImageLabel5.setBackgroundResource(R.drawable.tag5);
				mTvImageLabel6.setBackgroundResource(R.drawable.tag6);
				mTvImageLabel7.setBackgroundResource(R.drawable.tag7);
			} else if ("3".equals(types)) {
				mTvImageLabel1.setBackgroundResource(R.drawable.tag1);
				mTvImageLabel2.setBackgroundResource(R.drawable.tag2);
				mTvImageLabel3.setBackgroundResource(R.drawable.tag32);
				mTvImageLabel4.setBackgroundResource(R.drawable.tag4);
				mTvImageLabel5.setBackgroundResource(R.drawable.tag5);
				mTvImageLabel6.setBackgroundResource(R.drawable.tag6);
				mTvImageLabel7.setBackgroundResource(R.drawable.tag7);
			} else if ("4".equals(types)) {
				mTvImageLabel1.setBackgroundResource(R.drawable.tag1);
				mTvImageLabel2.setBackgroundResource(R.drawable.tag2);
				mTvImageLabel3.setBackgroundResource(R.drawable.tag3);
				mTvImageLabel4.setBackgroundResource(R.drawable.tag42);
				mTvImageLabel5.setBackgroundResource(R.drawable.tag5);
				mTvImageLabel6.setBackgroundResource(R.drawable.tag6);
				mTvImageLabel7.setBackgroundResource(R.drawable.tag7);
			} else if ("5".equals(types)) {
				mTvImageLabel1.setBackgroundResource(R.drawable.tag1);
				mTvImageLabel2.setBackgroundResource(R.drawable.tag2);
				mTvImageLabel3.setBackgroundResource(R.drawable.tag3);
				mTvImageLabel4.setBackgroundResource(R.drawable.tag4);
				mTvImageLabel5.setBackgroundResource(R.drawable.tag52);
				mTvImageLabel6.setBackgroundResource(R.drawable.tag6);
				mTvImageLabel7.setBackgroundResource(R.drawable.tag7);
			} else if ("6".equals(types)) {
				mTvImageLabel1.setBackgroundResource(R.drawable.tag1);
				mTvImageLabel2.setBackgroundResource(R.drawable.tag2);
				mTvImageLabel3.setBackgroundResource(R.drawable.tag3);
				mTvImageLabel4.setBackgroundResource(R.drawable.tag4);
				mTvImageLabel5.setBackgroundResource(R.drawable.tag5);
				mTvImageLabel6.setBackgroundResource(R.drawable.tag62);
				mTvImageLabel7.setBackgroundResource(R.drawable.tag7);
			} else if ("7".equals(types)) {
				mTvImageLabel1.setBackgroundResource(R.drawable.tag1);
				mTvImageLabel2.setBackgroundResource(R.drawable.tag2);
				mTvImageLabel3.setBackgroundResource(R.drawable.tag3);
				mTvImageLabel4.setBackgroundResource(R.drawable.tag4);
				mTvImageLabel5.setBackgroundResource(R.drawable.tag5);
				mTvImageLabel6.setBackgroundResource(R.drawable.tag6);
				mTvImageLabel7.setBackgroundResource(R.drawable.tag72);
			}

		}
	}

	/**
	 * Called only at publish. It writes the current label and trimmed texts into the selected
	 * image; when the name box is empty, jingDian gets the chosen label's category word instead.
	 */
	private void saveImageSendContent() {
		if (mIndexOfImage >= 0 && mIndexOfImage < mListImages.size()) {
			mListImages.get(mIndexOfImage).labelType = type;
			mListImages.get(mIndexOfImage).content = mEtContent.getText()
					.toString().trim();
			if (SclTools.isEmpty(mEtJingDianName.getText().toString().trim())) {
				if ("1".equals(type)) {
					mListImages.get(mIndexOfImage).jingDian = "交通";
				} else if ("2".equals(type)) {
					mListImages.get(mIndexOfImage).jingDian = "娱乐";
				} else if ("3".equals(type)) {
					mListImages.get(mIndexOfImage).jingDian = "景点";
				} else if ("4".equals(type)) {
					mListImages.get(mIndexOfImage).jingDian = "餐饮";
				} else if ("5".equals(type)) {
					mListImages.get(mIndexOfImage).jingDian = "购物";
				} else if ("6".equals(type)) {
					mListImages.get(mIndexOfImage).jingDian = "住宿";
				} else if ("7".equals(type)) {
					mListImages.get(mIndexOfImage).jingDian = "其它";
				}
			} else {
				mListImages.get(mIndexOfImage).jingDian = mEtJingDianName
						.getText().toString().trim();
			}
			mListImages.get(mIndexOfImage).cost = mEtCost.getText().toString()
					.trim();
		}
	}

	/**
	 * Sets both share icons from the stored sessions at start-up. A network without a valid
	 * session has its flag turned off, so SendService is told not to share there.
	 */
	private void isFenXiangShouQuan() {
		Oauth2AccessToken sinaAccessToken = Sp.getSinaAccessToken();
		if (sinaAccessToken.isSessionValid()) {
			if (mWeiboIsShare) {
				mTvWeiBo.setBackgroundResource(R.drawable.sina2);
			} else {
				mTvWeiBo.setBackgroundResource(R.drawable.sina1);
			}
		} else {
			mTvWeiBo.setBackgroundResource(R.drawable.sina1);
			mWeiboIsShare = false;
		}

		QQResult res;
		try {
			// A stored value that fails to parse falls back to a default QQResult, whose timeOut
			// then decides the icon.
			res = new QQResult((JSONObject) new JSONTokener(
					Sp.getQQWeiBoResult()).nextValue());
		} catch (JSONException e) {
			e.printStackTrace();
			res = new QQResult();
		}
		if (!res.timeOut()) {
			if (mQQIsShare) {
				mTvQQ.setBackgroundResource(R.drawable.qq2);
			} else {
				mTvQQ.setBackgroundResource(R.drawable.qq1);
			}

		} else {
			mTvQQ.setBackgroundResource(R.drawable.qq1);
			mQQIsShare = false;
		}
	}

	/**
	 * Classifies the stored QQ session: 0 when nothing is stored or there is no access token, 1
	 * when the token has not timed out, and 2 when it has.
	 */
	private int qQtokenAndTimeOut() {
		String json = Sp.getQQWeiBoResult();
		if (!SclTools.isEmpty(json)) {
			JSONObject obj;
			try {
				obj = (JSONObject) new JSONTokener(json).nextValue();
			} catch (JSONException e) {
				e.printStackTrace();
				obj = new JSONObject();
			}
			QQResult res = new QQResult(obj);
			if (res != null && !SclTools.isEmpty(res.getAccess_token())) {
				if (!res.timeOut()) {
					return 1;
				} else {
					return 2;
				}
			}
		}
		return 0;
	}

	/**
	 * Checks image, then label, then guide, and toasts only the first problem found. A size of 1
	 * means only the plus tile is present.
	 */
	private boolean checkInput() {
		boolean result = true;
		if (mListImages.size() <= 1) {
			Toast.makeText(this, "请添加要发布的图片", Toast.LENGTH_SHORT).show();
			result = false;
		} else if (SclTools.isEmpty(type)) {
			Toast.makeText(this, "请选择图片的标签", Toast.LENGTH_SHORT).show();
			result = false;
		} else if (SclTools.isEmpty(mGongLuoId)) {
			Toast.makeText(this, "请选择你的攻略", Toast.LENGTH_SHORT).show();
			result = false;
		}
		return result;
	}

	/**
	 * The arrow icon flips at once, but the panel is set GONE only when the hide animation ends.
	 * If the panel is not visible, no animation runs and it stays as it is.
	 */
	private void hideRelativeLayoutCreateGongLuo() {
		Animation anim = AnimationUtils.loadAnimation(SendActivity.this,
				R.anim.hide_create_gongluo);

		findViewById(R.id.TextView_title_icom).setBackgroundResource(
				R.drawable.gongluoup);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mRelativeLayoutCreateGongLuo.setVisibility(View.GONE);
			}
		});
		if (mRelativeLayoutCreateGongLuo.getVisibility() == View.VISIBLE) {
			mRelativeLayoutCreateGongLuo.startAnimation(anim);
		}
	}

	/**
	 * Fills the panel from the buffered guides before the server reply arrives.
	 */
	private void initCreateGongLuo() {
		mListCreateGongLuo = new ArrayList<GongLuoBean>();
		mListCreateGongLuo.addAll(mDataBufferModel.getCreatGongLuo());
		addLinearLayoutCreateGongLuo(mListCreateGongLuo);
	}

	/**
	 * Requests the current user's guides from offset 0, at most 100 of them, with mHandler handed
	 * to the params. The error callback is empty, so a failed query leaves the buffered list on
	 * screen.
	 */
	private void queryUserGongLuoList() {
		UserGongLuoListParams params = new UserGongLuoListParams(mTheApplication);
		params.setOffset("0");
		params.setLength(100);
		params.setUid(Sp.getUserId());
		params.setHandler(mHandler);
		params.setQueryListener(new QueryListener() {

			@Override
			public void onQueryStart() {

			}

			@Override
			public void onQueryError(String code) {

			}

			@Override
			public void onQueryEnd(BaseResult result) {
				// On a result, the server list replaces the buffer and the earlier selection is
				// re-applied by guide id. If none was marked before, gongluoid stays empty.
				if (null != result) {
					GongLuoResult res = (GongLuoResult) result;
					String gongluoid = "";
					for (int i = 0; i < mListCreateGongLuo.size(); i++) {
						if (mListCreateGongLuo.get(i).SelectMe) {
							gongluoid = mListCreateGongLuo.get(i).getGongluo_id();
						}
					}
					mListCreateGongLuo.clear();
					mDataBufferModel.putCreateGongLuo(res.getItems());
					// From here on, mListCreateGongLuo is whatever list getCreatGongLuo returns,
					// not the one created in initCreateGongLuo.
					mListCreateGongLuo = mDataBufferModel.getCreatGongLuo();
					for (int j = 0; j < mListCreateGongLuo.size(); j++) {
						if (gongluoid.equals(mListCreateGongLuo.get(j).getGongluo_id())) {
							mListCreateGongLuo.get(j).SelectMe = true;
						} else {
							mListCreateGongLuo.get(j).SelectMe = false;
						}
					}


					mDataBufferModel.putCreateGongLuo(mListCreateGongLuo);
					addLinearLayoutCreateGongLuo(mListCreateGongLuo);
				}
			}

			@Override
			public void onQueryCanceled() {

			}
		});
		mQueryModel.queryUserGongLuoList(params);
	}

	/**
	 * Builds the photo-source popup only once; its three buttons share onClickListener.
	 */
	@SuppressWarnings("deprecation")
	private void initPopWindow() {
		View popView = getLayoutInflater().inflate(R.layout.pop_window, null);
		mBtnXiangCe = (Button) popView.findViewById(R.id.Button_xiangce);
		mBtnXiangJi = (Button) popView.findViewById(R.id.Button_xiangji);
		mBtnCancel = (Button) popView.findViewById(R.id.Button_quxiao);

		mBtnXiangCe.setOnClickListener(onClickListener);
		mBtnXiangJi.setOnClickListener(onClickListener);
		mBtnCancel.setOnClickListener(onClickListener);

		if (mPop == null) {
			mPop = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mPop.setAnimationStyle(R.style.MyPopwindow_anim_style);
		}
	}

	/**
	 * Toggles the popup at the bottom of the scroll view and shows the shade behind it while it is
	 * open.
	 */
	private void showPopWidows() {
		if (mPop.isShowing()) {
			mPop.dismiss();
			mTvShade.setVisibility(View.GONE);
		} else {
			mPop
					.showAtLocation(
							(ScrollView) findViewById(R.id.scrollView1),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mTvShade.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes the popup and its shade; it does nothing when the popup is not showing.
	 */
	public void cancelPopWindow() {
		if (mPop.isShowing()) {
			mTvShade.setVisibility(View.GONE);
			mPop.dismiss();
		}
	}

	/**
	 * Marks one entry as shown and records it in mIndexOfImage. Position -1 picks size - 2, the
	 * newest real image; any other position is used if it is in range. With -1 and a one-entry
	 * list every flag is cleared, and with an out-of-range position nothing changes; in both cases
	 * mIndexOfImage keeps its old value.
	 */
	private void showMe(List<Bitmaps> list, int position) {
		for (int i = 0; i < list.size(); i++) {
			if (position == -1) {
				if (i == list.size() - 2) {
					list.get(i).showMe = true;
					mIndexOfImage = i;
				} else {
					list.get(i).showMe = false;
				}
			} else {
				if (position >= 0 && position < list.size()) {
					if (i == position) {
						list.get(i).showMe = true;
						mIndexOfImage = i;
					} else {
						list.get(i).showMe = false;
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the thumbnail strip from scratch on each change, so each tile's tag is always its
	 * current index in the list.
	 */
	private void addLinearLayoutImage(List<Bitmaps> lists) {
		mLinearLayoutImage.removeAllViews();
		int count = lists.size();

		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				(int) imageWidth, (int) imageWidth);
		for (int i = 0; i < count; i++) {
			Bitmaps bit = lists.get(i);
			if (Tools.DEBUG) {
				Log.i("iiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiii", bit.imagePath);
			}
			RelativeLayout mRelativeLayoutImageView = (RelativeLayout) RelativeLayout
					.inflate(this, R.layout.send_activity_image_view, null);
			// The fifth tile is hidden. Once four images have been added it holds the plus tile,
			// so no further add button shows.
			if(i == 4){
				mRelativeLayoutImageView.setVisibility(View.INVISIBLE);
			} else {
				mRelativeLayoutImageView.setVisibility(View.VISIBLE);
			}
			ImageView mImageViewSend = (ImageView) mRelativeLayoutImageView
					.findViewById(R.id.ImageView_send_image);
			ImageView mImageViewDelete = (ImageView) mRelativeLayoutImageView
					.findViewById(R.id.ImageView_send_delete);
			RelativeLayout mRelativeLayout_arrowArrow = (RelativeLayout) mRelativeLayoutImageView
					.findViewById(R.id.RelativeLayout_arrow);
			mImageViewSend.setTag(i);
			mImageViewDelete.setTag(i);
			mImageViewSend.setLayoutParams(params);
			mImageViewDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deleting selects the newest remaining image, loads it into the editor and
					// shows its file's date.
					int index = (Integer) v.getTag();
					if (index >= 0 && index < mListImages.size()) {
						mListImages.remove(index);
						showMe(mListImages, -1);
						showSelectImageContent();
						addLinearLayoutImage(mListImages);
						if (mListImages.size() > 1) {
							setDate(mListImages.get(mListImages.size() - 2).imagePath);
						}
					}
				}
			});

			mImageViewSend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Saves the boxes into the old selection before switching, so typed text is
					// kept per image.
					int pos = (Integer) v.getTag();
					saveSelectImageContent();
					showMe(mListImages, pos);
					showSelectImageContent();
					addLinearLayoutImage(mListImages);
				}
			});
			// The last tile is the plus tile: it has no delete button, uses the plus background,
			// and its tap opens the photo popup unless it sits at index 4.
			if (i == count - 1) {
				mImageViewDelete.setVisibility(View.INVISIBLE);
				mImageViewSend.setBackgroundResource(R.drawable.btn_plus);
				mImageViewSend.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if ((Integer) v.getTag() != 4) {
							showPopWidows();
						}
					}
				});
			} else {
				mImageViewSend
						.setBackgroundDrawable(new BitmapDrawable(lists.get(i).bitmap));
			}

			if (count == 1) {
				mRelativeLayout_arrowArrow.setVisibility(View.VISIBLE);
			}
			// The arrow marks the selected image.
			if (bit.showMe) {
				mRelativeLayout_arrowArrow.setVisibility(View.VISIBLE);
			} else {
				mRelativeLayout_arrowArrow.setVisibility(View.GONE);
			}
			mLinearLayoutImage.addView(mRelativeLayoutImageView);
		}
	}

	/**
	 * Rebuilds the guide panel with an add row first and then one row per guide. Each row is two
	 * thirds of the screen wide and 60dp high.
	 */
	private void addLinearLayoutCreateGongLuo(List<GongLuoBean> lists) {
		if (null != mLinearLayoutCreateGongLuo) {
			mLinearLayoutCreateGongLuo.removeAllViews();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mDisplayWidth * 2 / 3, SclTools.dp2px(this, 60));
			final RelativeLayout relativeLayout = (RelativeLayout) RelativeLayout
					.inflate(
							this,
							R.layout.pop_window_create_gongluo_linearlayout_item,
							null);
			relativeLayout.setLayoutParams(params);
			relativeLayout.findViewById(R.id.TextView_add_icon).setVisibility(
					View.VISIBLE);
			relativeLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SendActivity.this,
							CreateGongLuoActivity.class);
					startActivityForResult(intent, CREATEGONGLUO_REQUEST_CODE);
					if (Tools.UMENG) {
						MobclickAgent
								.onEvent(SendActivity.this, "AddCreateGuide");
					}
				}
			});
			TextView line = (TextView) relativeLayout
					.findViewById(R.id.TextView_line);
			// The add row's divider shows only when guide rows follow it.
			if (lists.size() <= 0) {
				line.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
			}
			mLinearLayoutCreateGongLuo.addView(relativeLayout);
			for (int i = 0; i < lists.size(); i++) {
				final RelativeLayout relativeLayout1 = (RelativeLayout) RelativeLayout
						.inflate(
								this,
								R.layout.pop_window_create_gongluo_linearlayout_item,
								null);
				relativeLayout1.setLayoutParams(params);
				// Each row carries its bean and its index as tags, stored under the keys
				// R.id.TextView1 and R.id.TextView2.
				relativeLayout1.setTag(R.id.TextView1, lists.get(i));
				relativeLayout1.setTag(R.id.TextView2, i);
				relativeLayout1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Tools.UMENG) {
							MobclickAgent.onEvent(SendActivity.this,
									"AddSelectGuide");
						}
						GongLuoBean bean = (GongLuoBean) v
								.getTag(R.id.TextView1);
						int pos = (Integer) v.getTag(R.id.TextView2);
						// Marks only the tapped index as selected, then stores the list in the
						// buffer and redraws from it, so the tick moves to this row.
						mGongLuoId = bean.getGongluo_id();
						for (int j = 0; j < mListCreateGongLuo.size(); j++) {
							if (j == pos) {
								mListCreateGongLuo.get(j).SelectMe = true;
							} else {
								mListCreateGongLuo.get(j).SelectMe = false;
							}
						}
						mTvTitle.setText(mListCreateGongLuo.get(pos)
								.getGongluo_name());
						mDataBufferModel.putCreateGongLuo(mListCreateGongLuo);
						addLinearLayoutCreateGongLuo(mDataBufferModel
								.getCreatGongLuo());
						hideRelativeLayoutCreateGongLuo();
						mTvShade.setVisibility(View.GONE);
					}
				});
				TextView gongluoName = (TextView) relativeLayout1
						.findViewById(R.id.TextView_gongluo_name);
				TextView selectIcon = (TextView) relativeLayout1
						.findViewById(R.id.TextView_select_icon);
				line = (TextView) relativeLayout1
						.findViewById(R.id.TextView_line);
				GongLuoBean item = lists.get(i);
				gongluoName.setText(item.getGongluo_name());
				if (item.SelectMe) {
					selectIcon.setVisibility(View.VISIBLE);
				} else {
					selectIcon.setVisibility(View.GONE);
				}
				// The last row has no divider below it.
				if (i == lists.size() - 1) {
					line.setVisibility(View.GONE);
				} else {
					line.setVisibility(View.VISIBLE);
				}
				mLinearLayoutCreateGongLuo.addView(relativeLayout1);
			}
		}
	}

	/**
	 * Decodes in two passes. The first reads only the size; the second decodes with a sample size
	 * equal to the shorter side divided by 640, floored, with a minimum of 1. For 3000x4000 that
	 * is 3000 / 640 = 4, and for a 1000-pixel short side it is 1. An unreadable file makes the
	 * second decode return null.
	 */
	private Bitmap loadImage(String path) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inJustDecodeBounds = false;
		int sampleSize = options.outWidth > options.outHeight ? (int) (options.outHeight / 640f)
				: (int) (options.outWidth / 640f);
		options.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// Shows the file's date now; the image's own date is set later, by hideImageContent.
		setDate(path);
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Only updates the date text; the image record is not changed.
	 */
	private void setDate(String path) {
		File file = new File(path);
		mTvDate.setText(Tools.dateLongToString(file.lastModified()));
	}

	/**
	 * Names the output file after the current time to the second, in the app's image directory,
	 * which is created if needed. The path is kept in mImagePath for onActivityResult.
	 */
	private void showCamera() {
		String filePath = mTheApplication.getImagePath();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = formatter.format(new Date()) + ".jpg";
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(filePath, fileName);
		mImagePath = file.getAbsolutePath();
		if (Tools.DEBUG) {
			Log.i(TAG, "file.getAbsolutePath() = " + file.getAbsolutePath());
		}
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, XIANGJI_REQUEST_CODE);
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.TextView_title:
				// The title toggles the guide panel and its shade, flipping the arrow icon to
				// match.
				if (mRelativeLayoutCreateGongLuo.getVisibility() == View.GONE) {
					mRelativeLayoutCreateGongLuo.setVisibility(View.VISIBLE);
					mTvShade.setVisibility(View.VISIBLE);
					final Animation anim = AnimationUtils.loadAnimation(
							SendActivity.this, R.anim.show_create_gongluo);
					findViewById(R.id.TextView_title_icom)
							.setBackgroundResource(R.drawable.gongluodown);
					mRelativeLayoutCreateGongLuo.startAnimation(anim);
				} else {
					hideRelativeLayoutCreateGongLuo();
					mTvShade.setVisibility(View.GONE);
				}
				break;
			case R.id.Button_xiangji:
				showCamera();
				cancelPopWindow();
				break;
			case R.id.Button_xiangce:
				// Opens any app that can return an image. Its URI comes back under
				// XIANGCE_REQUEST_CODE.
				Intent intent = new Intent(
						Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.putExtra("return-data", true);
				startActivityForResult(intent, XIANGCE_REQUEST_CODE);
				cancelPopWindow();
				break;
			case R.id.Button_quxiao:
				cancelPopWindow();
				break;
			case R.id.TextView_location_name:
				if (Tools.UMENG) {
					MobclickAgent.onEvent(SendActivity.this,
							"AddChangeLocatio");
				}
				Intent lton = new Intent(SendActivity.this,
						MapModifyLocationActivity.class);
				// The map screen gets the known positions. The cast holds because the field is
				// created as an ArrayList and never reassigned.
				lton.putParcelableArrayListExtra("list",
						(ArrayList<? extends Parcelable>) mItemsGongLuoPosition);
				startActivityForResult(lton, CHANGE_LOCATION);
				break;
			case R.id.TextView_shade:
				// Tapping the shade closes whichever overlay is open.
				if (mRelativeLayoutCreateGongLuo.getVisibility() == View.VISIBLE) {
					hideRelativeLayoutCreateGongLuo();
					mTvShade.setVisibility(View.GONE);
				}
				cancelPopWindow();
				break;
			case R.id.TextView_fabu:
				if (checkInput()) {
					if (Tools.UMENG) {
						MobclickAgent.onEventEnd(SendActivity.this,
								"AddSendTime");
						MobclickAgent.onEvent(SendActivity.this, "AddSend",
								mListImages.size() + "");
					}
					// Writes the editor into the selected image before the list is sent.
					saveImageSendContent();
					// A running SendService instance is stopped before a new one is started with
					// this post.
					if (SendService.ME != null) {
						SendService.ME.stopSelf();
						if (Tools.DEBUG) {
							Log.i("test", "service finish");
						}
					}
					// Started by action string, with extras carrying the guide id, the image list
					// and both share flags. Bitmaps parcels omit the bitmap, so the service
					// receives paths and fields only. The trailing plus tile, with its empty path,
					// is part of the list.
					Intent intent3 = new Intent(
							"com.example.yiqiwan_two.service.SendService");
					intent3.putExtra("gongluoid", mGongLuoId);
					intent3.putParcelableArrayListExtra("items", mListImages);
					intent3.putExtra("sina_is_share", mWeiboIsShare);
					intent3.putExtra("qq_is_share", mQQIsShare);
					startService(intent3);
					finish();
					overridePendingTransition(R.anim.activity_none,
							R.anim.close_send_activity);
				}
				break;
			}
		}
	};

	private OnClickListener imageLabelOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no image yet, a label tap opens the photo popup instead.
			if (mListImages.size() > 1) {
				findViewById(R.id.RelativeLayout_input_and_location)
						.setVisibility(View.VISIBLE);
				// Each case highlights its tile, sets the prompt hints for the two boxes and sets
				// type.
				switch (v.getId()) {
				case R.id.TextView_label_icon_1:
					mTvImageLabel1.setBackgroundResource(R.drawable.tag12);
					mTvImageLabel2.setBackgroundResource(R.drawable.tag2);
					mTvImageLabel3.setBackgroundResource(R.drawable.tag3);
					mTvImageLabel4.setBackgroundResource(R.drawable.tag4);
					mTvImageLabel5.setBackgroundResource(R.drawable.tag5);
					mTvImageLabel6.setBackgroundResource(R.drawable.tag6);
					mTvImageLabel7.setBackgroundResource(R.drawable.tag7);
					mEtContent.setHint("你选的出行方式是否舒适?");
					mEtJingDianName.setHint("是飞机火车自驾还是骑马!?");
					type = "1";
					break;
				case R.id.TextView_label_icon_2:
					mTvImageLabel1.setBackgroundResource(R.drawable.tag1);
					mTvImageLabel2.setBackgroundResource(R.drawable.tag22);
					mTvImageLabel3.setBackgroundResource(R.drawable.tag3);
					mTvImageLabel4.setBackgroundResource(R.drawable.tag4);
					mTvImageLabel5.setBackgroundResource(R.drawable.tag5);
					mTvImageLabel6.setBackgroundResource(R.drawable.tag6);
					mTvImageLabel7.setBackgroundResource(R.drawable.tag7);
					mEtContent.setHint("给点建议吧");
					mEtJingDianName.setHint("在哪里玩耍......");
					type = "2";
					break;
				case R.id.TextView_label_icon_3:
					mTvImageLabel1.setBackgroundResource(R.drawable.tag1);
					mTvImageLabel2.setBackgroundResource(R.drawable.tag2);
					mTvImageLabel3.setBackgroundResource(R.drawable.tag32);
					mTvImageLabel4.setBackgroundResource(R.drawable.tag4);
					mTvImageLabel5.setBackgroundResource(R.drawable.tag5);
					mTvImageLabel6.setBackgroundResource(R.drawable.tag6);
					mTvImageLabel7.setBackgroundResource(R.drawable.tag7);
					mEtContent.setHint("迷人的风景打动了你?");
					mEtJingDianName.setHint("输入景点名称");
					type = "3";
					break;
				case R.id.TextView_label_icon_4:
					mTvImageLabel1.setBackgroundResource(R.drawable.tag1);
					mTvImageLabel2.setBackgroundResource(R.drawable.tag2);
					mTvImageLabel3.setBackgroundResource(R.drawable.tag3);
					mTvImageLabel4.setBackgroundResource(R.drawable.tag42);
					mTvImageLabel5.setBackgroundResource(R.drawable.tag5);
					mTvImageLabel6.setBackgroundResource(R.drawable.tag6);
					mTvImageLabel7.setBackgroundResource(R.drawable.tag7);
					mEtContent.setHint("有没有胡吃海塞长胖?");
					mEtJingDianName.setHint("这是哪");
					type = "4";
					break;
				case R.id.TextView_label_icon_5:
					mTvImageLabel1.setBackgroundResource(R.drawable.tag1);
					mTvImageLabel2.setBackgroundResource(R.drawable.tag2);
					mTvImageLabel3.setBackgroundResource(R.drawable.tag3);
					mTvImageLabel4.setBackgroundResource(R.drawable.tag4);
					mTvImageLabel5.setBackgroundResource(R.drawable.tag52);
					mTvImageLabel6.setBackgroundResource(R.drawable.tag6);
					mTvImageLabel7.setBackgroundResource(R.drawable.tag7);
					mEtContent.setHint("有没有买到奇怪的小萌物?");
					mEtJingDianName.setHint("输入购物类别");
					type = "5";
					break;
				case R.id.TextView_label_icon_6:
					mTvImageLabel1.setBackgroundResource(R.drawable.tag1);
					mTvImageLabel2.setBackgroundResource(R.drawable.tag2);
					mTvImageLabel3.setBackgroundResource(R.drawable.tag3);
					mTvImageLabel4.setBackgroundResource(R.drawable.tag4);
					mTvImageLabel5.setBackgroundResource(R.drawable.tag5);
					mTvImageLabel6.setBackgroundResource(R.drawable.tag62);
					mTvImageLabel7.setBackgroundResource(R.drawable.tag7);
					mEtContent.setHint("地理位置怎样,你会推荐码?");
					mEtJingDianName.setHint("输入名称");
					type = "6";
					break;
				case R.id.TextView_label_icon_7:
					mTvImageLabel1.setBackgroundResource(R.drawable.tag1);
					mTvImageLabel2.setBackgroundResource(R.drawable.tag2);
					mTvImageLabel3.setBackgroundResource(R.drawable.tag3);
					mTvImageLabel4.setBackgroundResource(R.drawable.tag4);
					mTvImageLabel5.setBackgroundResource(R.drawable.tag5);
					mTvImageLabel6.setBackgroundResource(R.drawable.tag6);
					mTvImageLabel7.setBackgroundResource(R.drawable.tag72);
					mEtContent.setHint("");
					mEtJingDianName.setHint("输入名称");
					type = "7";
					break;
				}
				// The label is stored on the selected image right away, while the box texts are
				// stored later.
				if (mIndexOfImage >= 0 && mIndexOfImage < mListImages.size()) {
					mListImages.get(mIndexOfImage).labelType = type;
				}
			} else {
				showPopWidows();
			}
		}
	};

	private LocationToCity.FinishListener findLocationCtiyListener = new LocationToCity.FinishListener() {

		@Override
		public void onFinished(GongLuoPosition pos) {
			// Copies the reverse-lookup names into mGongLuoPosition field by field, so it stays
			// the same object that images read from, and adds the result to the list handed to the
			// map screen.
			if (pos != null) {
				mGongLuoPosition.setName01(pos.getName01());
				mGongLuoPosition.setName02(pos.getName02());
				mGongLuoPosition.setName03(pos.getName03());
				mGongLuoPosition.setName040(pos.getName040());
				mGongLuoPosition.setName041(pos.getName041());
				mGongLuoPosition.setName042(pos.getName042());
				mGongLuoPosition.setName043(pos.getName043());
				mGongLuoPosition.setName044(pos.getName044());
				mGongLuoPosition.setName045(pos.getName045());
				mGongLuoPosition.setName046(pos.getName046());
				mGongLuoPosition.setName05(pos.getName05());
				mGongLuoPosition.setName06(pos.getName06());
				mItemsGongLuoPosition.add(pos);
			}
			// The coordinates are set from the last reading even when pos is null. The label falls
			// back to a located message when there is no short name.
			mGongLuoPosition.setLa(lat);
			mGongLuoPosition.setLo(lng);
			mTvLocation
					.setText(SclTools.isEmpty(mGongLuoPosition
							.getNameInSimpleString()) ? "已定位" : mGongLuoPosition
							.getNameInSimpleString());
			if (Tools.DEBUG) {
				Log.i(TAG, "location = "
						+ mGongLuoPosition.getNameInSimpleString()
						+ "la = " + mGongLuoPosition.getLa()
						+ "lo = " + mGongLuoPosition.getLo());
			}
		}

	};

	// location

	private void startFindLocation() {
		// Shows a searching message until the first reading or failure arrives.
		mTvLocation.setText("正在努力确定你的位置...");
		mSclLocationModel.start(new LocationListener());
	}

	private void stopFindLocation() {
		mSclLocationModel.stop();
	}

	private class LocationListener implements SclLocationListener {
		@Override
		public void onStart() {

		}

		@Override
		public void findLocation(final Location location) {
			// mHandler was created on the main thread in onCreate, so the view updates in this
			// Runnable run there.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (location != null) {
						lat = location.getLatitude();
						lng = location.getLongitude();
						mGongLuoPosition.setLa(lat);
						mGongLuoPosition.setLo(lng);
						mTvLocation.setText("已定位");
						// The reverse lookup gets this reading and is handed
						// findLocationCtiyListener for its result.
						new LocationToCity(SendActivity.this, location, mGongLuoPosition.isGpsGeoPoint(), findLocationCtiyListener);
						if (Tools.DEBUG) {
							Log.i(TAG, "Changed Location: " + location.toString());
						}
					}
				}
			});
		}

		@Override
		public void findLocationAddress(Address address) {

		}

		@Override
		public void findLocationAddressFaild() {

		}

		@Override
		public void findLocationFaild() {
			// Failure is also posted, so the failed message is set on the main thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					findLocationFailds();
				}
			});
		}
	}

	private void findLocationFailds() {
		mTvLocation.setText("定位失败");
	}

	private boolean checkGps() {
		// Returns false only after showing the prompt, and that happens only when there is no
		// active network and GPS is off; onCreate then skips the search. The open button goes to
		// location settings, whose return starts the search, while cancel leaves the search
		// unstarted.
		boolean result = true;
		// 检查网络是否存在，如果存在的话，有可能可以通过AGPS和网络得到定位
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (activeNetInfo == null
				&& !locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setTitle("GPS提示");
			dlg.setMessage("要完成准确的定位需要开启GPS");
			dlg.setButton("开启", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivityForResult(new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS),
							LOCATION_SOURCE_SETTINGS);
				}
			});
			dlg.setButton2("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
			result = false;
		}
		return result;
	}

	// for send service

	public static class Bitmaps implements Parcelable {
		/**
		 * Per-image post data held in mListImages and parcelled to SendService; the bitmap itself
		 * is the in-memory thumbnail.
		 */
		public Bitmap bitmap;
		public String imagePath;
		public String labelType;
		public String content;
		public String jingDian;
		public long date;
		public String cost;
		public double lat;
		public double lng;
		public String location;
		public String locationSimple;
		/**
		 * Selection flag used by showMe and the arrow in addLinearLayoutImage.
		 */
		public boolean showMe;

		public Bitmaps(Bitmap bit, String path) {
			bitmap = bit;
			imagePath = path;
		}

		/**
		 * Used by CREATOR to rebuild an item from a parcel.
		 */
		public Bitmaps(Parcel in) {
			readFromParcel(in);
		}

		public long getDate() {
			return date;
		}

		public void setDate(long time) {
			date = time;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Fields must be read back in exactly this order. The bitmap and showMe are not
			// written, so an unparcelled copy has a null bitmap and showMe false.
			dest.writeString(imagePath);
			dest.writeString(labelType);
			dest.writeString(content);
			dest.writeString(jingDian);
			dest.writeString(cost);
			dest.writeLong(date);
			dest.writeDouble(lat);
			dest.writeDouble(lng);
			dest.writeString(location);
			dest.writeString(locationSimple);
		}

		public void readFromParcel(Parcel src) {
			imagePath = src.readString();
			labelType = src.readString();
			content = src.readString();
			jingDian = src.readString();
			cost = src.readString();
			date = src.readLong();
			lat = src.readDouble();
			lng = src.readDouble();
			location = src.readString();
			locationSimple = src.readString();
		}

		public static final Creator<Bitmaps> CREATOR = new Creator<Bitmaps>() {
			// 实现从source中创建出类的实例的功能
			public Bitmaps createFromParcel(Parcel in) {
				return new Bitmaps(in);
			}

			public Bitmaps[] newArray(int size) {
				return new Bitmaps[size];
			}
		};

	}
}
