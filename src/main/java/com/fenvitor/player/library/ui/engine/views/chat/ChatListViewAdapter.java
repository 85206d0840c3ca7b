/*
 * Feeds a RecyclerView from a list of comments: setComments swaps in the list and refreshes every
 * row, each row is a ChatItemView built in code, and binding attaches a click handler that reports
 * the bound comment to whichever listener is set when the tap happens.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.fenvitor.playerlibrary.model.ChatComment;

import java.util.ArrayList;
import java.util.List;

/** The comments of the chat list, oldest first; a tap on a row goes to the listener. */
public class ChatListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told which comment was tapped. */
    public interface Listener {
        void onCommentClicked(ChatComment comment);
    }

    private List<ChatComment> comments = new ArrayList<>();
    private Listener listener;

    public void setComments(List<ChatComment> comments) {
        // The given list is kept as is, not copied, and replaces the empty default, so a null list
        // would make getItemCount throw.
        this.comments = comments;
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatItemView view = new ChatItemView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the row needs
        // no extra fields and is reached through itemView.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatComment comment = comments.get(position);
        ((ChatItemView) holder.itemView).setChatItem(comment);
        // The handler is replaced on every bind, so a recycled row reports its current comment;
        // the listener is read at tap time, so one set after binding still gets taps, and with
        // none the tap is ignored.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCommentClicked(comment);
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }
}
