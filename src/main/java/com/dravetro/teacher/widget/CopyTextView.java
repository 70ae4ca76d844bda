/*
 * A TextView that turns light gray while pressed and, on a long press, shows a one-item list
 * dialog whose item copies the view's current text to the system clipboard. Every constructor ends
 * in the three-argument one, which keeps the context and registers the view as its own long-click
 * listener. Touch handling only changes the background, then hands each event to TextView.
 */
package com.dravetro.teacher.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

@SuppressLint("NewApi")
public class CopyTextView extends TextView implements View.OnLongClickListener {

	private Context mContext;

	public CopyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Because every constructor chains here, each instance routes long presses to onLongClick.
		setOnLongClickListener(this);
	}

	public CopyTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CopyTextView(Context context) {
		this(context, null);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundColor(Color.LTGRAY);
			break;

		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			break;

		case MotionEvent.ACTION_SCROLL:
			setBackgroundColor(Color.TRANSPARENT);
			break;

		case MotionEvent.ACTION_UP:
			setBackgroundColor(Color.TRANSPARENT);
			break;
		}
		// Passing every event on keeps TextView's press and long-press detection working;
		// returning early would stop onLongClick.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onLongClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The check is strict, so at API level 11 itself the legacy text clipboard branch
				// runs.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					android.content.ClipboardManager cManager = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData cData = ClipData.newPlainText("Label", getText());
					cManager.setPrimaryClip(cData);
				} else {
					android.text.ClipboardManager cManager = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cManager.setText(getText());
				}
			}
		});
		// Resets the press highlight if the dialog is dismissed by back or an outside tap.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				setBackgroundColor(Color.TRANSPARENT);
			}
		});
		builder.show();
		// Returning false reports the long click as not consumed.
		return false;
	}
}
