package com.fenvitor.player.library.ui.engine.views.utils;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.programs.NewChannelsAndStreamAdapter;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsListBus;

import java.util.List;

import rx.Subscription;

/**
 * A list screen of channel and stream rows. Subclasses fetch the rows in {@link #loadArticles()},
 * called once the view exists, and hand them to {@link #onArticlesLoaded(List)}. A click on a
 * channel row opens the channel while the list is on screen.
 */
public abstract class ArticlesList extends UIComponent {
    private RecyclerView recyclerView;
    private Subscription channelClickSubscription;

    public ArticlesList(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    /** Fetches the rows; they go to {@link #onArticlesLoaded(List)}. */
    protected abstract void loadArticles();

    @Override
    protected View generateView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return recyclerView;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        channelClickSubscription = ProgramsListBus.getInstance().openChannels(this, this::openView);
        loadArticles();
    }

    @Override
    public void clean() {
        super.clean();
        channelClickSubscription.unsubscribe();
    }

    /** Shows the rows: Channels or Streams. */
    @SuppressWarnings("unchecked")
    protected void onArticlesLoaded(List<?> items) {
        recyclerView.setAdapter(NewChannelsAndStreamAdapter.builder(getContext())
                .withRecycleView(recyclerView)
                .withChannels((List) items)
                .withTextColor(getColor(R.color.an_stream_name_color))
                .withBackGroundColor(getColor(R.color.an_stream_bg_color))
                .withAccentColor(getColor(R.color.an_accent_background))
                .withDownloadProgressColor(getColor(R.color.an_programs_download_progress))
                .withChannelTarget("program_channel")
                .build());
    }
}
