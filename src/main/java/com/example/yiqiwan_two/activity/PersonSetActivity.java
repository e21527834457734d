/*
 * Lets a signed-in user edit nickname, motto and destination, choose a new avatar from the gallery
 * or camera, toggle the LiuLiang switch kept in Sp, open feedback or a recommended-apps screen,
 * and log out. onCreate fills the form from the buffered user info through cache(false) and
 * registers a receiver for image-download broadcasts. The finish button runs query(), which sends
 * the trimmed fields and mImagePath through the query model. On success the buffered info is
 * replaced, the old cached avatar file deleted and the form reloaded. The activity then finishes
 * with RESULT_OK, either at once when there is no avatar URL, or once the receiver sees the new
 * avatar downloaded.
 */
package com.example.yiqiwan_two.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.params.UserModifyInfoParams;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.UserInfoResult;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.example.yiqiwan_two.model.LoginModle;
import com.example.yiqiwan_two.model.QueryModel;
import com.example.yiqiwan_two.util.Sp;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.MainActivity;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.image.SclBitmapUtil;
import com.scliang.libs.util.SclTools;
import com.umeng.fb.UMFeedbackService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 个人信息设置
 */
public class PersonSetActivity extends Activity {

    public static final String DEBUT_TAG = "PersonSetActivity";
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult to tell
     * gallery results from camera results.
     */
    public static final int XIANGCE_REQUEST_CODE_PERSON = 20001;
    public static final int XIANGJI_REQUEST_CODE_PERSON = 20002;

    private TextView mTvUserIcon;
    /**
     * Path of the image to upload. It stays empty until a gallery pick or a camera launch sets it,
     * and query() passes it unchanged to UserModifyInfoParams.
     */
    private String mImagePath = "";
    /**
     * Created once by initPopWindow. onKeyDown, showPopWidows and cancelPopWindow use it without a
     * null check, so initPopWindow must run in onCreate before any of them can be reached.
     */
    public PopupWindow mPop = null;
    private ProgressDialog mProgressDialog;
    private EditText mEtNiCheng, mEtXuanYan, mEtMudidi;
    private TheApplication mTheApplication;
    private QueryModel mQueryModel;
    private DataBufferModel mDataBufferModel;
    private Handler mHandler;
    private UserInfoResult mUserInfoResult;
    private ImageDownloadReceiver mImageDownloadReceiver;
    /**
     * Flag handed to loadImageFromStorage and compared with the broadcast's image_flag extra, so
     * the receiver reacts only to this screen's avatar.
     */
    public static final String USERSETIMAGEICONFLAG = "usersetimageiconflag";
    /**
     * True when the activity is started with the isgongluo extra. In that case the quit button is
     * hidden and its click does nothing.
     */
    private boolean isFromeGongLuo;
    private TextView mTvLiuLiang;
    private boolean isOpenShengLiuLiang = false;
    /**
     * Set only after a successful save. It lets the download receiver finish the screen for
     * downloads that follow a save, but not for the initial avatar load.
     */
    private boolean isModified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTheApplication = (TheApplication) getApplication();
        mQueryModel = mTheApplication.getQueryModel();
        mDataBufferModel = mTheApplication.getDataBufferModel();
        mHandler = new Handler();
        mImageDownloadReceiver = new ImageDownloadReceiver();
        // Registered before cache(false) runs, so a download started by the first avatar load is
        // not missed. onDestroy unregisters it, which keeps registration and removal paired one to
        // one.
        registerReceiver(mImageDownloadReceiver, new IntentFilter("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"));
        setContentView(R.layout.person_set_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mUserInfoResult = new UserInfoResult();
        mEtNiCheng = (EditText) findViewById(R.id.EditText_nicheng);
        mEtXuanYan = (EditText) findViewById(R.id.EditText_xuanyan);
        mEtMudidi = (EditText) findViewById(R.id.EditText_mudidi);
        mTvUserIcon = (TextView) findViewById(R.id.TextView_user_icon);
        mTvLiuLiang = (TextView) findViewById(R.id.TextView_liuling_icon);
        // Reads the persisted switch state so the icon shows what the click handler last stored.
        isOpenShengLiuLiang = Sp.getLiuLiang();
        if (isOpenShengLiuLiang) {
            mTvLiuLiang.setBackgroundResource(R.drawable.on);
        } else {
            mTvLiuLiang.setBackgroundResource(R.drawable.off);
        }
        isFromeGongLuo = getIntent().getBooleanExtra("isgongluo", false);
        if (isFromeGongLuo) {
            findViewById(R.id.Button_quit).setVisibility(View.GONE);
        } else {
            findViewById(R.id.Button_quit).setVisibility(View.VISIBLE);
        }
        // The order matters: handlers and the popup must exist before the user can tap, and
        // cache(false) then fills the fields without deleting the cached avatar.
        onClickListener();
        initPopWindow();
        cache(false);
    }

