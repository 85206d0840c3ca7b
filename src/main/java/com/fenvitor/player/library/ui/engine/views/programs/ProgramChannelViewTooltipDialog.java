/*
 * Runs a two-step full-screen tooltip walkthrough over the channel view. onResume shows the first
 * tooltip, anchored to the follow placeholder, when neither tooltip exists. The first tap on the
 * overlay swaps it for the download tooltip and marks step two in the step indicator, and the
 * second tap dismisses that tooltip and the dialog. Which tooltip field is non-null tells which
 * step is current.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

public class ProgramChannelViewTooltipDialog extends DialogFragment {
    private SimpleTooltip followTooltip;
    private SimpleTooltip downloadTooltip;
    private View followTooltipButton;
    private View downloadTooltipButton;
    private ImageView tooltipStep1;
    private ImageView tooltipStep2;
    private View overlay;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.an_program_channel_view_tooltip_dialog);
        // The transparent background, the cleared dim flag and the match-parent window keep the
        // view underneath visible while the overlay catches taps across the whole screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // remove dim from window background
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        followTooltipButton = dialog.findViewById(R.id.tooltip_follow);
        downloadTooltipButton = dialog.findViewById(R.id.tooltip_download);
        tooltipStep1 = dialog.findViewById(R.id.tooltip_step1);
        tooltipStep2 = dialog.findViewById(R.id.tooltip_step2);
        overlay = dialog.findViewById(R.id.overlay);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null followTooltip means step one is showing; otherwise this tap ends the
                // walkthrough.
                if (followTooltip != null){
                    followTooltip.dismiss();
                    followTooltip = null;
                    // The follow placeholder is hidden and the download placeholder shown, so the
                    // step-two tooltip is anchored to a visible view.
                    followTooltipButton.setVisibility(View.GONE);
                    downloadTooltipButton.setVisibility(View.VISIBLE);
                    // Both tooltips ignore inside and outside touches, so the overlay click
                    // listener is the only path shown here that moves the walkthrough on.
                    downloadTooltip = new SimpleTooltip.Builder(getContext())
                            .anchorView(downloadTooltipButton)
                            .text(StringsManager.getInstance().getString(R.string.an_download_episode_hint_message))
                            .gravity(Gravity.BOTTOM)
                            .animated(true)
                            .padding(R.dimen.an_padding_double)
                            .arrowColor(Color.WHITE)
                            .margin(0f)
                            .backgroundColor(Color.WHITE)
                            .dismissOnInsideTouch(false)
                            .dismissOnOutsideTouch(false)
                            .build();
                    downloadTooltip.show();
                    // The ring and filled-circle images swap, marking the second step as current.
                    tooltipStep1.setImageResource(R.drawable.an_white_ring);
                    tooltipStep2.setImageResource(R.drawable.an_white_circle);

                } else {
                    downloadTooltip.dismiss();
                    downloadTooltipButton = null;
                    // This branch is reached only after the first tap has created downloadTooltip.
                    dismiss();
                }

            }
        });
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check keeps a later onResume from rebuilding the first tooltip. After the first
        // tap, followTooltip is null but downloadTooltip is set, so nothing is shown again.
        if (downloadTooltip == null && followTooltip == null){

            followTooltipButton.setVisibility(View.VISIBLE);

            followTooltip = new SimpleTooltip.Builder(getContext())
                    .anchorView(followTooltipButton)
                    .text(StringsManager.getInstance().getString(R.string.an_subscribe_to_channel_hint_message))
                    .gravity(Gravity.BOTTOM)
                    .animated(true)
                    .padding(R.dimen.an_padding_double)
                    .arrowColor(Color.WHITE)
                    .margin(0f)
                    .backgroundColor(Color.WHITE)
                    .dismissOnInsideTouch(false)
                    .dismissOnOutsideTouch(false)
                    .build();

            followTooltip.show();
        }
    }

}
