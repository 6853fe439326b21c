/*
 * Filters Elasticsearch search hits so a document is kept only when its "depotFile" source value
 * matches the left-hand side of a permission map table. The table is built once per factory from
 * the comma-separated "permissions" parameter, and every per-segment script created by newInstance
 * shares it.
 */
package com.telsalix.plugin;

import com.telsalix.p4java.mapapi.MapItem;
import com.telsalix.p4java.mapapi.MapTable;
import com.telsalix.p4java.mapapi.MapTableT;

import java.io.IOException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.index.LeafReaderContext;
import org.elasticsearch.script.FilterScript;
import org.elasticsearch.search.lookup.SearchLookup;

public class P4LeafFactory implements FilterScript.LeafFactory {

    private static Logger logger = LogManager.getLogger(P4LeafFactory.class);

    private final Map<String, Object> params;
    private final SearchLookup lookup;
    private final MapTable mapTable;

    public P4LeafFactory(Map<String, Object> params, SearchLookup lookup) {
        this.params = params;
        this.lookup = lookup;
        // The "permissions" parameter must be present as a String, because a missing value makes
        // the split below throw NullPointerException.
        String jsonPermission = (String)params.get("permissions");
        logger.debug("Found permissions: " + jsonPermission);
        // Permission entries arrive as one comma-separated string
        String[] entries = jsonPermission.split(",");
        // Built once here, so the table is not rebuilt for each segment or document.
        this.mapTable = P4MapTableBuilder.build(entries);
    }

    @Override
    public FilterScript newInstance(LeafReaderContext ctx) throws IOException {
        return new FilterScript(params, lookup, ctx) {
            @Override
            public boolean execute() {
                String depotFile = (String)lookup.source().get("depotFile");
                // Keep only documents whose depot path is mapped by the permission table
                MapItem entry = mapTable.check(MapTableT.LHS, depotFile);
                // A null result means no mapping line matched the path, and returning false drops
                // the document from the results.
                if (entry == null) {
                    logger.debug("Excluding: " + depotFile);
                    return false;
                }
                logger.debug("Including: " + depotFile);
                return true;
            }
        };
    }
}
