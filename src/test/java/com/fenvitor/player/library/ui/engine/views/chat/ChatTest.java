/*
 * Tests the chat preview and the chat list against a PlayerApiServer on port 48080, and reads the
 * server's comments through a separate ChatApi client to compare them with what the views show.
 * setUp starts the server, loads station1, initializes the chat and Facebook chat managers, logs
 * out, and hosts the views on a fresh activity, so every test begins logged out. Tests open
 * components on the host stack, type into them and click them, then use await() until a fetch or
 * post reaches the server or the rows. Signing in goes through a EULA component on top of the
 * stack, and agree() clicks its second child.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.ManagersTestBase;
import com.fenvitor.player.library.managers.chat.ChatApi;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.TestHost;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import playerapi.PlayerApiServer;
import rx.Subscription;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The chat preview and list on station1, whose topic "topic1" the player API stand-in serves. */
public class ChatTest extends ManagersTestBase {
    /**
     * The path under which the server records posted comment bodies, read back with server.posted.
     */
    private static final String COMMENTS = "chat/topic1/comments";

    private PlayerApiServer server;
    private ChatApi api;
    private TestHost host;

    @Before
    public void setUp() {
        server = PlayerApiServer.start(48080);
        // A client on the test server's base URL, used to read and post comments without going
        // through the views.
        api = new ANRetrofit.Builder<ChatApi>().baseUrl(server.baseUrl()).setService(ChatApi.class).build().getService();
        // Blocks until the station observable emits its first value, before the chat managers are
        // initialized.
        StationManager.getInstance().getStationObservable(STATION).toBlocking().first();
        ChatManager.initialize(app);
        FacebookManagerChat.initialize(app);
        // Logging out here is what lets tests assert isLoggedIn is false before agreeing.
        LoginManager.getInstance().logOut();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host = new TestHost(activity, STATION);
        activity.setContentView(host.getView());
    }

    @After
    public void tearDown() {
        // Undoes the computation scheduler hook that commentsAreFetchedAgainWhileSubscribed
        // installs, so later tests run on the normal scheduler.
        RxJavaHooks.reset();
        host.clean();
    }

    @Test
    public void previewShowsTheLastCommentsOfTheTopicAndItsHeaderOpensTheChatList() {
        UIObject preview = new UIObject(ChatPreview.TYPENAME, host);
        // The count is stored as a double, 2.0; the preview then shows two comments.
        preview.getPrivateParams().addAttribute(new UIAttribute("count", 2.0));
        UIComponent chat = host.open(preview);
        ViewGroup content = chat.getView().findViewById(R.id.chat_preview_content);
        await(() -> content.getChildCount() == 2);
        // The preview lists the topic's last two messages, in the server's order.
        assertEquals(lastMessages(2), shownMessages(content));
        assertEquals(View.GONE, chat.getView().findViewById(R.id.spin_kit).getVisibility());

        ((ViewGroup) chat.getView()).getChildAt(0).performClick();
        // Clicking the preview's first child puts the chat list on top of the host.
        UIComponent list = host.top();
        assertEquals(ChatListView.TYPENAME, list.getTYPENAME());
        RecyclerView rows = list.getView().findViewById(R.id.chat_list_content);
        // The list eventually holds one row for each comment on the server.
        await(() -> rows.getAdapter().getItemCount() == messages().size());
    }

    @Test
    public void sendingWhileLoggedOutAsksForSignInAndTheEulaThenPostsTheComment() {
        UIComponent list = host.open(new UIObject(ChatListView.TYPENAME, host));
        // The user is logged out, so sending opens the EULA instead of posting.
        send(list, "First comment");
        // the EULA is shown, nothing is posted until the user agrees
        assertEquals(ChatWebView.TYPENAME, host.top().getTYPENAME());
        assertFalse(FacebookManagerChat.getInstance().isLoggedIn());
        agree();
        // Agreeing closes the EULA, logs the user in and then posts the comment that was waiting.
        assertEquals(list, host.top());
        assertTrue(FacebookManagerChat.getInstance().isLoggedIn());
        RecyclerView rows = list.getView().findViewById(R.id.chat_list_content);
        // Waits for both the server and a visible row to hold the comment.
        await(() -> messages().contains("First comment") && rowTexts(rows).contains("First comment"));

        // a user who has agreed is not asked again
        send(list, "Second comment");
        assertEquals(list, host.top());
        await(() -> rowTexts(rows).contains("Second comment"));
    }

