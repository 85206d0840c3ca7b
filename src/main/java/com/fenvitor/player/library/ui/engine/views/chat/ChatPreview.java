/*
 * Shows a short chat preview for the station's topic inside the Preview frame. It holds the last
 * few comments, an input field that posts through FacebookManagerChat, and a header that opens the
 * full ChatListView. prepareView wires the views and starts the comments and EULA subscriptions.
 * Each comments emission rebuilds the content area through loadComments and addChatItem. clean
 * releases both subscriptions and detaches the send listener and the text watcher.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.Event;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ChatPreview extends Preview {
    private static final int COMMENT_MAX_LENGTH = 500;

    public static String TYPENAME = "chat_preview";

    /**
     * Initialized after the superclass constructor, so the attribute lookup can use the params it
     * set. The default is 2.
     */
    private int count = getUIAttributeIntValue("count", 2);
    private String topicId = null;

    private Subscription subscription;

    private SpinKitView loadingIndicator;
    private ViewGroup content;
    /**
     * The number of rows loadComments last placed in content.
     */
    private int shownCount;

    /**
     * Package-private; clean detaches the listener and nulls the field.
     */
    ImageButton sendComment;
    EditText newComment;
    /**
     * Kept in a field so clean can remove this same watcher instance.
     */
    private TextWatcher textWatcher;
    private Subscription chatEulaSubscription;

    public ChatPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        this.topicId = getStation().getChatTopic();
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_chat_preview;
    }

    @Override
    protected void prepareView(final View view) {
        setupLoadingIndicator(view);
        content = view.findViewById(R.id.chat_preview_content);
        sendComment = view.findViewById(R.id.send_comment);
        // The send icon, input text and hint all use the content text color, with the hint passed
        // through Util.getColorWithOpacity with 50.
        sendComment.setColorFilter(getContentTextColor());

        newComment = view.findViewById(R.id.new_comment);

        newComment.setTextColor(getContentTextColor());
        newComment.setHintTextColor(Util.getColorWithOpacity(getContentTextColor(), 50));
        // hint
        newComment.setHint(StringsManager.getInstance().getString(R.string.an_type_message));

        // Subscriptions start only after content and loadingIndicator are assigned, because
        // loadComments uses both.
        subscribeToComments(topicId);
        subscribeToEulaEvents();

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is hidden while the field is empty and shown once it holds a
                // character.
                if (s.length() == 0) {
                    sendComment.setVisibility(View.GONE);
                } else {
                    sendComment.setVisibility(View.VISIBLE);
                }

                // Example: 505 characters are cut to the first 500. setText re-enters this method
                // with length 500, and the check then stops.
                if (s.length() > COMMENT_MAX_LENGTH) {
                    newComment.setText(s.toString().substring(0, COMMENT_MAX_LENGTH));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        newComment.addTextChangedListener(textWatcher);

        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = newComment.getText().toString();
                // Clearing the field fires the watcher with length 0, which hides the send button.
                newComment.setText("");
                FacebookManagerChat.getInstance().postTopicComment(getContext(), getFragmentManager(), getStation(), topicId, message, Event.ScreenEnum.PREVIEW);
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.id.chat_preview_content;
    }

    private void loadComments(List<ChatComment> comments) {
        // An empty list or a count of 0 returns early, so the spinner and any earlier rows stay as
        // they were.
        if (comments.size() == 0 || count == 0) {
            return;
        }

        Log.d(TAG, "loadComments");
        loadingIndicator.setVisibility(View.GONE);

        // The content is sized to wrap its rows and made visible before it is refilled.
        content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        content.setVisibility(View.VISIBLE);

        // remove old
        content.removeAllViews();

        // With 10 comments and count 2, shownCount is 2 and subList(8, 10) adds the last two in list
        // order. With 1 comment, that one comment is shown.
        shownCount = Math.min(comments.size(), count);
        for (ChatComment comment : comments.subList(comments.size() - shownCount, comments.size())) {
            addChatItem(comment);
        }
    }

    private void subscribeToComments(String topicId) {
        // Releases an earlier subscription so only one comment stream feeds the content area.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        subscription = ChatManager.getInstance().subscribeForComments(topicId, new Action1<List<ChatComment>>() {
            @Override
            public void call(List<ChatComment> comments) {
                Log.d(TAG, "comments size=" + comments.size());
                loadComments(comments);
            }
        });
    }

    private void subscribeToEulaEvents() {
        if (chatEulaSubscription != null) {
            chatEulaSubscription.unsubscribe();
        }

        chatEulaSubscription = ChatEulaBus.getInstance().observe().subscribe(event -> {
            switch (event.getType()) {
                // The same EULA flow as the full list, keyed on the preview event types.
                // OPEN_FROM_PREVIEW is retyped to AGREE_FROM_PREVIEW before ChatWebView opens, and
                // AGREE_FROM_PREVIEW starts login. List types are ignored here.
                case OPEN_FROM_PREVIEW:
                    event.setType(ChatEulaBus.ChatEulaEvent.Type.AGREE_FROM_PREVIEW);
                    openView(ChatWebView.createUIObject(parent, event));
                    break;
                case AGREE_FROM_PREVIEW:
                    FacebookManagerChat.getInstance().loginWithListener(getContext(), getFragmentManager(), event.getListener());
                    break;
            }
        }, e -> {
            Log.e(TAG, "Could not observe events on chat eula bus", e);
        });
    }

    private void addChatItem(ChatComment comment) {
        Log.d(TAG, "addChatItem");
        // Each comment gets a fresh ChatItemView; rows are never reused between emissions.
        ChatItemView view = new ChatItemView(getContext());
        view.setChatItem(comment);
        content.addView(view);
    }

    @Override
    protected void onHeaderClicked() {
        // The header opens the full chat list with this preview as its parent.
        openView(ChatListView.createUIObject(this));
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_chat_title));
    }

    @Override
    public void clean() {
        // The superclass cleans first. Then fields are nulled after release, so a second clean
        // skips every branch.
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (chatEulaSubscription != null) {
            chatEulaSubscription.unsubscribe();
            chatEulaSubscription = null;
        }
        if (sendComment != null) {
            sendComment.setOnClickListener(null);
            sendComment = null;
        }
        if (newComment != null) {
            if (textWatcher != null) {
                newComment.removeTextChangedListener(textWatcher);
                textWatcher = null;
            }
            newComment = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    private void setupLoadingIndicator(View view) {
        loadingIndicator = view.findViewById(R.id.spin_kit);
        UIAttribute loadingIndicatorColor = getUIAttribute("loading_indicator_color");
        Sprite drawable = new CubeGrid();
        loadingIndicator.setIndeterminateDrawable(drawable);

        if (loadingIndicatorColor != null) {
            loadingIndicator.getIndeterminateDrawable().setColor(loadingIndicatorColor.getColorValue());
        } else {
            loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
        }
    }
}
