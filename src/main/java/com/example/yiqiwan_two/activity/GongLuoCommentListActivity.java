/*
 * Shows the comments on one guide and lets the user post a new comment or open a reply screen for
 * an existing one. onCreate reads the guide and author details from the launching Intent, fills
 * the header through setTip and setType, and starts queryGongLuoCommentList, whose listener fills
 * the list adapter. Sending goes through querySendComment and, on success, reloads the list. A
 * reply screen started with request code 2012 reloads it likewise when it returns RESULT_OK. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, refreshes either the
 * list avatars or the header icon when an image download finishes, told apart by the image_flag
 * extra.
 */
package com.example.yiqiwan_two.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.UmengHasActivity;
import com.example.yiqiwan_two.adapter.GongLuoCommentListAdapter;
import com.example.yiqiwan_two.bean.Author;
import com.example.yiqiwan_two.bean.GongLuoCommentListBean;
import com.example.yiqiwan_two.client.params.GongLuoCommentParams;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.params.SendCommentParams;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.GongLuoCommentResult;
import com.example.yiqiwan_two.client.result.SendCommentResult;
import com.example.yiqiwan_two.model.QueryModel;
import com.example.yiqiwan_two.util.Tools;
import com.example.yiqiwan_two.view.KeyboardListenRelativeLayout;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

/**
 * 攻略评论，回复攻略
 *
 */
public class GongLuoCommentListActivity extends UmengHasActivity {

	//广播flag，区分图片下载的来源
    public static final String GONGLUOCOMMENTLISTAUTHORICONFLAG = "glcauthorflag";
	
    /**
     * Image flag for the header author icon. It is passed to loadIconFromStorage and matched in
     * the receiver so that only the header is reloaded, while GONGLUOCOMMENTLISTAUTHORICONFLAG
     * triggers a list redraw instead.
     */
    public static final String AUTHORIMAGE_FLAE = "autorimage_flag_comment";
	
	public static final String ID = "id";		//攻略ID
	public static final String TYPE = "gongluotype";	//攻略类型
	
	/**
	 * Last keyboard state reported by onKeyboardStateChangedListener; the cancel button reads it
	 * to choose between hiding the keyboard and closing the screen. Being static, it is shared by
	 * every instance of this activity.
	 */
	private static int keyStatus;  //如果是-3则是显示，-2为隐藏
	
	private ListView mListViewResult;
	private TextView mTvGongLuoName;
	private TextView mTvAuthImage;
	private TextView mTvAuthName;
	private TextView mTvTime;
	private TextView mTvType;
	private EditText mEtCommentContent;
	private TextView mTvCommentSend;
	private KeyboardListenRelativeLayout mKeyboardListenRelativeLayout;
	private GongLuoCommentListAdapter mGongLuoCommentListAdapter;
	
	private ProgressDialog mProgressDialog;
	private Handler mHandler;
	
	private QueryModel mQueryModel;
	private TheApplication mTheApplication;
	
	private ImageDownloadReceiver mImageDownloadReceiver;
	
	/**
	 * Offset sent with every comment query. It stays "0" here, so each load fetches the first page
	 * of up to 100 comments and replaces the whole list.
	 */
	private String mOffect = "0";
	
	private String mGongLuoId;
	private int mGongLuoType;
	/**
	 * Indexed by the numeric type codes parsed in setType; index 0 maps to an empty label.
	 */
	private String[] mTypeArray= {"","户外","美食","摄影","蜜月","亲子","购物"};
	private InputMethodManager imm;
	
	private String mUid;
	private String mAuthorUrl;
	private String mAuthorName;
	private String mGongLuoName;
	private long mTime;
	private String mTypeText;
	private Author author;
	
	/**
	 * Set once a comment or reply has been posted, after which list reloads skip the progress
	 * dialog. It is only ever set to true, so it stays set for the rest of the activity.
	 */
	private boolean mIsNewComment = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		mTheApplication = (TheApplication)getApplication();
		mQueryModel = mTheApplication.getQueryModel();
		
		mHandler = new Handler();
		
		super.onCreate(savedInstanceState);
		