    @Test
    public void theEulaGoesBackToThePreviewThatAskedForTheLogin() {
        UIComponent preview = host.open(new UIObject(ChatPreview.TYPENAME, host));
        host.open(new UIObject(ChatListView.TYPENAME, host));
        send(preview, "From the preview");
        // The stack holds the preview, the list and the EULA, three entries in all.
        assertEquals(3, host.stack.size());
        agree();
        await(() -> messages().contains("From the preview"));
        // Agreeing pops only the EULA and leaves two entries, and the comment sent from the
        // preview still reaches the server.
        assertEquals(2, host.stack.size());
    }

    @Test
    public void aLoginWithoutAgreeingToTheEulaPostsNothing() {
        UIComponent list = host.open(new UIObject(ChatListView.TYPENAME, host));
        // The count is taken before sending, so the check does not depend on what earlier tests
        // posted.
        int posted = server.posted(COMMENTS).size();
        send(list, "Not agreed");
        // Leaves the EULA with goBack instead of agreeing.
        host.goBack();
        assertFalse(FacebookManagerChat.getInstance().isLoggedIn());
        // Runs the pending main-looper tasks before the post count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(posted, server.posted(COMMENTS).size());
    }

    @Test
    public void theSendButtonShowsOnlyForAMessageOfAtMost500Characters() {
        // The preview and the list are each checked against the same send-button rule.
        for (UIComponent chat : new UIComponent[]{host.open(new UIObject(ChatPreview.TYPENAME, host)),
                host.open(new UIObject(ChatListView.TYPENAME, host))}) {
            View send = chat.getView().findViewById(R.id.send_comment);
            EditText message = chat.getView().findViewById(R.id.new_comment);
            assertEquals(View.GONE, send.getVisibility());
            message.setText("a");
            assertEquals(View.VISIBLE, send.getVisibility());
            message.setText("");
            assertEquals(View.GONE, send.getVisibility());
            // A 520-character string of x is set; the field keeps only 500, as the next assertion
            // checks.
            message.setText(new String(new char[520]).replace('\0', 'x'));
            assertEquals(500, message.getText().length());
        }
    }

