/*
 * Static helpers that build and show dialogs and toasts. Confirm and notice dialogs wrap a
 * View.OnClickListener in the platform dialog listener and call it with a null view. The progress
 * dialog and the answer box's text field live in static fields, so there is at most one of each at
 * a time. An answer box's send listener reads the typed text back through getStrEditText.
 */
package com.dravetro.teacher.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.Map;

import com.dravetro.teacher.R;
import com.dravetro.teacher.webview.NewWebViewActivity;

/**
 * 对话框
 */
public class DialogUtil {
	/**
	 * The progress dialog now shown, or null; showProgress and dismissProgress keep this in step.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Text field of the most recent answer box; each new box overwrites it, so getStrEditText
	 * always reads the latest one.
	 */
	private static EditText answerText;

	/** Asks msg with 取消 / 确定; 确定 runs listener. */
	public static void showDeleteClassCircle(Context context, String msg, final View.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(msg).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The listener receives a null View, so it must not rely on its argument.
						listener.onClick(null);
					}
				}).show();
	}

	/** Asks msg with 取消 / 确定; 确定 runs onOk. */
	public static void showDialog(Context context, String msg, View.OnClickListener onOk) {
		// The same dialog as showDeleteClassCircle, under a general name.
		showDeleteClassCircle(context, msg, onOk);
	}

	/** Tells msg with one button labelled button; the button runs listener when there is one. */
	public static void showDialog3(Context context, String msg, String button, final View.OnClickListener listener) {
		// With a null listener the button just closes the dialog.
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(button, listener == null ? null
				: new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onClick(null);
					}
				}).show();
	}

	/** A short big-letter toast in the middle of the screen (the letter jumped to in an index). */
	public static void customerToast(Context context, String text) {
		android.widget.Toast toast = android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT);
		// Moves the toast to the centre instead of its default spot near the bottom.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** A dialog of the given layout in the middle of the screen, shown. */
	public static Dialog createDialog(Context context, int layout) {
		Dialog dialog = new Dialog(context);
		// The title feature has to be dropped before setContentView, as the platform requires.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}

	/** Tells msg with one button labelled button, which runs listener. */
	public static void showComementStatusDialog(Context context, String msg, String button,
			final View.OnClickListener listener) {
		// Cannot be cancelled, so only the button closes it; listener is called unconditionally
		// and must not be null.
		new AlertDialog.Builder(context).setMessage(msg).setCancelable(false)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onClick(null);
					}
				}).show();
	}

	public static void showProgress(Context context, String msg) {
		// Closes any earlier progress dialog first, so two calls in a row leave only the second
		// showing.
		dismissProgress();
		// Indeterminate and not cancelable: it stays until dismissProgress is called.
		progressDialog = ProgressDialog.show(context, null, msg, true, false);
	}

	public static void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next showProgress starts fresh.
		progressDialog = null;
	}

	/** A bottom box to write a comment or reply (hint tells to whom); 发送 runs send, which reads getStrEditText(). */
	public static Dialog answerDialog(Context context, Object item, String hint, View.OnClickListener send) {
		return answer(context, R.layout.dialog_answer, R.id.et_answer, hint, send);
	}

	/** The same box for a class-circle post or comment (its text field is et_input). */
	public static Dialog answerDialog2(Context context, Map<String, Object> item, String hint, View.OnClickListener send) {
		return answer(context, R.layout.dialog_answer2, R.id.et_input, hint, send);
	}

	private static Dialog answer(Context context, int layout, int text, String hint, View.OnClickListener send) {
		Dialog dialog = createDialogBottom(context, layout);
		// Kept in the static field so that getStrEditText can read it when send fires.
		answerText = (EditText) dialog.findViewById(text);
		answerText.setHint(hint);
		dialog.findViewById(R.id.bt_send).setOnClickListener(send);
		return dialog;
	}

	/** The text written in the last answer box. */
	public static String getStrEditText() {
		// The text is trimmed, and an empty string comes back when no box has been opened yet.
		return answerText == null ? "" : answerText.getText().toString().trim();
	}

	public static void clearEditText() {
		if (answerText != null) {
			answerText.setText("");
		}
	}

	/** A dialog of the given layout, full width at the bottom of the screen. */
	public static Dialog createDialogBottom(Context context, int layout) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The window is sized after setContentView so the box spans the screen width at the
		// bottom.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}

	/** H5调试: asks for a page address and opens it in the app's web view. */
	public static void inputUrlDialog(final Context context) {
		final EditText url = new EditText(context);
		url.setHint("http://");
		new AlertDialog.Builder(context).setTitle("H5调试").setView(url).setNegativeButton("取消", null)
				.setPositiveButton("打开", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The trimmed text goes out as the url extra; an empty field still opens
						// NewWebViewActivity, with an empty url.
						context.startActivity(new Intent(context, NewWebViewActivity.class).putExtra("title", "H5调试")
								.putExtra("url", url.getText().toString().trim()));
					}
				}).show();
	}
}
