/*
 * Hosts a sliding-player screen: a DrawerLayout holding a main component, a bottom player panel
 * and an optional left drawer. These children are built from UI attributes, and detail views slide
 * in over the main content as a stack, with an ad banner below the panel. generateView builds the
 * children, finds the views the other methods rely on, and wires the panel, drawer, playback, ad
 * and bus listeners. Playback and ad events resize, show, hide or expand the player panel. The
 * detail stack, the panel state and the playing stream type together decide whether the banner
 * shows. openView pushes details; popDetailStack, back presses and general actions remove them;
 * clean releases the children and all seven subscription fields.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.ads.AdsEvent;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.ViewUtil;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Stream;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.LinkedList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * This viewgroup represents a sliding player
 */

public class MasterDetailViewGroup extends UIComponent implements DetailPresenter {
  /**
   * Message code for the delayed bottom hide. It is sent after playback pauses, ends, stops or
   * fails when auto-hide is on, and removed again when any other playback state arrives.
   */
  private static final int WHAT_HIDE_BOTTOM = 1;

  /**
   * Type name that getTYPENAME reports for this component.
   */
  public static final String TYPENAME = "master_detail_with_overlay";

  /**
   * Main content component, placed in mainContainer; it is always created in generateView.
   */
  private UIComponent main;
  /**
   * Optional drawer component; null when no "left" attribute exists, which keeps the drawer locked
   * closed.
   */
  private UIComponent left;
  /**
   * Player component shown inside the sliding panel; its own hide-banner and hide-player flags
   * take part in the banner decisions.
   */
  private UIComponent bottom;
  private SlidingUpPanelLayout slidingLayout;
  private FrameLayout mainContainer;
  private FrameLayout leftContainer;
  private FrameLayout bottomContainer;
  /**
   * Content area whose bottom padding mirrors the panel height, so the collapsed player does not
   * cover it.
   */
  private View contentView;
  private View revealView;
  private ViewGroup adView;
  private DrawerLayout drawerLayout;
  /**
   * Open detail views in opening order; the last element is the one on screen, and detail mirrors
   * it (or is null when empty).
   */
  private LinkedList<DetailView> detailStack = new LinkedList<>();
  private DetailView detail;
  private DisplayMetrics metrics = new DisplayMetrics();
  private FrameLayout detailContent;
  private int actionsColor;
  /**
   * Mirrors FullScreenStatusBus; while true, back presses ask the bus to leave full screen instead
   * of collapsing the panel.
   */
  private boolean fullScreen = false;

  /**
   * Panel height applied by showBottom, chosen from the current stream type: YouTube, other video,
   * or audio (which uses the banner ad height).
   */
  private int collapsedPanelHeight = 0;
  private boolean openPlayerForAudio = false;
  private boolean openPlayerAtAppStart = false;

  /**
   * Last drawer drag state; isTopScrollable only passes scroll through while this is idle.
   */
  private int drawerState = ViewDragHelper.STATE_IDLE;
  private boolean bottomAutoHide = false;
  /**
   * Delay in seconds before the bottom hides after playback stops; multiplied by 1000 when posting
   * the message, so 5 gives 5000 ms.
   */
  private int bottomAutoHideDelay = 5;
  /**
   * Set when an auto-hide fires while the panel is not collapsed, so that the hide is carried out
   * on the next COLLAPSED transition.
   */
  private boolean bottomHideOnClose = false;
  private boolean cleanStart;
  // bus subscriptions
  private Subscription stationSubscription;
  private Subscription entryStateSubscription;
  private Subscription adEventsSubscription;
  private Subscription openHtmlBusSubscription;
  private Subscription openCTLBusSubscription;
  private Subscription fullScreenStatusSubscription;
  private Subscription generalActionSubscription;

