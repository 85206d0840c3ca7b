/*
 * Renders one list row for an entry that is either a Stream or a Channel. StreamView holds colors
 * and layout flags, set by chained setters or by the Builder. generateView inflates the layout,
 * creates the ViewHolder, applies those settings, binds any entry already set and wires the
 * overflow menu, whose choices reach onMenuItemClick. ViewHolder.bind fills the info row and, for
 * streams, subscribes to player, download and purchase events, keeping the subscriptions on the
 * StreamView. ViewHolder.clean releases them and resets the views so the holder can be bound
 * again.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.RecordingStatus;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Implements the popup listener itself, so menu choices are handled with direct access to the
 * current entryElement.
 */
public class StreamView extends UIComponent implements PopupMenu.OnMenuItemClickListener {
  public static final String TYPENAME = "STREAM_VIEW";
  /**
   * infoColor is derived only in setTextColor, as textColor at opacity 40; until that setter runs
   * it stays 0.
   */
  private int textColor, infoColor, backgroundColor, accentColor, downloadProgressColor;
  /**
   * Holds a Stream or a Channel; the menu code treats anything that is not a Stream as a Channel.
   */
  private Object entryElement;
  private ViewHolder viewHolder;
  /**
   * showHighlight is also read by bind, but cardLayout and last are read only in generateView, so
   * they must be set before the view is first generated.
   */
  private boolean showHighlight, cardLayout, last;
  /**
   * Created by the ViewHolder during setStream and released only by ViewHolder.clean, which also
   * nulls them.
   */
  private Subscription subscription,downloadSubscription;
  private Subscription actionSubscription;
  private boolean isLast;

