/*
 * Builds the player screen as a UI component. generateView inflates a shell layout, picks one of
 * three control layouts from the "bottom" private param, and embeds a main component, either the
 * configured "main" one or a StreamPosterView. onViewCreated creates the helper utils, each of
 * which receives this view. It also adds a layout listener that sizes the main component once and
 * adds the transformer util under a MasterDetailViewGroup parent or the floating util under a
 * TabsView parent. Sliding-panel and floating-container callbacks are forwarded to whichever utils
 * exist and keep the opened flag current, and clean detaches listeners and cleans and nulls the
 * utils.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsList;
import com.fenvitor.player.library.ui.engine.views.station.FloatingContainer;
import com.fenvitor.player.library.ui.engine.views.station.MasterDetailViewGroup;
import com.fenvitor.player.library.ui.engine.views.station.TabsView;
import com.fenvitor.playerlibrary.model.Stream;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class PlayerView extends UIComponent implements SlidingUpPanelLayout.PanelSlideListener, FloatingContainer.OnChangeListener {

    /**
     * Values matched against the "bottom" private param in generateView to choose the controls
     * layout.
     */
    public static final String LAYOUT_PLAYER_CONTROLS_1 = "player_controls_1";
    public static final String LAYOUT_PLAYER_CONTROLS_2 = "player_controls_2";
    public static final String LAYOUT_PLAYER_CONTROLS_3 = "player_controls_3";

    public static final String TYPENAME = "player_view";
    private PlayerViewAudioUtil audioUtil;
    private PlayerViewEntryStatusUtil entryStatusUtil;
    private PlayerViewCTLUtil ctlUtil;
    private PlayerViewColorUtil colorUtil;
    private PlayerViewTransformerUtil transformerUtil;
    private PlayerViewCastUtil castUtil;
    private PlayerViewVideoUtil videoUtil;
    private PlayerViewAdUtils adUtils;
    private PlayerViewFloatingUtil floatingUtil;
    private FloatingContainer floatingContainer;
    private UIComponent main;
    private ViewGroup playerControlsView;
    private ViewGroup mainView;
    private Stream currentStream;
    private ViewGroup socialContainer;
    /**
     * Set true on panel expand or floating expand, false on panel collapse or floating close.
     */
    private boolean opened = false;

    public PlayerView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        // A missing "bottom" attribute yields controls_3, and an unrecognised value falls to the
        // default case, i.e. controls_1; for example "player_controls_2" gives
        // an_player_view_controls_2 and "foo" gives an_player_view_controls_1.
        String layoutControls = getPrivateParams().getAttributeStringValue("bottom", LAYOUT_PLAYER_CONTROLS_3);
        int layoutId = R.layout.an_player_view_controls_1;

        // Select the layout from the settings
        switch (layoutControls) {
            // The default label shares the controls_1 branch by falling through to it.
            default:
            case LAYOUT_PLAYER_CONTROLS_1:
                layoutId = R.layout.an_player_view_controls_1;
                break;
            case LAYOUT_PLAYER_CONTROLS_2:
                layoutId = R.layout.an_player_view_controls_2;
                break;
            case LAYOUT_PLAYER_CONTROLS_3:
                layoutId = R.layout.an_player_view_controls_3;
                break;
        }

        // Load the player selected layout
        View v = getLayoutInflater().inflate(R.layout.an_player_view, null);
        // The containers are looked up in the shell first so the chosen controls layout can be
        // inflated straight into bottom_layout as its children.
        playerControlsView = v.findViewById(R.id.bottom_layout);
        mainView = v.findViewById(R.id.main_content);
        socialContainer = v.findViewById(R.id.social_container);
        getLayoutInflater().inflate(layoutId, playerControlsView);

        // Select the main component
        if (getPrivateParams().getAttribute("main") != null) {
            // The "main" attribute must hold a UIObject whose "typename" attribute names the
            // component type passed to the factory.
            UIObject uiObject = (UIObject) getPrivateParams().getAttribute("main").getValue();
            main = UIComponentFactory.getUIComponent(uiObject.getAttribute("typename").getValue().toString(),
                    uiObject.getParams(), uiObject.getPrivateParams(), getContext(), this, getFragmentManager());
        } else {
            main = UIComponentFactory.getUIComponent(StreamPosterView.TYPENAME, null, null, getContext(), this, getFragmentManager());
        }

        // The main component's view is inserted into main_content with full height; its final size
        // is set later in adjustUI.
        mainView.addView(main.getView(), new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Set the player view as a scalable one if is a floating player
        if (floatingContainer != null && floatingContainer.getScaledView() == null) {
            floatingContainer.setScaledView(mainView);
        }

        return v;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // The utils are built here and not earlier because they read child views of this component
        // in their constructors, as PlayerViewAdUtils does.
        colorUtil = new PlayerViewColorUtil(this);
        audioUtil = new PlayerViewAudioUtil(this);
        ctlUtil = new PlayerViewCTLUtil(this);
        videoUtil = new PlayerViewVideoUtil(this);
        entryStatusUtil = new PlayerViewEntryStatusUtil(this);
        castUtil = new PlayerViewCastUtil(this);
        adUtils = new PlayerViewAdUtils(this);

        // Runs on every layout pass: adjustUI runs only until viewIsMeasured is set. The null
        // guards mean each lazily created util is built at most once.
        viewOnLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (!viewIsMeasured) {
                    adjustUI();
                }
                // Transformer util only inside a master-detail container
                if (transformerUtil == null && parent instanceof MasterDetailViewGroup) {
                    transformerUtil = new PlayerViewTransformerUtil(PlayerView.this);
                }

                // Floating util only inside tabs
                if (floatingUtil == null && parent instanceof TabsView) {
                    // Receives floatingContainer as it stands now, which is null if
                    // setFloatingContainer was never called.
                    floatingUtil = new PlayerViewFloatingUtil(PlayerView.this, floatingContainer);
                }
            }
        };

        // Assumes floatingContainer is set whenever the parent is a TabsView, because
        // isFloatingPlayer checks only the parent type.
        if (main instanceof StreamPosterView && isFloatingPlayer()) {
            floatingContainer.addOnChangeListener((FloatingContainer.OnChangeListener) main);
        }

        view.addOnLayoutChangeListener(viewOnLayoutChangeListener);
        view.findViewById(R.id.stream_list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openView(ProgramsList.createUIObject(PlayerView.this, getStationId()));
            }
        });
    }

    // OVERALL HANDLERS
    public void showStream(Stream stream) {
        // Stored so that PlayerViewAdUtils can read it through getCurrentStream when deciding
        // whether player ads may show.
        currentStream = stream;
        if (colorUtil != null) {
            colorUtil.showStream(stream);
        }

        if (videoUtil != null) {
            videoUtil.showStream(stream);
        }

        // Only a StreamPosterView main component receives the stream; other main types are left
        // unchanged.
        if (main != null && main instanceof StreamPosterView) {
            ((StreamPosterView) main).showStream(stream);
        }
    }

    public void showPoster(String posterUrl) {
        if (main != null && main instanceof StreamPosterView) {
            ((StreamPosterView) main).showPoster(posterUrl);
        }
    }

    private View.OnLayoutChangeListener viewOnLayoutChangeListener;
    /**
     * Set by adjustUI so that the layout listener sizes the main component only once.
     */
    boolean viewIsMeasured;

    // PANEL CALLBACKS
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Clamps the offset into [0, 1] before forwarding it; for example -0.2 becomes 0 and 1.3
        // becomes 1.
        float correctOffset = slideOffset < 0 ? 0 : slideOffset;
        correctOffset = correctOffset > 1 ? 1 : correctOffset;
        if (transformerUtil != null) {
            transformerUtil.onSlide(correctOffset);
        }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        Log.d(TAG, "onPanelStateChanged " + newState);
        // The collapse and expand handlers run first, so the transformer gets onPanelClosed or
        // onPanelOpened before being snapped to offset 0 or 1 below.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) onPanelCollapsed();
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) onPanelExpanded();

        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            if (adUtils != null) adUtils.hidePlayerAds();
            if (transformerUtil != null) transformerUtil.onSlide(0);
        }

        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (adUtils != null) adUtils.showPlayerAds();
            if (transformerUtil != null) transformerUtil.onSlide(1);
        }
    }

    public void onPanelCollapsed() {
        Log.d(TAG, "onPanelCollapsed");
        if (transformerUtil != null) transformerUtil.onPanelClosed();
        if (videoUtil != null) videoUtil.onPanelClosed();

        opened = false;
    }

    public void onPanelExpanded() {
        Log.d(TAG, "onPanelExpanded");
        opened = true;
        if (transformerUtil != null) transformerUtil.onPanelOpened();
        if (videoUtil != null) videoUtil.onPanelOpened();
        if (ctlUtil != null) ctlUtil.onOpened();
        if (colorUtil != null) colorUtil.onPanelOpened();
    }

    private void adjustUI() {
        // This local shadows the main field: it is the main_content container, while this.main
        // below is the embedded component.
        View main = view.findViewById(R.id.main_content);
        main.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Start name marquees
        view.findViewById(R.id.channel_name).setSelected(true);
        view.findViewById(R.id.player_station_name).setSelected(true);

        // Set the main component as max size (fallback to poster)
        int height = main.getHeight();
        this.main.setParentHeight(height);
        this.main.setHeightSize(new Size("100%"));

        viewIsMeasured = true;
    }

    public PlayerViewColorUtil getColorUtil() {
        return colorUtil;
    }

    @Override
    public void clean() {
        // The view is null if it was never generated, so listener removal is skipped in that case.
        if (view != null) {
            view.findViewById(R.id.stream_list_button).setOnClickListener(null);
            if (viewOnLayoutChangeListener != null) {
                view.removeOnLayoutChangeListener(viewOnLayoutChangeListener);
                viewOnLayoutChangeListener = null;
            }
        }

        // Pauses playback only when the last player event's entry is video; other media keeps
        // playing after this view is cleaned.
        if (PlayerManager.getInstance().getLastEvent() != null && Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry()))
            PlayerManager.getInstance().pause();

        super.clean();

        if (entryStatusUtil != null) {
            entryStatusUtil.clean();
            entryStatusUtil = null;
        }
        if (audioUtil != null) {
            audioUtil.clean();
            audioUtil = null;
        }
        if (videoUtil != null) {
            videoUtil.clean();
            videoUtil = null;
        }
        if (transformerUtil != null) {
            transformerUtil.clean();
            transformerUtil = null;
        }
        if (colorUtil != null) {
            colorUtil.clean();
            colorUtil = null;
        }
        if (ctlUtil != null) {
            ctlUtil.clean();
            ctlUtil = null;
        }
        if (adUtils != null) {
            adUtils.clean();
            adUtils = null;
        }
        if (castUtil != null) {
            castUtil.clean();
            castUtil = null;
        }

    }

    @Override
    public void onDisplay() {

    }

    public boolean isOpened() {
        return opened;
    }

    public PlayerViewTransformerUtil getTransformerUtil() {
        return transformerUtil;
    }

    public PlayerViewVideoUtil getVideoUtil() {
        return videoUtil;
    }

    public PlayerViewAdUtils getAdUtils() {
        return adUtils;
    }

    @Override
    public boolean getHideBanner() {
        // Either attribute set to true hides the banner; PlayerViewAdUtils then skips loading the
        // bottom banner for the floating player.
        return getUIAttributeBooleanValue("player_hide_banner",
                false) || getUIAttributeBooleanValue("hide_banner", false);
    }

    @Override
    public int getDefaultBackgroundColor() {
        // Zero as an ARGB colour is fully transparent.
        return 0;
    }

    public Stream getCurrentStream() {
        return currentStream;
    }


    @Override
    public void onScaleView(float scale) {
        // Scale callbacks do nothing until the first layout has created floatingUtil under a
        // TabsView parent.
        if (floatingUtil != null) {
            floatingUtil.scaleView(scale);
        }
    }

    @Override
    public void onScaleProgress(float progress) {
        if (floatingUtil != null) {
            floatingUtil.scaleProgress(progress);
        }
    }

    @Override
    public void onStateChanged(FloatingContainer.FloatingState state) {
        Log.d(TAG, "onStateChanged " + state);
        // Closed hides ads, notifies the video and floating utils and hides the social row;
        // expanded shows ads and reopens video; dragging shows the social row. Any other state
        // does nothing.
        switch (state) {
            case closed:
                if (adUtils != null) adUtils.hidePlayerAds();
                if (videoUtil != null) videoUtil.onPanelClosed();
                if (floatingUtil != null) floatingUtil.onFloatingClosed();
                if (socialContainer != null) socialContainer.setVisibility(View.GONE);
                opened = false;
                break;

            case expanded:
                opened = true;
                if (adUtils != null) adUtils.showPlayerAds();
                if (videoUtil != null) videoUtil.onPanelOpened();

                break;
            case dragging:
                socialContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Dismissing the floating player pauses playback whatever the media type.
        PlayerManager.getInstance().pause();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    public void setFloatingContainer(FloatingContainer floatingContainer) {
        this.floatingContainer = floatingContainer;
    }

    /**
     * Uses the same parent test that decides whether floatingUtil is created.
     */
    public boolean isFloatingPlayer() {
        return parent instanceof TabsView;
    }

    public PlayerViewFloatingUtil getFloatingUtil() {
        return floatingUtil;
    }

    /**
     * Ads are shown only when the floating player is expanded.
     */
    public boolean hasRoomForAds() {
        // With no floating container this returns false, so a CHANGE_STREAM ad event hides player
        // ads for a player that is not floating.
        if (floatingContainer != null) {
            return floatingContainer.getFloatingState() == FloatingContainer.FloatingState.expanded;
        }
        return false;
    }

}
