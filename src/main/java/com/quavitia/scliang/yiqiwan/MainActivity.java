/*
 * Runs the app's main screen. It has a five-button tab bar whose tabs run other activities inside
 * this one through the LocalActivityManager and place their windows in one content layout. It also
 * has a welcome overlay, an unread-message badge and a forced-update panel. onCreate wires the
 * views and the models taken from the application object, picks a rotating welcome image, queries
 * notifications, registers a receiver that refreshes the badge, loads the home tab and finally
 * asks the server for the app config. If that config forces an update, the panel appears and its
 * buttons drive a DownloadTask, which saves the package into the cache folder and hands it to the
 * system installer. The static ME field exposes the live instance to other activities.
 */
package com.quavitia.scliang.yiqiwan;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yiqiwan_two.HomePageActivity;
import com.example.yiqiwan_two.MessageActivity;
import com.example.yiqiwan_two.PersonActivity;
import com.example.yiqiwan_two.SearchActivity;
import com.example.yiqiwan_two.SendActivity;
import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.activity.LoginActivity;
import com.example.yiqiwan_two.bean.MessageCommentListBean;
import com.example.yiqiwan_two.client.params.MessageParams;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.MessageResult;
import com.example.yiqiwan_two.model.ClientModel;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.example.yiqiwan_two.model.LoginModle;
import com.example.yiqiwan_two.model.QueryModel;
import com.example.yiqiwan_two.util.Sp;
import com.example.yiqiwan_two.util.Tools;
import com.scliang.libs.connection.v2.Request;
import com.scliang.libs.connection.v2.RequestMethod;
import com.scliang.libs.connection.v2.SclConnection;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Being an ActivityGroup lets the tab activities run embedded here, with their decor views placed
 * into mLinearLayout instead of opening as separate screens.
 */
public class MainActivity extends ActivityGroup {
    public TheApplication mTheApplication;
    private DataBufferModel mDataBufferModel;

    private LinearLayout mLinearLayout;

    /**
     * Obtained in onCreate; getActivityContentView throws IllegalStateException while it is still
     * null.
     */
    private LocalActivityManager mLocalActivityManager = null;

    private Button mBtnLeft_1;
    private Button mBtnLeft_2;
    private Button mBtnRight_1;
    private Button mBtnRight_2;
    private Button mBtnMid;
    /**
     * Tab ids kept in mCurrentButton and compared against it to skip reloading the tab already
     * shown; they are not the view ids of the buttons.
     */
    public static final int BUTTON_LEFT_1 = 1;
    public static final int BUTTON_LEFT_2 = 2;
    public static final int BUTTON_MID = 3;
    public static final int BUTTON_RIGHT_1 = 4;
    public static final int BUTTON_RIGHT_2 = 5;
    /**
     * -1 matches no tab, so until updateButtonBg or setHomePageView runs, a tap on any tab, home
     * included, passes the "already current" check.
     */
    private int mCurrentButton = -1;

    private TextView mTvGo;

    /**
     * Static handle to the running instance, set in onCreate and cleared in onDestroy only if it
     * still points here, so destroying an older instance does not wipe out a newer one.
     */
    public static MainActivity ME = null;

    private MessageReceiver mMessagerMessageReceiver;
    private TextView mTvMessageTip;

    private QueryModel mQueryModel;
    private ClientModel mClientModel;
    private Handler mHandler;

    private ImageView mIvCenterWelcome;
    private ImageView mIvCenterWelcome2;

    private TextView tvTitle;
    private TextView tvContent;
    private RelativeLayout rlUpdateDownloadRoot;
    private ProgressBar pbProgressBar;
    private TextView tvBili;
    private Button bLeft;
    private Button bRight;

