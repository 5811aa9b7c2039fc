/*
 * Builds a MarqueeScroller from a JSON object, passing its "startIndex" value to withText and its
 * "length" value to withContainer without converting either, so numbers, strings or other JSON
 * values pass through unchanged.
 */
package com.wellevel.mxp.module.comm.socket.config.parse;

import com.wellevel.mxp.module.comm.socket.message.MarqueeScroller;

import org.json.JSONException;
import org.json.JSONObject;

public final class IndexParser {

    private String startKey;
    private String lengthKey;

    private static IndexParser instance = null;


    private IndexParser() {
    }

    private static IndexParser getInstance() {
        if (instance == null) {
            instance = new IndexParser();
        }
        return instance;
    }

    /**
     * A null json returns null, and a missing key passes null to the builder.
     */
    private static MarqueeScroller parseIndex(JSONObject json)
            throws JSONException {

        MarqueeScroller index = null;

        if (json != null) {

            Object startIndex = null;
            Object length = null;

            if (json.has("startIndex")) {
                startIndex = json.get("startIndex");
            }

            if (json.has("length")) {
                length = json.get("length");
            }

            index =
                    new MarqueeScroller.MarqueeScrollerBuilder()
                            .withText(startIndex)
                            .withContainer(length)
                            .build();

        }

        return index;
    }

}
