/*
 * Orders contacts first by sort letter, with "#" after every letter, then by the pinyin of the
 * student name, or of the contact name when that is empty.
 */
package com.dravetro.sortlist;

import java.util.Comparator;

/**
 * A to Z by first letter, "#" (names that start with no letter) last; within a letter by the name's pinyin.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel a, SortModel b) {
		if (!a.getSortLetters().equals(b.getSortLetters())) {
			if ("#".equals(a.getSortLetters())) return 1;
			if ("#".equals(b.getSortLetters())) return -1;
			return a.getSortLetters().compareTo(b.getSortLetters());
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(key(a)).compareTo(parser.getSelling(key(b)));
	}

	private static String key(SortModel m) {
		// A null or empty stuName falls back to name, so a parent sorts by the student's name.
		return m.getStuName() == null || m.getStuName().isEmpty() ? m.getName() : m.getStuName();
	}
}
