/*
 * Compares contacts by the rank of their sort letters.
 */
package com.draretia.haipi.contacts;

import java.util.Comparator;

/**
 * Orders by sort letter: "*" first, then A-Z, then "#".
 */
public class PinyinComparator implements Comparator<ContactSortModel> {

    @Override
    public int compare(ContactSortModel o1, ContactSortModel o2) {
        return compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }

    static int compareLetters(String l1, String l2) {
        return rank(l1) - rank(l2);
    }

    /**
     * Example ranks: "*" is 0, "A" is 65, "Z" is 90, and null, empty or "#" is 200, so the
     * difference puts "#" after every letter; lowercase letters rank as uppercase.
     */
    private static int rank(String letter) {
        if (letter == null || letter.length() == 0 || "#".equals(letter)) {
            return 200;
        }
        if ("*".equals(letter)) {
            return 0;
        }
        return Character.toUpperCase(letter.charAt(0));
    }
}
