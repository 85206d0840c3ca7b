package com.fenvitor.player.library.ui.engine.views.station;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;

import org.junit.Test;

/** The station page of the served layout, as the start builds it, shows each component's content. */
public class StationPageTest extends StationScreenTestBase {

    @Test
    public void theStationPageShowsProgramsArticleChatAndAd() {
        ViewGroup main = view(R.id.main);
        ViewGroup chat = main.findViewById(R.id.chat_preview_content);
        // the chat shows the topic's last two comments (other tests may have posted some)
        await(() -> hasText(main, "Morning Show Live") && chat.getChildCount() == 2
                && hasText(main, "Station One starts its winter schedule") && hasText(main, "Ad"));
        assertTrue(((ViewGroup) main.findViewById(R.id.programs_preview_content)).getChildCount() > 0);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
