/*
 * Parses the bundled config.json once, in the constructor, into a public Config that other code
 * reads and that tests overwrite. Any read or parse failure becomes an IllegalStateException, so
 * the app never starts with a half-filled config. A missing key or a non-numeric module id counts
 * as such a failure.
 */
package com.wellaren.manager;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the app's config from assets/config.json.
 */
public class ConfigManager {
    public final Config config = new Config();

    public ConfigManager(Context context) {
        try (InputStream in = context.getAssets().open("config.json")) {
            JSONObject json = new JSONObject(readText(in));
            config.PrimaryBgColor = json.getString("PrimaryBgColor");
            config.ActionBarBgColor = json.getString("ActionBarBgColor");
            JSONObject modules = json.getJSONObject("forumModules");
            // Module ids come in as JSON keys, so they are strings; Long.parseLong turns "1" into
            // 1L and throws on anything else.
            for (Iterator<String> ids = modules.keys(); ids.hasNext(); ) {
                String id = ids.next();
                config.forumModules.put(Long.parseLong(id), modules.getString(id));
            }
        } catch (Exception ex) {
            throw new IllegalStateException("assets/config.json can't be read", ex);
        }
    }

    /** Reads a stream to its end as UTF-8 text; a null stream reads as "". */
    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops on the first read that returns 0 or -1. A null stream skips the loop and gives an
        // empty string.
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static class Config {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
        /** Forum module id to the URL of its forum server, in the file's order. */
        public final Map<Long, String> forumModules = new LinkedHashMap<Long, String>();
    }
}
