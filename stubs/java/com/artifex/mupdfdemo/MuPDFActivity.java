/* Stand-in for MuPDF's viewer (a PDF renderer is not rebuilt): a plain screen that names the file it was asked to open. */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		// Shows only the file's URI as text, where MuPDF's viewer renders the PDF.
		text.setText(String.valueOf(getIntent().getData()));
		setContentView(text);
	}
}