  /**
   * Loads the same resource defaults as the Builder; infoColor is not set here.
   */
  public StreamView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
    super(context, parent, fragmentManager, params, privateParams);
    this.textColor = context.getResources().getColor(R.color.an_stream_name_color);
    this.backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
    last = false;
    accentColor = context.getResources().getColor(R.color.an_accent_background);
    this.downloadProgressColor = context.getResources().getColor(R.color.an_programs_download_progress);
  }

  @Override
  protected View generateView() {
    View v = getLayoutInflater().inflate(R.layout.an_stream_view, null);
    viewHolder = new ViewHolder(v, this);
    viewHolder.title.setTextColor(this.textColor);
    viewHolder.highlight.setBackgroundColor(accentColor); //custom accent color
    viewHolder.liveText.setTextColor(accentColor);
    viewHolder.cardView.setCardBackgroundColor(backgroundColor);

    // SRC_ATOP keeps the icon's shape but paints it in the text color at opacity 80.
    viewHolder.moreBtn.setColorFilter(Util.getColorWithOpacity(textColor, 80), PorterDuff.Mode.SRC_ATOP);

    viewHolder.downloadProgress.setBackgroundColor(Util.getColorWithOpacity(Util.getNegativeColor(backgroundColor), 20));
    viewHolder.downloadProgress.setDownloadProgressColor(downloadProgressColor);

    // The margin reset below assumes the card view sits in a RelativeLayout, or the cast fails.
    if (!cardLayout) {
      //our non card design will have the divider line after the last streamView in the list
      viewHolder.divider.setVisibility(View.VISIBLE);

      //also flatten the cardview
      viewHolder.cardView.setCardElevation(0);
      viewHolder.cardView.setRadius(0);
      ((RelativeLayout.LayoutParams) viewHolder.cardView.getLayoutParams()).setMargins(0, 0, 0, 0);
    }

    // Runs after the non-card block so that, in non-card mode, the last row hides the divider that
    // block just showed; in card layout the divider keeps its XML visibility.
    if (!cardLayout && last)
      viewHolder.divider.setVisibility(View.GONE);

    // Without an entry at this point the row stays empty until bind is called on the holder.
    if (entryElement != null)
      viewHolder.bind(entryElement);

    // The menu is rebuilt on each click, so it reflects the current download state. For a non-live
    // stream, one of delete, stop or download is made visible, checked in that order, so a
    // downloaded stream never offers download.
    viewHolder.moreBtn.setOnClickListener(button -> {
      PopupMenu popup = new PopupMenu(getContext(), button, Gravity.BOTTOM, 0, R.style.StreamActionsMenu);
      popup.setOnMenuItemClickListener(StreamView.this);
      MenuInflater inflater = popup.getMenuInflater();
      inflater.inflate(R.menu.share_actions, popup.getMenu());
      Stream stream;
      if (entryElement instanceof Stream)
        stream = (Stream) entryElement;
      else
        stream = ((Channel) entryElement).getStreams().get(0);

      if (!stream.getLive()) {
        if (RecordingsManager.getInstance().isDownloaded(stream)) {
          popup.getMenu().findItem(R.id.delete_item).setVisible(true);
        } else if (RecordingsManager.getInstance().isDownloading(stream)) {
          popup.getMenu().findItem(R.id.stop_download).setVisible(true);
        } else {
          popup.getMenu().findItem(R.id.download_item).setVisible(true);
        }
      }

      popup.show();
    });

    return v;
  }

  /**
   * Generates the view lazily on first call; later calls return the same item view.
   */
  public View getView() {
    if (viewHolder == null)
      return generateView();
    return viewHolder.itemView;
  }

  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {
    Stream stream;
    if (entryElement instanceof Stream)
      stream = (Stream) entryElement;
    else
      stream = ((Channel) entryElement).getStreams().get(0);

    // Share and download return true, marking the click as handled; delete and stop fall through
    // to false.
    if (menuItem.getItemId() == R.id.share_item) {
      Log.d(TAG, "share stream");
      ShareManager.getInstance().shareStream(stream);
      return true;
    } else if (menuItem.getItemId() == R.id.download_item) {
      Log.d(TAG, "start download");
      // Analytics needs the station, found from the stream's channel id, and records the action as
      // coming from the preview screen.
      AnalyticsManager.getInstance().trackStreamAction(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()), stream,
          AnalyticsManager.StreamAction.download, AnalyticsManager.StreamActionScreen.preview);
      RecordingsManager.getInstance().startDownload(stream);
      return true;
    } else if (menuItem.getItemId() == R.id.delete_item) {
      // Personal recordings are deleted through their own path first; otherwise a file is deleted
      // only if the stream is downloaded.
      if (Util.isPersonalRecording(stream)) {
        Log.d(TAG, "delete personal download");
        RecordingsManager.getInstance().deletePersonalRecording(stream);
      } else if (RecordingsManager.getInstance().isDownloaded(stream)) {
        Log.d(TAG, "deleteFile");
        RecordingsManager.getInstance().deleteFile(stream);
      }
    } else if (menuItem.getItemId() == R.id.stop_download) {
      Log.d(TAG, "stop download");
      RecordingsManager.getInstance().stopDownload(stream);
    }
    return false;
  }

  /**
   * Null-safe match by id. For example, an event for entry id "a" does not touch a row bound to
   * stream "b", and a stream with a null id never matches.
   */
  private boolean matchingEventForEntry(EntryEvent event, Stream stream) {
    return (event != null && event.getEntry() != null)
      && stream != null && event.getEntry().getId().equals(stream.getId());
  }

  /**
   * View.post runs the change on the UI thread, so the callback never touches the view from the
   * thread that delivered the event. PREPARING maps to LOADING, STARTED to PLAYING, and any other
   * state to PAUSED.
   */
  private void setPlayStateForEntry(EntryEvent.State state) {
    viewHolder.playIcon.post(new Runnable() {
      @Override
      public void run() {
        switch (state) {
          case PREPARING: viewHolder.playIcon.setState(PlayButtonStream.State.LOADING); break;
          case STARTED: viewHolder.playIcon.setState(PlayButtonStream.State.PLAYING); break;
          default: viewHolder.playIcon.setState(PlayButtonStream.State.PAUSED); break;
        }
      }
    });
  }

  @Override
  public String getTYPENAME() {
    return TYPENAME;
  }

  /**
   * Only the title is updated on an existing view; info labels pick up the new infoColor at the
   * next bind.
   */
  public StreamView setTextColor(int textColor) {
    this.textColor = textColor;
    this.infoColor = Util.getColorWithOpacity(textColor, 40);
    if (viewHolder != null)
      viewHolder.title.setTextColor(this.textColor);
    return this;
  }


  public StreamView setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
    if (viewHolder != null)
      viewHolder.cardView.setCardBackgroundColor(this.backgroundColor);
    return this;
  }

  /**
   * Updates the live label and the highlight bar now; the "new" and time-ago labels use
   * accentColor only when they are next created in setStream or setChannel.
   */
  public StreamView setAccentColor(int accentColor) {
    this.accentColor = accentColor;
    if (viewHolder != null)
      viewHolder.liveText.setTextColor(this.accentColor);
    if (viewHolder != null)
      viewHolder.highlight.setBackgroundColor(this.accentColor);
    return this;
  }

  /**
   * Does not rebind; the value is used by the next generateView or bind.
   */
  public StreamView setEntryElement(Object entryElement) {
    this.entryElement = entryElement;
    return this;
  }

  /**
   * INVISIBLE keeps the bar's space in the layout; bind later reapplies the same rule from
   * showHighlight.
   */
  public StreamView setHighlight(boolean showHighlight) {
    this.showHighlight = showHighlight;
    if (viewHolder != null)
      viewHolder.highlight.setVisibility(showHighlight?View.VISIBLE:View.INVISIBLE);
    return this;
  }

  /**
   * Has effect only if called before getView generates the view.
   */
  public StreamView setCardLayout(boolean layout) {
    this.cardLayout = layout;
    return this;
  }

  /**
   * Like setCardLayout, this is only read when the view is generated.
   */
  public StreamView setIsLast(boolean last) {
    this.last = last;
    return this;
  }


  private boolean isVideoType(Stream entry) {
    return Util.isVideo(entry);

  }

  /**
   * Requires that the view was generated first, since it dereferences viewHolder.
   */
  @Override
  public void clean() {
    super.clean();

    viewHolder.clean();
  }

  /**
   * Read only by generateView, so later calls do not recolor an existing progress bar.
   */
  public StreamView setDownloadProgressColor(int downloadProgressColor) {
    this.downloadProgressColor = downloadProgressColor;
    return this;
  }

  /**
   * Collects settings with the same defaults as the StreamView constructor. It applies them to a
   * fresh component before requesting its view, so that flags read only during generation, such as
   * cardLayout and last, take effect.
   */
  public static final class Builder {
    private AppCompatActivity context;
    private FragmentManager fragmentManager;
    private Object elementEntry;
    private int textColor, backgroundColor, accentColor, downloadProgressColor;
    private View.OnClickListener onClickListener;
    private boolean cardLayout, last, highlight;
    private UIComponent parent;

    public Builder(AppCompatActivity context) {
      this.context = context;
      this.textColor = context.getResources().getColor(R.color.an_stream_name_color);
      this.backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
      last = false;
      accentColor = context.getResources().getColor(R.color.an_accent_background);
      this.downloadProgressColor = context.getResources().getColor(R.color.an_programs_download_progress);
      this.fragmentManager = context.getSupportFragmentManager();
    }

    public Builder setTextColor(int textColor) {
      this.textColor = textColor;
      return this;
    }

    public Builder setParent(UIComponent parent) {
      this.parent = parent;
      return this;
    }

    public Builder setBackGroundColor(int backgroundColor) {
      this.backgroundColor = backgroundColor;
      return this;
    }

    public Builder setDownloadProgressColor(int downloadProgressColor) {
      this.downloadProgressColor = downloadProgressColor;
      return this;
    }

    public Builder setAccentColor(int accentColor) {
      this.accentColor = accentColor;
      return this;
    }

    public Builder setFragmentManager(FragmentManager fragmentManager) {
      this.fragmentManager = fragmentManager;
      return this;
    }

    public Builder setIsLast(boolean last) {
      this.last = last;
      return this;
    }

    public Builder setEntryElement(Object elementEntry) {
      this.elementEntry = elementEntry;
      return this;
    }

    public Builder withOnClickListener(View.OnClickListener onClickListener) {
      this.onClickListener = onClickListener;
      return this;
    }

    public Builder setHighlight(boolean highlight) {
      this.highlight = highlight;
      return this;
    }

    public Builder setCardLayout(boolean layout) {
      this.cardLayout = layout;
      return this;
    }

    public RecyclerView.ViewHolder asViewHolder() {
      // The factory is given null params, so every setting comes from the chained setters that
      // follow.
      StreamView streamView = (StreamView) UIComponentFactory.getUIComponent(StreamView.TYPENAME, null, null, context, parent, fragmentManager);
      streamView.setAccentColor(accentColor)
        .setTextColor(textColor)
        .setBackgroundColor(backgroundColor)
        .setDownloadProgressColor(downloadProgressColor)
        .setHighlight(highlight)
        .setCardLayout(cardLayout)
        .setEntryElement(elementEntry)
      .setIsLast(last);
      // The new component has no holder yet, so this call runs generateView with all settings
      // already applied.
      View view = streamView.getView();
      // ViewHolder.clean removes this listener, so a recycled row needs it set again.
      view.setOnClickListener(onClickListener);
      return streamView.viewHolder;
    }

    public View build() {
      StreamView streamView = (StreamView) UIComponentFactory.getUIComponent(StreamView.TYPENAME, null, null, context, parent, fragmentManager);
      streamView.setAccentColor(accentColor)
        .setTextColor(textColor)
        .setBackgroundColor(backgroundColor)
        .setDownloadProgressColor(downloadProgressColor)
        .setHighlight(highlight)
        .setCardLayout(cardLayout)
        .setEntryElement(elementEntry)
      .setIsLast(last);
      View view = streamView.getView();
      view.setOnClickListener(onClickListener);
      // Same as asViewHolder but returns the item view instead of the holder.
      return view;
    }


  }

  /**
   * Keeps a back reference to its StreamView and reads and writes that component's fields
   * directly: entryElement, showHighlight, colors and the three subscriptions.
   */
  public static class ViewHolder extends BindableViewHolder {
    private View highlight, divider, premiumView;
    private TextView title, liveText;
    private ImageView icon, moreBtn;
    private PlayButtonStream playIcon;
    private LinearLayout streamInfo;
    private CardView cardView;
    private StreamView streamView;
    private ProgressView downloadProgress;

    public ViewHolder(View itemView, StreamView streamView) {
      super(itemView);
      this.streamView = streamView;
      cardView = itemView.findViewById(R.id.card_view);
      icon = itemView.findViewById(R.id.stream_icon);
      title = itemView.findViewById(R.id.stream_title);
      playIcon = itemView.findViewById(R.id.play_icon);
      moreBtn = itemView.findViewById(R.id.more_btn);
      highlight = itemView.findViewById(R.id.highlight);
      streamInfo = itemView.findViewById(R.id.stream_info);
      liveText = itemView.findViewById(R.id.live_text);
      divider = itemView.findViewById(R.id.divider);
      downloadProgress = itemView.findViewById(R.id.download_progress);
      premiumView = itemView.findViewById(R.id.premium_view);
    }

    public StreamView getStreamView() {
      return streamView;
    }

    @Override
    public void bind(Object element) {
      // Updating the component's entry lets the overflow menu act on the element just bound.
      // Clearing the info row removes the labels from the previous bind.
      streamView.entryElement = element;
      streamInfo.removeAllViews();

      if (streamView.showHighlight)
        highlight.setVisibility(View.VISIBLE);
      else
        highlight.setVisibility(View.INVISIBLE);

      boolean isChannel = false;
      if (element instanceof Channel) {
        isChannel = true;
        setChannel((Channel) element);
      }
      else if (element instanceof Stream)
        setStream((Stream) element);

      // With no info labels, the row is hidden and the title grows to 18dip; clean restores 15dip.
      if (streamInfo.getChildCount() == 0) {
        streamInfo.setVisibility(View.GONE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
      }
      else if (streamInfo.getChildCount() > 1) { //add bullet dividers

        // The loop bound is re-read as bullets are added. For example, with labels [A,B,C]: at
        // i=0, A is a TextView, i becomes 1 and a bullet goes there, giving [A,•,B,C]; the next
        // pass checks i=2 and puts a bullet at 3, giving [A,•,B,•,C]; at i=4 the loop stops, so no
        // bullet follows the last label.
        for (int i = 0; i < streamInfo.getChildCount()-1; i++) {
          if (streamInfo.getChildAt(i) instanceof TextView) {
            i++;
            TextView bulletTV = new TextView(streamView.getContext());
            bulletTV.setText("\u2022");
            bulletTV.setTextSize(26);
            bulletTV.setGravity(Gravity.CENTER_HORIZONTAL);
            bulletTV.setTextAppearance(streamView.getContext(), R.style.an_stream_info);
            // Channel rows color bullets like their count label, in textColor; stream rows use
            // infoColor.
            bulletTV.setTextColor(isChannel ? streamView.textColor : streamView.infoColor);
            // LayoutParams take pixels, so each bullet is 36px wide.
            streamInfo.addView(bulletTV, i, new LinearLayout.LayoutParams(36, ViewGroup.LayoutParams.WRAP_CONTENT));
          }
        }
      }
    }

    public void setStream(Stream stream) {

      // A stream named "live" (trimmed, any case) is titled with the name of the last-used station
      // instead.
      if (stream.getName().trim().equalsIgnoreCase("live"))
        title.setText(StationManager.getInstance().getStation(ApplicationManager.getLastStationId()).getName());
      else
        title.setText(stream.getName());

      if (streamView.isVideoType(stream)) {
        // Video streams get a wider icon; clean restores the default width so the wider icon does
        // not carry over to a recycled row.
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        params.width = streamView.getContext().getResources().getDimensionPixelSize(R.dimen.an_stream_icon_size_video);
      }

      if (!streamView.isVideoType(stream))
        Log.d(TYPENAME, "non video entry image sizeic:" + icon.getWidth() + " x " + icon.getHeight());

      StreamListUtility.setImageLogicWithDefaults(stream, icon);

      // Info labels are added in a fixed order: "new", then duration and time-ago for non-live
      // streams, then the channel name. Bind later separates them with bullets.
      if (RecordingsManager.getInstance().isNew(stream)) {
        TextView newText = new TextView(streamView.getContext());
        newText.setTextAppearance(streamView.getContext(), R.style.an_stream_info_highlight);
        newText.setText(StringsManager.getInstance().getString(R.string.an_new));
        newText.setTextColor(streamView.accentColor);

        streamInfo.addView(newText);
      }

      // A live stream shows the live label instead of a duration.
      if (stream.getLive()) {
        liveText.setVisibility(View.VISIBLE);
      } else {
        liveText.setVisibility(View.GONE);
        TextView timeText = new TextView(streamView.getContext());
        timeText.setTextAppearance(streamView.getContext(), R.style.an_stream_info);
        timeText.setText(TimeUtil.formatTime(stream.getDuration()));
        timeText.setTextColor(streamView.infoColor);

        streamInfo.addView(timeText);
      }

      if (!stream.getLive()) {
        TextView agoText = new TextView(streamView.getContext());
        agoText.setTextAppearance(streamView.getContext(), R.style.an_stream_info_highlight);
        agoText.setTextColor(streamView.accentColor);
        agoText.setText(DateUtil.getTimeAgo(stream.getCreationTime()));

        streamInfo.addView(agoText);
      }

      // The channel name is shown only when its channel has more than one stream.
      if (stream.getChannel().getStreams().size() > 1) {
        TextView programText = new TextView(streamView.getContext());
        programText.setTextAppearance(streamView.getContext(), R.style.an_stream_info);
        programText.setText(stream.getChannel().getName());
        programText.setTextColor(streamView.infoColor);
        programText.setMaxLines(1);
        programText.setEllipsize(TextUtils.TruncateAt.END);
        streamInfo.addView(programText);
      }


      // An old subscription is only logged, not released, before it is replaced; clean is what
      // releases it.
      if (streamView.subscription != null)
        streamView.log("subscription not null");

      // Each row subscribes to all player events and keeps only those whose entry id matches its
      // own stream.
      streamView.subscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
        @Override
        public void call(EntryEvent event) {
          if (event.getEntry() != null && event.getEntry().getId() != null && streamView.matchingEventForEntry(event, stream)) {
            streamView.setPlayStateForEntry(event.getState());
          }
        }
      });

      if (streamView.downloadSubscription != null)
        streamView.log("downloadSubscription not null");

      // The progress bar is shown only while downloading, with the reported progress; both other
      // statuses hide it.
      streamView.downloadSubscription = RecordingsManager.getInstance().subscribe(stream, new Action1<RecordingStatus>() {
        @Override
        public void call(RecordingStatus recordingStatus) {
          switch (recordingStatus.status) {
            case DOWNLOADED:
              downloadProgress.setVisibility(View.GONE);
              break;
            case DOWNLOADING:
              downloadProgress.setVisibility(View.VISIBLE);
              downloadProgress.setProgress(recordingStatus.progress);
              break;
            case NOT_DOWNLOADED:
              downloadProgress.setVisibility(View.GONE);
              break;
          }
        }
      });

      // For a premium channel and a non-premium user, the row shows the lock view and hides the
      // highlight. The menu button becomes INVISIBLE, so it keeps its space. A "purchase_premium"
      // action on the bus hides only the lock view; the highlight and button stay as set until the
      // next bind. Errors are printed rather than passed on.
      if (stream.getChannel().getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser()) {
        premiumView.setVisibility(View.VISIBLE);
        highlight.setVisibility(View.GONE);
        moreBtn.setVisibility(View.INVISIBLE);

        streamView.actionSubscription = GeneralActionBus.getInstance().observe().subscribe(new Action1<String>() {
          @Override
          public void call(String action) {
            switch (action) {
              case "purchase_premium":
                premiumView.setVisibility(View.GONE);
                break;
            }
          }
        }, throwable -> throwable.printStackTrace());
      }
    }

    /**
     * A channel with exactly one stream is rendered as that stream, with its play icon and menu.
     * Any other channel gets a summary row without either.
     */
    public void setChannel(Channel channel) {
      if (channel.getStreams().size() == 1) {
        setStream(channel.getStreams().get(0));
        return;
      }

      title.setText(channel.getName());
      playIcon.setVisibility(View.GONE);

      String imgUrl = channel.getImage();
      if (!StringUtil.isStringEmpty(imgUrl)) {
        icon.setVisibility(View.VISIBLE);
        StreamListUtility.setRoundImage(imgUrl, icon);
      }
      else {
        StreamListUtility.setRoundImage(R.drawable.an_channel_default, icon);
      }

      liveText.setVisibility(View.GONE);
      moreBtn.setVisibility(View.GONE);

      // The channel counts as live if any of its streams is live.
      boolean isLive = false;
      for (Stream s : channel.getStreams()) {
        if (s.getLive())
          isLive = true;
      }

      TextView countText = new TextView(streamView.getContext());
      countText.setTextAppearance(streamView.getContext(), R.style.an_stream_info);
      countText.setCompoundDrawablePadding(10);
      countText.setTextColor(streamView.textColor);

      Drawable playDrawable;

      // An empty channel or one whose first stream is audio gets the headphones icon. The label
      // reads as a stream count if any stream is live, or as a podcast or video count otherwise.
      // For example, three non-live video streams give the videos string with "%@" replaced by
      // "3".
      if (channel.getStreams().isEmpty() || Util.isAudio(channel.getStreams().get(0)))
      {
            countText.setText(isLive ?
                    StringsManager.getInstance().getString(R.string.an_streams_count).replace("%@", "" + channel.getStreams().size()) :
                    StringsManager.getInstance().getString(R.string.an_podcasts_count).replace("%@", "" + channel.getStreams().size()));

            playDrawable = streamView.getContext().getResources().getDrawable(R.drawable.an_ic_stream_headphones); //simple audio non outline
      }
      else
      {
            countText.setText(isLive ?
                    StringsManager.getInstance().getString(R.string.an_streams_count).replace("%@", "" + channel.getStreams().size()) :
                    StringsManager.getInstance().getString(R.string.an_videos_count).replace("%@", "" + channel.getStreams().size()));

            playDrawable = streamView.getContext().getResources().getDrawable(R.drawable.an_ic_stream_video);
      }

      countText.setCompoundDrawablesWithIntrinsicBounds(playDrawable, null, null, null);

      //change colors for play icons
      Drawable[] drawables = countText.getCompoundDrawables();
      int alphaColor = Util.getColorWithOpacity(streamView.textColor, 80);
      for (Drawable eachDrawable : drawables)
        if (eachDrawable != null)
          eachDrawable.setColorFilter(alphaColor, PorterDuff.Mode.SRC_ATOP);

      countText.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

      streamInfo.addView(countText);

      // The time-ago label uses the first stream's creation time and is skipped for live or empty
      // channels.
      if (!isLive && !channel.getStreams().isEmpty()) {
        TextView agoText = new TextView(streamView.getContext());
        agoText.setTextAppearance(streamView.getContext(), R.style.an_stream_info_highlight);
        agoText.setTextColor(streamView.accentColor);
        agoText.setText(DateUtil.getTimeAgo(channel.getStreams().get(0).getCreationTime()));

        streamInfo.addView(agoText);
      }

            // Applies the same premium lock and purchase listener as setStream, here for a
            // multi-stream channel row.
            if (channel.getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser())
            {
                premiumView.setVisibility(View.VISIBLE);
                highlight.setVisibility(View.GONE);
                moreBtn.setVisibility(View.INVISIBLE);

                streamView.actionSubscription = GeneralActionBus.getInstance().observe().subscribe(action -> {
                    switch (action)
                    {
                        case "purchase_premium":
                            premiumView.setVisibility(View.GONE);
                            break;
                    }
                }, throwable -> throwable.printStackTrace());
            }
    }

    /**
     * Releases all three subscriptions and nulls them, so the next setStream starts without stale
     * ones. It then restores every view that bind, setStream or setChannel may change, including
     * the play icon and menu button that channel rows hide.
     */
    public void clean() {
      if (streamView.subscription != null) {
        streamView.subscription.unsubscribe();
        streamView.subscription = null;
      }
      if (streamView.downloadSubscription != null) {
        streamView.downloadSubscription.unsubscribe();
        streamView.downloadSubscription = null;
      }
      if (streamView.actionSubscription != null) {
        streamView.actionSubscription.unsubscribe();
        streamView.actionSubscription = null;
      }
      title.setText(null);
      ViewGroup.LayoutParams params = icon.getLayoutParams();
      params.width = streamView.getContext().getResources().getDimensionPixelSize(R.dimen.an_stream_icon_size);
      streamInfo.removeAllViews();
      streamInfo.setVisibility(View.VISIBLE);
      title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

      highlight.setVisibility(View.GONE);
      liveText.setVisibility(View.GONE);
      streamView.showHighlight = false;
      moreBtn.setVisibility(View.VISIBLE);
      premiumView.setVisibility(View.GONE);
      downloadProgress.setVisibility(View.GONE);
      // The row's click listener is cleared too, so whoever reuses the holder must set it again.
      itemView.setOnClickListener(null);
      playIcon.setVisibility(View.VISIBLE);
      // The play icon is reset to PAUSED until a matching player event arrives after the next
      // bind.
      playIcon.setState(PlayButtonStream.State.PAUSED);
    }
  }
}