    //做返回键加一个判断  判断PopWindow是否处于显示状态
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back with the popup open only closes the popup. Returning without calling super keeps
        // the press from reaching the activity, so the screen does not finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mPop.isShowing()) {

            cancelPopWindow();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mImageDownloadReceiver);
    }

    private void setresult() {
        // Reports the profile change to the caller and closes. It is called either from query()
        // when the saved info has no avatar URL, or from the receiver once the new avatar has
        // arrived.
        PersonSetActivity.this.setResult(RESULT_OK);
        PersonSetActivity.this.finish();
    }

    /**
     * Reloads the form from the buffered user info. With isModify true it first deletes the stored
     * avatar file, named by the MD5 of the image URL under the GongLuo image path, so the old
     * picture cannot be reused. mUserInfoResult is reassigned here, so the receiver later reads
     * the fresh object.
     */
    private void cache(boolean isModify) {
        mUserInfoResult = mDataBufferModel.getUserInfo();
        if (isModify) {
            mUserInfoResult.deleteFile(mTheApplication.getGongLuoImagePath(), SclTools.MD5(mUserInfoResult.getImageUrl()));
            if (Tools.DEBUG) {
                Log.i("test", "muserinfoiresult");
            }
        }
        mEtNiCheng.setText(mUserInfoResult.getName());
        mEtXuanYan.setText(mUserInfoResult.getAboutMe());
        mEtMudidi.setText(mUserInfoResult.getMudidi());
        // USERSETIMAGEICONFLAG ties any resulting download broadcast to this screen. If no bitmap
        // is ready yet, the default picture shows until the receiver replaces it.
        mUserInfoResult.loadImageFromStorage(mTheApplication, USERSETIMAGEICONFLAG, true);
        if (mUserInfoResult.getBitmap() != null) {
            mTvUserIcon.setBackgroundDrawable(new BitmapDrawable(Tools.getRoundedCornerBitmap(mUserInfoResult.getBitmap())));
        } else {
            mTvUserIcon.setBackgroundResource(R.drawable.defaultperson);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first branch runs only when data is non-null and the result is RESULT_OK; every
        // other combination goes to the else branch.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case XIANGCE_REQUEST_CODE_PERSON:
                    Uri uri = data.getData();
                    // When SclTools.getPath returns an empty path, the URI's encoded path is used
                    // as the file path instead.
                    String path = SclTools.getPath(this, uri);
                    if (SclTools.isEmpty(path)) {
                        path = uri.getEncodedPath();
                    }
                    mImagePath = path;
                    Bitmap bit = loadImage(mImagePath);
                    if (bit != null) {
                        // Only the on-screen preview is squared and rounded; the upload in query()
                        // uses the file at mImagePath.
                        bit = SclBitmapUtil.getMaxSquareBitmap(bit);
                        mTvUserIcon.setBackgroundDrawable(new BitmapDrawable(Tools.getRoundedCornerBitmap(bit)));
                    }
                    break;
                case XIANGJI_REQUEST_CODE_PERSON:
                    // showCamera set mImagePath before launch and told the camera to write there
                    // through EXTRA_OUTPUT. This preview is squared, then turned 90 degrees.
                    if (!SclTools.isEmpty(mImagePath)) {
                        bit = loadImage(mImagePath);
                        if (bit != null) {
                            bit = SclBitmapUtil.getMaxSquareBitmap(bit);
                            bit = SclBitmapUtil.getRotateBitmap(bit, 90);
                            mTvUserIcon.setBackgroundDrawable(new BitmapDrawable(Tools.getRoundedCornerBitmap(bit)));
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // 拍照返回时data可能为空，直接读取保存的图片
            if (requestCode == XIANGJI_REQUEST_CODE_PERSON) {
                if (!SclTools.isEmpty(mImagePath)) {
                    Bitmap bit = loadImage(mImagePath);
                    if (bit != null) {
                        bit = SclBitmapUtil.getRotateBitmap(bit, 90);
                        mTvUserIcon.setBackgroundDrawable(new BitmapDrawable(Tools.getRoundedCornerBitmap(bit)));
                    }
                }
            }
        }
    }


    /**
     * Wires every click handler on the main layout; it is called once from onCreate.
     */
    private void onClickListener() {
        ((TextView) findViewById(R.id.TextView_cancel)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.TextView_finish)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                query();
            }
        });

        ((RelativeLayout) findViewById(R.id.RelativeLayout_yijian))
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        UMFeedbackService.openUmengFeedbackSDK(PersonSetActivity.this);
                    }
                });

        ((RelativeLayout) findViewById(R.id.RelativeLayout_yingyong_tuijian))
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        startActivity(new Intent(PersonSetActivity.this, MoreAppActivity.class));
                    }
                });

        findViewById(R.id.RelativeLayout_person_icon).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopWidows();
            }
        });

        mTvLiuLiang.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flip and the Sp write happen together, so the stored value always matches
                // the icon.
                isOpenShengLiuLiang = !isOpenShengLiuLiang;
                if (isOpenShengLiuLiang) {
                    mTvLiuLiang.setBackgroundResource(R.drawable.on);
                    Sp.putLiuLiang(true);
                } else {
                    mTvLiuLiang.setBackgroundResource(R.drawable.off);
                    Sp.putLiuLiang(false);
                }
            }
        });

        ((Button) findViewById(R.id.Button_quit)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Logging out stores an empty token and, if MainActivity's static instance exists,
                // asks it to show its home page before this screen closes.
                if (!isFromeGongLuo) {
                    LoginModle.saveUserToken("");
                    if (MainActivity.ME != null) {
                        MainActivity.ME.setHomePageView();
                    }
                    PersonSetActivity.this.finish();
                }
            }
        });
    }

    /**
     * 初始化popWindow
     */
    private void initPopWindow() {
        // Inflates the avatar picker layout and wires its three buttons; each action also
        // dismisses the popup.
        LayoutInflater inflater = getLayoutInflater();
        View popVeiw = inflater.inflate(R.layout.pop_window, null);
        if (mPop == null) {

            mPop = new PopupWindow(popVeiw, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            mPop.setAnimationStyle(R.style.MyPopwindow_anim_style);

        }

        Button btnxiangce = (Button) popVeiw.findViewById(R.id.Button_xiangce);
        btnxiangce.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.putExtra("return-data", true);
                // The gallery result comes back as a data URI read in onActivityResult.
                startActivityForResult(intent, XIANGCE_REQUEST_CODE_PERSON);
                cancelPopWindow();
            }
        });

        Button btnxiangji = (Button) popVeiw.findViewById(R.id.Button_xiangji);
        btnxiangji.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showCamera();
                // showCamera sets mImagePath before sending the intent, so onActivityResult can
                // find the file even when the camera returns no data.
                cancelPopWindow();
            }
        });

        Button btnQuxiao = (Button) popVeiw.findViewById(R.id.Button_quxiao);
        btnQuxiao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelPopWindow();
            }
        });
    }

    /**
     * 显示popWindow
     */
    private void showPopWidows() {
        // Acts as a toggle: tapping the icon row while the popup is open closes it instead of
        // showing it again.
        if (mPop.isShowing()) {
            mPop.dismiss();
        } else {
            mPop.showAtLocation(
                    (ScrollView) findViewById(R.id.scrollView1),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 隐藏popWindow
     */
    private void cancelPopWindow() {
        if (mPop.isShowing()) {
            mPop.dismiss();
        }
    }

    /**
     * 调用相机
     */
    private void showCamera() {
        // Creates the directory if it is missing and names the photo from the current time in
        // yyyyMMddHHmmss form plus .jpg.
        String filePath = mTheApplication.getImagePath();
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(filePath, fileName);
        // Stored before the camera starts because onActivityResult reads it back.
        mImagePath = file2.getAbsolutePath();
        if (Tools.DEBUG) {
            Log.i(DEBUT_TAG, "file.getAbsolutePath() = " + mImagePath);
        }
        Uri imageUri = Uri.fromFile(file2);
        Intent takePhotoIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(takePhotoIntent, XIANGJI_REQUEST_CODE_PERSON);
    }

    /**
     * 加载图片
     *
     * @return 按短边缩放到约640像素后的图片
     */
    private Bitmap loadImage(String path) {
        // The first pass decodes only the bounds. The sample size is the shorter side divided by
        // 640, truncated, with a minimum of 1. For 3000x4000 the shorter side gives 3000/640 =
        // 4.69, so 4. A 500-pixel shorter side gives 0, which is raised to 1, so the image decodes
        // at full size.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        int scaleFactor = 0;
        if (opts.outWidth > opts.outHeight) {
            scaleFactor = (int) (opts.outHeight / 640f);
        } else {
            scaleFactor = (int) (opts.outWidth / 640f);
        }
        if (scaleFactor < 1) {
            scaleFactor = 1;
        }
        opts.inSampleSize = scaleFactor;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * 显示ProgressDialog
     */
    private void showProgressDialog() {
        // A new non-cancelable dialog is created at each query start. cancelProgressDialog nulls
        // the field, so later callbacks do nothing once it is gone.
        mProgressDialog = new ProgressDialog(PersonSetActivity.this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("正在上传数据请稍后...");
        mProgressDialog.show();
    }

    /**
     * 取消ProgressDialog
     */
    private void cancelProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }


    /**
     * 请求
     */
    private void query() {
        if (!checkInput()) {
            return;
        }

        // The fields are trimmed before sending. mImagePath is empty when no new picture was
        // chosen. The handler created in onCreate goes to the params along with the listener.
        UserModifyInfoParams params = new UserModifyInfoParams(mTheApplication);
        params.setName(mEtNiCheng.getText().toString().trim());
        params.setXuanyan(mEtXuanYan.getText().toString().trim());
        params.setMudidi(mEtMudidi.getText().toString().trim());
        params.setHandler(mHandler);
        params.setImagePath(mImagePath);
        params.setQueryListener(new QueryListener() {

            @Override
            public void onQueryStart() {
                showProgressDialog();
            }

            @Override
            public void onQueryError(String error) {
                cancelProgressDialog();
                Toast.makeText(mTheApplication, "设置失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onQueryEnd(BaseResult result) {
                cancelProgressDialog();
                if (result != null) {
                    // requestIs10000 decides success. The returned object replaces the buffered
                    // user info before cache(true) deletes the old avatar file and reloads the
                    // form. isModified marks that a later download broadcast should finish the
                    // screen.
                    if (result.requestIs10000()) {
                        mDataBufferModel.putUserInfo((UserInfoResult) result);
                        isModified = true;
                        cache(true);
                        Toast.makeText(mTheApplication, "设置成功", Toast.LENGTH_LONG).show();
                        // 没有头像可下载时，下载广播不会来
                        if (SclTools.isEmpty(mUserInfoResult.getImageUrl())) setresult();
                    } else {
                        Toast.makeText(mTheApplication, "设置失败", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mTheApplication, "设置失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onQueryCanceled() {
                cancelProgressDialog();
                Toast.makeText(mTheApplication, "设置失败", Toast.LENGTH_LONG).show();
            }
        });
        mQueryModel.queryUserMofidyInfo(params);
    }

    /**
     * 检查输入
     */
    private boolean checkInput() {
        return true;
    }

    /**
     * Handles image-download broadcasts carrying this screen's flag. It reloads the avatar from
     * storage and shows it rounded, or shows the default picture if it is still missing. After a
     * save, a loaded bitmap also finishes the activity with RESULT_OK; this is the path taken when
     * the saved profile has an avatar URL.
     */
    private class ImageDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH".equals(intent.getAction())) {
                String intentImageFlag = intent.getStringExtra("image_flag");
                if (USERSETIMAGEICONFLAG.equals(intentImageFlag)) {
                    mUserInfoResult.loadImageFromStorage(mTheApplication, USERSETIMAGEICONFLAG, true);
                    if (mUserInfoResult.getBitmap() != null) {
                        mTvUserIcon.setBackgroundDrawable(new BitmapDrawable(Tools.getRoundedCornerBitmap(mUserInfoResult.getBitmap())));
                        if (isModified) setresult();
                    } else {
                        mTvUserIcon.setBackgroundResource(R.drawable.defaultperson);
                    }
                }
            }
        }

    }
}
