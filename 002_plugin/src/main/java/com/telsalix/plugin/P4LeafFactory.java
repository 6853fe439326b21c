/*
 * Filters search hits by path permissions. The constructor splits the comma-separated
 * "permissions" parameter and builds one map table from the entries. Each script from newInstance
 * keeps a document only when its depotFile source field matches an item on that table's left side.
 */
package com.telsalix.plugin;

import com.telsalix.p4java.mapapi.MapItem;
import com.telsalix.p4java.mapapi.MapTable;
import com.telsalix.p4java.mapapi.MapTableT;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.script.DocReader;
import org.elasticsearch.script.FilterScript;
import org.elasticsearch.search.lookup.SearchLookup;

public class P4LeafFactory implements FilterScript.LeafFactory {

    private static Logger logger = LogManager.getLogger(P4LeafFactory.class);
    private final Map<String,Object> params;
    private final SearchLookup lookup;
    /**
     * Built once per factory and shared by every FilterScript that newInstance returns.
     */
    private final MapTable mapTable;

    public P4LeafFactory(Map<String, Object> params, SearchLookup lookup) {
        this.params = params;
        this.lookup = lookup;
        String jsonPermission = (String) params.get("permissions");
        logger.debug("Found permissions: " + jsonPermission);
        // Entries are split on every comma, so "a,b" gives two entries. A missing parameter makes
        // this split throw a NullPointerException.
        String[] entries = jsonPermission.split(",");
        mapTable = P4MapTableBuilder.build(entries);
    }

    @Override
    public FilterScript newInstance(DocReader docReader) {
        return new FilterScript(params, lookup, docReader) {
            @Override
            public boolean execute() {
                String depotFile = (String) docReader.source().get().source().get("depotFile");
                // A null result means no entry matched the path, so the document is dropped.
                MapItem entry = mapTable.check(MapTableT.LHS, depotFile);
                if (entry == null) {
                    logger.debug("Excluding: " + depotFile);
                    return false;
                } else {
                    logger.debug("Including: " + depotFile);
                    return true;
                }
            }
        };
    }
}
