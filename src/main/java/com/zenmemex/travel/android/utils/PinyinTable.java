/*
 * Converts text to a list of per-character tokens for matching and sorting by pinyin. A fixed
 * table of place-name readings is checked first, then pinyin4j's first reading is used. A single
 * lazily created instance shares one output format: lower case, no tone marks, and ü written as v.
 * Characters with no reading are kept as they are.
 */
package com.zenmemex.travel.android.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns text into tokens: each Chinese character becomes its pinyin (from pinyin4j), every other
 * character stays as it is.
 */
public class PinyinTable {
    /**
     * Created on the first getInstance call; the synchronized accessor keeps two threads from
     * creating two instances.
     */
    private static PinyinTable instance;

    /**
     * Characters whose reading in the city names differs from pinyin4j's first reading
     * (重庆, 长沙, 厦门, 蚌埠, 成都, 宝坻, 那曲, 喀什).
     */
    private static final Map<Character, String> PLACE_READINGS = new HashMap<>();

    static {
        PLACE_READINGS.put('重', "chong");
        PLACE_READINGS.put('长', "chang");
        PLACE_READINGS.put('厦', "xia");
        PLACE_READINGS.put('蚌', "beng");
        PLACE_READINGS.put('都', "du");
        PLACE_READINGS.put('坻', "di");
        PLACE_READINGS.put('那', "na");
        PLACE_READINGS.put('什', "shi");
    }

    /**
     * Set up once in the constructor and only read afterwards, so all calls to get share it.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinTable() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Lazy singleton: the format is built on the first call only.
     */
    public static synchronized PinyinTable getInstance() {
        if (instance == null) {
            instance = new PinyinTable();
        }
        return instance;
    }

    /**
     * One token per character of input; null input gives an empty list.
     */
    public ArrayList<PinyinToken> get(String input) {
        ArrayList<PinyinToken> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Override readings win over pinyin4j. For example, "长沙" gives "chang" from this table
            // and then "sha" from pinyin4j.
            String pinyin = PLACE_READINGS.get(c);
            if (pinyin == null) {
                try {
                    // pinyin4j returns null for characters that are not Chinese, such as digits
                    // and Latin letters; those become LATIN tokens.
                    String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    // Only the first reading is used for characters with several readings, which
                    // is why the table above is needed.
                    pinyin = readings != null && readings.length > 0 ? readings[0] : null;
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    pinyin = null;
                }
            }
            // Input is walked one char at a time, so a surrogate pair gives two tokens. A LATIN
            // token has a null target; for example "1" gives type LATIN, source "1", target null.
            tokens.add(new PinyinToken(pinyin != null ? PinyinToken.PINYIN : PinyinToken.LATIN, String.valueOf(c), pinyin));
        }
        return tokens;
    }

    public static class PinyinToken {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;

        /** PINYIN when target holds the pinyin of source, else LATIN (source kept as it is). */
        public final int type;
        public final String source;
        public final String target;

        PinyinToken(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }
}
