/*
 * Stand-in for the TopOn (AnyThink) SDK: an ad service, not rebuilt. It keeps the image's URL and loads nothing: in
 * the image's place it shows a plain square placeholder, one colour for each URL.
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ATNativeImageView extends ImageView {
    public ATNativeImageView(Context context) {
        super(context);
    }

    public ATNativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
        setContentDescription(url);
        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setColor(Color.HSVToColor(new float[]{Math.floorMod(url.hashCode(), 360), 0.7f, 0.8f}));
        placeholder.setSize(512, 512);
        setImageDrawable(placeholder);
    }
}
