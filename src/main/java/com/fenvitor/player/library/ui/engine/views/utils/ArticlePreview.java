/*
 * Builds a preview card that shows an image next to, above, below or behind a text zone holding a
 * title, a description and one info line, and routes a tap to another screen or to playback
 * according to the item type. The constructor reads the layout attributes and derives its defaults
 * from the image position. generateView works out the image and text sizes, inflates the layout,
 * places the parts with RelativeLayout rules and styles them, then calls the private setContent to
 * fill in data. The public setContent overloads load a Stream, NewsPost, Channel, Article or
 * NewsArticle through chained with* setters and end in that same private setContent, which does
 * nothing until generateView has stored the views. Type none shows loading placeholders that are
 * registered with LoadDrawableManager.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.Padding;
import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.press.PressArticleView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramStreamsView;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsView;
import com.fenvitor.player.library.ui.utils.ImageLoadDrawable;
import com.fenvitor.player.library.ui.utils.LoadDrawableManager;
import com.fenvitor.player.library.ui.utils.TextLoadDrawable;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.Stream;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

/**
 * Preview of an article, stream, channel or post: an image plus a text zone (title, description, info line).
 * The image can be placed left, right, above, below or behind the text.
 */
public class ArticlePreview extends UIComponent {
    public static final String TYPENAME = "article_preview";
    private View playIcon;
    private android.widget.TextView title;
    private android.widget.TextView description;
    private android.widget.TextView date;
    private android.widget.ImageView image;
    private SpinKitView loadIndicator;
    private LinearLayout text;
    private View overlay;
    /**
     * Set in generateView from the text zone height, and reused by setContent when maxTitleLines
     * is 0. It stays 0 until the view has been generated.
     */
    private int maxTitleHeight = 0;
    /**
     * Selects both the click action and the placeholder mode. It comes from the "type" attribute
     * or from a setContent overload.
     */
    private Type type;
    private String id;
    private String titleText;
    private String descriptionText;
    private String dateText;
    private String imageUrl;
    private String authorText;
    private boolean showPlay = false;
    /**
     * Field initializers run after the super constructor call and before the constructor body, so
     * position is already known when the defaults below are chosen. The attribute is upper-cased
     * before valueOf, so "behind" gives BEHIND. The default is RIGHT.
     */
    private Position position = Position.valueOf(getUIAttributeStringValue("image_position", Position.RIGHT.name()).toUpperCase());
    /**
     * 0 limits the title by its pixel height (maxTitleHeight). Any other value limits it by line
     * count.
     */
    private int maxTitleLines = getUIAttributeIntValue("max_title_lines", 0); // no limit
    /**
     * Parsed from the "W/H" aspect ratio attribute. imageAspectRatioHeight holds the H part.
     */
    private int imageAspectRatioWidth;
    private int imageAspectRatioHeight;
    private String duration;
    private boolean hideDate;
    private boolean hideDescription;
    private boolean hideAuthor;
    private boolean hideDuration;
    private int titleColor;
    private int descriptionColor;
    private Size textZoneHeight;
    private int imageWidthPercent;
    private int dateColor;
    private Padding textZonePadding;
    private int titleSize;
    private int descriptionSize;
    private int dateSize;
    /**
     * When a channel is tapped, this opens ProgramChannelView if it equals that view's TYPENAME.
     * Any other value opens ProgramStreamsView for the channel.
     */
    private String channelTarget;
    /**
     * Only read for news_article taps. link and newsArticle are the pair checked for
     * smart_news_article taps.
     */
    private String website;
    private NewsArticle newsArticle;
    private String link;

    /**
     * constructor used by the factory method once defined in the layout
     *
     * @param context       current context
     * @param parent        parent component (ex: any carousel/rows etc)
     * @param params        json params maybe used
     * @param privateParams other private params
     */
    public ArticlePreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        // Defaults for TOP, BOTTOM and BEHIND: a 16/9 image at full width and a text zone of 80%.
        String aspectRatioDefault = "16/9";
        imageWidthPercent = 100;
        String textZoneHeightDefault = "80%";

