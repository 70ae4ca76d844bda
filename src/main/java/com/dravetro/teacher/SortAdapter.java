/*
 * Turns a letter-sorted SortModel list into contact rows with a letter header, a name and an
 * avatar. getView decides whether to show the header by asking getPositionForSection whether this
 * row is the first with its letter. The list must be grouped by first letter, or one letter's
 * header would appear in several places.
 */
package com.dravetro.teacher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravetro.sortlist.SortModel;
import com.dravetro.teacher.util.Tool;
import com.dravetro.widget.CircleImageView;

import java.util.List;

/**
 * 联系人列表: people sorted by letter; the first of each letter shows it above the row.
 */
public class SortAdapter extends MyBaseAdapter<SortModel> {

	public SortAdapter(Context context, List<SortModel> list) {
		super(context, list);
	}

	/** Only swaps the list; the caller notifies. */
	public void refreshData(List<SortModel> list) {
		this.listDatas = list;
	}

	/** The first row filed under letter ch, or -1. */
	public int getPositionForSection(int ch) {
		// Linear scan, so each getView costs O(n). With letters A, A, B, a call for 'B' returns 2.
		for (int i = 0; i < listDatas.size(); i++) {
			if (listDatas.get(i).getSortLetters().charAt(0) == ch) return i;
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.item_contact_sort, parent, false);
		SortModel person = listDatas.get(position);
		TextView letter = (TextView) row.findViewById(R.id.tv_letter);
		letter.setText(person.getSortLetters());
		// Rows 0 and 1 with letter A give VISIBLE, then GONE. For the name, type 0 shows the
		// person's own name, and any other type shows the student's name followed by 家长.
		letter.setVisibility(position == getPositionForSection(person.getSortLetters().charAt(0)) ? View.VISIBLE : View.GONE);
		((TextView) row.findViewById(R.id.tv_name)).setText(person.getType() == 0 ? person.getName()
				: Tool.getStringValue(person.getStuName()) + "家长");
		CircleImageView face = (CircleImageView) row.findViewById(R.id.iv_icon);
		// Every bind sets one picture or the other, so a recycled row never keeps an earlier
		// contact's face.
		if (Tool.isEmpty(person.getImage())) {
			face.setImageResource(R.drawable.default_user);
		} else {
			face.setImageURL(person.getImage());
		}
		return row;
	}
}
