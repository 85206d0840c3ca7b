package com.fenvitor.player.library.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The app's foreground state, from the lifecycle of its activities (visible while one of them is
 * started), and the connectivity type.
 */
public class AppStateManager implements Application.ActivityLifecycleCallbacks {

    private static AppStateManager instance;

    private final ConnectivityManager connectivityManager;
    private final BehaviorSubject<Boolean> visibleSubject = BehaviorSubject.create(false);
    private int startedActivities;

    private AppStateManager(Application application) {
        connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Must run before any activity starts and before the managers that watch visibility.
     */
    public static void initialize(Application application) {
        if (instance != null) application.unregisterActivityLifecycleCallbacks(instance);
        instance = new AppStateManager(application);
    }

    public static AppStateManager getInstance() {
        return instance;
    }

    /**
     * Emits the current state at once, then each change: true when the app becomes visible.
     */
    public Observable<Boolean> getAppVisibleObservable() {
        return visibleSubject.asObservable();
    }

    public boolean isAppVisibile() {
        return visibleSubject.getValue();
    }

    /**
     * @return 1 for wifi, 2 for mobile, 0 when not connected
     */
    public int getConnectivityType() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return 0;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return 1;
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) visibleSubject.onNext(true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) visibleSubject.onNext(false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
