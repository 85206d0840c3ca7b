/*
 * Dialog for setting the alarm: setAlarmState and setListener must be called before it is shown,
 * since onCreateDialog reads the state to preset a time picker and every button calls the
 * listener. OK and the off button both write the picked hour and minute into the same AlarmState,
 * with the on flag set to match, and hand it to onSave; cancel only calls onCancel.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TimePicker;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

import java.util.Calendar;

/**
 * Edits the alarm: its time of day, and on (OK) or off; the edited state goes to the listener.
 */
public class AlarmDialog extends DialogFragment {

    public interface AlarmDialogListener {
        void onSave(AlarmState state);

        void onCancel();
    }

    /**
     * Edited in place and passed back, so the caller's own object holds the new time once onSave
     * runs.
     */
    private AlarmState alarmState;
    private AlarmDialogListener listener;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TimePicker picker = new TimePicker(getActivity());
        // Only the hour of day and minute are taken from the stored date; its day is not used
        // here.
        picker.setCurrentHour(alarmState.getAlarmDate().get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(alarmState.getAlarmDate().get(Calendar.MINUTE));
        return new AlertDialog.Builder(getActivity())
                .setTitle(StringsManager.getInstance().getString(R.string.an_alarm_clock))
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> save(picker, true))
                .setNeutralButton(StringsManager.getInstance().getString(R.string.an_alarm_off), (dialog, which) -> save(picker, false))
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), (dialog, which) -> listener.onCancel())
                .create();
    }

    private void save(TimePicker picker, boolean enabled) {
        // A fresh Calendar for now, so the saved date keeps today's day and the current seconds,
        // e.g. picking 07:30 at 22:10:45 gives today at 07:30:45, a time already past.
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
        date.set(Calendar.MINUTE, picker.getCurrentMinute());
        alarmState.setAlarmDate(date);
        alarmState.setEnabled(enabled);
        listener.onSave(alarmState);
    }

    public void setAlarmState(AlarmState alarmState) {
        this.alarmState = alarmState;
    }

    public void setListener(AlarmDialogListener listener) {
        this.listener = listener;
    }
}
