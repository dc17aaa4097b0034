package com.dormeza.views;

import com.dormeza.beans.SortModel;

import java.util.Comparator;

/**
 * Orders contacts by sort letter A to Z with "#" last, then by the pinyin of the shown name.
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		int byLetter = o1.getSortLetters().compareTo(o2.getSortLetters());
		if (byLetter != 0) {
			return byLetter;
		}
		return pinyin(o1).compareTo(pinyin(o2));
	}

	private String pinyin(SortModel model) {
		String name = model.getNickname_note();
		if (name == null || name.equals("")) {
			name = model.getNickname();
		}
		return CharacterParser.getInstance().getSelling(name).toLowerCase();
	}
}