		mImageDownloadReceiver = new ImageDownloadReceiver();
		registerReceiver(mImageDownloadReceiver, 
				new IntentFilter("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"));
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		
		setContentView(R.layout.sys_notify_activity);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);   
		
		//查找布局文件
		mListViewResult = (ListView)findViewById(R.id.ListViewResult);
		TextView tvTitle = (TextView)findViewById(R.id.TextView_title);
		
		tvTitle.setText("攻略评论");
		
		findViewById(R.id.RelativeLayout_comment).setVisibility(View.VISIBLE);
		
		mGongLuoCommentListAdapter = new GongLuoCommentListAdapter(mTheApplication);
		mGongLuoCommentListAdapter.setOnClickListener(onHuiFuOnClickListener);
		
		findViewById(R.id.RelativeLayout_author_info).setVisibility(View.VISIBLE);
		mTvAuthImage = (TextView)findViewById(R.id.TextView_author_icon);
		mTvGongLuoName = (TextView)findViewById(R.id.TextView_gongluo_name);
		mTvAuthName = (TextView)findViewById(R.id.TextView_author_name);
		mTvTime = (TextView)findViewById(R.id.TextView_time);
		mTvType = (TextView)findViewById(R.id.TextView_type);
		
		mKeyboardListenRelativeLayout = (KeyboardListenRelativeLayout)findViewById(R.id.RelativeLayout_keyboard);
		mKeyboardListenRelativeLayout.setOnKeyboardStateChangedListener(onKeyboardStateChangedListener);
		mEtCommentContent = (EditText)findViewById(R.id.EditText_comment);
		mEtCommentContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Tapping the box starts two timed events, CommentBackTime and CommentSendTime.
				// The first is ended when the keyboard hides and the second when a comment is
				// sent.
				if (Tools.UMENG) {
					MobclickAgent.onEvent(GongLuoCommentListActivity.this,"CommentComment");
					//返回
					MobclickAgent.onEventBegin(GongLuoCommentListActivity.this,"CommentBackTime");
					//发送
					MobclickAgent.onEventBegin(GongLuoCommentListActivity.this,"CommentSendTime");
				}
				if (Tools.DEBUG) {
					Log.i("test","点击评论");
					Log.i("test","点击评论到返回的开始时间");
					Log.i("test","点击评论到发送的开始时间");
				}
			}
		});
		
		mTvCommentSend = (TextView)findViewById(R.id.TextView_comment_send);
		mTvCommentSend.setOnClickListener(onSendCommentOnClickListener);
		
		//取出intent数据
		Intent intent = getIntent();
		mGongLuoId = intent.getStringExtra(ID);
		// A missing type extra defaults to 0, which is passed unchanged to both the list query and
		// the send query.
		mGongLuoType = intent.getIntExtra(TYPE, 0);
		mUid = intent.getStringExtra("mUid");
		mAuthorUrl = intent.getStringExtra("authorUrl");
		mAuthorName = intent.getStringExtra("authorName");
		mGongLuoName = intent.getStringExtra("gongLuoName");
		mTime = intent.getLongExtra("time", 0);
		mTypeText = intent.getStringExtra("typeText");
		
		// setTip reads the extras loaded just above, so it must run after them.
		setTip();
		
		//开始搜索
		queryGongLuoCommentList();
		fanhui();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mImageDownloadReceiver);
		cancelProgressDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2012 is the request code used when opening HuifuActivity. A successful reply reloads the
		// list without showing the progress dialog.
		if (RESULT_OK == resultCode && 2012 == requestCode) {
			mIsNewComment = true;
			queryGongLuoCommentList();
		}
	}

	/*
	 * 显示攻略及作者信息
	 */
	private void setTip() {
		mTvGongLuoName.setText(mGongLuoName);
		mTvAuthName.setText(mAuthorName);
		mTvTime.setText(Tools.getMyDateFormat(mTime));
		
		author = new Author();
		author.setIconUrl(mAuthorUrl);
		author.setId(mUid);
		// Only reads an icon already stored under this flag. If it is absent, the default picture
		// is shown, and the receiver redraws the header when a download with the same flag
		// finishes.
		author.loadIconFromStorage(mTheApplication, AUTHORIMAGE_FLAE);
		if (author.getIcon() != null) {
			mTvAuthImage.setBackgroundDrawable(
					new BitmapDrawable(Tools.getRoundedCornerBitmap(author.getIcon())));
		} else {
			mTvAuthImage.setBackgroundResource(R.drawable.defaultperson);
		}
		
		setType(mTypeText);
	}
	
	
	//判断数据类型，是web还是其他
	private void setType(String type) {
		
		// A type ending in "web" is shown with those three letters removed, for example "abcweb"
		// becomes "abc". Otherwise it is a comma list of codes, for example "1,3" builds "户外,摄影,"
		// and the trailing comma is then cut; an invalid code is skipped.
		if (!type.endsWith("web")) {
			
			String[] types = type.split(",");
			String str ="";
			
			if (types != null) {
				for (int i = 0; i<types.length; i++) {
					try {
						int intTypes = Integer.parseInt(types[i]);
						str += mTypeArray[intTypes] + ",";
					} catch (Exception e) {
					}
				}
				
				// Cuts the final character, which is the comma appended after the last label. The
				// cut is skipped when no code parsed, so an empty string stays empty.
				if (!SclTools.isEmpty(str)) str = str.substring(0, str.length() - 1);

				mTvType.setText(str);
			}
		} else {
			if (type.length() >= 3) {
				mTvType.setText(type.subSequence(0, type.length()-3));
			}
		}
		
	}
	
	/**
	 * 请求攻略详情的评论
	 */
	private void queryGongLuoCommentList() {		
		
		// Each call builds fresh params from offset mOffect with length 100 and hands mHandler to
		// the query model along with them. onQueryEnd then replaces the adapter's items and
		// reattaches the adapter to the list.
		GongLuoCommentParams gongLuoCommentParams = new GongLuoCommentParams(
				mTheApplication); 
		gongLuoCommentParams.setId(mGongLuoId);
		gongLuoCommentParams.setType(mGongLuoType);
		gongLuoCommentParams.setOffset(mOffect);
		gongLuoCommentParams.setLength(100);
		gongLuoCommentParams.setHandler(mHandler);
		gongLuoCommentParams.setQueryListener(new QueryListener() {
			
			@Override
			public void onQueryStart() {
				// The dialog shows only for loads before any comment has been posted; reloads
				// after a new comment or reply update the list without blocking.
				if (!mIsNewComment) {
					showProgressDialog();
				}
			}
			
			@Override
			public void onQueryError(String errorMsg) {
				cancelProgressDialog();
			}
			
			@Override
			public void onQueryEnd(BaseResult baseResult) {
				cancelProgressDialog();
				
				// A null result leaves the current list untouched, and the dialog is still closed.
				if (baseResult != null) {
					GongLuoCommentResult gongLuoCommentResult = (GongLuoCommentResult)baseResult;
					
					mGongLuoCommentListAdapter.setItems(gongLuoCommentResult.getCommentItems());
					mListViewResult.setAdapter(mGongLuoCommentListAdapter);
				}
			}
			
			@Override
			public void onQueryCanceled() {
				cancelProgressDialog();
			}
		});
		
		mQueryModel.queryGongLuoComment(gongLuoCommentParams);
	}

	/**
	 * 取消按钮：键盘显示时收起键盘，否则关闭页面
	 */
	private void fanhui() {
		findViewById(R.id.TextView_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//取消
				if (keyStatus==KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW) {
					imm.hideSoftInputFromWindow(mEtCommentContent.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);   
				} else {
					finish();
				}
			}
		});
	}

	/* 弹出键盘的监控	 */
	private KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener onKeyboardStateChangedListener = new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

		public void onKeyboardStateChanged(int state) {
			
			keyStatus = state;
			
			// Only the hide transition is tracked. It records whether the box was empty or had
			// text, and it ends the CommentBackTime timer started by tapping the box.
			if (state ==KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE) {
			
				if (Tools.UMENG) {
					if (SclTools.isEmpty(mEtCommentContent.getText().toString())) {
						MobclickAgent.onEvent(GongLuoCommentListActivity.this, "CommentBack", "none");
					} else {
						MobclickAgent.onEvent(GongLuoCommentListActivity.this, "CommentBack", "input");
					}
					MobclickAgent.onEventEnd(GongLuoCommentListActivity.this,"CommentBackTime", "none");
				} 
				
				if (Tools.DEBUG) {
					if (SclTools.isEmpty(mEtCommentContent.getText().toString())) {
						MobclickAgent.onEvent(GongLuoCommentListActivity.this, "CommentBack", "none");
						Log.i("test","直接返回");
					} else {
						MobclickAgent.onEvent(GongLuoCommentListActivity.this, "CommentBack", "input");
						Log.i("test","输入返回");
					}
					MobclickAgent.onEventEnd(GongLuoCommentListActivity.this,"CommentBackTime");
					Log.i("test","点击评论到返回的结束时间");
				} 
			}
		}
	};
	
	/* 评论发送的监控	，发送评论*/
	private View.OnClickListener onSendCommentOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Empty text shows a prompt and sends nothing. Otherwise the request starts before the
			// analytics events are logged.
			if (SclTools.isEmpty(mEtCommentContent.getText().toString())) {
				Toast.makeText(mTheApplication, "请输入评论的内容", Toast.LENGTH_LONG).show();
			} else {
				
				querySendComment();
				//友盟统计发送评论
				if (Tools.UMENG) {
					MobclickAgent.onEvent(GongLuoCommentListActivity.this, "CommentSend");
					MobclickAgent.onEventEnd(GongLuoCommentListActivity.this, "CommentSendTime");
				}
				
				if (Tools.DEBUG) {
					if (Tools.DEBUG) {
						Log.i("test","点击评论结束");
					}
				}
			}
		}
	};
	
	/**
	 * 回复
	 */
	private View.OnClickListener onHuiFuOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (Tools.UMENG) {
				MobclickAgent.onEvent(GongLuoCommentListActivity.this, "CommentReply");
			}
			
			// Each row's view carries its GongLuoCommentListBean as the tag. Its guide, comment
			// and row ids are passed to HuifuActivity, and the title takes the form 回复@name:.
			GongLuoCommentListBean item  = (GongLuoCommentListBean) v.getTag();
			Intent intent = new Intent(GongLuoCommentListActivity.this,HuifuActivity.class);
			intent.putExtra("gongluoid", item.getGongluoId());
			intent.putExtra("commentid", item.getCommentId());
			intent.putExtra("huifuid", item.getId());
			intent.putExtra("gongluotype", mGongLuoType);
			intent.putExtra("title", "回复@" + item.getAuthor().getName() + ":");
			GongLuoCommentListActivity.this.startActivityForResult(intent, 2012);
		}
	};
	
	/**
	 * 发送评论
	 */
	private void querySendComment() {
		
		SendCommentParams sendCommentParams = new SendCommentParams(
				mTheApplication);
		sendCommentParams.setGongLuoId(mGongLuoId);
		// The content is trimmed before sending. The box is cleared only after a successful send,
		// so after a failure the user keeps the typed text.
		sendCommentParams.setContent(mEtCommentContent.getText().toString().trim());
		sendCommentParams.setType(mGongLuoType);
		sendCommentParams.setHandler(mHandler);
		sendCommentParams.setQueryListener(new QueryListener() {
			
			@Override
			public void onQueryStart() {
			}
			
			@Override
			public void onQueryError(String errorMsg) {
				Toast.makeText(mTheApplication, "评论失败", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onQueryEnd(BaseResult baseResult) {
				
				if (baseResult != null) {
					SendCommentResult sendCommentResult = (SendCommentResult)baseResult;
					// On success the keyboard is hidden and mIsNewComment is set, so the reload
					// shows no dialog; then the box is cleared and the list is reloaded. Any other
					// outcome, an error or a cancel shows the failure toast, while a null result
					// shows nothing.
					if (sendCommentResult.requestIs10000()) {
						Toast.makeText(mTheApplication, "评论成功", Toast.LENGTH_LONG).show();
						imm.hideSoftInputFromWindow(mEtCommentContent.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
						mIsNewComment = true;
						mEtCommentContent.setText("");
						queryGongLuoCommentList();
					} else {
						Toast.makeText(mTheApplication, "评论失败", Toast.LENGTH_LONG).show();
					}
				}
			}
			
			@Override
			public void onQueryCanceled() {
				Toast.makeText(mTheApplication, "评论失败", Toast.LENGTH_LONG).show();
			}
		});
		
		mQueryModel.querySendComment(sendCommentParams);
	}
	
	//显示加载对话框
	private void showProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		// The dialog is not cancelable, so the user cannot dismiss it. It is closed only by
		// cancelProgressDialog, which runs from the error, end and cancel callbacks and from
		// onDestroy.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("正在加载请稍后...");
		mProgressDialog.show();
	}
	
	//取消加载对话框
	private void cancelProgressDialog() {
		// Clearing the field makes a repeat call do nothing, so onDestroy can call this whether or
		// not a dialog is open.
		if (null != mProgressDialog) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	/**
	 * 处理图片下载完毕广播
	 */
	private class ImageDownloadReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH".equals(action)) {
				String intentImageFlag = intent.getStringExtra("image_flag");
				// List avatars are refreshed by redrawing the rows. The header icon is reloaded
				// from storage and drawn rounded, or replaced by the default picture if it is
				// still absent.
				if (GONGLUOCOMMENTLISTAUTHORICONFLAG.equals(intentImageFlag)) {
					mGongLuoCommentListAdapter.notifyDataSetChanged();
				} else if (AUTHORIMAGE_FLAE.equals(intentImageFlag)) {
					author.loadIconFromStorage(mTheApplication, AUTHORIMAGE_FLAE);
					if (author.getIcon() != null) {
						mTvAuthImage.setBackgroundDrawable(
								new BitmapDrawable(Tools.getRoundedCornerBitmap(author.getIcon())));
					} else {
						mTvAuthImage.setBackgroundResource(R.drawable.defaultperson);
					}
				}
			}
		}
	}
}
