package com.telsalix.p4java.mapapi;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's mapping library: map entries in insertion order, where a later entry
 * takes precedence over an earlier one. In a path pattern "..." matches any run of characters,
 * "*" any run without '/', and every other character itself.
 */
public class MapTable {
    private static final Pattern WILDCARD = Pattern.compile("\\.\\.\\.|\\*");

    private final List<MapItem> items = new ArrayList<>();

    public void insert(String lhs, String rhs, MapFlag flag) {
        items.add(new MapItem(toPattern(lhs), toPattern(rhs), flag));
    }

    /**
     * The last entry whose side matches the path decides: MfUnmap gives null, any other flag the
     * entry. No match gives null.
     */
    public MapItem check(MapTableT side, String path) {
        for (int i = items.size() - 1; i >= 0; i--) {
            MapItem item = items.get(i);
            if ((side == MapTableT.LHS ? item.lhs : item.rhs).matcher(path).matches()) {
                return item.flag == MapFlag.MfUnmap ? null : item;
            }
        }
        return null;
    }

    private static Pattern toPattern(String path) {
        StringBuilder regex = new StringBuilder();
        Matcher wildcard = WILDCARD.matcher(path);
        int start = 0;
        while (wildcard.find()) {
            regex.append(Pattern.quote(path.substring(start, wildcard.start())));
            regex.append(wildcard.group().equals("*") ? "[^/]*" : ".*");
            start = wildcard.end();
        }
        regex.append(Pattern.quote(path.substring(start)));
        return Pattern.compile(regex.toString());
    }
}
