package com.elveza.android.gubainfo.ui.quicklySelectBar;

import com.elveza.android.gubainfo.network.bean.GubaUserDataList;

import java.util.Comparator;

/**
 * Orders users by the first letter of their names (A to Z, case ignored), those whose names do
 * not start with a letter ("#") last; then by nickname.
 */
public class QuicklyBarComparator implements Comparator<GubaUserDataList> {

    /** The user's index letter: A to Z, or '#'. */
    public static char letterOf(GubaUserDataList user) {
        String name = user == null ? null : user.uFirstEnName;
        if (name == null || name.isEmpty()) {
            return '#';
        }
        char c = Character.toUpperCase(name.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    @Override
    public int compare(GubaUserDataList a, GubaUserDataList b) {
        char x = letterOf(a);
        char y = letterOf(b);
        if (x != y) {
            if (x == '#') {
                return 1;
            }
            if (y == '#') {
                return -1;
            }
            return x - y;
        }
        String an = a == null || a.uNickName == null ? "" : a.uNickName;
        String bn = b == null || b.uNickName == null ? "" : b.uNickName;
        return an.compareTo(bn);
    }
}
