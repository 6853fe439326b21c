package com.telsalix.plugin;

import com.telsalix.p4java.mapapi.MapItem;
import com.telsalix.p4java.mapapi.MapTable;
import com.telsalix.p4java.mapapi.MapTableT;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.index.fielddata.ScriptDocValues;
import org.elasticsearch.script.DocReader;
import org.elasticsearch.script.FilterScript;
import org.elasticsearch.search.lookup.SearchLookup;

/**
 * Filter that keeps a document only when the first depotFile.keyword value maps through the
 * permission table built from the script parameters.
 */
public class P4LeafFactory implements FilterScript.LeafFactory {
    private static Logger logger = LogManager.getLogger(P4LeafFactory.class);

    private final Map<String, Object> params;
    private final SearchLookup lookup;
    private final MapTable mapTable;

    /**
     * @param params        Script parameters; "permissions" holds the comma separated permission entries
     * @param lookup        Documents to search against
     */
    public P4LeafFactory(Map<String, Object> params, SearchLookup lookup) {
        this.params = params;
        this.lookup = lookup;

        // The "permissions" entry must be present and a String: if it is missing, split throws
        // NullPointerException, and any other type throws ClassCastException, so the factory fails
        // before any document is filtered.
        String jsonPermission = (String)params.get("permissions");
        logger.debug("Found permissions: " + jsonPermission);

        // Split into separate entries
        String[] entries = jsonPermission.split(",");

        // Build the map table from the permission entries
        this.mapTable = P4MapTableBuilder.build(entries);
    }

    @Override
    public FilterScript newInstance(DocReader docReader) {
        // Each instance shares the one table built in the constructor, so the permissions are
        // parsed once per factory, not once per document.
        return new FilterScript(params, lookup, docReader) {
            @Override
            public boolean execute() {
                ScriptDocValues<?> values = this.docReader.doc().get("depotFile.keyword");
                if (values == null || values.isEmpty()) {
                    // No depot file value for this document
                    return false;
                }

                // Only the first value of the field is checked
                String depotFile = (String)values.get(0);

                // The depot path is matched against the left-hand side of the mappings.
                MapItem entry = mapTable.check(MapTableT.LHS, depotFile);
                if (entry == null) {
                    // Excluding returns null
                    logger.debug("Excluding: " + depotFile);
                    return false;
                }

                logger.debug("Including: " + depotFile);
                return true;
            }
        };
    }
}