    @Test
    public void reportingACommentWithAReasonReachesTheServer() {
        logIn();
        UIComponent list = host.open(new UIObject(ChatListView.TYPENAME, host));
        RecyclerView rows = list.getView().findViewById(R.id.chat_list_content);
        await(() -> !rowTexts(rows).isEmpty());
        // Clicking the first row, which holds comment1 on the server, opens a dialog listing
        // report reasons.
        rows.getLayoutManager().findViewByPosition(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView reasons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item at position 1 reads "Inappropriate"; its lower-case form is the reason the
        // report sends.
        assertEquals("Inappropriate", ((TextView) reasons.getAdapter().getView(1, null, reasons)).getText().toString());
        int reports = server.posted("chat/topic1/reports").size();
        // Selects position 1, id 1, which chooses that reason.
        reasons.performItemClick(null, 1, 1);
        await(() -> server.posted("chat/topic1/reports").size() == reports + 1);
        // The newest report body, parsed as JSON.
        JsonObject report = lastBody(server.posted("chat/topic1/reports"));
        assertEquals("comment1", report.get("commentId").getAsString());
        assertEquals("inappropriate", report.get("reason").getAsString());
    }

    @Test
    public void theActionLogsInAndOutUntilTheListIsCleaned() {
        UIComponent list = host.open(new UIObject(ChatListView.TYPENAME, host));
        // The list's view is built before its action view is requested, here and in logIn().
        list.getView();
        // The action view's text follows the login state while the list is open.
        TextView action = (TextView) list.getActionView(Color.BLACK);
        assertEquals("Log in", action.getText().toString());
        action.performClick();
        // The first login goes through the EULA.
        agree();
        assertEquals("Log out", action.getText().toString());
        action.performClick();
        assertFalse(FacebookManagerChat.getInstance().isLoggedIn());
        assertEquals("Log in", action.getText().toString());
        // the EULA was agreed: logging in again needs no EULA
        action.performClick();
        // Because the EULA was already agreed, nothing opens over the list.
        assertEquals(list, host.top());
        assertEquals("Log out", action.getText().toString());
        // the cleaned list no longer follows the login state
        host.goBack();
        FacebookManagerChat.getInstance().logout();
        // goBack cleaned the list, so this logout leaves the text at "Log out".
        assertEquals("Log out", action.getText().toString());
    }

    @Test
    public void commentsAreFetchedAgainWhileSubscribed() {
        TestScheduler scheduler = new TestScheduler();
        // Every computation scheduler becomes the test scheduler, so the fetch period moves only
        // with advanceTimeBy.
        RxJavaHooks.setOnComputationScheduler(s -> scheduler);
        List<List<ChatComment>> received = new ArrayList<>();
        Subscription subscription = ChatManager.getInstance().subscribeForComments("topic1", received::add);
        // Runs the actions due at time zero, which delivers the first batch.
        scheduler.triggerActions();
        await(() -> received.size() == 1);
        // Posts directly through the API, so only a new fetch can bring this comment into a batch.
        api.postComment("topic1", new ChatComment("user3", "Cy", "Posted elsewhere", new Date())).toBlocking().first();
        // After 14 seconds there is no second batch; one more second, 15 in all, brings it.
        scheduler.advanceTimeBy(14, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS);
        await(() -> received.size() == 2);
        // The newest batch ends with the comment posted outside the views.
        assertEquals("Posted elsewhere", last(last(received)).getMessage());
        subscription.unsubscribe();
    }

    @Test
    public void aFailedFetchIsSkippedAndTheSubscriptionStays() {
        List<List<ChatComment>> received = new ArrayList<>();
        // "/" in a topic id makes a path that the server does not know: it answers 404
        Subscription subscription = ChatManager.getInstance().subscribeForComments("no/topic", received::add);
        Subscription served = ChatManager.getInstance().subscribeForComments("topic1", received::add);
        await(() -> received.size() == 1);
        // The 404 does not end the failing subscription.
        assertFalse(subscription.isUnsubscribed());
        // The single batch is topic1's full list, so the failed fetch delivered nothing to
        // received.
        assertEquals(messages(), received.get(0).stream().map(ChatComment::getMessage).collect(Collectors.toList()));
        subscription.unsubscribe();
        served.unsubscribe();
    }

    /** Logs in through the chat list's action, agreeing to the EULA, and closes the list. */
    private void logIn() {
        UIComponent list = host.open(new UIObject(ChatListView.TYPENAME, host));
        list.getView();
        list.getActionView(Color.BLACK).performClick();
        agree();
        host.goBack();
        // With the list closed, the host stack is empty.
        assertNull(host.top());
    }

    private void agree() {
        // The EULA is the top component; its child at index 1 is clicked as the agree control.
        ViewGroup eula = (ViewGroup) host.top().getView();
        eula.getChildAt(1).performClick();
    }

    private static void send(UIComponent chat, String message) {
        ((EditText) chat.getView().findViewById(R.id.new_comment)).setText(message);
        chat.getView().findViewById(R.id.send_comment).performClick();
    }

    private List<String> messages() {
        return api.getComments("topic1").toBlocking().first().stream().map(ChatComment::getMessage).collect(Collectors.toList());
    }

    private List<String> lastMessages(int count) {
        List<String> messages = messages();
        // Returns the last count messages; a count larger than the list throws.
        return messages.subList(messages.size() - count, messages.size());
    }

    private static List<String> shownMessages(ViewGroup content) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            // In each row, the child at index 1 is read as the message text.
            shown.add(((TextView) ((ViewGroup) content.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return shown;
    }

    private static List<String> rowTexts(RecyclerView rows) {
        // Measures and lays out the RecyclerView at 1080 by 100000 pixels so it creates child
        // views for its rows; without a layout it has no children to read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 100000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return texts;
    }

    private static JsonObject lastBody(List<String> bodies) {
        // Parses the most recent body; an empty list throws.
        return new JsonParser().parse(bodies.get(bodies.size() - 1)).getAsJsonObject();
    }

    private static <T> T last(List<T> items) {
        // An empty list throws IndexOutOfBoundsException.
        return items.get(items.size() - 1);
    }
}
