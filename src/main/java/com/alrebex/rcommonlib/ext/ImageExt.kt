/*
 * Loads images through Glide into an ImageView or into the disk cache. Each helper builds one
 * request from a URL and ends it at either a view or a preload target. The view helpers differ
 * only in the transforms they apply: none, center crop then blur, center crop alone, or rounded
 * corners sized in dp. loadPreloadImage and preloadImage both use the DATA disk cache strategy, so
 * a URL warmed by preloadImage can later be served from its cached source bytes when
 * loadPreloadImage loads it. preloadImage reports its outcome only through its callback, and it
 * does so even when the receiver string is null.
 */
package com.alrebex.rcommonlib.ext

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.alrebex.rcommonlib.glide.transformation.BlurTransformation

// ImageView 扩展函数，用于加载图片
fun ImageView.load(url: String?) {
    // The request is tied to the view's context, and a null URL is handed to Glide unchanged.
    Glide.with(context).load(url).into(this)
}

/**
 * 图片模糊处理
 */
fun ImageView.loadBlur(url: String?){
    // Both transforms go into one transform call, so they run in order: the image is first cropped
    // to the view's bounds and then blurred.
    Glide.with(context).load(url)
        .apply(RequestOptions().transform(
            CenterCrop(),
            BlurTransformation(context)
        ))
        .into(this)
}

fun ImageView.loadCenterCrop(url: String?){
    Glide.with(context).load(url).apply(RequestOptions.centerCropTransform()).into(this)
}

/**
 * 使用磁盘缓存加载图片
 */
fun ImageView.loadPreloadImage(url: String, requestOptions: (() -> RequestOptions)? = null) {
    // Passing the view rather than its context scopes the request to the fragment or activity that
    // holds this view.
    val manager = Glide.with(this)
    var request: RequestBuilder<*> = manager.load(url)
    // URLs ending in "gif" are rebuilt as GIF requests so the result stays animated; this test has
    // no dot, so any URL whose last three characters are "gif" takes this path.
    if (url.endsWith("gif")){
        request = manager.asGif().load(url)
    }
    // The caller's options are applied after the GIF choice and before the cache strategy, and the
    // lambda is only called when one is supplied.
    requestOptions?.let {
        request = request.apply(it()) ?: request
    }
    // DATA caches the unmodified source data rather than the transformed result, which is the same
    // strategy preloadImage uses.
    request.diskCacheStrategy(DiskCacheStrategy.DATA).into(this)
}

fun ImageView.loadRadius(url:String?,radius:Float){
    // radius is in dp and dip2px converts it to pixels; bitmapTransform builds options that carry
    // only the rounded-corner transform.
    Glide.with(context)
        .load(url)
        .apply(RequestOptions.bitmapTransform(RoundedCorners(dip2px(context, radius))))
        .into(this)
}

/**
 * 预先缓存图片资源，结果通过 callback 回调
 */
fun String?.preloadImage(context: Context, callback: (success: Boolean) -> Unit) {
    // A null receiver skips straight to the callback(false) at the end.
    this?.let {
        // This test includes the dot, and it picks a GifDrawable request so the animated data is
        // what gets fetched and cached.
        val result = if (it.endsWith(".gif")) {
            Glide.with(context)
                .asGif()
                .load(this)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(object : RequestListener<GifDrawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<GifDrawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning true consumes the event, so the preload target is not notified
                        // and the callback is the only report of the result.
                        callback.invoke(false)
                        return true
                    }

                    override fun onResourceReady(
                        resource: GifDrawable?,
                        model: Any?,
                        target: Target<GifDrawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        callback.invoke(true)
                        return true
                    }
                })
                .preload()
        } else {
            Glide.with(context).load(this)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        callback.invoke(false)
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        callback.invoke(true)
                        return true
                    }
                })
                .preload()
        }
        // Once the request has started the method returns; the listener later reports success or
        // failure.
        result?.let {
            return
        } ?: run {
            callback.invoke(false)
        }
    } ?: callback.invoke(false)
}
