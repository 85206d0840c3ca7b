package com.fenvitor.player.library.managers.entry;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Station;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Call to listen: the phone number of each station, as the station data gives it.
 */
public class CTLManager {

    private static final CTLManager instance = new CTLManager();

    private final Map<String, String> phones = new ConcurrentHashMap<>();

    public static CTLManager getInstance() {
        return instance;
    }

    /**
     * @return the station's phone number, or null when it has none
     */
    public String getPhone(String stationId) {
        return stationId == null ? null : phones.get(stationId);
    }

    /** A null phone removes the station's number. */
    public void setPhone(String stationId, String phone) {
        if (phone == null) phones.remove(stationId);
        else phones.put(stationId, phone);
    }

    /**
     * Call to listen from a CTL stream: the call dialog, then the dialer with the stream's number
     * (ctl), or the station's phone when ctl is empty.
     */
    public void call(AppCompatActivity activity, FragmentManager fragmentManager, Station station, String ctl) {
        call(activity, fragmentManager, station, StringUtil.isStringEmpty(ctl) ? station.getPhone() : ctl,
                StringsManager.getInstance().getString(R.string.an_ctl_description) + " "
                        + StringsManager.getInstance().getString(R.string.an_ctl_listen_warning));
    }

    /**
     * Asks the user to confirm the call with the message; on yes, tracks the call and opens the
     * dialer with the phone number.
     */
    public void call(Context context, FragmentManager fragmentManager, Station station, String phone, String message) {
        new AlertDialog.Builder(context)
                .setTitle(StringsManager.getInstance().getString(R.string.an_call_to_listen))
                .setMessage(message)
                .setPositiveButton(StringsManager.getInstance().getString(R.string.an_call_to_listen), (dialog, which) -> {
                    AnalyticsManager.getInstance().trackCallAction(station, phone);
                    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                })
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null)
                .show();
    }
}
