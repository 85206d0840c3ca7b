// Stand-in for the Nielsen App SDK's com.nielsen.app.sdk.AppSdk (the SDK is not on Maven Central):
// it measures nothing and records each call it is given, in order, in RECORDED ("play {json}",
// "stop", ...), for the whole process.
package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppSdk {

    public static final List<String> RECORDED = new CopyOnWriteArrayList<>();

    private final boolean valid;
    private boolean optedOut;

    /** Valid when the config carries an "appid", as the SDK requires. */
    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        valid = config != null && config.optString("appid").length() > 0;
        RECORDED.add("init " + config);
        if (notifier != null) notifier.onAppSdkEvent(System.currentTimeMillis(), valid ? 0 : 1, valid ? "started" : "invalid config");
    }

    public boolean isValid() {
        return valid;
    }

    public boolean getOptOutStatus() {
        return optedOut;
    }

    public void loadMetadata(JSONObject metadata) {
        RECORDED.add("loadMetadata " + metadata);
    }

    public void play(JSONObject channelInfo) {
        RECORDED.add("play " + channelInfo);
    }

    public void setPlayheadPosition(long position) {
        RECORDED.add("setPlayheadPosition " + position);
    }

    public void stop() {
        RECORDED.add("stop");
    }

    public void end() {
        RECORDED.add("end");
    }

    public String userOptOutURLString() {
        return "about:blank#nielsen-opt-out";
    }

    public boolean userOptOut(String reason) {
        RECORDED.add("userOptOut " + reason);
        // the SDK is given the opt-out page's answer: "nielsenappsdk://1" opts out, "...://0" opts in
        optedOut = "nielsenappsdk://1".equals(reason);
        return true;
    }
}
