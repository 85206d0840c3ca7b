/*
 * Stand-in part shared by the ad SDK stand-ins (Google Mobile Ads, IMA, Facebook Audience Network,
 * MoPub, AerServ): the plain placeholder ad they load and show, and their callbacks, run later on
 * the main looper as the SDKs run theirs.
 */
package standin.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** One full-screen placeholder ad (interstitial or rewarded): loads, shows once, closes. */
public class PlaceholderAd {

    /** The SDK's listener calls for a full-screen ad. */
    public interface Listener {
        void onLoaded();

        void onFailed();

        void onOpened();

        void onClosed();
    }

    private final Context context;
    private final Listener listener;
    private boolean loading;
    private boolean loaded;

    public PlaceholderAd(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Loads later on the main looper; fails when the ad unit is empty. */
    public void load(String adUnit) {
        loading = true;
        post(() -> {
            loading = false;
            loaded = !isEmpty(adUnit);
            if (loaded) listener.onLoaded();
            else listener.onFailed();
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows a loaded ad over the screen, which uses it up; it closes when the user closes it. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view(context, 0));
        dialog.setOnDismissListener(d -> listener.onClosed());
        dialog.show();
        post(listener::onOpened);
    }

    /** Fills the banner with the placeholder later on the main looper; fails when the ad unit is empty. */
    public static void loadBanner(ViewGroup banner, String adUnit, int heightDp, Runnable onLoaded, Runnable onFailed) {
        post(() -> {
            if (isEmpty(adUnit)) {
                onFailed.run();
                return;
            }
            banner.removeAllViews();
            banner.addView(view(banner.getContext(), heightDp));
            onLoaded.run();
        });
    }

    /** A solid-colour view with the word "Ad", heightDp high, or filling its parent for 0. */
    public static TextView view(Context context, int heightDp) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightDp == 0
                ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(heightDp * context.getResources().getDisplayMetrics().density)));
        return view;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static boolean isEmpty(String adUnit) {
        return adUnit == null || adUnit.isEmpty();
    }
}