    /**
     * Set by DownloadTask.onPostExecute; switches the left update button between restarting the
     * download and launching the installer.
     */
    private boolean downloadOK = false;
    private DownloadTask downloadTask;
    /**
     * name, title, log and url are filled from the version object of the app config reply; name
     * also forms the package file name, e.g. name "abc" gives "yiqiwan_abc.apk" in the cache
     * folder.
     */
    private String name;
    private String title;
    private String log;
    private String url;
    /**
     * Prefix shared by the download, delete and install paths; all three must build the same file
     * name or cleanup and install will miss the file.
     */
    private static final String APKNAME = "yiqiwan_";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, which would otherwise find
        // nothing.
        setContentView(R.layout.activity_main);
        ME = this;
        mLocalActivityManager = getLocalActivityManager();
        mLinearLayout = (LinearLayout) findViewById(R.id.LinearLayot_contentView);

        mBtnLeft_1 = (Button) findViewById(R.id.Button_left_1);
        mBtnLeft_2 = (Button) findViewById(R.id.Button_left_2);
        mBtnRight_1 = (Button) findViewById(R.id.Button_right_1);
        mBtnRight_2 = (Button) findViewById(R.id.Button_right_2);
        mBtnMid = (Button) findViewById(R.id.Button_mid);
        mBtnLeft_1.setOnClickListener(onClickLinstner);
        mBtnLeft_2.setOnClickListener(onClickLinstner);
        mBtnRight_1.setOnClickListener(onClickLinstner);
        mBtnRight_2.setOnClickListener(onClickLinstner);
        mBtnMid.setOnClickListener(onClickLinstner);

        mTvMessageTip = (TextView) findViewById(R.id.TextView_message_tip);
        mHandler = new Handler();

        mTheApplication = (TheApplication) getApplication();
        // The storage path is created before the image cache check and before any download writes
        // into the cache folder.
        mTheApplication.createStoragePath();

        mQueryModel = mTheApplication.getQueryModel();
        mClientModel = mTheApplication.getClientModel();
        mClientModel.setSiteRootUrl(this);
        mClientModel.initByActivity(this);

        Tools.set(this);
        Tools.checkImageBuffer(mTheApplication.getImagePath());

        mDataBufferModel = mTheApplication.getDataBufferModel();

        mIvCenterWelcome2 = (ImageView) findViewById(R.id.ImageViewCenterWelcome2);
        mTvGo = (TextView) findViewById(R.id.TextView_go);

