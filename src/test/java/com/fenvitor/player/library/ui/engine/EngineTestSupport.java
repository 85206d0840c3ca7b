package com.fenvitor.player.library.ui.engine;

import com.google.gson.Gson;

import java.util.Map;

/** Helpers of the engine tests: a layout parsed as the API client gives it. */
public final class EngineTestSupport {

    private EngineTestSupport() {
    }

    /** Parses the JSON like the Retrofit Gson converter does (numbers become Double). */
    @SuppressWarnings("unchecked")
    public static UIObject parse(String json) {
        return JSONParser.parseJSON(new Gson().fromJson(json.replace('\'', '"'), Map.class));
    }
}
