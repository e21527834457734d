/*
 * Shows a message hub with four rows (system notices, comments, new fans, drafts), each with a
 * number badge, and opens a detail screen when a row is tapped. Badge numbers come from the shared
 * DataBufferModel lists and from the fans counter kept in Sp. Tapping the system, comment or fans
 * row also clears that row's unread state, hides its badge and sends the MESSAGE_INFORMTION
 * broadcast. The newest instance is kept in ME, and setTipNum is public, so code holding ME can
 * refresh the badges.
 */
package com.example.yiqiwan_two;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.yiqiwan_two.activity.CaoGaoActivity;
import com.example.yiqiwan_two.activity.FenSiActivity;
import com.example.yiqiwan_two.activity.MessageCommentListActivity;
import com.example.yiqiwan_two.activity.SysActivity;
import com.example.yiqiwan_two.bean.MessageCommentListBean;
import com.example.yiqiwan_two.client.result.MessageResult;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.example.yiqiwan_two.util.Sp;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends Activity{
	
	/**
	 * Broadcast action sent after the system, comment or fans row has been tapped and its unread
	 * state cleared.
	 */
	public static final String MESSAGE_INFORMTION = "message_informtion";
	/**
	 * Set to the newest instance in onCreate; cleared in onDestroy while it is still this instance.
	 */
	public static MessageActivity ME = null;
	
	private TheApplication mTheApplication = null;
	private DataBufferModel mDataBufferModel = null;
	
	/**
	 * Badge views over the four rows; setTipNum sets their text and visibility, and the click
	 * handler hides the first three.
	 */
	private TextView mTvSys;
	private TextView mTvDis;
	private TextView mTvBeiGuanZhu;
	private TextView mTvCaoGao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		mTheApplication = (TheApplication)getApplication();
		mDataBufferModel = mTheApplication.getDataBufferModel();
		ME = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		
		mTvSys = (TextView)findViewById(R.id.TextView_tipnum_sys);
		mTvDis = (TextView)findViewById(R.id.TextView_tipnum_dis);
		mTvBeiGuanZhu = (TextView)findViewById(R.id.TextView_tipnum_beiguanzhu);
		mTvCaoGao = (TextView)findViewById(R.id.TextView_tipnum_caogao);
		
		// All four rows share one listener, which picks its branch by the clicked view's id.
		findViewById(R.id.RelativeLayout_sys).setOnClickListener(onClickListener);
		findViewById(R.id.RelativeLayout_dis).setOnClickListener(onClickListener);
		findViewById(R.id.RelativeLayout_beiguanzhu).setOnClickListener(onClickListener);
		findViewById(R.id.RelativeLayout_caogao).setOnClickListener(onClickListener);

		// Reads the badge views found above, so it has to run after those findViewById calls.
		setTipNum();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The check keeps a newer instance, created before this one is destroyed, from losing its
		// reference in ME.
		if (ME == this) ME = null;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent;
			switch (v.getId())
			{
				case R.id.RelativeLayout_sys:
					if(Tools.UMENG){
						MobclickAgent.onEvent(MessageActivity.this, "MessageSystem");
					}
					intent = new Intent(MessageActivity.this, SysActivity.class);
					MessageActivity.this.startActivity(intent);	

					// New notices are placed ahead of the stored ones and saved as the full list.
					// For example, new [a, b] and stored [c] become [a, b, c].
					List<MessageResult.Item> itemsSys = new ArrayList<MessageResult.Item>();
					itemsSys = mDataBufferModel.getSysNotifyNew();
					itemsSys.addAll(mDataBufferModel.getSysNotify());									
						
					mDataBufferModel.putSysNotify(itemsSys);
					// An empty new-list is what makes setTipNum keep this badge hidden until more
					// notices arrive.
					mDataBufferModel.putSysNotifyNew(new ArrayList<MessageResult.Item>());
					
					mTvSys.setVisibility(View.GONE);		
					MessageActivity.this.sendBroadcast(new Intent(MESSAGE_INFORMTION));
					
					break;
				case R.id.RelativeLayout_dis:
					if(Tools.UMENG){
						MobclickAgent.onEvent(MessageActivity.this, "MessageComment");
					}
					intent = new Intent(MessageActivity.this, MessageCommentListActivity.class);
					MessageActivity.this.startActivity(intent);		
					
					// Same merge as for system notices: new comments first, then the stored ones,
					// and the new-list is then reset to empty.
					List<MessageCommentListBean> itemsComment = new ArrayList<MessageCommentListBean>();
					itemsComment = mDataBufferModel.getMessageCommentListNew();
					itemsComment.addAll(mDataBufferModel.getMessageCommentList());
					
					mDataBufferModel.putMessageCommentList(itemsComment);
					mDataBufferModel.putMessageCommentListNew(new ArrayList<MessageCommentListBean>());
					
					mTvDis.setVisibility(View.GONE);	
					MessageActivity.this.sendBroadcast(new Intent(MESSAGE_INFORMTION));
					
					break;
				case R.id.RelativeLayout_beiguanzhu:
					if(Tools.UMENG){
						MobclickAgent.onEvent(MessageActivity.this, "MessageFans");
					}
					intent = new Intent(MessageActivity.this, FenSiActivity.class);
					intent.putExtra("uid", Sp.getUserId());
					MessageActivity.this.startActivity(intent);
					// Fans use a stored counter rather than a list. Setting it to 0 keeps the
					// badge hidden on later setTipNum calls.
					Sp.putNotifyFenSi(0);
					mTvBeiGuanZhu.setVisibility(View.GONE);
					MessageActivity.this.sendBroadcast(new Intent(MESSAGE_INFORMTION));
					
					break;
				case R.id.RelativeLayout_caogao:
					if(Tools.UMENG){
						MobclickAgent.onEvent(MessageActivity.this, "MessageDraft");
					}
					// Drafts only navigate. The draft badge follows the failed-publish list, which
					// is not changed here.
					intent = new Intent(MessageActivity.this, CaoGaoActivity.class);
					MessageActivity.this.startActivity(intent);
					break;
				default:
					break;
			}
		}
	};
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back returns false before super is reached, so the default Activity back handling does
		// not run in this method.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Each badge is hidden when its count is 0 or less. Otherwise it is shown with the count as
	 * text; for example, 3 new comments show "3".
	 */
	public void setTipNum(){
		
		if(mDataBufferModel.getSysNotifyNew().size() <= 0){
			mTvSys.setVisibility(View.GONE);
		}
		else{
			mTvSys.setVisibility(View.VISIBLE);
			mTvSys.setText(""+mDataBufferModel.getSysNotifyNew().size());
		}
		if(mDataBufferModel.getMessageCommentListNew().size() <= 0){
			mTvDis.setVisibility(View.GONE);
		}
		else{
			mTvDis.setVisibility(View.VISIBLE);
			mTvDis.setText(""+mDataBufferModel.getMessageCommentListNew().size());
		}
		
		if(Sp.getNotifyFenSi() <= 0){
			mTvBeiGuanZhu.setVisibility(View.GONE);
		}
		else{
			mTvBeiGuanZhu.setText(""+Sp.getNotifyFenSi());
			mTvBeiGuanZhu.setVisibility(View.VISIBLE);
		}
		
		// The draft badge counts the guides in the buffer's failed-publish list.
		if(mDataBufferModel.getFaBuFaildGongLuo().size() <= 0){
			mTvCaoGao.setVisibility(View.GONE);
		}
		else{
			mTvCaoGao.setVisibility(View.VISIBLE);
			mTvCaoGao.setText(""+mDataBufferModel.getFaBuFaildGongLuo().size());
		}
	}
}
