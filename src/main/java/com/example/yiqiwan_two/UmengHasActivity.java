/*
 * Base activity that reports each resume and pause of a subclass to MobclickAgent, after the
 * framework's own lifecycle call, while Tools.UMENG is on.
 */
package com.example.yiqiwan_two;

import android.app.Activity;

import com.example.yiqiwan_two.util.Tools;
import com.umeng.analytics.MobclickAgent;

/**
 * 含umeng数据统计代码的Activity的父类
 * 
 */
public abstract class UmengHasActivity extends Activity {

	@Override
	protected void onResume() { // do Analytics
		super.onResume();

		if (Tools.UMENG) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() { // do Analytics
		super.onPause();

		if (Tools.UMENG) {
			MobclickAgent.onPause(this);
		}
	}

}
