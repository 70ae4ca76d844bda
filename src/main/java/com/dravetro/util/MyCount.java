/*
 * A CountDownTimer for a send-code button. Each tick disables textView and shows the whole seconds
 * left, and finishing enables it again with a retry label. The caller starts it with start().
 */
package com.dravetro.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时: the button shows the seconds left and is enabled again at the end.
 */
public class MyCount extends CountDownTimer {
	private final TextView textView;

	public MyCount(Context context, TextView textView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		textView.setEnabled(false);
		// Integer division rounds down, so 59600 ms shows 59.
		textView.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		textView.setEnabled(true);
		textView.setText("重新获取验证码");
	}
}