  /**
   * Handles the delayed auto-hide. Hiding an expanded or dragging panel would pull it away under
   * the user, so in that case only the flag is set and the panel listener finishes the job.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == WHAT_HIDE_BOTTOM) {
        // hide only if the slider is closed
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
          hideBottom();
        } else {
          bottomHideOnClose = true;
        }
      }
    }
  };


  /**
   * @param context         the activity which is used to publish information to the window frame.
   * @param parent          the parent ui component
   * @param fragmentManager the fragment manager used for launching dialogs from the components
   * @param params          the attributes of this component
   * @param privateParams   the private attributes belonging to this component
   */
  public MasterDetailViewGroup(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
    super(context, parent, fragmentManager, params, privateParams);

    // Reads behavior flags from the component attributes, falling back to the defaults given here
    // when an attribute is absent.
    this.openPlayerForAudio = getUIAttributeBooleanValue("popup_player_for_audio", true);
    this.openPlayerAtAppStart = getUIAttributeBooleanValue("popup_player_on_app_start", false);
    this.bottomAutoHide = getUIAttributeBooleanValue("bottom_auto_hide", false);
    this.bottomAutoHideDelay = getUIAttributeIntValue("bottom_auto_hide_delay", 5);
    // May be null; every place that applies the status bar color checks for null first and then
    // leaves the bar untouched.
    this.statusBarColor = getUIAttributeColorValue("status_background");
  }

  @Override
  public void clearDetailStack() {
    Log.d(TAG, "clearDetailStack");

    // Removes every detail except the newest from the front of the stack, without animation,
    // cleaning each. popDetailStack then animates the remaining top one out. With three details,
    // the first two vanish at once and the third slides away.
    if (detail != null && detailStack != null && detailStack.size() > 1) {
      while (detailStack.size() > 1) {
        DetailView firstDetail = detailStack.removeFirst();
        detailContent.removeView(firstDetail.getView());
        firstDetail.clean();
      }
    }

    popDetailStack();
  }

  private Integer statusBarColor;

  /**
   * Exposes the configured status bar color, or null when none was set.
   */
  public Integer getStatusBarColor() {
    return statusBarColor;
  }


  @Override
  protected View generateView() {
    //get layout
    View view = getLayoutInflater().inflate(R.layout.an_master_detail_view, null);
    ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

    // get main component
    UIObject mainCmp = (UIObject) getUIAttribute("main").getValue();
    // The main and bottom attributes are read without null checks, so both must be present; left
    // falls back to null and stays optional.
    UIObject bottomCmp = (UIObject) getUIAttribute("bottom").getValue();
    UIObject leftCmp = getUIAttributeUIObjectValue("left",null);


    //crete main and bottom components
    main = UIComponentFactory.getUIComponent(mainCmp.getAttribute("typename").getValue().toString(), mainCmp.getParams(), mainCmp.getPrivateParams(), getContext(), this, getFragmentManager());
    // Gives the main component the available height minus two banner heights.
    main.setParentHeight(getHeight() - getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height) * 2);
    bottom = UIComponentFactory.getUIComponent(bottomCmp.getAttribute("typename").getValue().toString(), bottomCmp.getParams(), bottomCmp.getPrivateParams(), getContext(), this, getFragmentManager());
    if (leftCmp != null) {
      left = UIComponentFactory.getUIComponent(leftCmp.getAttributeStringValue("typename", ""), leftCmp.getParams(), leftCmp.getPrivateParams(), getContext(), this, getFragmentManager());
    }


    // get the painter components (optionals)
    slidingLayout = view.findViewById(R.id.sliding_layout);
    mainContainer = view.findViewById(R.id.main);
    revealView = view.findViewById(R.id.reveal_view);
    bottomContainer = view.findViewById(R.id.bottom);
    contentView = view.findViewById(R.id.master_detail_content);
    detailContent = view.findViewById(R.id.detailContent);

