/*
 * Fills a native-ad layout from an ATNativeMaterial and records which views the ad SDK should
 * track. bindSelfRenderView looks up fixed child views by resource id. For each material field
 * (title, description, icon, call to action, main media, logo, source) it either fills and shows
 * the view or hides it, and registers filled views with the prepare info and, for most of them,
 * with a shared click list. At the end it hands the click list, close button and choice-icon
 * placement to the prepare info. dip2px converts dp sizes to pixels for the padding, content width
 * and choice-icon box.
 */
package com.ms.sdk.plugin.unity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.unity3d.player.R;

import java.util.ArrayList;
import java.util.List;

public class SelfRenderViewUtil {

    /**
     * 绑定自渲染view
     *
     * @param context
     * @param unitGroupInfo
     * @param nativeView
     * @param prepareInfo
     */
    public static void bindSelfRenderView(Context context, ATNativeMaterial unitGroupInfo, View nativeView, ATNativePrepareInfo prepareInfo) {
        // Applies 5dp of padding on each side; dip2px rounds, so at density 2.75 this is 14px.
        int offset = dip2px(context, 5);

        nativeView.setPadding(offset, offset, offset, offset);

        TextView titleView = nativeView.findViewById(R.id.native_ad_title);

        TextView descriptionView = nativeView.findViewById(R.id.native_ad_desc);

        TextView callToActionView = nativeView.findViewById(R.id.native_ad_install_btn_new);

        TextView advertiserView = nativeView.findViewById(R.id.native_ad_from);

        FrameLayout iconContainerView = nativeView.findViewById(R.id.native_ad_image);

        FrameLayout mainImageContainerView = nativeView.findViewById(R.id.native_ad_content_image_area);

        ATNativeImageView adLogoView = nativeView.findViewById(R.id.native_ad_logo);

        View closeButton = nativeView.findViewById(R.id.native_ad_close);


        ATNativePrepareInfo nativePrepareInfo;
        // A fresh ATNativePrepareInfo is local and is lost on return, so a caller that needs these
        // registrations must pass its own.
        if (prepareInfo == null) {
            nativePrepareInfo = new ATNativePrepareInfo();
        } else {
            nativePrepareInfo = prepareInfo;
        }

        // Collects the filled views that should react to clicks; the ad-logo and advertiser views
        // are never added.
        List<View> clickViewList = new ArrayList<View>();


        //title
        String title = unitGroupInfo.getTitle();
        // An empty or null title hides the view with GONE, so it takes no layout space and is
        // neither registered nor clickable; the description and call to action follow the same
        // pattern.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            nativePrepareInfo.setTitleView(titleView);
            clickViewList.add(titleView);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }


        //desc
        String descriptionText = unitGroupInfo.getDescriptionText();
        if (!TextUtils.isEmpty(descriptionText)) {
            descriptionView.setText(descriptionText);
            nativePrepareInfo.setDescView(descriptionView);
            clickViewList.add(descriptionView);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }


        //icon
        View adIconView = unitGroupInfo.getAdIconView();
        String iconImageUrl = unitGroupInfo.getIconImageUrl();
        // Clearing first keeps a reused nativeView from stacking icons left from an earlier
        // binding.
        iconContainerView.removeAllViews();
        ATNativeImageView iconImageView = new ATNativeImageView(context);

        // A ready-made icon view from the material wins over the URL; with neither, INVISIBLE
        // keeps the icon slot's space, unlike the GONE used for the text fields.
        if (adIconView != null) {
            iconContainerView.addView(adIconView);
            nativePrepareInfo.setIconView(adIconView);
            clickViewList.add(adIconView);
            iconContainerView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(iconImageUrl)) {
            iconContainerView.addView(iconImageView);
            iconImageView.setImage(iconImageUrl);
            nativePrepareInfo.setIconView(iconImageView);
            clickViewList.add(iconImageView);
            iconContainerView.setVisibility(View.VISIBLE);
        } else {
            iconContainerView.setVisibility(View.INVISIBLE);
        }


        //cta
        String callToActionText = unitGroupInfo.getCallToActionText();
        if (!TextUtils.isEmpty(callToActionText)) {
            callToActionView.setText(callToActionText);
            nativePrepareInfo.setCtaView(callToActionView);
            clickViewList.add(callToActionView);
            callToActionView.setVisibility(View.VISIBLE);
        } else {
            callToActionView.setVisibility(View.GONE);
        }


        //main image
        View adMediaView = unitGroupInfo.getAdMediaView(mainImageContainerView);
        // A width or height that is zero or below selects the fallback aspect ratio further down.
        final int mainImageHeight = unitGroupInfo.getMainImageHeight();
        final int mainImageWidth = unitGroupInfo.getMainImageWidth();

        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        // Available width is the screen width less 10dp, matching the 5dp padding on both sides.
        int contentAreaWidth = widthPixels - dip2px(context, 10);
        int contentAreaHeight = mainImageContainerView.getMeasuredWidth();

