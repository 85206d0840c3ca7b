/*
 * Shows the full chat for the station's chat topic: a comment list fed by ChatManager, an input
 * box that posts through FacebookManagerChat, and a log-in/log-out action view. The constructor
 * reads the topic id once. generateView then builds the list and starts three subscriptions:
 * comments (loadContent), the EULA bus, and login state. The login-state and EULA paths lead back
 * into updateActionView, which does nothing until getActionView has created the button text. clean
 * releases every held subscription.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.Event;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ChatListView extends UIComponent {
    /**
     * Typed or pasted text longer than this is cut back in onTextChanged.
     */
    private static final int COMMENT_MAX_LENGTH = 500;
    public static final String TYPENAME = "chat_list";

    /**
     * Read from the station in the constructor and used for every subscription, view event, post
     * and report in this view.
     */
    private String topicId = null;

    private ChatListViewAdapter adapter = null;

    private RecyclerView recyclerView;

    private Subscription subscription;

    private Subscription tickSubscription;
    private SpinKitView loadingIndicator;

    /**
     * Package-private and null until getActionView runs; updateActionView returns early while it
     * is null.
     */
    TextView logInOutText;
    private Subscription chatEulaSubscription;
    private Subscription loginStateSubscription;

    public ChatListView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        topicId = getStation().getChatTopic();
    }

    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_chat_list_view, null);
        setupLoadingIndicator(view);

        final ImageButton sendComment = view.findViewById(R.id.send_comment);
        final EditText newComment = view.findViewById(R.id.new_comment);
        // Tints the send icon with the input field's default text color so the two match.
        sendComment.setColorFilter(newComment.getTextColors().getDefaultColor());

        // hint
        newComment.setHint(StringsManager.getInstance().getString(R.string.an_type_message));

        newComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // show send button only when necessary
                if (s.length() == 0) {
                    // The send button is hidden while the field is empty and shown as soon as it
                    // holds at least one character.
                    sendComment.setVisibility(View.GONE);
                } else {
                    sendComment.setVisibility(View.VISIBLE);
                }
                // enforce max length
                if (s.length() > COMMENT_MAX_LENGTH) {
                    // Example: pasting 520 characters calls setText with the first 500. That
                    // setText fires onTextChanged again with length 500, which passes the check,
                    // so the truncation re-enters only once.
                    newComment.setText(s.toString().substring(0, COMMENT_MAX_LENGTH));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before the field is cleared; clearing fires onTextChanged with
                // length 0, which hides the send button again.
                String message = newComment.getText().toString();
                // reset
                newComment.setText("");

                // The post is tagged with the LIST screen; the list itself is not touched here and
                // only changes when the comments subscription emits.
                FacebookManagerChat.getInstance().postTopicComment(getContext(), getFragmentManager(), getStation(), topicId, message, Event.ScreenEnum.LIST);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // stackFromEnd keeps a short list pinned to the bottom of the RecyclerView instead of the
        // top.
        linearLayoutManager.setStackFromEnd(true);

        adapter = new ChatListViewAdapter();

        recyclerView = view.findViewById(R.id.chat_list_content);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // A view event is sent each time this view is generated.
        FacebookManagerChat.getInstance().sendViewEvent(topicId, getStation(), Event.NameEnum.CHAT_LIST);

        // Must run after adapter and recyclerView are assigned, because the comments callback uses
        // both.
        loadContent();
        subscribeToEulaEvents();

        // A login-state change and an error on that stream both refresh the action view; an error
        // also ends this subscription.
        loginStateSubscription = FacebookManagerChat.getInstance().getLoginStateObservable().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean loggedIn) {
                updateActionView();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                updateActionView();
            }
        });
        return view;
    }

    @Override
    public String getTitle() {
        // Falls back to the localized chat title when no "title" attribute is set.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_chat_title));
    }

    /**
     * Each list the subscription emits replaces the adapter contents, hides the spinner, shows the
     * list, sets the report listener again and schedules a scroll to the end.
     */
    private synchronized void loadContent() {
        Log.i(TAG, "Load content is called...");
        subscription = ChatManager.getInstance().subscribeForComments(topicId, new Action1<List<ChatComment>>() {
            @Override
            public void call(List<ChatComment> comments) {
                loadingIndicator.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                adapter.setComments(comments);
                // When the adapter fires its listener for a comment, a report dialog opens. The
                // reason picked there is posted together with the topic id and that comment,
                // tagged with the LIST screen.
                adapter.setListener(chatComment -> {
                    final ChatReportCommentDialog dialog = new ChatReportCommentDialog();
                    dialog.setListener(new ChatReportCommentDialog.ChatCommentListener() {
                        @Override
                        public void onSelected(String reason) {
                            FacebookManagerChat.getInstance()
                                    .postReportComment(
                                            getContext(),
                                            getFragmentManager(),
                                            getStation(),
                                            topicId, chatComment, reason,
                                            Event.ScreenEnum.LIST);
                        }
                    });
                    dialog.show(getFragmentManager(), "dialog");
                });

                // scroll to the last comment
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Posted 200 ms later instead of run at once, so it runs after the
                        // RecyclerView has had time to take the new data. With 12 comments it
                        // scrolls to position 11.
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }, 200);
            }
        });
    }

    @Override
    public void clean() {
        // The superclass cleans first. Then each held subscription is released and its field
        // nulled, so a repeated clean does nothing more for them.
        super.clean();
        if (tickSubscription != null) {
            tickSubscription.unsubscribe();
            tickSubscription = null;
        }
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (chatEulaSubscription != null) {
            chatEulaSubscription.unsubscribe();
            chatEulaSubscription = null;
        }
        if (loginStateSubscription != null) {
            loginStateSubscription.unsubscribe();
            loginStateSubscription = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    private void setupLoadingIndicator(View view) {
        loadingIndicator = view.findViewById(R.id.spin_kit);
        // The CubeGrid sprite is installed first so that getIndeterminateDrawable returns it for
        // tinting. The color comes from the optional attribute, or else from the library color
        // resource.
        UIAttribute loadingIndicatorColor = getUIAttribute("loading_indicator_color");
        Sprite drawable = new CubeGrid();
        loadingIndicator.setIndeterminateDrawable(drawable);

        if (loadingIndicatorColor != null) {
            loadingIndicator.getIndeterminateDrawable().setColor(loadingIndicatorColor.getColorValue());
        } else {
            loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
        }
    }

    @Override
    public View getActionView(int color) {
        // Inflated again each time the host asks for an action view; logInOutText then points at
        // the newest button.
        View view = getLayoutInflater().inflate(R.layout.an_chat_list_view_actions, null, false);
        logInOutText = view.findViewById(R.id.button);
        logInOutText.setTextColor(color);
        // Sets the label and click handler at once instead of waiting for the next login-state
        // emission.
        updateActionView();
        return view;
    }

    private void subscribeToEulaEvents() {
        // Drops any earlier subscription so repeated calls leave a single listener on the bus.
        if (chatEulaSubscription != null) {
            chatEulaSubscription.unsubscribe();
        }
        chatEulaSubscription = ChatEulaBus.getInstance().observe().subscribe(event -> {
            switch (event.getType()) {
                // The event is retyped to AGREE_FROM_LIST before it is handed to ChatWebView. An
                // AGREE_FROM_LIST event arriving on the bus starts login with that event's own
                // listener. Preview event types fall through and are ignored here.
                case OPEN_FROM_LIST:
                    event.setType(ChatEulaBus.ChatEulaEvent.Type.AGREE_FROM_LIST);
                    openView(ChatWebView.createUIObject(parent, event));
                    break;
                case AGREE_FROM_LIST:
                    FacebookManagerChat.getInstance().loginWithListener(getContext(), getFragmentManager(), event.getListener());
                    break;
            }
        }, e -> {
            Log.e(TAG, "Could not observe events on chat eula bus", e);
        });
    }

    /**
     * Rebuilds the label and click handler from the current login state. Each handler calls back
     * into this method once its action completes, so the label follows the new state.
     */
    private synchronized void updateActionView() {
        if (logInOutText == null) {
            return;
        }

        if (FacebookManagerChat.getInstance().isLoggedIn()) {
            logInOutText.setText(StringsManager.getInstance().getString(R.string.an_log_out));
            logInOutText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FacebookManagerChat.getInstance().logout();
                    updateActionView();
                }
            });
        } else {
            logInOutText.setText(StringsManager.getInstance().getString(R.string.an_login));
            logInOutText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes OPEN_FROM_LIST, the event type this view's EULA subscription reacts
                    // to. Both success callbacks just refresh the action view.
                    FacebookManagerChat.getInstance().chatLogin(getContext(), ChatListView.this.getFragmentManager(), ChatEulaBus.ChatEulaEvent.Type.OPEN_FROM_LIST, new FacebookManagerChat.ChatLoginListener() {
                        @Override
                        public void onSuccess() {
                            updateActionView();
                        }

                        @Override
                        public void onSuccessFirst() {
                            updateActionView();
                        }
                    });
                }
            });
        }

        // Rebinds every list row after the login state has been applied.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
