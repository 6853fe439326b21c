package com.telsalix.p4java.mapapi;

/**
 * Stand-in for the maker's mapping library: the kind of a map entry. MfUnmap excludes the paths
 * it matches; the others map them.
 */
public enum MapFlag {
    MfMap, MfUnmap, MfRemap, MfAndmap
}