        // Side positions default to a 4/3 image at a third of the width, with a text zone as tall
        // as the component.
        if (position == Position.LEFT || position == Position.RIGHT) {
            aspectRatioDefault = "4/3";
            imageWidthPercent = 33;
            textZoneHeightDefault = "100%";
        }
        hideDescription = false;
        titleColor = Color.BLACK;
        descriptionColor = Util.parseColor("#575757");
        // With text drawn over the image, the defaults are a half-height text zone, light text
        // colours and a hidden description. The attribute reads below take these values only as
        // defaults, so a layout can still override each one.
        if (position == Position.BEHIND) {
            textZoneHeightDefault = "50%";
            hideDescription = true;
            titleColor = Color.WHITE;
            descriptionColor = Util.parseColor("#CDCDCD");
        }

        String ratio = getUIAttributeStringValue("image_aspect_ratio", aspectRatioDefault);
        // The ratio is split at the first '/': "4/3" gives a width part of 4 and a height part of
        // 3.
        imageAspectRatioWidth = Integer.parseInt(ratio.substring(0, ratio.indexOf('/')));
        imageAspectRatioHeight = Integer.parseInt(ratio.substring(ratio.indexOf('/') + 1, ratio.length()));
        log("aspectratio:", ratio, imageAspectRatioWidth, imageAspectRatioHeight);
        imageWidthPercent = getUIAttributeIntValue("image_width", imageWidthPercent);
        textZoneHeight = new Size(getUIAttributeStringValue("text_zone_height", textZoneHeightDefault));
        hideDate = getUIAttributeBooleanValue("hide_date", false);
        hideAuthor = getUIAttributeBooleanValue("hide_author", false);
        // The default passed here is the position-dependent value chosen above, not a fixed false.
        hideDescription = getUIAttributeBooleanValue("hide_description", hideDescription);
        hideDuration = getUIAttributeBooleanValue("hide_duration", false);
        titleColor = getColorUIAttribute("title_text_color", titleColor);
        descriptionColor = getColorUIAttribute("description_text_color", descriptionColor);
        dateColor = getColorUIAttribute("date_text_color", Util.parseColor("#9B9B9B"));

        titleSize = getUIAttributeIntValue("title_text_size", 14);
        descriptionSize = getUIAttributeIntValue("description_text_size", 14);
        dateSize = getUIAttributeIntValue("date_text_size", 12);

        textZonePadding = new Padding(this, "text_zone_padding", 0);

