/*
 * Reports soft-keyboard show and hide to one listener by watching this layout's height. The
 * tallest height seen since the last width change is taken as the height with no keyboard. Any
 * shorter height counts as the keyboard showing, and a return to that height counts as it hiding.
 * mHasKeyboard makes each change fire only once.
 */
package com.example.yiqiwan_two.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘显示/隐藏的RelativeLayout：高度比记录到的最大高度小时为键盘显示(-3)，
 * 恢复到最大高度时为键盘隐藏(-2)
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {
	public static final byte KEYBOARD_STATE_SHOW = -3;
	public static final byte KEYBOARD_STATE_HIDE = -2;

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}

	private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;
	private int mMaxHeight = 0;
	private boolean mHasKeyboard = false;

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.onKeyboardStateChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 宽度变化（如旋转屏幕）时重新记录最大高度
		if (w != oldw) {
			// A new width makes the old maximum meaningless. After the reset, this same call sets
			// mMaxHeight to h, which then reads as hidden.
			mMaxHeight = 0;
		}
		if (h > mMaxHeight) {
			mMaxHeight = h;
		}
		// For example, with a maximum of 800, shrinking to 500 fires SHOW once, and going back to
		// 800 fires HIDE.
		if (h < mMaxHeight) {
			if (!mHasKeyboard) {
				mHasKeyboard = true;
				notifyState(KEYBOARD_STATE_SHOW);
			}
		} else if (mHasKeyboard) {
			mHasKeyboard = false;
			notifyState(KEYBOARD_STATE_HIDE);
		}
	}

	private void notifyState(int state) {
		if (onKeyboardStateChangedListener != null) {
			onKeyboardStateChangedListener.onKeyboardStateChanged(state);
		}
	}
}
