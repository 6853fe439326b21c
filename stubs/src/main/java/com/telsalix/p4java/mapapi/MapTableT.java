package com.telsalix.p4java.mapapi;

/**
 * Stand-in for the maker's mapping library: the side of a map entry to match against.
 */
public enum MapTableT {
    LHS, RHS
}
