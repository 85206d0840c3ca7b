package com.fenvitor.player.library.ui.engine;

import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.Map;

/** Helpers of the engine tests: a layout parsed as the API client gives it, and a root component. */
public final class EngineTestSupport {

    private EngineTestSupport() {
    }

    /** Parses the JSON like the Retrofit Gson converter does (numbers become Double). */
    @SuppressWarnings("unchecked")
    public static UIObject parse(String json) {
        return JSONParser.parseJSON(new Gson().fromJson(json.replace('\'', '"'), Map.class));
    }

    /** A root component that is a detail presenter and records what it is asked to open. */
    static class Host extends TestHost {
        UIComponent caller;
        UIObject opened;

        Host(AppCompatActivity context, UIObject privateParams) {
            super(context, null, privateParams);
        }

        @Override
        public void openView(UIComponent caller, UIObject object) {
            this.caller = caller;
            this.opened = object;
        }
    }
}
