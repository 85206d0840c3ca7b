/*
 * Builds one chat row in code, with no layout file: a vertical pair of text views, with the bold
 * header above and the plain message below; setChatItem can be called again on the same view to
 * rebind it to another comment.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.playerlibrary.model.ChatComment;

/** One comment: its author and age in bold, then the message. */
public class ChatItemView extends LinearLayout {
    private final TextView header;
    private final TextView message;

    public ChatItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 8 density-independent pixels converted to pixels, e.g. 8 × 2.0 = 16 px at density 2,
        // with half that (8 px) above and below.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        header = new TextView(context);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        message = new TextView(context);
        addView(header);
        addView(message);
    }

    public void setChatItem(ChatComment comment) {
        // With no date the age is empty, so the header is the name followed by two spaces;
        // otherwise DateUtils gives a span such as "5 minutes ago" measured from now.
        CharSequence age = comment.getDate() == null ? "" : DateUtils.getRelativeTimeSpanString(comment.getDate().getTime());
        header.setText(comment.getUserName() + "  " + age);
        message.setText(comment.getMessage());
    }
}
