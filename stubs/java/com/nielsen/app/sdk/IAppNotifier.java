// Stand-in for the Nielsen App SDK's com.nielsen.app.sdk.IAppNotifier (the SDK is not on Maven
// Central): the listener of SDK events.
package com.nielsen.app.sdk;

public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int code, String description);
}
