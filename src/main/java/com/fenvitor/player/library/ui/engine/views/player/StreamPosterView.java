package com.fenvitor.player.library.ui.engine.views.player;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.station.FloatingContainer;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * The player's default main area: the poster of the stream shown (its image, else its channel's,
 * else the player's default logo, else the app icon), or an image put in its place such as the
 * track's artwork. As a floating player's main area it is scaled with it by its container.
 */
public class StreamPosterView extends UIComponent implements FloatingContainer.OnChangeListener {
    public static final String TYPENAME = "stream_poster_view";

    private ImageView imageView;

    public StreamPosterView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setImageResource(R.mipmap.ic_launcher);
        return imageView;
    }

    public void showStream(Stream stream) {
        String poster = stream.getImage() != null ? stream.getImage() : stream.getChannel() != null ? stream.getChannel().getImage() : null;
        if (poster == null && parent instanceof PlayerView && ((PlayerView) parent).getColorUtil() != null) {
            poster = ((PlayerView) parent).getColorUtil().getDefaultLogo();
        }
        if (poster != null) {
            showPoster(poster);
        } else {
            GlideManager.getGlide(getContext(), R.mipmap.ic_launcher).into(imageView);
        }
    }

    public void showPoster(String posterUrl) {
        GlideManager.getGlide(getContext(), posterUrl).into(imageView);
    }

    // The container scales the player's main area, this poster with it: nothing else changes.
    @Override
    public void onScaleView(float scale) {
    }

    @Override
    public void onScaleProgress(float progress) {
    }

    @Override
    public void onStateChanged(FloatingContainer.FloatingState state) {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
