/*
 * Checks that P4MapTableBuilder.build turns view entries into a MapTable whose left-side checks
 * follow each entry's prefix: plain, "+" and "&" entries map, "-" excludes, and a later entry
 * overrides an earlier one.
 */
package com.telsalix.plugin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.telsalix.p4java.mapapi.MapTable;
import com.telsalix.p4java.mapapi.MapTableT;

import org.junit.Test;

public class P4MapTableBuilderTest {

    @Test
    public void plainEntryMapsItsPathsOnly() {
        MapTable table = P4MapTableBuilder.build(new String[] {"//depot/..."});
        assertNotNull(table.check(MapTableT.LHS, "//depot/a/x.c"));
        assertNull(table.check(MapTableT.LHS, "//other/x.c"));
    }

    @Test
    public void laterEntriesExcludeAndMapAgain() {
        // The last matching entry decides: z.c hits the third entry and maps, y.c misses it but
        // hits the "-" entry and gives null, and x.c matches only the first.
        MapTable table = P4MapTableBuilder.build(new String[] {"//depot/...", "-//depot/a/...", "//depot/a/b/..."});
        assertNotNull(table.check(MapTableT.LHS, "//depot/x.c"));
        assertNull(table.check(MapTableT.LHS, "//depot/a/y.c"));
        assertNotNull(table.check(MapTableT.LHS, "//depot/a/b/z.c"));
    }

    @Test
    public void plusAndAmpersandEntriesMap() {
        MapTable table = P4MapTableBuilder.build(new String[] {"+//depot/a/...", "&//depot/b/..."});
        assertNotNull(table.check(MapTableT.LHS, "//depot/a/x.c"));
        assertNotNull(table.check(MapTableT.LHS, "//depot/b/y.c"));
    }

    @Test(expected = NullPointerException.class)
    public void nullEntryThrows() {
        // A null element must fail with NullPointerException, not be skipped.
        P4MapTableBuilder.build(new String[] {null});
    }
}
