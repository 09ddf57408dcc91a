package com.draretia.haipi.contacts;

import com.draretia.haipi.entity.Contacts;

import java.util.Comparator;

/**
 * Orders phone contacts by sort letter, A-Z first and "#" last.
 */
public class PyContactsComparator implements Comparator<Contacts> {

    @Override
    public int compare(Contacts o1, Contacts o2) {
        return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }
}
