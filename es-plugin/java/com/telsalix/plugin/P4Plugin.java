/*
 * Registers one Elasticsearch script engine that accepts only the filter-script context. Its
 * compile returns a factory that builds a P4LeafFactory for each search, so all matching work
 * happens there.
 */
package com.telsalix.plugin;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.plugins.Plugin;
import org.elasticsearch.plugins.ScriptPlugin;
import org.elasticsearch.script.FilterScript;
import org.elasticsearch.script.ScriptContext;
import org.elasticsearch.script.ScriptEngine;

/**
 * Adds the "p4" filter script language. Each plugin module compiles this file against its own
 * Elasticsearch and P4LeafFactory.
 */
public class P4Plugin extends Plugin implements ScriptPlugin {

    @Override
    public ScriptEngine getScriptEngine(Settings settings, Collection<ScriptContext<?>> contexts) {
        return new P4ScriptEngine();
    }

    private static class P4ScriptEngine implements ScriptEngine {

        @Override
        public String getType() {
            return "p4";
        }

        @Override
        public <T> T compile(String name, String code, ScriptContext<T> context, Map<String, String> options) {
            // Rejecting every other context makes the cast below always see FilterScript.CONTEXT,
            // whose factory class is FilterScript.Factory.
            if (!context.equals(FilterScript.CONTEXT)) {
                throw new IllegalArgumentException("p4 scripts cannot be used for context [" + context.name + "]");
            }
            // The source is not read: each search builds its factory from the script's params
            FilterScript.Factory factory = P4LeafFactory::new;
            return context.factoryClazz.cast(factory);
        }

        @Override
        public Set<ScriptContext<?>> getSupportedContexts() {
            // Keep this in step with the check in compile, which rejects any context not listed
            // here.
            return Set.of(FilterScript.CONTEXT);
        }
    }
}