        mIvCenterWelcome = (ImageView) findViewById(R.id.ImageViewCenterWelcome);
        mIvCenterWelcome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        // While the update panel is visible, a tap only disables this view, so the welcome overlay
        // cannot be dismissed during a forced update; otherwise the tap hides the overlay and both
        // welcome images.
        mTvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rlUpdateDownloadRoot.getVisibility() == View.VISIBLE){
                    mTvGo.setClickable(false);
                } else {
                    mTvGo.setClickable(true);
                    findViewById(R.id.RelativeLayout_yiqiwan).setVisibility(View.INVISIBLE);
                    mIvCenterWelcome.setVisibility(View.INVISIBLE);
                    mIvCenterWelcome2.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Rotates the welcome picture across launches: the stored index picks the image and the
        // next index is saved, e.g. stored 2 shows pic1_3 and saves 3, while stored 3 shows pic1_4
        // and wraps back to 0. Any other stored value sets no image and leaves the index as it is.
        int intWelcomeImage = Sp.getWelcomeImageInt();
        switch (intWelcomeImage){
            case 0:
                Sp.putWelcomeImageInt(1);
                mIvCenterWelcome.setBackgroundResource(R.drawable.pic1_1);
                break;
            case 1:
                Sp.putWelcomeImageInt(2);
                mIvCenterWelcome.setBackgroundResource(R.drawable.pic1_2);
                break;
            case 2:
                Sp.putWelcomeImageInt(3);
                mIvCenterWelcome.setBackgroundResource(R.drawable.pic1_3);
                break;
            case 3:
                Sp.putWelcomeImageInt(0);
                mIvCenterWelcome.setBackgroundResource(R.drawable.pic1_4);
                break;
        }
        // Runs once with zero delay. The timer thread only posts to mHandler, which was created on
        // the main thread, so the views are touched on the UI thread; the timer is then cancelled
        // so its thread ends.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                mHandler.post(new Runnable(){
                    public void run() {
                        // An intent carrying userischange=true skips the welcome animation and
                        // hides the overlay at once.
                        if (getIntent().getBooleanExtra("userischange", false)){
                            userChange();
                        } else {
                            welcome();
                        }
                    }
                });
                timer.cancel();
            }
        }, 0);

        // The badge first shows the buffered counts; queryNotify updates it again when the server
        // answers.
        setMessageTip();
        queryNotify();

        mMessagerMessageReceiver = new MessageReceiver();
        // Other code broadcasts this action to make the badge refresh; paired with
        // unregisterReceiver in onDestroy.
        registerReceiver(mMessagerMessageReceiver, new IntentFilter("message_informtion"));

        // The home tab is loaded directly, without updateButtonBg, so mCurrentButton is still -1
        // after this.
        Intent intent = new Intent(this, HomePageActivity.class);
        View view = getActivityContentView("HomePageActivity", intent);
        setCurrentView(view, false, false);


        // Runs last, so the update views are looked up and the config request is sent after the
        // rest of the screen is set up.
        initShengJi();
    }

    /**
     * Hides the overlay the same way a tap on the go view does, but at once and without the
     * welcome animation.
     */
    private void userChange(){
        findViewById(R.id.RelativeLayout_yiqiwan).setVisibility(View.INVISIBLE);
        mIvCenterWelcome.setVisibility(View.INVISIBLE);
        mIvCenterWelcome2.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics sessions are reported only when Tools.UMENG is on; onPause mirrors this check.
        if(Tools.UMENG){
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(Tools.UMENG){
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the receiver registered in onCreate keeps it from outliving the activity.
        unregisterReceiver(mMessagerMessageReceiver);
        if (ME == this) ME = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. If the SendActivity popup is open it is closed; otherwise a
        // confirmation dialog opens, and only its first button finishes the activity, while the
        // second button's empty listener just lets the dialog close.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(SendActivity.ME != null && SendActivity.ME.mPop.isShowing()) {
                SendActivity.ME.cancelPopWindow();
            } else {
                AlertDialog dlg = new AlertDialog.Builder(this).create();
                dlg.setTitle("提示");
                dlg.setMessage("确认退出？");
                dlg.setButton("退出", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface p1, int p2) {
                        p1.dismiss();
                        finish();
                    }
                });
                dlg.setButton2("取消", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface p1, int p2) {}
                });
                dlg.show();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Plays zoom_enter1 on the welcome image; the listener callbacks are empty, so nothing follows
     * the animation and the overlay stays until the go view is tapped.
     */
    private void welcome() {
        Animation scaleAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.zoom_enter1);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        mIvCenterWelcome.startAnimation(scaleAnimation);
    }

    /**
     * Requests new notifications through QueryModel. Whether the query ends, fails or is
     * cancelled, the message tab's tip count is refreshed if MessageActivity is alive.
     */
    private void queryNotify(){
        MessageParams params = new MessageParams(mTheApplication);
        params.setHandler(mHandler);
        params.setQueryListener(new QueryListener() {
            @Override
            public void onQueryStart() {
            }

            @Override
            public void onQueryError(String error) {
                if(MessageActivity.ME != null) {
                    MessageActivity.ME.setTipNum();
                }
            }

            @Override
            public void onQueryEnd(BaseResult result) {
                // Only a result passing requestIs10000 is merged. New system notifications and
                // comments are put ahead of those already buffered and written back, and the
                // follower count is added to the stored total, e.g. 3 new on top of 5 stored gives
                // 8. The badge is then recomputed.
                if(result != null && result.requestIs10000()) {
                    MessageResult res = (MessageResult) result;
                    List<MessageResult.Item> itemsSys = res.getSysItems();
                    itemsSys.addAll(mDataBufferModel.getSysNotifyNew());
                    mDataBufferModel.putSysNotifyNew(itemsSys);
                    List<MessageCommentListBean> itemsComment = res.getCommentItems();
                    itemsComment.addAll(mDataBufferModel.getMessageCommentListNew());
                    mDataBufferModel.putMessageCommentListNew(res.getCommentItems());
                    Sp.putNotifyFenSi(res.getFellow() + Sp.getNotifyFenSi());
                    setMessageTip();
                }
                if(MessageActivity.ME != null) {
                    MessageActivity.ME.setTipNum();
                }
            }

            @Override
            public void onQueryCanceled() {
                if(MessageActivity.ME != null) {
                    MessageActivity.ME.setTipNum();
                }
            }
        });
        mQueryModel.queryMessage(params);
    }

    /**
     * The badge count is the sum of buffered new system notifications, new comments, the stored
     * follower count and failed publish entries, e.g. 2+1+3+0 shows "6"; a total of zero or less
     * hides the badge.
     */
    private void setMessageTip(){
        int count = mDataBufferModel.getSysNotifyNew().size()+
                mDataBufferModel.getMessageCommentListNew().size()+
                Sp.getNotifyFenSi()+       //获取通知中的粉丝数
                mDataBufferModel.getFaBuFaildGongLuo().size();
        if (Tools.DEBUG) Log.i("countcount", "count = "+count);
        if(count <= 0){
            mTvMessageTip.setVisibility(View.GONE);
        } else {
            mTvMessageTip.setVisibility(View.VISIBLE);
            mTvMessageTip.setText("" + count);
        }
    }

    /**
     * Replaces whatever tab is shown with v. The first flag plays the bottom-up animation and wins
     * over the second, which plays uptodown; with neither flag set, no animation plays.
     */
    private void setCurrentView(View v, boolean isAnimDowToUp, boolean isAnimUpToDown) {
        mLinearLayout.removeAllViews();
        mLinearLayout.addView(v);
        if(isAnimDowToUp) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.show_popwindow_send_gongluo);
            v.startAnimation(animation);
        } else if(isAnimUpToDown) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.uptodown);
            v.startAnimation(animation);
        }
    }

    /**
     * Shared by all five tab buttons, dispatching on the view id; each tab except the middle one
     * reloads only when it is not already current.
     */
    private View.OnClickListener onClickLinstner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            View view;
            switch (v.getId()) {
                case R.id.Button_left_1:
                    if(mCurrentButton != BUTTON_LEFT_1) {
                        if(Tools.UMENG){
                            MobclickAgent.onEvent(MainActivity.this, "Tab", "home");
                        }
                        updateButtonBg(BUTTON_LEFT_1);
                        intent = new Intent(MainActivity.this, HomePageActivity.class);
                        view = getActivityContentView("HomePageActivity", intent);
                        setCurrentView(view, false, false);
                    }
                    break;

                case R.id.Button_left_2:
                    // This analytics event is logged before the current-tab check, so it fires on
                    // every tap of this button.
                    if(Tools.UMENG){
                        MobclickAgent.onEvent(MainActivity.this, "Tab", "explore");
                    }
                    if(mCurrentButton != BUTTON_LEFT_2) {
                        updateButtonBg(BUTTON_LEFT_2);
                        // If the search recommendation list is empty, the existing SearchActivity
                        // is told to update before its view is shown again.
                        if( SearchActivity.ME !=null && SearchActivity.ME.mSearchTuiJianAdapter.getCount()<= 0){
                            SearchActivity.ME.update();
                        }
                        intent = new Intent(MainActivity.this, SearchActivity.class);
                        view = getActivityContentView("MapActivity", intent);
                        setCurrentView(view, false, true);
                    }
                    break;

                case R.id.Button_mid:
                    // The middle button opens SendActivity as a full activity with its own
                    // transition rather than as a tab, so mCurrentButton and the backgrounds stay
                    // unchanged.
                    if(isLoggedIn()) {
                        if(Tools.UMENG){
                            MobclickAgent.onEvent(MainActivity.this, "TabAdd");
                        }
                        intent = new Intent(MainActivity.this, SendActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.show_send_activity, R.anim.activity_none);
                    }
                    break;

                case R.id.Button_right_1:
                    if(isLoggedIn()) {
                        if(Tools.UMENG){
                            MobclickAgent.onEvent(MainActivity.this, "Tab", "message");
                        }
                        if(mCurrentButton != BUTTON_RIGHT_1) {
                            // A fresh notification query runs each time the message tab is
                            // switched to, so the badge and the tip count catch up.
                            queryNotify();
                            updateButtonBg(BUTTON_RIGHT_1);
                            intent = new Intent(MainActivity.this, MessageActivity.class);
                            view = getActivityContentView("MessgeActivity", intent);
                            setCurrentView(view, false, true);
                        }
                    }
                    break;

                case R.id.Button_right_2:
                    if(isLoggedIn()) {
                        if(Tools.UMENG){
                            MobclickAgent.onEvent(MainActivity.this, "Tab", "person");
                        }
                        if(mCurrentButton != BUTTON_RIGHT_2) {
                            updateButtonBg(BUTTON_RIGHT_2);
                            intent = new Intent(MainActivity.this, PersonActivity.class);
                            view = getActivityContentView("SetActivity", intent);
                            setCurrentView(view, false, false);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Public way back to the home tab. It sets the same backgrounds and mCurrentButton as
     * updateButtonBg(BUTTON_LEFT_1), then loads the home view even if it is already shown.
     */
    public void setHomePageView() {
        Intent intent = new Intent(this, HomePageActivity.class);
        View view = getActivityContentView("HomePageActivity", intent);
        mBtnLeft_1.setBackgroundResource(R.drawable.home2);
        mBtnLeft_2.setBackgroundResource(R.drawable.search);
        mBtnRight_1.setBackgroundResource(R.drawable.inf);
        mBtnRight_2.setBackgroundResource(R.drawable.person);
        mBtnMid.setBackgroundResource(R.drawable.create);
        mCurrentButton = BUTTON_LEFT_1;

        setCurrentView(view, false, false);
    }

    /**
     * More than a check: with an empty user token it also opens LoginActivity, and every caller
     * skips its action when false comes back.
     */
    private boolean isLoggedIn(){
        boolean result = true;
        if(SclTools.isEmpty(LoginModle.getUserToken())){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            result = false;
        }
        return result;
    }

    /**
     * Exactly one tab gets its highlighted drawable and the rest their normal one, while
     * BUTTON_MID highlights none. The chosen tab is recorded in mCurrentButton, which the click
     * handler reads to skip reloads.
     */
    private void updateButtonBg(int button) {
        switch (button) {
            case BUTTON_LEFT_1:
                mBtnLeft_1.setBackgroundResource(R.drawable.home2);
                mBtnLeft_2.setBackgroundResource(R.drawable.search);
                mBtnRight_1.setBackgroundResource(R.drawable.inf);
                mBtnRight_2.setBackgroundResource(R.drawable.person);
                mBtnMid.setBackgroundResource(R.drawable.create);
                mCurrentButton = BUTTON_LEFT_1;
                break;

            case BUTTON_LEFT_2:
                mBtnLeft_1.setBackgroundResource(R.drawable.home);
                mBtnLeft_2.setBackgroundResource(R.drawable.search2);
                mBtnRight_1.setBackgroundResource(R.drawable.inf);
                mBtnRight_2.setBackgroundResource(R.drawable.person);
                mBtnMid.setBackgroundResource(R.drawable.create);
                mCurrentButton = BUTTON_LEFT_2;
                break;

            case BUTTON_MID:
                mBtnLeft_1.setBackgroundResource(R.drawable.home);
                mBtnLeft_2.setBackgroundResource(R.drawable.search);
                mBtnRight_1.setBackgroundResource(R.drawable.inf);
                mBtnRight_2.setBackgroundResource(R.drawable.person);
                mBtnMid.setBackgroundResource(R.drawable.create);
                mCurrentButton = BUTTON_MID;
                break;

            case BUTTON_RIGHT_1:
                mBtnLeft_1.setBackgroundResource(R.drawable.home);
                mBtnLeft_2.setBackgroundResource(R.drawable.search);
                mBtnRight_1.setBackgroundResource(R.drawable.inf2);
                mBtnRight_2.setBackgroundResource(R.drawable.person);
                mBtnMid.setBackgroundResource(R.drawable.create);
                mCurrentButton = BUTTON_RIGHT_1;
                break;

            case BUTTON_RIGHT_2:
                mBtnLeft_1.setBackgroundResource(R.drawable.home);
                mBtnLeft_2.setBackgroundResource(R.drawable.search);
                mBtnRight_1.setBackgroundResource(R.drawable.inf);
                mBtnRight_2.setBackgroundResource(R.drawable.person2);
                mBtnMid.setBackgroundResource(R.drawable.create);
                mCurrentButton = BUTTON_RIGHT_2;
                break;
        }
    }

    /**
     * The tag names the embedded activity inside the LocalActivityManager, so each tab is
     * addressed under one fixed tag; the returned decor view is what setCurrentView inserts.
     * Returns null when the intent is null or no window comes back.
     */
    private View getActivityContentView(String tag, Intent intent) {
        View wd = null;
        if (mLocalActivityManager == null) {
            throw new IllegalStateException("mLocalActivityManager == null");
        }
        if (intent != null) {
            Window w = mLocalActivityManager.startActivity(tag, intent);
            if (w != null) {
                wd = w.getDecorView();
            }
            if (wd != null) {
                wd.setVisibility(View.VISIBLE);
                // With FOCUS_AFTER_DESCENDANTS the embedded screen's child views are offered focus
                // before its decor view.
                wd.setFocusableInTouchMode(true);
                ((ViewGroup) wd).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
        return wd;
    }

    /**
     * Looks up the forced-update panel and starts it hidden, with progress hidden too, then sends
     * the app config request; only AppConfigRequest shows the panel, and only when an update is
     * forced.
     */
    private void initShengJi(){
        rlUpdateDownloadRoot = (RelativeLayout)findViewById(R.id.RelativeLayoutUpdateDownload);
        rlUpdateDownloadRoot.setVisibility(View.INVISIBLE);
        tvTitle = (TextView)findViewById(R.id.TextViewTitle);
        tvContent = (TextView)findViewById(R.id.TextViewContent);
        pbProgressBar = (ProgressBar)findViewById(R.id.ProgressBar);
        tvBili = (TextView)findViewById(R.id.TextViewBili);

        pbProgressBar.setVisibility(View.INVISIBLE);
        tvBili.setVisibility(View.INVISIBLE);

        bLeft = (Button)findViewById(R.id.ButtonLeft);
        bRight = (Button)findViewById(R.id.ButtonRight);

        bLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button, two roles: after a successful download it installs; otherwise it
                // cancels any running task and starts a fresh one for url and the yiqiwan_ file
                // name.
                if (downloadOK){
                    setupApk();
                } else {
                    if (downloadTask != null){
                        downloadTask.cancel(true);
                        downloadTask = null;
                    }
                    downloadTask = new DownloadTask();
                    downloadTask.execute(new String[]{url, APKNAME+name+".apk"});
                }
            }
        });
        bRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining removes any downloaded file, stops a running download and finishes
                // this activity.
                deleteApkFile();
                if (downloadTask != null){
                    downloadTask.cancel(true);
                    downloadTask = null;
                }
                finish();
            }
        });

        if(Tools.UMENG){
            MobclickAgent.onError(this);
        }

        // The config request is queued on an SclConnection, and its callbacks in AppConfigRequest
        // receive mHandler.
        SclConnection conn = new SclConnection(2000);
        AppConfigRequest request = new AppConfigRequest(RequestMethod.GET, null, mClientModel.getAppConfigUrl(), mHandler);
        conn.appendRequest(request);
    }

    private void redirectTo(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
            }
        });
        thread.start();
    }

    /**
     * Builds the same path as the download and setupApk. It returns without deleting if the
     * canonical path falls outside the cache folder or cannot be resolved.
     */
    private void deleteApkFile(){
        String filepath = mTheApplication.getCachePath()+File.separator+APKNAME+name+".apk";
        File apkFile = new File(filepath);
        try {
            if (!isInsideFolder(new File(mTheApplication.getCachePath()), apkFile)) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        if (apkFile != null && apkFile.exists()){
            apkFile.delete();
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator is appended so a sibling such as /data/cache2/x does not count as inside
     * /data/cache, and a target equal to the folder itself is rejected too.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Hands the downloaded package to the system through an ACTION_VIEW intent with a file URI and
     * the package-archive MIME type, then finishes this activity.
     */
    private void setupApk(){
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction("android.intent.action.VIEW");
        String filepath = mTheApplication.getCachePath()+File.separator+APKNAME+name+".apk";
        i.setDataAndType(Uri.parse("file://"+filepath), "application/vnd.android.package-archive");
        startActivity(i);
        finish();
    }

    /**
     * params[0] is the download URL and params[1] the file name. The result is "OK" only after the
     * whole body is written, and null on any failure.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String resultValue = null;
            String url = params[0];
            String path = mTheApplication.getCachePath();
            String name = params[1];
            // Nothing is downloaded when the URL, the cache path or the name is empty; the task
            // then reports null.
            if (!SclTools.isEmpty(url) && !SclTools.isEmpty(path) && !SclTools.isEmpty(name)) {
                HttpGet httpGet = new HttpGet(url);
                try {
                    HttpParams httpParames = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParames, 15000);
                    HttpConnectionParams.setSoTimeout(httpParames, 15000);
                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParames);
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    // Any status other than 200 ends the task with null before any file is
                    // touched.
                    if (statusCode != 200) {
                        return null;
                    }
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity != null) {
                        long contentLength = entity.getContentLength();
                        if (Tools.DEBUG) Log.i(MainActivity.class.getSimpleName(), "Content Length = " + contentLength);

                        InputStream is = null;
                        File file = new File(path + "/" + name);
                        // The same containment check as deleteApkFile, so a name taken from the
                        // config reply cannot make the download write outside the cache folder.
                        if (!isInsideFolder(new File(path), file)) {
                            return null;
                        }
                        if (file != null){
                            // Any existing file with this name is replaced.
                            if (file.exists()) file.delete();
                            if (file.createNewFile()){
                                FileOutputStream fos = new FileOutputStream(file);
                                byte[] buff = new byte[1024*10];
                                try {
                                    long sum = 0;
                                    is = entity.getContent();
                                    int lenght=-1;
                                    while((lenght=is.read(buff,0,buff.length))>0)
                                    {
                                        fos.write(buff, 0, lenght);
                                        sum += lenght;
                                        // Progress is published only when the length is known,
                                        // e.g. 51200 of 204800 bytes gives 25, with the int cast
                                        // dropping fractions. With an unknown length of -1 no
                                        // updates come, and the bar stays at 0.
                                        if (contentLength > 0) publishProgress((int)(sum/(float)contentLength*100));
                                    }
                                    fos.flush();
                                    resultValue = "OK";
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    resultValue = null;
                                }
                                finally
                                {
                                    // The streams are closed and the entity consumed whether or
                                    // not the copy finished.
                                    if (is != null)
                                        is.close();
                                    if (fos != null)
                                        fos.close();
                                    entity.consumeContent();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure here, including an IOException from isInsideFolder, aborts the
                    // request and makes the result null.
                    httpGet.abort();
                    resultValue = null;
                    e.printStackTrace();
                }
            }
            return resultValue;
        }

        /**
         * Runs instead of onPostExecute after cancel(true): it restores the text, hides progress
         * and deletes the partly written file.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            tvContent.setVisibility(View.VISIBLE);
            pbProgressBar.setVisibility(View.INVISIBLE);
            tvBili.setVisibility(View.INVISIBLE);
            deleteApkFile();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            tvContent.setVisibility(View.VISIBLE);
            pbProgressBar.setVisibility(View.INVISIBLE);
            tvBili.setVisibility(View.INVISIBLE);
            // Success puts bLeft into install mode through downloadOK; failure keeps it as a retry
            // button. Either way bLeft is enabled again after onPreExecute disabled it.
            if ("OK".equals(result)){
                downloadOK = true;
                tvContent.setText("下载完成，点击安装");
                bLeft.setText("安装");
                bLeft.setEnabled(true);
            } else {
                downloadOK = false;
                tvContent.setText("升级失败，请重试");
                bLeft.setEnabled(true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvContent.setVisibility(View.INVISIBLE);
            pbProgressBar.setVisibility(View.VISIBLE);
            tvBili.setVisibility(View.VISIBLE);
            pbProgressBar.setProgress(0);
            tvBili.setText("0%");
            // Disabled while the download runs so it cannot start a second task; onPostExecute
            // enables it again.
            bLeft.setEnabled(false);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (Tools.DEBUG) Log.i(MainActivity.class.getSimpleName(), "Content Valur = "+values[0]);
            pbProgressBar.setProgress(values[0]);
            // values[0] is the whole percentage computed in doInBackground, shown on both the bar
            // and the text.
            tvBili.setText(values[0]+"%");
        }
    }

    /**
     * Callbacks for the app config request sent from initShengJi.
     */
    private class AppConfigRequest extends Request{
        public AppConfigRequest(RequestMethod method, String params, String url, Handler handler) {
            super(method, params, url, handler);
        }

        @Override
        public void onRequestError(SclConnection.RequestTask rt, String error) {
            if (Tools.DEBUG) Log.i(MainActivity.class.getSimpleName(), "AppConfig Error : "+error+" ****************************");
            redirectTo();
        }

        @Override
        public void onRequestSccessful(SclConnection.RequestTask rt, String result) {
            if (Tools.DEBUG) Log.i(MainActivity.class.getSimpleName(), "AppConfig Result : "+result+" ****************************");
            try {
                // Only a JSON reply with apicode "10000" and data.version.force equal to 1 stores
                // the version fields and shows the update panel. Every other branch, a
                // JSONException included, calls redirectTo.
                if (SclTools.isJsonString(result)) {
                    JSONObject obj = (JSONObject) new JSONTokener(result).nextValue();
                    if (obj != null) {
                        String code = obj.optString("apicode");
                        if (code != null && code.equals("10000")){
                            JSONObject dataObj = obj.optJSONObject("data");
                            if (dataObj != null){
                                JSONObject verObj = dataObj.optJSONObject("version");
                                if (verObj != null){
                                    int force = verObj.optInt("force");
                                    if (force == 1) {
                                        name = verObj.optString("new_version_name");
                                        title = verObj.optString("new_version_title");
                                        log = verObj.optString("new_version_log");
                                        url = verObj.optString("download_url");
                                        // Showing the panel also makes the go view stop dismissing
                                        // the welcome overlay, since its click listener checks
                                        // this visibility.
                                        rlUpdateDownloadRoot.setVisibility(View.VISIBLE);

                                        // The panel text shows the reply's title and log until a
                                        // download replaces tvContent's text with its outcome.
                                        tvTitle.setText(title);
                                        tvContent.setText(log);
                                    } else {
                                        redirectTo();
                                    }
                                } else {
                                    redirectTo();
                                }
                            } else {
                                redirectTo();
                            }
                        } else {
                            redirectTo();
                        }
                    } else {
                        redirectTo();
                    }
                } else {
                    redirectTo();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                redirectTo();
            }
        }

        @Override
        public void onRequestStarted(SclConnection.RequestTask rt) {
            if (Tools.DEBUG) Log.i(MainActivity.class.getSimpleName(), "AppConfig Start ****************************");
        }
    }

    /**
     * On the message_informtion action, refreshes the badge and, if MessageActivity is alive, its
     * tip count. The action is checked again inside onReceive, not only by the registered filter.
     */
    private class MessageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if("message_informtion".equals(intent.getAction())){
                setMessageTip();
                if(MessageActivity.ME != null) {
                    MessageActivity.ME.setTipNum();
                }
            }
        }
    }
}
