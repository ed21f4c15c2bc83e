/*
 * Turns input into lowercase text through PinyinTable tokens. Tokens of type 2 contribute their
 * target, all others their source. Null or empty token lists give "".
 */
package com.zenmemex.travel.android.utils;

import java.util.ArrayList;

public class TextConverter {
	
	public static String convert(String input) {
		ArrayList<PinyinTable.PinyinToken> pinyins = PinyinTable.getInstance().get(input);
		StringBuilder output = new StringBuilder();
		if (pinyins == null || pinyins.size() <= 0) {
			return "";
		}

		for (PinyinTable.PinyinToken pinyin : pinyins) {
			// type 2: use the converted text, otherwise the original text
			if (2 == pinyin.type) {
				output.append(pinyin.target);
			} else {
				output.append(pinyin.source);
			}
		}
		return output.toString().toLowerCase();
	}

}
