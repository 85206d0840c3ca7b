/*
 * Robolectric tests of the station page that StationScreenTestBase starts. One test waits until
 * the main area shows the programs, chat, article and ad previews. The other test sends a chat
 * comment while signed out, using the chat list opened from the preview, and checks that the
 * server receives it once after the rules are accepted. Both tests drive the UI only through
 * clicks, text input and the base class's frame-by-frame waits. The comment test counts posts on
 * the PlayerApiServer at port 48080 instead of reading the screen.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.ui.engine.TestHost;

import java.util.List;

import org.junit.Test;

import playerapi.PlayerApiServer;

/** The station page of the served layout, as the start builds it, shows each component's content. */
public class StationPageTest extends StationScreenTestBase {

    @Test
    public void theStationPageShowsProgramsArticleChatAndAd() {
        ViewGroup main = view(R.id.main);
        ViewGroup chat = main.findViewById(R.id.chat_preview_content);
        // the chat shows the topic's last two comments (other tests may have posted some)
        await(() -> hasText(main, "Morning Show Live") && chat.getChildCount() == 2
                && hasText(main, "Station One starts its winter schedule") && hasText(main, "Ad"));
        // Only requires that some program row was added, not a particular count.
        assertTrue(((ViewGroup) main.findViewById(R.id.programs_preview_content)).getChildCount() > 0);
    }

    @Test
    public void aCommentSentSignedOutFromTheChatListOfThePreviewShowsTheRulesOnceAndIsPostedOnceAfterIAgree() {
        LoginManager.getInstance().logOut();
        // The size read here, before sending, is the baseline for the final count, so comments
        // posted by other tests don't change the expected value.
        List<String> posted = PlayerApiServer.start(48080).posted("chat/topic1/comments");
        // the preview's header, above its content
        ((ViewGroup) view(R.id.chat_preview_content).getParent().getParent().getParent()).getChildAt(0).performClick();
        await(() -> detailCount() == 1);
        View list = ((ViewGroup) view(R.id.detailContent)).getChildAt(0);
        ((EditText) list.findViewById(R.id.new_comment)).setText("Only once");
        list.findViewById(R.id.send_comment).performClick();
        await(() -> detailCount() == 2);
        // The send did not sign in; it opened the rules as a second detail instead.
        assertFalse(FacebookManagerChat.getInstance().isLoggedIn());
        // Agreeing is the Button that TestHost.find returns from the rules detail.
        TestHost.find(((ViewGroup) view(R.id.detailContent)).getChildAt(1), Button.class).performClick();
        await(() -> PlayerApiServer.start(48080).posted("chat/topic1/comments").size() > posted.size());
        // About a second more (63 frames of 16 ms) gives a duplicate post time to arrive before
        // the exact count is checked.
        run(1000);
        assertEquals(posted.size() + 1, PlayerApiServer.start(48080).posted("chat/topic1/comments").size());
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string; substrings don't
     * match, and views that are neither TextView nor ViewGroup give false.
     */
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
