/*
 * Lists fixed sleep durations, plus a stop entry when stopTimer is on, and maps the tapped row to
 * the listener: a duration row reports its minutes, the extra last row reports a stop.
 * setStopTimer and setListener must be called before the dialog is created to take effect.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.utils.TimeUtil;

/**
 * Picks the sleep time in minutes; while a timer runs (stop timer, the default) it also offers to
 * stop it.
 */
public class SleepTimerDialog extends DialogFragment {
    private static final long[] MINUTES = {15, 30, 45, 60, 90};

    public interface SleepTimerListener {
        void onSleepTimeSelected(Long minutes);

        void onStopTimer();
    }

    private SleepTimerListener listener;
    private boolean stopTimer = true;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // One slot per duration plus one for the stop entry, e.g. 5 + 1 = 6 rows.
        String[] items = new String[MINUTES.length + (stopTimer ? 1 : 0)];
        for (int i = 0; i < MINUTES.length; i++) {
            // Minutes are turned into milliseconds for the formatter, e.g. 90 × 60000 = 5400000.
            items[i] = TimeUtil.formatTimeSimplified(MINUTES[i] * 60000);
        }
        if (stopTimer) {
            items[MINUTES.length] = StringsManager.getInstance().getString(R.string.an_stop_timer);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(StringsManager.getInstance().getString(R.string.an_sleep_label))
                .setItems(items, (dialog, which) -> {
                    if (listener == null) return;
                    // Rows 0 to 4 pick MINUTES[which], e.g. row 3 gives 60; row 5 exists only with
                    // the stop entry. Taps with no listener set are dropped.
                    if (which < MINUTES.length) listener.onSleepTimeSelected(MINUTES[which]);
                    else listener.onStopTimer();
                })
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null)
                .create();
    }

    public void setStopTimer(boolean stopTimer) {
        this.stopTimer = stopTimer;
    }

    public void setListener(SleepTimerListener listener) {
        this.listener = listener;
    }
}
