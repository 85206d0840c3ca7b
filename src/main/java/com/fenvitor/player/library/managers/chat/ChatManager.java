package com.fenvitor.player.library.managers.chat;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.playerlibrary.model.ChatComment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The comments of chat topics from the player API. While a topic has subscribers its comments are
 * fetched again every POLL_SECONDS and right after this app posts to it.
 */
public class ChatManager {
    private static final String TAG = ChatManager.class.getSimpleName();
    private static final long POLL_SECONDS = 15;

    private static ChatManager instance;

    private final ChatApi api;
    /** The shared, polling comment stream of each topic; the last list is replayed to new subscribers. */
    private final Map<String, Observable<List<ChatComment>>> topics = new HashMap<>();
    /** Topics that were posted to. */
    private final Subject<String, String> posted = new SerializedSubject<>(PublishSubject.<String>create());

    private ChatManager(Context context) {
        api = new ANRetrofit.Builder<ChatApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(ChatApi.class)
                .build()
                .getService();
    }

    public static void initialize(Context context) {
        instance = new ChatManager(context);
    }

    public static ChatManager getInstance() {
        return instance;
    }

    /**
     * The action gets the topic's comments, oldest first, on the main thread: now and whenever they
     * are fetched again, until the subscription ends. A failed fetch is logged and skipped.
     */
    public Subscription subscribeForComments(String topicId, Action1<List<ChatComment>> action) {
        return comments(topicId).observeOn(AndroidSchedulers.mainThread()).subscribe(action);
    }

    private synchronized Observable<List<ChatComment>> comments(String topicId) {
        Observable<List<ChatComment>> comments = topics.get(topicId);
        if (comments == null) {
            comments = Observable.interval(0, POLL_SECONDS, TimeUnit.SECONDS)
                    .map(tick -> topicId)
                    .mergeWith(posted.filter(topicId::equals))
                    .concatMap(topic -> api.getComments(topic).onErrorResumeNext(e -> {
                        Log.w(TAG, "Could not fetch the comments of " + topic, e);
                        return Observable.empty();
                    }))
                    .replay(1)
                    .refCount();
            topics.put(topicId, comments);
        }
        return comments;
    }

    /** Posts the comment in the background; then the topic's subscribers get the new list. */
    public void postComment(String topicId, ChatComment comment) {
        send(topicId, api.postComment(topicId, comment));
    }

    /** Posts a report of a comment in the background. */
    public void postReport(String topicId, Map<String, String> report) {
        send(topicId, api.postReport(topicId, report));
    }

    private void send(String topicId, Observable<?> request) {
        request.subscribeOn(Schedulers.io())
                .subscribe(answer -> posted.onNext(topicId), e -> Log.e(TAG, "Could not post to " + topicId, e));
    }
}
