/*
 * Screen for creating a new GongLuo entry: the user enters a name and a preface text, toggles any
 * of six tag labels, and the finish button checks the input and sends it through the application's
 * QueryModel. The six boolean flags hold the shared selection state. The click listener flips them
 * and swaps each label's background, and getType turns them into the comma-separated tag string
 * used by validation, the request and the close analytics. While the request runs, a blocking
 * progress dialog is shown. On success the returned items are appended to the DataBufferModel's
 * created list, the newest is marked selected, and the screen finishes with RESULT_OK. When
 * Tools.UMENG is set, timed Umeng events begin in onCreate and end on send or in onDestroy.
 */
package com.example.yiqiwan_two.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.UmengHasActivity;
import com.example.yiqiwan_two.bean.GongLuoBean;
import com.example.yiqiwan_two.client.params.CreateGongLuoParams;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.GongLuoResult;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.example.yiqiwan_two.model.QueryModel;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CreateGongLuoActivity extends UmengHasActivity {
    private TheApplication mTheApplication;
    private QueryModel mQueryModel;
    private DataBufferModel mDataBufferModel;
    private Handler mHandler;
    private TextView mTvFinish;
    private TextView mTvCancel;
    private ProgressDialog mProgressDialog;
    private EditText mEtName;
    private EditText mEtContent;

    private TextView mTvIcon1;
    private TextView mTvIcon2;
    private TextView mTvIcon3;
    private TextView mTvIcon4;
    private TextView mTvIcon5;
    private TextView mTvIcon6;

    /**
     * Selection state of the six tag labels, in the same order as mTvIcon1 to mTvIcon6. All start
     * false, meaning unselected.
     */
    private boolean is1;
    private boolean is2;
    private boolean is3;
    private boolean is4;
    private boolean is5;
    private boolean is6;

    /**
     * Gets the shared QueryModel and DataBufferModel from the application and creates the Handler
     * that query() passes along with the request parameters. Both Umeng timers start here: the
     * send timer ends when a valid submit is clicked, and the back timer ends in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTheApplication = (TheApplication) getApplication();
        mQueryModel = mTheApplication.getQueryModel();
        mDataBufferModel = mTheApplication.getDataBufferModel();
        mHandler = new Handler();
        if (Tools.UMENG) {
            MobclickAgent.onEventBegin(this, "AddCreatBackTime");
            MobclickAgent.onEventBegin(this, "AddCreatSendTime");
        }
        // Keeps the soft keyboard hidden when the screen opens, even though the layout has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.create_gongluo_activity);
        mTvFinish = (TextView) findViewById(R.id.TextView_finish);
        mTvFinish.setOnClickListener(onClickListener);
        mTvCancel = (TextView) findViewById(R.id.TextView_cancel);
        mTvCancel.setOnClickListener(onClickListener);
        mEtName = (EditText) findViewById(R.id.EditText_gongluo_name);
        mEtContent = (EditText) findViewById(R.id.EditText_gongluo_content);
        mTvIcon1 = (TextView) findViewById(R.id.TextView_label_icon_1);
        mTvIcon2 = (TextView) findViewById(R.id.TextView_label_icon_2);
        mTvIcon3 = (TextView) findViewById(R.id.TextView_label_icon_3);
        mTvIcon4 = (TextView) findViewById(R.id.TextView_label_icon_4);
        mTvIcon5 = (TextView) findViewById(R.id.TextView_label_icon_5);
        mTvIcon6 = (TextView) findViewById(R.id.TextView_label_icon_6);
        mTvIcon1.setOnClickListener(onClickListener);
        mTvIcon2.setOnClickListener(onClickListener);
        mTvIcon3.setOnClickListener(onClickListener);
        mTvIcon4.setOnClickListener(onClickListener);
        mTvIcon5.setOnClickListener(onClickListener);
        mTvIcon6.setOnClickListener(onClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Classifies how far the form got when the screen closes. Nothing entered gives "none",
        // and only tags selected gives "type". Name, content and tags all filled gives "all", and
        // any other mix gives "edit". For example, a filled name, empty content and one selected
        // tag falls through to "edit". These checks use untrimmed text, so whitespace-only fields
        // count as filled here even though checkInput rejects them.
        if (Tools.UMENG) {
            if (SclTools.isEmpty(mEtName.getText().toString())
                    && SclTools.isEmpty(mEtContent.getText().toString())
                    && SclTools.isEmpty(getType())) {
                MobclickAgent.onEvent(this, "AddCreatClose", "none");
            } else if (SclTools.isEmpty(mEtName.getText().toString())
                    && SclTools.isEmpty(mEtContent.getText().toString())
                    && !SclTools.isEmpty(getType())) {
                MobclickAgent.onEvent(this, "AddCreatClose", "type");
            } else if (!SclTools.isEmpty(mEtName.getText().toString())
                    && !SclTools.isEmpty(mEtContent.getText().toString()) && !SclTools.isEmpty(getType())) {
                MobclickAgent.onEvent(this, "AddCreatClose", "all");
            } else {
                MobclickAgent.onEvent(this, "AddCreatClose", "edit");
            }
            MobclickAgent.onEventEnd(this, "AddCreatBackTime");
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.TextView_finish:
                    // Submits only when checkInput passes. Otherwise checkInput has already shown
                    // a toast, nothing is sent and the send timer keeps running.
                    if (checkInput()) {
                        // send
                        if (Tools.UMENG) {
                            MobclickAgent.onEvent(CreateGongLuoActivity.this, "AddCreatSend");
                            MobclickAgent.onEventEnd(CreateGongLuoActivity.this, "AddCreatSendTime");
                        }
                        query();
                    }
                    break;
                case R.id.TextView_cancel:
                    CreateGongLuoActivity.this.finish();
                    break;
                // Each label click flips its flag and swaps the background between the selected
                // drawable (the name with the extra 2) and the plain one. getType reads only the
                // flag; the background is purely visual.
                case R.id.TextView_label_icon_1:
                    is1 = !is1;
                    if (is1) {
                        mTvIcon1.setBackgroundResource(R.drawable.gl_tag12);
                    } else {
                        mTvIcon1.setBackgroundResource(R.drawable.gl_tag1);
                    }
                    break;
                case R.id.TextView_label_icon_2:
                    is2 = !is2;
                    if (is2) {
                        mTvIcon2.setBackgroundResource(R.drawable.gl_tag22);
                    } else {
                        mTvIcon2.setBackgroundResource(R.drawable.gl_tag2);
                    }
                    break;
                case R.id.TextView_label_icon_3:
                    is3 = !is3;
                    if (is3) {
                        mTvIcon3.setBackgroundResource(R.drawable.gl_tag32);
                    } else {
                        mTvIcon3.setBackgroundResource(R.drawable.gl_tag3);
                    }
                    break;
                case R.id.TextView_label_icon_4:
                    is4 = !is4;
                    if (is4) {
                        mTvIcon4.setBackgroundResource(R.drawable.gl_tag42);
                    } else {
                        mTvIcon4.setBackgroundResource(R.drawable.gl_tag4);
                    }
                    break;
                case R.id.TextView_label_icon_5:
                    is5 = !is5;
                    if (is5) {
                        mTvIcon5.setBackgroundResource(R.drawable.gl_tag52);
                    } else {
                        mTvIcon5.setBackgroundResource(R.drawable.gl_tag5);
                    }
                    break;
                case R.id.TextView_label_icon_6:
                    is6 = !is6;
                    if (is6) {
                        mTvIcon6.setBackgroundResource(R.drawable.gl_tag62);
                    } else {
                        mTvIcon6.setBackgroundResource(R.drawable.gl_tag6);
                    }
                    break;
            }
        }
    };

    /**
     * Builds the create request from the current name, preface text and tag string and passes it
     * to QueryModel. The listener callbacks below drive the progress dialog and the outcome.
     */
    private void query() {
        CreateGongLuoParams params = new CreateGongLuoParams(mTheApplication);
        params.setName(mEtName.getText().toString());
        params.setPreface(mEtContent.getText().toString());
        params.setType(getType());
        params.setHandler(mHandler);
        params.setQueryListener(new QueryListener() {
            @Override
            public void onQueryStart() {
                CreateGongLuoActivity.this.showProgressDialog();
            }

            @Override
            public void onQueryError(String code) {
                // Error and cancel both close the dialog and show the same failure toast, leaving
                // the form filled so the user can send again.
                CreateGongLuoActivity.this.cancelProgressDialog();
                Toast.makeText(mTheApplication, "创建攻略失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onQueryEnd(BaseResult result) {
                CreateGongLuoActivity.this.cancelProgressDialog();
                // A null result closes the dialog but leaves the screen open with no message.
                if (result != null) {
                    GongLuoResult res = (GongLuoResult) result;
                    // Appends the created items to the buffered list and clears SelectMe on every
                    // entry. It then sets SelectMe only on the last entry, so the newest entry is
                    // the single selected item when the list is stored back.
                    List<GongLuoBean> items = mDataBufferModel.getCreatGongLuo();
                    items.addAll(res.getItems());
                    for (int i = 0; i < items.size(); ++i) {
                        items.get(i).SelectMe = false;
                    }
                    items.get(items.size() - 1).SelectMe = true;
                    mDataBufferModel.putCreateGongLuo(items);
                    // The caller gets RESULT_OK with an "OK" extra of "ok" as its signal that an
                    // entry was created.
                    Intent intent = new Intent();
                    intent.putExtra("OK", "ok");
                    setResult(RESULT_OK, intent);
                    CreateGongLuoActivity.this.finish();
                }
            }

            @Override
            public void onQueryCanceled() {
                CreateGongLuoActivity.this.cancelProgressDialog();
                Toast.makeText(mTheApplication, "创建攻略失败", Toast.LENGTH_LONG).show();
            }
        });
        mQueryModel.queryCreateGongLuo(params);
    }

    /**
     * Appends the number of each selected tag, in fixed order 1 to 6, each followed by a comma,
     * then drops the final comma. For example, tags 1 and 3 selected build "1,3," and return
     * "1,3". With nothing selected it returns the empty string, which checkInput rejects.
     */
    private String getType() {
        String type = "";
        if (is1) {
            type += "1,";
        }
        if (is2) {
            type += "2,";
        }
        if (is3) {
            type += "3,";
        }
        if (is4) {
            type += "4,";
        }
        if (is5) {
            type += "5,";
        }
        if (is6) {
            type += "6,";
        }
        if (!SclTools.isEmpty(type)) {
            type = type.substring(0, type.length() - 1);
        }
        return type;
    }

    /**
     * 显示加载进度
     */
    private void showProgressDialog() {
        // A new non-cancelable dialog is created on each call, so the back key cannot dismiss it
        // while the request runs.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("正在加载请稍后...");
        mProgressDialog.show();
    }

    /**
     * 关闭加载进度
     */
    private void cancelProgressDialog() {
        // The null check and reset mean a second call, or a call before any dialog was shown, does
        // nothing.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    private boolean checkInput() {
        boolean ok = false;
        // Name and preface are trimmed before the emptiness check, so whitespace alone fails. The
        // tag check runs only after both texts pass, so each click shows at most one toast.
        if (SclTools.isEmpty(mEtName.getText().toString().trim()) || SclTools.isEmpty(mEtContent.getText().toString().trim())) {
            Toast.makeText(this, "攻略名称和攻略序言不能为空", Toast.LENGTH_SHORT).show();
        } else if (SclTools.isEmpty(getType())) {
            Toast.makeText(this, "请选择攻略标签", Toast.LENGTH_SHORT).show();
        } else {
            ok = true;
        }
        return ok;
    }
}
