package com.fenvitor.player.library.managers.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.ui.engine.views.chat.ChatEulaBus;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The chat user: Facebook sign-in, then, on a user's first login, the chat EULA (a ChatEulaEvent
 * of the screen's OPEN type on ChatEulaBus; the AGREE event that comes back ends in
 * loginWithListener). A user is logged in once signed in with the EULA agreed. Posting a comment
 * or a report logs the user in first.
 */
public class FacebookManagerChat {
    private static final String EULA_AGREED = "eula_agreed_";

    private static FacebookManagerChat instance;

    private final SharedPreferences preferences;
    private final PublishSubject<Boolean> loginState = PublishSubject.create();
    /** The logins whose EULA is shown; each ends once, on the first agreement that comes back. */
    private final Set<ChatLoginListener> awaitingAgreement = new HashSet<>();

    /** Told when a login ends: onSuccessFirst right after the EULA was agreed, else onSuccess. */
    public interface ChatLoginListener {
        void onSuccess();

        void onSuccessFirst();
    }

    private FacebookManagerChat(Context context) {
        preferences = context.getSharedPreferences("FacebookManagerChat", Context.MODE_PRIVATE);
    }

    public static void initialize(Context context) {
        instance = new FacebookManagerChat(context);
    }

    public static FacebookManagerChat getInstance() {
        return instance;
    }

    /** Tracks a view of the topic's chat (the chat list is the one chat screen tracked). */
    public void sendViewEvent(String topicId, Station station, Event.NameEnum name) {
        AnalyticsManager.getInstance().trackChaView(station, topicId, station.getName());
    }

    public void postTopicComment(AppCompatActivity activity, FragmentManager fragmentManager, Station station, String topicId, String message, Event.ScreenEnum screen) {
        whenLoggedIn(activity, fragmentManager, screen, () -> {
            Profile user = Profile.getCurrentProfile();
            ChatManager.getInstance().postComment(topicId, new ChatComment(user.getId(), user.getName(), message, new Date()));
        });
    }

    /** reason: "spam" or "inappropriate". */
    public void postReportComment(AppCompatActivity activity, FragmentManager fragmentManager, Station station, String topicId, ChatComment comment, String reason, Event.ScreenEnum screen) {
        whenLoggedIn(activity, fragmentManager, screen, () -> {
            Map<String, String> report = new HashMap<>();
            report.put("commentId", comment.getId());
            report.put("userId", Profile.getCurrentProfile().getId());
            report.put("reason", reason);
            ChatManager.getInstance().postReport(topicId, report);
        });
    }

    /** Runs the action now, or once a login from the screen (PREVIEW or LIST) has succeeded. */
    private void whenLoggedIn(AppCompatActivity activity, FragmentManager fragmentManager, Event.ScreenEnum screen, Runnable action) {
        if (isLoggedIn()) {
            action.run();
            return;
        }
        ChatEulaBus.ChatEulaEvent.Type open = screen == Event.ScreenEnum.PREVIEW
                ? ChatEulaBus.ChatEulaEvent.Type.OPEN_FROM_PREVIEW : ChatEulaBus.ChatEulaEvent.Type.OPEN_FROM_LIST;
        chatLogin(activity, fragmentManager, open, new ChatLoginListener() {
            @Override
            public void onSuccess() {
                action.run();
            }

            @Override
            public void onSuccessFirst() {
                action.run();
            }
        });
    }

    /**
     * Signs in; a user who has agreed to the EULA is then logged in, otherwise an event of the open
     * type asks the screen to show the EULA.
     */
    public void chatLogin(AppCompatActivity activity, FragmentManager fragmentManager, ChatEulaBus.ChatEulaEvent.Type open, ChatLoginListener listener) {
        LoginManager.getInstance().logIn(activity, user -> {
            if (isLoggedIn()) {
                loginState.onNext(true);
                listener.onSuccess();
            } else {
                // every screen on the bus sees the event: an agreement during the post is none
                ChatEulaBus.getInstance().post(new ChatEulaBus.ChatEulaEvent(open, listener));
                awaitingAgreement.add(listener);
            }
        });
    }

    /**
     * Logs in the signed-in user (signing in if needed), who has just agreed to the EULA; only
     * the first call for a login whose EULA is shown does.
     */
    public void loginWithListener(AppCompatActivity activity, FragmentManager fragmentManager, ChatLoginListener listener) {
        if (!awaitingAgreement.remove(listener)) {
            return;
        }
        LoginManager.getInstance().logIn(activity, user -> {
            preferences.edit().putBoolean(EULA_AGREED + user.getId(), true).apply();
            loginState.onNext(true);
            listener.onSuccessFirst();
        });
    }

    public void logout() {
        LoginManager.getInstance().logOut();
        loginState.onNext(false);
    }

    public boolean isLoggedIn() {
        Profile user = Profile.getCurrentProfile();
        return user != null && preferences.getBoolean(EULA_AGREED + user.getId(), false);
    }

    /** @return true on each login and false on each logout, from now on */
    public Observable<Boolean> getLoginStateObservable() {
        return loginState;
    }
}
