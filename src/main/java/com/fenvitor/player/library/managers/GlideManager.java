package com.fenvitor.player.library.managers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide image requests for a URL or a drawable resource.
 */
public class GlideManager {

    public static GlideRequest getGlide(Context context, String url) {
        return new GlideRequest(Glide.with(context).load(url));
    }

    public static GlideRequest getGlide(Context context, int resId) {
        return new GlideRequest(Glide.with(context).load(resId));
    }

    /** Glide's request builder with centerCrop() at hand, as Glide's generated API has it. */
    public static class GlideRequest extends RequestBuilder<Drawable> {
        GlideRequest(RequestBuilder<Drawable> request) {
            super(Drawable.class, request);
        }

        public GlideRequest centerCrop() {
            apply(RequestOptions.centerCropTransform());
            return this;
        }
    }
}
