/*
 * Joins each praise's userNick into one line. An empty list clears the text.
 */
package com.dravetro.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravetro.im.PraiseBean;

import java.util.ArrayList;

/**
 * 点赞的人: the names of those who praised a post, joined by "，".
 */
public class PraiseWidget extends TextView {

	public PraiseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDataByArray(ArrayList<PraiseBean> praises) {
		StringBuilder names = new StringBuilder();
		for (PraiseBean praise : praises) {
			// The separator goes only before the second and later names, so nicks A, B and C give
			// "A，B，C".
			names.append(names.length() > 0 ? "，" : "").append(praise.userNick);
		}
		setText(names);
	}
}