        mainImageContainerView.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams contentImageLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentImageLayoutParams.topMargin = 0;
        contentImageLayoutParams.leftMargin = 0;
        contentImageLayoutParams.rightMargin = 0;
        if (mainImageWidth > 0 && mainImageHeight > 0) {
            // Scales to the content width and keeps the aspect ratio, using integer division: a
            // 1200x627 image with 1050px available gets 627*1050/1200 = 548px of height.
            int scaleChangedHeight = mainImageHeight * contentAreaWidth / mainImageWidth;
            contentImageLayoutParams.width = contentAreaWidth;
            contentImageLayoutParams.height = scaleChangedHeight;
        } else {
            contentImageLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Without an image size a 1024:600 ratio is assumed, so 1050px of width gives
            // 1050*600/1024 = 615px.
            contentImageLayoutParams.height = contentAreaWidth * 600 / 1024;
        }

        mainImageContainerView.removeAllViews();

        if (adMediaView != null) {
            // A view that already has a parent cannot be added to another ViewGroup, so the media
            // view is detached first.
            if (adMediaView.getParent() != null) {
                ((ViewGroup) adMediaView.getParent()).removeView(adMediaView);
            }
            contentImageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
            adMediaView.setLayoutParams(contentImageLayoutParams);
            mainImageContainerView.addView(adMediaView, contentImageLayoutParams);
            // The media view is clickable but is not set as the main image view; only the URL
            // fallback below is registered that way.
            clickViewList.add(adMediaView);
            mainImageContainerView.setVisibility(View.VISIBLE);
        } else {

            // A main image URL is loaded with CENTER_INSIDE, so the whole image fits the computed
            // box; with no media view and no URL the area is hidden.
            if (!TextUtils.isEmpty(unitGroupInfo.getMainImageUrl())) {
                ATNativeImageView mainImageView = new ATNativeImageView(context);
                mainImageView.setBackgroundColor(Color.WHITE);
                mainImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mainImageView.setImage(unitGroupInfo.getMainImageUrl());

                mainImageView.setLayoutParams(contentImageLayoutParams);
                mainImageContainerView.addView(mainImageView, contentImageLayoutParams);
                nativePrepareInfo.setMainImageView(mainImageView);

                clickViewList.add(mainImageView);
                mainImageContainerView.setVisibility(View.VISIBLE);
            } else {
                mainImageContainerView.removeAllViews();
                mainImageContainerView.setVisibility(View.GONE);
            }
        }


        //Logo
        String adChoiceIconUrl = unitGroupInfo.getAdChoiceIconUrl();
        Bitmap adLogo = unitGroupInfo.getAdLogo();
        // A choice-icon URL takes priority over a bitmap logo, and only the URL case registers
        // adLogoView with the prepare info.
        if (!TextUtils.isEmpty(adChoiceIconUrl)) {
            adLogoView.setImage(adChoiceIconUrl);
            nativePrepareInfo.setAdLogoView(adLogoView);
            adLogoView.setVisibility(View.VISIBLE);
        } else if (adLogo != null) {
            adLogoView.setImageBitmap(adLogo);
            adLogoView.setVisibility(View.VISIBLE);
        } else {
            adLogoView.setImageBitmap(null);
            adLogoView.setVisibility(View.GONE);
        }


        //AdFrom
        String adFrom = unitGroupInfo.getAdFrom();
        if (!TextUtils.isEmpty(adFrom)) {
            advertiserView.setText(adFrom);
            advertiserView.setVisibility(View.VISIBLE);
        } else {
            advertiserView.setVisibility(View.GONE);
        }
        // The advertiser view is registered even when it is hidden because the source text is
        // empty.
        nativePrepareInfo.setAdFromView(advertiserView);


        // Places the SDK's choice view in a 40x10dp box at the bottom-right corner.
        FrameLayout.LayoutParams choiceViewParams = new FrameLayout.LayoutParams(dip2px(context, 40), dip2px(context, 10));
        choiceViewParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        nativePrepareInfo.setChoiceViewLayoutParams(choiceViewParams);

        nativePrepareInfo.setCloseView(closeButton);
        nativePrepareInfo.setClickViewList(clickViewList);

        // Only the extended prepare info takes a creative click list; here it holds just the
        // call-to-action view, even when that view is hidden.
        if(nativePrepareInfo instanceof ATNativePrepareExInfo) {
            List<View> creativeClickList = new ArrayList<View>();
            creativeClickList.add(callToActionView);
            ((ATNativePrepareExInfo) nativePrepareInfo).setCreativeClickViewList(creativeClickList);
        }
    }

    /**
     * Converts dp to pixels using the display density and adds 0.5 before truncating, so positive
     * values round to nearest: 10dp at density 2.625 is 26.25 + 0.5, which gives 26.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
