package com.fenvitor.player.library.managers.chat;

import com.fenvitor.playerlibrary.model.ChatComment;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/** Player API: the comments of a chat topic and the reports of comments. */
public interface ChatApi {

    @GET("chat/{topicId}/comments")
    Observable<List<ChatComment>> getComments(@Path("topicId") String topicId);

    /** @return the stored comment, with its id */
    @POST("chat/{topicId}/comments")
    Observable<ChatComment> postComment(@Path("topicId") String topicId, @Body ChatComment comment);

    /** report: "commentId", "userId" and "reason" ("spam" or "inappropriate"). */
    @POST("chat/{topicId}/reports")
    Observable<Void> postReport(@Path("topicId") String topicId, @Body Map<String, String> report);
}
