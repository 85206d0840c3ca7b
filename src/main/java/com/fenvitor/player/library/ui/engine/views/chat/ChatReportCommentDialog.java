/*
 * Shows a dialog that lists localized report reasons. Picking a row passes the matching fixed
 * server key to the listener, and cancel closes the dialog without any callback.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

import java.util.Arrays;
import java.util.List;

/**
 * Allow user to select the reason
 * why to flag a comment
 */
public class ChatReportCommentDialog extends DialogFragment {

    /**
     * Has a single abstract method, so callers implement it inline as an anonymous class.
     */
    public static abstract class ChatCommentListener {
        public abstract void onSelected(String reason);
    }

    /**
     * Set through setListener before the dialog is shown; while it is null, a selection is
     * ignored.
     */
    private ChatCommentListener listener = null;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        builder.setTitle(StringsManager.getInstance().getString(R.string.an_report_content))
                .setItems(getReasons(), (dialog, which) -> {
                    if (listener != null) {
                        // The row index maps by position: row 0 (localized spam) sends "spam", and
                        // row 1 sends "inappropriate". getReasons and serverReasons must keep the
                        // same order and length.
                        listener.onSelected(serverReasons().get(which));
                    }
                })
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), (dialog, which) -> {});

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setListener(ChatCommentListener listener) {
        this.listener = listener;
    }

    private String[] getReasons() {
        final List<String> reasons = Arrays.asList(
                StringsManager.getInstance().getString(R.string.an_spam),
                StringsManager.getInstance().getString(R.string.an_inappropriate)
        );

        // Converted to an array because setItems takes a CharSequence array.
        return reasons.toArray(new String[reasons.size()]);
    }

    private List<String> serverReasons() {
        return Arrays.asList("spam", "inappropriate");
    }
}