        // valueOf is case-sensitive, so a name that does not match a constant exactly (for example
        // "Stream") ends in the catch and falls back to none.
        try {
            type = Type.valueOf(getUIAttributeStringValue("type", Type.none.name()));
        } catch (Exception e) {
            type = Type.none;
        }
        // These layout-supplied values are shown when generateView applies data. Any later
        // setContent overload replaces them.
        id = getUIAttributeStringValue("id", null);
        titleText = getUIAttributeStringValue("title", null);
        descriptionText = getUIAttributeStringValue("description", null);
        dateText = getUIAttributeStringValue("date", null);
        authorText = getUIAttributeStringValue("author", null);
        imageUrl = getUIAttributeStringValue("image", null);
        duration = getUIAttributeStringValue("duration", null);
        channelTarget = getUIAttributeStringValue("channel_target", ProgramChannelView.TYPENAME);
    }

    @Override
    protected View generateView() {

        // h can be ViewGroup.LayoutParams.WRAP_CONTENT. In that case the height is derived below
        // and reported through setHeight.
        int w = getWidth();
        int h = getHeight();

        // Integer math truncates. Example: w=300 at 33% gives 99, and with 4/3 the height is
        // 99*3/4 = 74. A ratio height of 0 parsed from the attribute would divide by zero.
        int imageWidth = w * imageWidthPercent / 100;
        int imageHeight = imageWidth * imageAspectRatioHeight / imageAspectRatioWidth;
        int textHeight = 0;

        // For side and behind positions with a fixed height, the image takes the full height and
        // its width follows the ratio, replacing the percentage width. Example: h=90 with 4/3
        // gives width 90*4/3 = 120.
        if ((position == Position.BEHIND || position == Position.LEFT || position == Position.RIGHT) && h != ViewGroup.LayoutParams.WRAP_CONTENT) {
            imageWidth = h * imageAspectRatioWidth / imageAspectRatioHeight;
            imageHeight = h;
        }
        // BEHIND keeps the height from above but spans the whole component width.
        if (position == Position.BEHIND) {
            imageWidth = w; // image full size
        }

        log("generateView", w, h, imageWidth, imageHeight);

        // For a wrapped height, the text zone is resolved against the image height. TOP/BOTTOM
        // stack both parts, while side and behind positions use the image height alone, or the
        // text height if there is no image height. Example: TOP, w=300, 16/9 gives an image of
        // 300x168, and the report is 168 plus the text height.
        if (h == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // image will determine height
            log("textZoneHeight", textZoneHeight.toString());
            // If the image height is 0 (for example an image_width of 0), the current height value
            // is used instead as the base.
            int hr = imageHeight == 0 ? getHeight() : imageHeight; // height reported - only used if text zone in %

            textHeight = textZoneHeight.calculateReportedToParent(hr);

            // report desired height after calculating text size
            int reportedHeight = 0;

            if (position == Position.TOP || position == Position.BOTTOM) {
                reportedHeight = imageHeight + textHeight;
            } else {
                reportedHeight = imageHeight == 0 ? textHeight : imageHeight;
            }

            Log.d(TAG, "vh=" + reportedHeight);
            // The component's own top and bottom padding is added so the parent receives the outer
            // height.
            setHeight(reportedHeight + getPaddingTop() + getPaddingBottom());
        } else {
            // For a fixed height, TOP/BOTTOM give the text whatever the image leaves. Example:
            // h=250 with an image of 168 leaves 82 for the text. Other positions give the text the
            // full height.
            if (position == Position.TOP || position == Position.BOTTOM) {
                textHeight = h - imageHeight;
            } else {
                textHeight = h;
            }
        }
        Log.d(TAG, "th=" + textHeight);
        // The casts below expect the image and text views to carry RelativeLayout params, which
        // depends on how they are nested in this layout resource.
        View v = getLayoutInflater().inflate(R.layout.an_article_preview, null);

        image = v.findViewById(R.id.image);
        RelativeLayout.LayoutParams imageLayout = (RelativeLayout.LayoutParams) image.getLayoutParams();

        text = v.findViewById(R.id.text);
        RelativeLayout.LayoutParams textLayout = (RelativeLayout.LayoutParams) text.getLayoutParams();

        title = v.findViewById(R.id.title);
        description = v.findViewById(R.id.description);
        date = v.findViewById(R.id.date);
        overlay = v.findViewById(R.id.overlay);


        // apply image w/h
        image.getLayoutParams().width = imageWidth;
        image.getLayoutParams().height = imageHeight;
        // This padding is applied again in setContent, which may zero the side that faces a
        // missing image.
        text.setPadding(textZonePadding.getPaddingLeft(), textZonePadding.getPaddingTop(), textZonePadding.getPaddingRight(), textZonePadding.getPaddingBottom());

        switch (position) {
            case LEFT:
                // image is at left
                textLayout.addRule(RelativeLayout.RIGHT_OF, image.getId());
                break;

            case RIGHT:
                // image is at right
                imageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textLayout.addRule(RelativeLayout.LEFT_OF, image.getId());
                break;

            case TOP:
                // The text fills the space from below the image down to the parent's bottom.
                textLayout.addRule(RelativeLayout.BELOW, image.getId());
                textLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;

            case BOTTOM:
                // This mirrors TOP: the image sits at the bottom and the text fills the space from
                // the parent's top down to the image.
                imageLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                textLayout.addRule(RelativeLayout.ABOVE, image.getId());
                textLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;

            case BEHIND:
                // The text zone's bottom lines up with the image's bottom, the gravity pushes its
                // lines down, and the overlay view is made visible between them.
                textLayout.addRule(RelativeLayout.ALIGN_BOTTOM, image.getId());
                text.setGravity(Gravity.BOTTOM);
                overlay.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

        // apply layout height
        if (position == Position.TOP || position == Position.BOTTOM) {
            // top and bottom keep the layout's own height
        } else {
            // Side and behind positions get an explicit text zone height equal to textHeight.
            textLayout.height = textHeight; // L/R difference / same height as image
        }

        // max title height = if date is displayed % height else same height as text (no date)
        if (hideDate && hideAuthor) {
            maxTitleHeight = textHeight;
        } else {
            maxTitleHeight = textHeight - date.getLineHeight();
        }
        maxTitleHeight -= (text.getPaddingTop() + text.getPaddingBottom());


        title.setMaxHeight(maxTitleHeight);
        log("titleMaxHeight=", maxTitleHeight);


        // set fonts size
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
        title.setTextColor(titleColor);

        if (position == Position.BEHIND) {
            // for top portion of the page
            title.setGravity(Gravity.BOTTOM);
        }
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, descriptionSize);
        description.setTextColor(descriptionColor);

        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dateSize);
        date.setTextColor(dateColor);

        // play icon
        playIcon = v.findViewById(R.id.play_image);

        // load indicator
        loadIndicator = v.findViewById(R.id.spin_kit);
        CubeGrid cubeGrid = new CubeGrid();
        loadIndicator.setIndeterminateDrawable(cubeGrid);
        // The spinner uses the title colour and starts hidden.
        loadIndicator.getIndeterminateDrawable().setColor(titleColor);
        loadIndicator.setVisibility(View.GONE);


        // apply data
        withTitleText(titleText)
                .withDescriptionText(descriptionText)
                .withAuthorText(authorText)
                .withImageUrl(imageUrl)
                .withDuration(duration)
                .withShowPlay((type == Type.stream))
                .withDateText(dateText)
                .setContent();


        // set on click
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing when the type is none or no id has been set.
                if (type != Type.none && id != null) {

                    if (type == Type.stream) {

                        // The stream is looked up by id from ChannelsManager and handed to the
                        // player.
                        PlayerManager.getInstance().triggerPlay(
                                ChannelsManager.getInstance().getStream(id));

                    } else if (type == Type.press) {


                        UIObject object = PressArticleView.createUIObject(ArticlePreview.this, id);
                        openView(object);

                    } else if (type == Type.channel) {

                        if (ProgramChannelView.TYPENAME.equals(channelTarget)) {
                            UIObject object = ProgramChannelView.createUIObject(ArticlePreview.this, id);
                            openView(object);
                        } else {
                            UIObject object = ProgramStreamsView.createUIObjectForChannel(ArticlePreview.this, id);
                            openView(object);
                        }

                    } else if (type == Type.news_article) {

                        if (website != null) {
                            // The website URL goes through AnalyticsManager.appendToUrl before it
                            // is opened in a WebView.
                            UIObject object = WebView.createUIObject(ArticlePreview.this, AnalyticsManager.getInstance().appendToUrl(website));
                            openView(object);
                        }

                    } else if (type == Type.smart_news_article) {
                        // link is only checked here. The stored NewsArticle is what SmartNewsView
                        // receives.
                        if (link != null && newsArticle != null) {
                            UIObject object = SmartNewsView.createUIObject(ArticlePreview.this, newsArticle, null);
                            openView(object);
                        }
                    }
                }

            }
        });

        return v;
    }


    /**
     * helper to apply a stream to the layout
     *
     * @param stream
     */
    public void setContent(Stream stream) {
        // The stream's channel name fills the author slot, its creation time gives the short date
        // and its duration is formatted for the info line. The play icon is always shown.
        this.withId(stream.getId())
                .withType(Type.stream)
                .withDescriptionText(stream.getDescription())
                .withDateText(DateUtil.getLocalizedShortDate(stream.getCreationTime()))
                .withShowPlay(true)
                .withDuration(TimeUtil.formatTimeSimplified(stream.getDuration()))
                .withImageUrl(stream.getImage())
                .withAuthorText(stream.getChannel().getName())
                .withTitleText(stream.getName())
                .setContent();

    }

    /**
     * helper to apply a post to the layout
     *
     * @param post
     */
    public void setContent(NewsPost post) {
        // A post without an author gets an empty string, which setContent treats as no author.
        String authorName = post.getAuthor() == null ? "" : post.getAuthor().getName();

        this.withId(post.getId())
                .withType(Type.press)
                .withAuthorText(authorName)
                .withImageUrl(post.getImage())
                .withTitleText(post.getTitle())
                .withDescriptionText(post.getDescription())
                .withShowPlay(false)
                .withDateText(DateUtil.getLocalizedShortDate(post.getPublishDate()))
                .setContent();

    }


    /**
     * helper to apply a channel to the layout
     *
     * @param channel
     */
    public void setContent(Channel channel) {
        // A channel with more than one stream is shown as a channel, with a count in the duration
        // slot of the info line. The wording depends on the first stream: audio and live picks the
        // streams string, audio and not live picks the podcasts string, and anything else picks
        // the videos string.
        if (channel.getStreams().size() > 1) {
            int resId = R.string.an_videos_count;
            if (Util.isAudio(channel.getStreams().get(0))) {

                resId = channel.getStreams().get(0).getLive() ? R.string.an_streams_count : R.string.an_podcasts_count;
            }

            this.withId(channel.getId())
                    .withType(Type.channel)
                    .withTitleText(channel.getName())
                    .withDescriptionText(channel.getDescription())
                    .withImageUrl(channel.getImage())
                    .withDuration(StringsManager.getInstance().getString(resId).replace("%@", "" + channel.getStreams().size()))
                    .withShowPlay(false)
                    .setContent();
        } else { // just one stream, show it directly
            // A single stream is shown as a stream, so a tap plays it instead of opening the
            // channel.
            setContent(channel.getStreams().get(0));
        }

    }

    /**
     * helper to apply a news article to the layout
     *
     * @param article
     */
    public void setContent(Article article) {
        // The website is kept only for the tap action. The date is shown as relative time.
        this.withId(article.getId())
                .withType(Type.news_article)
                .withWebsite(article.getWebsite())
                .withTitleText(article.getArticleTitle())
                .withDescriptionText(article.getArticleText())
                .withImageUrl(article.getArticleImage())
                .withShowPlay(false)
                .withDateText(DateUtil.getTimeAgo(article.getDate()))
                .setContent();
    }


    /**
     * Helper to apply a NewsArticle to the layout
     *
     * @param article
     */
    public void setContent(NewsArticle article) {
        // type and id are written directly and then set again by the chain that follows.
        this.type = Type.smart_news_article;
        this.id = article.getId();
        this.withId(article.getId())
                .withType(Type.smart_news_article)
                .withTitleText(article.getTitle())
                .withDescriptionText(article.getDescription())
                .withDateText(DateUtil.getTimeAgo(article.getDate()))
                .withImageUrl(article.getImage())
                .withShowPlay(false)
                .withLink(article.getLink())
                .withNewsArticle(article)
                .setContent();
    }

    /**
     * fill data in the layout, with processing
     */
    private void setContent() {

        // The public overloads can run before generateView. In that case only the fields are
        // updated, and generateView applies them later.
        if (title == null) {
            return; // UI not instantiated
        }

        title.setText(titleText);
        // With no line limit, the title is capped at the pixel height computed in generateView and
        // then ellipsized.
        if (maxTitleLines == 0) {
            // not using lines for title, only pixels
            title.setMaxHeight(maxTitleHeight);
            Util.ellipsizeTextView(title, true);
        } else {
            // limit title by line count
            title.setMaxLines(maxTitleLines);
        }


        description.setVisibility(View.VISIBLE);
        // Outside BEHIND, INVISIBLE keeps the description's space. With BEHIND it becomes GONE,
        // and the title takes height 0 with weight 1 so it fills the freed space.
        if (hideDescription || StringUtil.isStringEmpty(descriptionText)) {
            description.setVisibility(View.INVISIBLE);

            if (position == Position.BEHIND) {
                // disable title height for this if hiding description
                LinearLayout.LayoutParams titleLayout = (LinearLayout.LayoutParams) title.getLayoutParams();
                titleLayout.height = 0;
                titleLayout.weight = 1f;
                description.setVisibility(View.GONE);
            }


        } else {
            // The description text is parsed as HTML before it is ellipsized.
            description.setText(Html.fromHtml(descriptionText));
            Util.ellipsizeTextView(description, false);
        }

        date.setVisibility(View.VISIBLE);
        // The info line joins author, date and duration with " - ", skipping any that are hidden
        // or empty. Example: author "A" and date "D" with no duration give "A - D". If nothing is
        // left, the line is GONE.
        String info = "";
        if (!hideAuthor && !StringUtil.isStringEmpty(authorText)) {
            info = authorText;
        }

        if (!hideDate && !StringUtil.isStringEmpty(dateText)) {
            if (info.length() > 0) {
                info += " - ";
            }
            info += dateText;
        }

        if (!hideDuration && !StringUtil.isStringEmpty(duration)) {
            if (info.length() > 0) {
                info += " - ";
            }
            info += duration;
        }

        if (info.length() > 0) {
            date.setText(info);
        } else {
            date.setVisibility(View.GONE);
        }

        // With an image URL, the full padding is restored and Glide loads the image. Without one
        // (except in BEHIND), the image is GONE and the padding on the side that faced it is
        // dropped: LEFT zeroes the left padding, TOP zeroes the top padding.
        if (!StringUtil.isStringEmpty(imageUrl)) {
            text.setPadding(textZonePadding.getPaddingLeft(), textZonePadding.getPaddingTop(), textZonePadding.getPaddingRight(), textZonePadding.getPaddingBottom());
            image.setVisibility(View.VISIBLE);
            GlideManager
                    .getGlide(getContext(), imageUrl)
                    .into(image);
        } else if (position != Position.BEHIND) {
            image.setVisibility(View.GONE);
            if (position == Position.LEFT) {
                text.setPadding(0, textZonePadding.getPaddingTop(), textZonePadding.getPaddingRight(), textZonePadding.getPaddingBottom());
            } else if (position == Position.RIGHT) {
                text.setPadding(textZonePadding.getPaddingLeft(), textZonePadding.getPaddingTop(), 0, textZonePadding.getPaddingBottom());
            } else if (position == Position.TOP) {
                text.setPadding(textZonePadding.getPaddingLeft(), 0, textZonePadding.getPaddingRight(), textZonePadding.getPaddingBottom());
            } else if (position == Position.BOTTOM) {
                text.setPadding(textZonePadding.getPaddingLeft(), textZonePadding.getPaddingTop(), textZonePadding.getPaddingRight(), 0);
            }
        }

        if (showPlay) {
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playIcon.setVisibility(View.GONE);
        }



        // remove other drawables
        removeLoadDrawable(title);
        // Old placeholders are unregistered and cleared before new ones may be added, so repeated
        // calls do not pile up drawables in LoadDrawableManager.
        removeLoadDrawable(image);

        // For type none, the title's text is cleared and replaced by a text placeholder, and its
        // weight of 1000 makes it take nearly all the free space. The image shows a placeholder
        // too, and both placeholders are registered with the manager.
        if (type == Type.none) {
            // blank article preview
            TextLoadDrawable loadDrawable = new TextLoadDrawable(getContext());
            title.setBackground(loadDrawable);
            title.setText(null);

            LinearLayout.LayoutParams titleLayout = (LinearLayout.LayoutParams) title.getLayoutParams();
            titleLayout.weight = 1000f; // a lot

            LoadDrawableManager.getInstance().addDrawable(loadDrawable);

            ImageLoadDrawable imageLoadDrawable = new ImageLoadDrawable(getContext());
            image.setVisibility(View.VISIBLE);
            image.setBackground(imageLoadDrawable);

            LoadDrawableManager.getInstance().addDrawable(imageLoadDrawable);

        } else if (position == Position.BEHIND) {
            // These weights undo the weight of 1000 left by an earlier placeholder state: 1 fills
            // the space in BEHIND and 0 elsewhere.
            LinearLayout.LayoutParams titleLayout = (LinearLayout.LayoutParams) title.getLayoutParams();
            titleLayout.weight = 1f;
        } else {
            // remove any force resizing
            LinearLayout.LayoutParams titleLayout = (LinearLayout.LayoutParams) title.getLayoutParams();
            titleLayout.weight = 0f;
        }

    }

    /**
     * Removes a loading placeholder background from the view, if one is set.
     *
     * @param v
     */
    private void removeLoadDrawable(android.view.View v) {
        // remove current background if any present
        if (v.getBackground() != null) {
            // Any background present is treated as a LoadDrawable. It is unregistered from the
            // manager and then cleared.
            LoadDrawableManager.LoadDrawable current = (LoadDrawableManager.LoadDrawable) v.getBackground();
            LoadDrawableManager.getInstance().removeDrawable(current);
            v.setBackground(null);
        }
    }

    /**
     * The with* setters only store a value and return this for chaining. Nothing on screen changes
     * until the private setContent() runs.
     */
    private ArticlePreview withId(String id) {
        this.id = id;
        return this;
    }

    private ArticlePreview withType(Type type) {
        this.type = type;
        return this;
    }

    private ArticlePreview withTitleText(String title) {
        this.titleText = title;
        return this;
    }

    private ArticlePreview withDescriptionText(String description) {
        this.descriptionText = description;
        return this;
    }

    private ArticlePreview withAuthorText(String author) {
        this.authorText = author;
        return this;
    }

    private ArticlePreview withDateText(String dateText) {
        this.dateText = dateText;
        return this;
    }

    private ArticlePreview withImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    private ArticlePreview withShowPlay(boolean showPlay) {
        this.showPlay = showPlay;
        return this;
    }

    private ArticlePreview withWebsite(String website) {
        this.website = website;
        return this;
    }

    private ArticlePreview withLink(String link) {
        this.link = link;
        return this;
    }

    private ArticlePreview withNewsArticle(NewsArticle newsArticle) {
        this.newsArticle = newsArticle;
        return this;
    }

    private ArticlePreview withDuration(String duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public String getTYPENAME() {
        // Returns the constant "article_preview".
        return TYPENAME;
    }

    /**
     * Each value picks one branch of the click listener. none also switches setContent to
     * placeholders and disables taps.
     */
    private enum Type {
        press, stream, none, channel, smart_news_article, news_article
    }

    /**
     * where is the image located relative to text
     */
    private enum Position {
        /**
         * Parsed from the upper-cased "image_position" attribute. It drives the default sizes, the
         * layout rules and the padding adjustments.
         */
        TOP, BOTTOM, LEFT, RIGHT, BEHIND
    }
}