    mainContainer.setVisibility(View.VISIBLE);
    mainContainer.addView(main.getView());
    bottomContainer.addView(bottom.getView());
    // The inflated root is the DrawerLayout itself.
    drawerLayout = (DrawerLayout) view;
    leftContainer = view.findViewById(R.id.left);
    if (left != null) {
      log("left is", left.getTYPENAME());
      // The drawer can be swiped open only when a left component exists; openDrawer and
      // closeDrawer check this same lock mode.
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
      leftContainer.addView(left.getView());
    } else {
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
      @Override
      public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
        // Tracks drag and settle states so isTopScrollable can refuse scrolling while the drawer
        // moves.
        drawerState = newState;
      }
    });
    adView = view.findViewById(R.id.ad);


    // configure the sliding player
    setupSlidingPlayer();

    // set the player default state
    setFullScreenView(false);

    //setup back press listening on view
    setupBackListener(view);

    // listen to gneral actions
    setupGeneralActionListener();

    setupFullScreenListener();

    setupOpenHtmlListener();

    setupOpenCTLListener();

    // Runs after setFullScreenView, which may have just shown the bottom, so auto-hide starts with
    // the panel hidden.
    if (bottomAutoHide) {
      hideBottom();
    }

    cleanStart = true;

    if (openPlayerAtAppStart) {

      // Opens the player one second after startup, but only if no detail was opened in the
      // meantime; the flag is cleared so this runs once.
      view.postDelayed(new Runnable() {
        @Override
        public void run() {
          openPlayerAtAppStart = false;
          if (detailStack.size() == 0) {
            openSlider();
          }

        }
      },1000);
    }

    // init the ad banner
    setupAd();

    return view;
  }


  @Override
  protected void onViewCreated() {
    super.onViewCreated();
    // control the status bar color
    view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (statusBarColor != null) {
          Util.setStatusBarColor(getContext(), statusBarColor);
        }

        MasterDetailViewGroup.this.view.removeOnLayoutChangeListener(this);
      }
    });
  }


  /**
   * listens to HTML open bus events and opens the WebView
   */
  private void setupOpenHtmlListener() {
    // Delivered on the main thread because openView touches views. Null payloads are ignored; any
    // other string becomes a WebView detail.
    openHtmlBusSubscription = OpenHtmlBus.getInstance().observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<String>() {
              @Override
              public void call(String html) {
                if (html != null) {
                  openView(WebView.createUIObject(MasterDetailViewGroup.this, html));
                }
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                throwable.printStackTrace();
              }
            });
  }

  private void setupOpenCTLListener() {
    // Non-empty CTL strings are passed to CTLManager together with this station; empty or null
    // strings are dropped.
    openCTLBusSubscription = OpenCTLBus.getInstance().observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<String>() {
              @Override
              public void call(String ctl) {
                if (!StringUtil.isStringEmpty(ctl)) {
                  CTLManager.getInstance().call(getContext(), getFragmentManager(), StationManager.getInstance().getStation(getStationId()), ctl);
                }
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                Log.e(TAG, "Could not handle open ctl bus", throwable);
              }
            });
  }

  private void setupFullScreenListener() {
    // While full screen, panel touch dragging is disabled; leaving full screen turns it back on.
    fullScreenStatusSubscription = FullScreenStatusBus.getInstance().observe()
            .subscribe(new Action1<Boolean>() {
              @Override
              public void call(Boolean isFullScreen) {

                fullScreen = isFullScreen;
                if (isFullScreen) {
                  slidingLayout.setTouchEnabled(false);
                } else {

                  slidingLayout.setTouchEnabled(true);
                }
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                throwable.printStackTrace();
              }
            });
  }


  /**
   * Listens for the general actions requested by children
   */
  private void setupGeneralActionListener() {
    // Dispatches string actions from child components; unknown actions are ignored.
    generalActionSubscription = GeneralActionBus.getInstance().observe()
            .subscribe(new Action1<String>() {
              @Override
              public void call(final String action) {
                log("execute action", action);
                if (action.equals("show_player")) {
                  openSlider();
                } else if (action.equals("open_left_menu")) {
                  openDrawer();
                } else if (action.equals("show_home")) {
                  if (detailStack != null) {
                    // Unwinds the whole stack at once without animation: each step removes and
                    // cleans the current top view and then points detail at the new last entry,
                    // ending with detail null.
                    while (detailStack != null && detailStack.size() > 0) {
                      View lastView = detail.getView();
                      detailContent.removeView(lastView);
                      detail.clean();
                      detailStack.removeLast();
                      if (detailStack.size() > 0) {
                        detail = detailStack.getLast();
                      } else {
                        detail = null;
                      }
                    }
                  }
                } else if (action.equals("close_left_menu")) {
                  closeDrawer();
                } else if (action.equalsIgnoreCase("purchase_premium")) {
                  // Removing the ad views also keeps the banner hidden later, since showAdBanner
                  // hides the banner when adView has no children.
                  hideAdBanner(true);
                  adView.removeAllViews();
                }
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                throwable.printStackTrace();
              }
            });
  }

  private void setupAd() {
    // Ads-free users get the banner collapsed and no banner load.
    if (PlayBillingManager.getInstance().isAdsFree()) {
      hideAdBanner(true);
      return;
    }
    log("setupAd", adView.getVisibility());
    AdsManager.getInstance().loadBanner(adView);
  }

  private void setupBackListener(View view) {
    //set key listener
    view.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        log("onKey " + keyCode);

        // Only logs keys; returning false leaves the event unconsumed for other handlers.
        return false; // let the main do the on key listening
      }
    });
  }

  private void setupSlidingPlayer() {

    // configure the sliding player

    slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
      @Override
      public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        super.onPanelStateChanged(panel, previousState, newState);

        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
          // when opened show the ad only if the bottom allows it

          setHideBanner(bottom != null ? bottom.getHideBanner() : getHideBanner(), true);
        } else if (newState != SlidingUpPanelLayout.PanelState.DRAGGING) {
          // when closed always reapply the current hide banner state
          setHideBanner(getHideBanner(), true);
        }

        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
          // Carries out an auto-hide that was deferred because the panel was open when it fired.
          if (bottomHideOnClose) {
            hideBottom();
          }
          if (statusBarColor != null) {
            Util.setStatusBarColor(getContext(), statusBarColor);
          }
        }
      }
    });


    // set the sliding drawer collapsed panel height to match the size of the audio player

    //check what stream it is placed on the top
    Stream stream = ChannelsManager.getInstance().getChannels(getStationId()).get(0).getStreams().get(0);
    if (stream.getType() == Stream.TypeEnum.YOUTUBE) {
      collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_youtube);
    } else if (Util.isVideo(stream)) {
      collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);
    } else {
      collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);
    }

    // With auto-hide on, the panel stays hidden until playback shows it.
    if (!bottomAutoHide) {
      showBottom();
    }

    // show or hide the ad banner when the bottom panel is opened

    if (bottom instanceof SlidingUpPanelLayout.PanelSlideListener && slidingLayout != null) {
      // Lets the bottom component react to panel slides itself; clean removes this listener again.
      slidingLayout.addPanelSlideListener((SlidingUpPanelLayout.PanelSlideListener) bottom);
    }


    // listen to playback events, to resize and show the bottom for audio/video

    entryStateSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
      @Override
      public void call(final EntryEvent event) {
        // Events without an entry carry nothing to size or show, so they are dropped.
        if (event.getEntry() == null) {
          return;
        }
        if (view != null) {
          // The rest runs on the view's thread, since it changes layout state.
          view.post(new Runnable() {
            @Override
            public void run() {

              cleanStart = false;

              // NONE recomputes the collapsed height for the new entry, using the same three-way
              // choice as the startup stream.
              if (event.getState() == EntryEvent.State.NONE) {

                if (Util.isVideo(event.getEntry())) {
                  log("update for " + event.getEntry().getName() + " " + event.getState().name());
                  if (event.getEntry().getType().equals(Stream.TypeEnum.YOUTUBE)) {
                    collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_youtube);
                  } else {
                    collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);
                  }
                } else {
                  collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);
                }


                if (!bottomAutoHide) {

                  showBottom();
                }

              }

              // When playback is preparing or starting and the panel is not yet open, the bottom
              // is shown. After 500 ms the panel also expands: always for video, and for audio
              // only if popup_player_for_audio is on and the top detail does not hide the player.
              if ((event.getState() == EntryEvent.State.PREPARING || event.getState() == EntryEvent.State.STARTED)
                      && slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {

                if (Util.isVideo(event.getEntry()) || (openPlayerForAudio && (detail == null || !detail.getHidePlayer()))) {

                  slidingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                  }, 500);
                }

                showBottom();
              }

              // Terminal states schedule the auto-hide and let the banner come back; every other
              // state cancels a pending hide and clears the deferred-hide flag.
              if (event.getState() == EntryEvent.State.PAUSED || event.getState() == EntryEvent.State.END || event.getState() == EntryEvent.State.STOPPED || event.getState() == EntryEvent.State.ERROR) {
                // hide the bottom after a period

                if (bottomAutoHide) {
                  // For example, the default delay of 5 posts the hide message 5000 ms later.
                  handler.sendEmptyMessageDelayed(WHAT_HIDE_BOTTOM, bottomAutoHideDelay * 1000);
                }

                // show the ad banner when playback finishes
                setHideBanner(false, false);
              } else {
                handler.removeMessages(WHAT_HIDE_BOTTOM);

                // show or hide ad banner during the other playback states

                if (event.getEntry().getType() == Stream.TypeEnum.YOUTUBE) {
                  // if playing a youtube video, hide the banner
                  setHideBanner(true, false);
                } else {
                  setHideBanner(false, false);
                }


                bottomHideOnClose = false;
              }
            }
          });
        }

      }
    });

    // Inline video ads need the taller video panel.
    adEventsSubscription = AdsManager.getInstance().subscribeToEntryEvents(new Action1<AdsEvent>() {
      @Override
      public void call(AdsEvent event) {

        switch (event.getType()) {
          case SHOW_INLINE_VIDEO:

            collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);
            Log.d(TAG, "showInlineVideo");
            showBottom();
            break;
          case HIDE_INLINE_VIDEO:
            // The banner height is restored only when the last played entry is not video.
            // showBottom is not called here, so the new height takes effect at the next
            // showBottom.
            if (PlayerManager.getInstance().getLastEvent() != null) {
              if (!Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry())) {
                collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);
              }
            }
            break;
        }

      }
    });

  }

  @Override
  public synchronized void openView(UIComponent caller, UIObject object) {

    hideKeyboard();
    // Ensures a params object exists, because the height default below and the factory read
    // object.getParams().
    if (object.getParams() == null) {
      // Guarantees a params object, since the height check and the factory read
      // object.getParams().
      object.addAttribute(new UIAttribute("params", new UIObject()));
    }

    // Targets are applied to this component first and then to the caller.
    object.applyTarget(this);
    object.applyTarget(caller); // caller will receive callbacks

    Log.d(TAG, "openView " + object.getAttribute("typename").getValue().toString());

    // A detail with no height in either params or private params fills the whole area.
    if (object.getPrivateParams().getAttribute("height") == null && object.getParams().getAttribute("height") == null) {
      object.getPrivateParams().addAttribute(new UIAttribute("height", "100%"));
    }

    UIComponent component = UIComponentFactory.getUIComponent(object.getAttribute("typename").getValue().toString(), object.getParams(), object.getPrivateParams(), getContext(), this, getFragmentManager());

    if (component != null) {

      // prevent duplicate clicks
      if (detail != null && component.equals(detail.getDetail())) {

        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
          closeSlider();
        }
        log("duplicate clicks detected");
        return;
      }

      AnalyticsManager.getInstance().trackViewTap(getStation(), caller.getViewId());

      // A custom action handles the open itself, so nothing is pushed onto the stack.
      if (ViewUtil.executeCustomAction(this, component)) {
        Log.d(TAG, "customOpen");
        return;
      }

      // The detail is added to the view and the stack before the animation, so the stack already
      // reflects it while it slides in.
      detail = new DetailView(this, component);
      detailContent.addView(detail.getView());
      detailStack.add(detail);

      // close left drawer or slider
      closeSlider();
      closeDrawer();

      //update ad state
      setHideBanner(detail.getHideBanner(), false);

      // hide or show the player details
      setHidePlayer(detail.getHidePlayer());

      // animate transition
      playAnimation(detail, AnimationDirection.OPEN);
    }

  }

  private enum AnimationDirection {
    OPEN,
    CLOSE
  }

  /**
   * Slides the current detail's view horizontally over 200 ms. Opening moves x from the container
   * width to 0; closing moves it from 0 to the width. The stack is only changed when a close
   * animation ends.
   */
  private void playAnimation(final DetailView viewDetail, final AnimationDirection direction) {

    final View view = detail.getView();
    ValueAnimator slideAnimator;

    if (direction == AnimationDirection.CLOSE) {
      slideAnimator = ValueAnimator
              .ofInt(0, mainContainer.getWidth());
    } else {
      slideAnimator = ValueAnimator
              .ofInt(mainContainer.getWidth(), 0);
    }

    slideAnimator.setDuration(200);
    slideAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

        view.setVisibility(View.VISIBLE);

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (direction == AnimationDirection.OPEN) {
          // when done animating call on shown on the view
          viewDetail.onViewOpened();
        } else if (detailStack.remove(viewDetail)) {
          //when closing animation ends
          detailContent.removeView(view);
          viewDetail.clean();
          // The newly exposed detail's banner and player flags are reapplied; an empty stack
          // restores the default non-fullscreen player state.
          if (detailStack.size() > 0) {
            //when closing, make sure the ad state is udated
            detail = detailStack.getLast();
            setHideBanner(detail.getHideBanner(), false);
            setHidePlayer( detail.getHidePlayer());

          } else {
            detail = null;
            setFullScreenView(false);

            //when detail is close => default fullscreen is false on player
          }

        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }

    });

    slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        view.setX((int) valueAnimator.getAnimatedValue());
      }
    });
    slideAnimator.start();
  }


  @Override
  public void popDetailStack() {

    Log.d(TAG, "popDetailStack");

    if (detail != null) {

      playAnimation(detail, AnimationDirection.CLOSE);
    }

    // safe hide keyboard call
    hideKeyboard();

  }

  /**
   * General setting that controls the player at the lowest level.
   * When fullscreen the ad is always hidden
   */
  private void setFullScreenView(boolean fs) {
    log("setFullScreenView", fs);
    if (!fs) {
      setHideBanner(false, false);

      // if auto hide bottom use the pause, show the bottom else hide it
      if (!bottomAutoHide || PlayerManager.getInstance().isPlaying()) {
        showBottom();
      }

    } else {
      setHideBanner(true, false);
      hideBottom();
    }
  }

  /**
   * Controls the adBanner visibility by hidding or showing it
   *
   * @param hide sets if the banner should be shown on or off
   */
  private void setHideBanner(boolean hide, boolean changeViewBottomMargin) {
    log("setHideBanner", hide, shouldHideBanner());
    if (hide || shouldHideBanner()) {
      hideAdBanner(changeViewBottomMargin);
    } else {
      showAdBanner(changeViewBottomMargin);
    }

  }

  /**
   * Controls the main overlay player visibility
   *
   * @param hidePlayer sets if the player should be shown on or off
   */
  private void setHidePlayer(boolean hidePlayer) {
    log("setHidePlayer", hidePlayer);
    if (hidePlayer) {
      hideBottom();
    } else {

      // if auto hide bottom use the pause, show the bottom else hide it
      if (!bottomAutoHide || PlayerManager.getInstance().isPlaying()) {
        showBottom();
      }

    }

  }

  /**
   * Clears the deferred-hide flag, shrinks the panel to height 0, hides it, and removes the
   * content's bottom padding.
   */
  private void hideBottom() {
    Log.d(TAG, "hideBottom");

    bottomHideOnClose = false;
    slidingLayout.setPanelHeight(0);
    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), 0);

  }

  private void showBottom() {

    // When the top detail's hide-banner flag is set, the player panel is not shown either.
    if (detail != null && detail.getHideBanner()) {
      // prevent showing the player over detail that do not support it
      return;
    }

    Log.d(TAG, "showBottom");

    // restore panelstate and size
    slidingLayout.setPanelHeight(collapsedPanelHeight);
    // Only a hidden panel is moved to collapsed; an expanded or dragging panel keeps its state and
    // just gets the new height.
    if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
      slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }
    // Pads the content by the panel height, for example the video panel height while a video
    // plays.
    contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), collapsedPanelHeight);

  }

  /**
   * Without animation, the banner is hidden and the panel padding dropped at once. With animation,
   * it is a no-op if the banner is already gone. Otherwise, after 100 ms the bottom margin goes
   * from 0 to minus the banner height over 150 ms, while the panel padding shrinks from the banner
   * height to 0, reaching half at fraction 0.5.
   */
  private void hideAdBanner(boolean animate) {

    Log.d(TAG, "hideAdBanner");
    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();

    if (!animate) {
      slidingLayout.setPadding(0, 0, 0, 0);
      adView.setVisibility(View.GONE);
      return;
    }

    if (adView.getVisibility() == View.GONE) {
      return;
    }

    final int bannerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);
    ValueAnimator slideAnimator = ValueAnimator
            .ofInt(0, -getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height));

    slideAnimator.setStartDelay(100);
    slideAnimator.setDuration(150);
    slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        //Update Height
        params.bottomMargin = (int) valueAnimator.getAnimatedValue();
        adView.setLayoutParams(params);
        slidingLayout.setPadding(0, 0, 0, (int) (bannerHeight * (1 - valueAnimator.getAnimatedFraction())));
      }
    });
    slideAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        adView.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    slideAnimator.start();
  }

  /**
   * Starts from this component's own flag, and uses the bottom's flag instead while the panel is
   * expanded. Playing YouTube or the absence of a banner ad config force it to true.
   */
  private boolean shouldHideBanner() {


    boolean hideBanner = getHideBanner();

    if (bottom != null && slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
      hideBanner = bottom.getHideBanner();
    }

    if (PlayerManager.getInstance().isPlaying()
            && PlayerManager.getInstance().getLastEvent() != null
            && PlayerManager.getInstance().getLastEvent().getEntry() != null
            && PlayerManager.getInstance().getLastEvent().getEntry().getType() == Stream.TypeEnum.YOUTUBE) {
      hideBanner = true;
    }

    if (AdsManager.getInstance() != null && AdsManager.getInstance().getBannerAdConfig() == null) {
      hideBanner = true;
    }

    return hideBanner;
  }

  /**
   * Gives up when the user is ads-free, when no ad view has been loaded (the banner is then gone),
   * when the top detail hides the banner, or when the bottom hides the player. Otherwise it
   * mirrors hideAdBanner: the margin runs from minus the banner height to 0 and the padding grows
   * to the banner height.
   */
  private void showAdBanner(final boolean animate) {

    Log.d(TAG, "showAdBanner");

    if (PlayBillingManager.getInstance().isAdsFree()) {
      return;
    }

    if (adView.getChildCount() == 0) {
      adView.setVisibility(View.GONE);
      return;
    }


    final int bannerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);

    if (detail != null && detail.getHideBanner()) {
      // if the detail does not want the banner shown
      return;
    }

    if (bottom != null && bottom.getHidePlayer()) {
      // if the player wants to hide the banner
      return;
    }


    if (!animate) {
      adView.setVisibility(View.VISIBLE);
      slidingLayout.setPadding(0, 0, 0, bannerHeight);
      return;
    }

    // An already visible banner is not animated again.
    if (adView.getVisibility() == View.VISIBLE) {
      return;
    }

    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
    ValueAnimator slideAnimator = ValueAnimator
            .ofInt(-getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height), 0);

    slideAnimator.setStartDelay(100);
    slideAnimator.setDuration(150);
    slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        //Update Height
        params.bottomMargin = (int) valueAnimator.getAnimatedValue();
        slidingLayout.setPadding(0, 0, 0, (int) (bannerHeight * valueAnimator.getAnimatedFraction()));
        adView.setLayoutParams(params);
      }
    });
    slideAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        adView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animator animation) {

      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    slideAnimator.start();
  }


  @Override
  public void clean() {

    if (view != null) {
      view.setOnKeyListener(null);
    }

    if (main != null) {
      main.clean();
      main = null;
    }

    if (left != null) {
      left.clean();
      left = null;
    }

    if (bottom != null) {
      bottom.clean();
      if (bottom instanceof SlidingUpPanelLayout.PanelSlideListener) {
        slidingLayout.removePanelSlideListener((SlidingUpPanelLayout.PanelSlideListener) bottom);
      }
      bottom = null;
    }

    if (detail != null) {
      detail.clean();
      detail = null;
    }

    if (entryStateSubscription != null) {
      entryStateSubscription.unsubscribe();
      entryStateSubscription = null;
    }

    if (adEventsSubscription != null) {
      adEventsSubscription.unsubscribe();
      adEventsSubscription = null;
    }

    if (stationSubscription != null) {
      stationSubscription.unsubscribe();
      stationSubscription = null;
    }

    if (openHtmlBusSubscription != null) {
      openHtmlBusSubscription.unsubscribe();
      openHtmlBusSubscription = null;
    }

    if (openCTLBusSubscription != null) {
      openCTLBusSubscription.unsubscribe();
      openCTLBusSubscription = null;
    }

    if (fullScreenStatusSubscription != null) {
      fullScreenStatusSubscription.unsubscribe();
      fullScreenStatusSubscription = null;
    }

    if (generalActionSubscription != null) {
      generalActionSubscription.unsubscribe();
      generalActionSubscription = null;
    }

    super.clean();
  }

  /**
   * Collapses the player panel to its collapsed height.
   */
  public void closeSlider() {
    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);


  }

  public void openSlider() {
    Log.d(TAG, "openSlider");

    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
  }

  @Override
  public boolean onBackPressed() {
    //used to manage backs
    if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {

      if (!fullScreen) {
        closeSlider();
      } else {
        FullScreenRequestBus.getInstance().post(false);
      }
      return true;
    } else if (detailStack.size() > 0 && detail != null) {

      if (detail.onBackPressed()) {
        // when handled by child components => do nothing
        return true;
      }

      popDetailStack();
      return true;
    } else {
      //do nothing
      return false;
    }
  }

  @Override
  public void setTitle(String title) {
    if (detail != null) {
      detail.setTitle(title);
    }
  }

  @Override
  public void goBack() {
    Log.d(TAG, "goBack");
    if (detailStack.size() > 0) {
      popDetailStack();
    }
  }

  /**
   * Used by the main component to know if it should still take the scroll events coming from the app bar
   * The main checks if the sliding player is still collapsed and if the detail stack is empty before returning true
   */
  @Override
  public boolean isTopScrollable() {

    // Scrolling reaches the main component only when no detail is open, the panel is collapsed or
    // hidden, and the drawer is closed and idle.
    if (main != null
            && detailStack != null && detailStack.size() == 0
            && slidingLayout != null && (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN)
            && !drawerLayout.isDrawerOpen(Gravity.LEFT)
            && drawerState == DrawerLayout.STATE_IDLE) {
      return main.isTopScrollable();
    }

    return false;
  }

  @Override
  public void openDrawer() {
    // Opens only when a left component unlocked the drawer; any exception is printed and
    // swallowed.
    try {
      if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
        drawerLayout.openDrawer(Gravity.LEFT, true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Same lock-mode check as openDrawer, so a locked drawer is left alone.
   */
  private void closeDrawer() {
    try {
      if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
        drawerLayout.closeDrawer(Gravity.LEFT, true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  @Override
  public String getTYPENAME() {
    return TYPENAME;
  }
}
