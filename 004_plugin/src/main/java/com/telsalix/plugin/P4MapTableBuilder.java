/*
 * Turns path-pattern strings into a MapTable: for each entry, build takes the path from getPath
 * and the flag from getFlag, which both read the same optional leading "-", "+" or "&", and
 * inserts the path as both sides.
 */
package com.telsalix.plugin;

import com.telsalix.p4java.mapapi.MapFlag;
import com.telsalix.p4java.mapapi.MapTable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class P4MapTableBuilder {

    private static Logger logger = LogManager.getLogger(P4MapTableBuilder.class);

    public static MapTable build(String[] entries) {
        MapTable mapTable = new MapTable();
        for (String entry : entries) {
            String path = getPath(entry);
            MapFlag mapFlag = getFlag(entry);
            // The path goes on both sides, so each pattern maps onto itself, inserted in array
            // order.
            mapTable.insert(path, path, mapFlag);
            logger.debug("Adding path: " + path);
            logger.debug("Adding flag: " + mapFlag.name());
        }
        return mapTable;
    }

    // The leading character of an entry selects the mapping type.
    private static MapFlag getFlag(String entry) {
        if (entry.startsWith("-")) return MapFlag.MfUnmap;
        if (entry.startsWith("+")) return MapFlag.MfRemap;
        if (entry.startsWith("&")) return MapFlag.MfAndmap;
        return MapFlag.MfMap;
    }

    /**
     * Strips only the one marker getFlag reads, so "-//a/..." yields "//a/..." with MfUnmap, while
     * unmarked entries pass through unchanged.
     */
    private static String getPath(String entry) {
        if (entry.startsWith("-")) return entry.substring(1);
        if (entry.startsWith("+")) return entry.substring(1);
        if (entry.startsWith("&")) return entry.substring(1);
        return entry;
    }
}
