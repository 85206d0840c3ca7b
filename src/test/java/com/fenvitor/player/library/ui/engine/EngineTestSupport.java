package com.fenvitor.player.library.ui.engine;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvitor.player.library.ui.engine.views.station.DetailPresenter;
import com.google.gson.Gson;

import java.util.Map;

/** Helpers of the engine tests: a layout parsed as the API client gives it, and a root component. */
final class EngineTestSupport {

    private EngineTestSupport() {
    }

    /** Parses the JSON like the Retrofit Gson converter does (numbers become Double). */
    @SuppressWarnings("unchecked")
    static UIObject parse(String json) {
        return JSONParser.parseJSON(new Gson().fromJson(json.replace('\'', '"'), Map.class));
    }

    /** A root component that is a detail presenter and records what it is asked to open. */
    static class Host extends UIComponent implements DetailPresenter {
        UIComponent caller;
        UIObject opened;

        Host(AppCompatActivity context, UIObject privateParams) {
            super(context, null, null, null, privateParams);
        }

        @Override
        protected View generateView() {
            return new FrameLayout(getContext());
        }

        @Override
        public String getTYPENAME() {
            return "host";
        }

        @Override
        public void openView(UIComponent caller, UIObject object) {
            this.caller = caller;
            this.opened = object;
        }

        @Override
        public void popDetailStack() {
        }

        @Override
        public void clearDetailStack() {
        }

        @Override
        public void goBack() {
        }

        @Override
        public void openDrawer() {
        }
    }
}
