/*
 * Builds a string for matching a typed search against a Hangul name by its initial consonants.
 */
package com.welneza.EnvironmentCorp.enviroment;

/**
 * Initial-consonant (초성) search of Hangul names.
 */
public class HangulUtils {
    private static final char HANGUL_BEGIN = 0xAC00;
    private static final char HANGUL_END = 0xD7A3;
    // 21 vowels x 28 finals per initial consonant
    private static final int INITIAL_SPAN = 21 * 28;
    /**
     * The 19 initial consonants in Unicode order. The index is the syllable's offset from
     * HANGUL_BEGIN divided by INITIAL_SPAN.
     */
    private static final char[] INITIALS = {
            'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
            'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'};

    /**
     * Returns value with each Hangul syllable reduced to its initial consonant, except syllables
     * that the search term itself holds whole, so that a term mixing syllables and initials
     * ("서ㅇ") can be found with indexOf. Other characters pass through unchanged.
     */
    public static String getHangulInitialSound(String value, String searchTerm) {
        // A null value or a null searchTerm throws NullPointerException.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= HANGUL_BEGIN && c <= HANGUL_END && searchTerm.indexOf(c) < 0) {
                // '서' is 0xC11C, an offset of 5404, and 5404 / 588 = 9 gives 'ㅅ'. '울' gives 6840 /
                // 588 = 11, which is 'ㅇ'. So "서울" checked against "서ㅇ" becomes "서ㅇ".
                sb.append(INITIALS[(c - HANGUL_BEGIN) / INITIAL_SPAN]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
