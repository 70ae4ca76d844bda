/*
 * An EditText whose content is read and written as HTML through android.text.Html. setHtml turns
 * every image into the same grey box, insertImage adds an ImageSpan that keeps the URL as its
 * source, and getHtml writes the spans back out. After every edit the current HTML goes to the
 * listener, if one is set.
 */
package com.dravetro.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

/**
 * 富文本编辑: text with images, read and written as HTML; an image shows as a grey box while it stands in the text.
 */
public class RichEditor extends EditText {
	private OnTextChangeListener listener;

	public RichEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.TOP);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// This runs on every edit, including the setText inside setHtml, so the listener
				// also hears changes made in code. With no listener set, nothing is converted.
				if (listener != null) listener.onTextChange(getHtml());
			}
		});
	}

	public void setEditorHeight(int dp) {
		// The dp value is converted to pixels for the current screen density before it becomes the
		// minimum height.
		setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
	}

	public void setEditorFontSize(int sp) {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}

	public void setEditorFontColor(int color) {
		setTextColor(color);
	}

	public void setPlaceholder(String text) {
		setHint(text);
	}

	public void setHtml(String html) {
		// A null html becomes empty text. The image getter ignores the source, so every image,
		// wherever it points, shows as the same placeholder box.
		setText(Html.fromHtml(html == null ? "" : html, new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				return placeholder();
			}
		}, null));
	}

	public String getHtml() {
		// Html.toHtml writes each ImageSpan as an img tag carrying the span's source, so images
		// put in by insertImage come back out with their URL.
		return Html.toHtml((Spanned) getText());
	}

	public void insertImage(String url, String alt) {
		// getSelectionStart is -1 when there is no cursor; clamping to 0 puts the image at the
		// start of the text.
		int at = Math.max(0, getSelectionStart());
		// U+FFFC, the object replacement character, is the single character the image span covers.
		// The span runs from at to at + 1.
		getText().insert(at, "\uFFFC");
		getText().setSpan(new ImageSpan(placeholder(), url), at, at + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private Drawable placeholder() {
		Drawable box = new ColorDrawable(0xFFDDDDDD);
		// An ImageSpan takes its size from these bounds. They are in pixels, so the box has the
		// same pixel size on every screen.
		box.setBounds(0, 0, 200, 150);
		return box;
	}

	public void setOnTextChangeListener(OnTextChangeListener listener) {
		this.listener = listener;
	}

	public interface OnTextChangeListener {
		void onTextChange(String text);
	}
}
