package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Nielsen measurement for live streams
 */
public class NielsenManager implements IAppNotifier {

    /**
     * Delay between playhead reports in milliseconds: 2000 means one setPlayheadPosition call
     * every two seconds while measuring.
     */
    private static final long PLAYHEAD_INTERVAL = 2000;

    private static final String TAG = NielsenManager.class.getSimpleName();

    /**
     * Set only by initialize; getInstance returns null until initialize has run.
     */
    private static NielsenManager instance;

    private Handler progressHandler;

    private Context context;

    private String appId, appName, sfsCode, assetId, providerName;
    private String versionName;
    private int versionCode;

    private AppSdk mAppSdk;

    public static NielsenManager getInstance() {
        return instance;
    }

    private NielsenManager(Context context) {
        this.context = context;
        appId = context.getString(R.string.an_cfg_nielsen_appid);
        appName = context.getString(R.string.an_cfg_nielsen_appname);
        sfsCode = context.getString(R.string.an_cfg_nielsen_sfcode);
        assetId = context.getString(R.string.an_cfg_nielsen_asset);
        providerName = context.getString(R.string.an_cfg_nielsen_provider);

        // If the package lookup fails, versionName stays null and versionCode stays 0, so
        // appversion is sent as "null(0)".
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // we will pass the media's playhead to the SDK every 2 seconds
        HandlerThread progressThread = new HandlerThread("progressThread");
        progressThread.start();
        // The handler runs on its own HandlerThread, so playhead updates stay off the caller's
        // thread. Each message posts the next one, so a chain runs until removeMessages(0). Each
        // startMeasuring call replaces the chain.
        progressHandler = new Handler(progressThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "progressHandler");
                // the current time in seconds is used as playhead instead of the stream position
                mAppSdk.setPlayheadPosition(System.currentTimeMillis() / 1000);
                sendEmptyMessageDelayed(0, PLAYHEAD_INTERVAL);
            }
        };

        // initSDK runs here and again before every SDK use, so a failed initialization is retried
        // on the next call.
        initSDK();

        // Only live entries with a non-null id are measured. STARTED starts with the station name
        // of the entry's channel, PAUSED stops, END ends, and other states are ignored.
        PlayerManager.getInstance().subscribeToEntryEvents(
                new Action1<EntryEvent>() {
                    @Override
                    public void call(EntryEvent entryEvent) {
                        if (entryEvent.getEntry() != null && entryEvent.getEntry().getId() != null) {
                            if (entryEvent.getEntry().getLive()) {
                                Log.d(TAG, "entryEvent " + entryEvent.getState().name());
                                if (entryEvent.getState() == EntryEvent.State.STARTED) {
                                    startMeasuring(StationManager.getInstance().getStationForChannel(entryEvent.getEntry().getChannel().getId()).getName());
                                } else if (entryEvent.getState() == EntryEvent.State.PAUSED) {
                                    stopMeasuring();
                                } else if (entryEvent.getState() == EntryEvent.State.END) {
                                    endMeasuring();
                                }
                            }
                        }
                    }
                }
        );

    }

    /**
     * Each call builds a new manager with its own handler thread and player subscription.
     */
    public static void initialize(Context context) {
        instance = new NielsenManager(context);
    }

    /**
     * Inits the SDK
     */
    private void initSDK() {
        // Does nothing when a valid SDK already exists or when appId is empty.
        if (mAppSdk == null || !mAppSdk.isValid()) {
            if (!appId.isEmpty()) {
                Log.d(TAG, "initSDK start");
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject()
                            // The App ID for your app (required)
                            .put("appid", appId)
                                    // The name of the app (required)
                            .put("appname", appName)
                                    // The version of the app (required)
                            .put("appversion", versionName + "(" + versionCode + ")")
                                    // The Nielsen assigned Site Section Code associated with this app. (*required*)
                            .put("sfcode", sfsCode)
                            .put("nol_devdebug", "DEBUG");
                    Log.i(TAG, "SDK will be initialized with config:\n" + jsonObject.toString(2));
                } catch (Exception ex) {
                    Log.e(TAG, "Couldn't prepare JSONObject for config", ex);
                }

                mAppSdk = new AppSdk(context, jsonObject, this);
                if (mAppSdk == null || mAppSdk.isValid()) {
                    Log.d(TAG, "optOutStatus=" + mAppSdk.getOptOutStatus());
                } else {
                    // An invalid SDK is dropped, so callers see null and return early.
                    mAppSdk = null;
                }

                Log.d(TAG, "initSDK done");
            }
        }
    }

    @Override
    public void onAppSdkEvent(long timestamp, int code, String description) {
        Log.d(TAG, "onAppSdkEvent " + timestamp + " " + code + " " + description);
    }

    /**
     * Set the metadata asset info & start the internal timer
     */
    public void startMeasuring(String stationName) {

        Log.d(TAG, "startMeasuring " + stationName);

        initSDK();

        if (mAppSdk == null) return;

        try {
            JSONObject newMetaData = new JSONObject()
                    .put("dataSrc", "cms") // Data Source (optional)
                    .put("type", "radio")
                    .put("stationType", "2")
                    .put("assetid", assetId) // Asset ID (required)
                    .put("provider", providerName); // provider Name

            mAppSdk.loadMetadata(newMetaData);

            JSONObject playInfo = new JSONObject()
                    // Optional. The channel for the media you wish to play
                    .put("channelName", stationName);
            mAppSdk.play(playInfo);

            // The playhead chain starts only after metadata and play went through. If any step
            // throws, no message is queued.
            progressHandler.removeMessages(0);
            progressHandler.sendEmptyMessageDelayed(0, PLAYHEAD_INTERVAL);
        } catch (Exception e) {
            Log.e(TAG, "Couldn't start measuring", e);
        }

    }

    /**
     * (!) Call when audio playback stops
     */
    public void stopMeasuring() {
        Log.d(TAG, "stopMeasuring");
        initSDK();

        // Clears the pending playhead message so no update follows the stop.
        progressHandler.removeMessages(0);
        if (mAppSdk == null) return;

        mAppSdk.stop();
    }


    /**
     * (!) Call when audio playback ends
     */
    public void endMeasuring() {
        Log.d(TAG, "endMeasuring");
        initSDK();

        progressHandler.removeMessages(0);
        if (mAppSdk == null) return;

        mAppSdk.end();
    }

    /**
     * Returns null when appId is empty or the SDK could not be initialized.
     */
    public String getOptOutUrl() {
        initSDK();

        if (mAppSdk == null) return null;

        return mAppSdk.userOptOutURLString();
    }

    /**
     * Opts the user out with the given reason. Does nothing without an SDK.
     */
    public void bailOut(String reason) {
        Log.d(TAG, "bailOut " + reason);
        initSDK();

        if (mAppSdk == null) return;

        mAppSdk.userOptOut(reason);
        Log.d(TAG, "optOutStatus=" + mAppSdk.getOptOutStatus());

    }

    /**
     * Checks if Nielsen measurement is active for the current app.
     * It only checks for a non-empty AppId.
     */
    public boolean isActive() {

        // Returns true even when SDK initialization has failed.
        return !appId.isEmpty();
    }
}
