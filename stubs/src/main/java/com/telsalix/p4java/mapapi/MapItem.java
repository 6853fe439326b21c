package com.telsalix.p4java.mapapi;

import java.util.regex.Pattern;

/**
 * Stand-in for the maker's mapping library: one entry of a MapTable, its two sides kept as
 * patterns that match a whole path.
 */
public class MapItem {
    final Pattern lhs;
    final Pattern rhs;
    final MapFlag flag;

    MapItem(Pattern lhs, Pattern rhs, MapFlag flag) {
        this.lhs = lhs;
        this.rhs = rhs;
        this.flag = flag;
    }
}
