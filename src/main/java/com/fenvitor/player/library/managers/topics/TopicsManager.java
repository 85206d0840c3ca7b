package com.fenvitor.player.library.managers.topics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * The topics (channel ids) the user follows, kept in the preferences.
 */
public class TopicsManager {

    private static final String PREFERENCES = "TopicsManager";
    private static final String KEY_TOPICS = "topics";

    private static TopicsManager instance;

    private final SharedPreferences preferences;
    private final BehaviorSubject<List<String>> topics;

    private TopicsManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        topics = BehaviorSubject.create(new ArrayList<>(preferences.getStringSet(KEY_TOPICS, Collections.<String>emptySet())));
    }

    public static void initialize(Context context) {
        instance = new TopicsManager(context);
    }

    public static TopicsManager getInstance() {
        return instance;
    }

    /** @return the followed topics now and after each change */
    public Observable<List<String>> getSubscribedTopics() {
        return topics;
    }

    /** Follows the topic; the callback gets true once it is kept. */
    public void subscribe(String topic, Action1<Boolean> callback) {
        change(topic, true, callback);
    }

    /** Stops following the topic; the callback gets true once it is kept. */
    public void unsubscribe(String topic, Action1<Boolean> callback) {
        change(topic, false, callback);
    }

    private void change(String topic, boolean follow, Action1<Boolean> callback) {
        Set<String> followed = new LinkedHashSet<>(topics.getValue());
        if (follow) followed.add(topic);
        else followed.remove(topic);
        preferences.edit().putStringSet(KEY_TOPICS, followed).apply();
        topics.onNext(new ArrayList<>(followed));
        callback.call(true);
    }
}
