/*
 * Builds UI components from layout nodes by looking up each node's typename in a fixed table of
 * constructor references. The static block fills the table once when the class loads.
 * getUIComponent finds the constructor for the typename and passes it the activity, parent,
 * fragment manager, params and private params. isTypeNameValid reports whether that lookup would
 * succeed. An unknown typename gives null rather than an exception.
 */
package com.fenvitor.player.library.ui.engine;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.fenvitor.player.library.ui.engine.views.ads.ANAdsPreview;
import com.fenvitor.player.library.ui.engine.views.chat.ChatListView;
import com.fenvitor.player.library.ui.engine.views.chat.ChatPreview;
import com.fenvitor.player.library.ui.engine.views.chat.ChatWebView;
import com.fenvitor.player.library.ui.engine.views.player.PlayerView;
import com.fenvitor.player.library.ui.engine.views.player.StreamPosterView;
import com.fenvitor.player.library.ui.engine.views.press.PressArticleView;
import com.fenvitor.player.library.ui.engine.views.programs.ChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelsView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramStreamsView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsList;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsPreview;
import com.fenvitor.player.library.ui.engine.views.programs.StreamView;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsView;
import com.fenvitor.player.library.ui.engine.views.station.MasterDetailViewGroup;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.CarouselView;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates components by their typename.
 */
public class UIComponentFactory {
    /**
     * Written only in the static initializer, before any caller can reach the class, and only read
     * afterwards. HashMap accepts a null key, so a null typename simply misses: get returns null
     * and containsKey returns false. If two classes shared a TYPENAME, the later put would replace
     * the earlier entry.
     */
    private static final Map<String, Creator> CREATORS = new HashMap<>();

    static {
        // Each reference compiles only if that class has a constructor taking (AppCompatActivity,
        // UIComponent, FragmentManager, UIObject, UIObject) in Creator's order; a new component
        // type needs that constructor plus one line here.
        CREATORS.put(CarouselView.TYPENAME, CarouselView::new);
        CREATORS.put(ArticlePreview.TYPENAME, ArticlePreview::new);
        CREATORS.put(ProgramArticlesGroup.TYPENAME, ProgramArticlesGroup::new);
        CREATORS.put(PressArticleView.TYPENAME, PressArticleView::new);
        CREATORS.put(SmartNewsView.TYPENAME, SmartNewsView::new);
        CREATORS.put(ChatPreview.TYPENAME, ChatPreview::new);
        CREATORS.put(ChatListView.TYPENAME, ChatListView::new);
        CREATORS.put(ChatWebView.TYPENAME, ChatWebView::new);
        CREATORS.put(ChannelView.TYPENAME, ChannelView::new);
        CREATORS.put(StreamView.TYPENAME, StreamView::new);
        CREATORS.put(ProgramChannelView.TYPENAME, ProgramChannelView::new);
        CREATORS.put(ProgramChannelsView.TYPENAME, ProgramChannelsView::new);
        CREATORS.put(ProgramStreamsView.TYPENAME, ProgramStreamsView::new);
        CREATORS.put(ProgramsList.TYPENAME, ProgramsList::new);
        CREATORS.put(ProgramsPreview.TYPENAME, ProgramsPreview::new);
        CREATORS.put(MasterDetailViewGroup.TYPENAME, MasterDetailViewGroup::new);
        CREATORS.put(PlayerView.TYPENAME, PlayerView::new);
        CREATORS.put(StreamPosterView.TYPENAME, StreamPosterView::new);
        CREATORS.put(WebView.TYPENAME, WebView::new);
        CREATORS.put(ANAdsPreview.TYPENAME, ANAdsPreview::new);
    }

    /** A component constructor. */
    private interface Creator {
        UIComponent create(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams);
    }

    /**
     * @return the new component, or null when the typename is unknown
     */
    public static UIComponent getUIComponent(String typename, UIObject params, UIObject privateParams, AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager) {
        Creator creator = CREATORS.get(typename);
        // The caller passes params first, while Creator takes the activity first; this line
        // reorders the arguments, so params and privateParams must not be swapped when editing it.
        return creator == null ? null : creator.create(context, parent, fragmentManager, params, privateParams);
    }

    /**
     * Checks a typename without building a component, using the same table and rules as
     * getUIComponent.
     */
    public static boolean isTypeNameValid(String typename) {
        return CREATORS.containsKey(typename);
    }
}
