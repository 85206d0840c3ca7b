package com.fenvitor.player.library.ui.utils;

import android.content.Context;

/**
 * Loading placeholder of an image: a grey block filling the image's bounds.
 */
public class ImageLoadDrawable extends LoadDrawableManager.LoadDrawable {

    public ImageLoadDrawable(Context context) {
    }
}
