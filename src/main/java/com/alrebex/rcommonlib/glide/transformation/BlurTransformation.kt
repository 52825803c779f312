/*
 * Downsamples a Glide bitmap by drawing it scaled onto a smaller pooled bitmap, then blurs that
 * copy with RenderScript, falling back to a Java blur when RenderScript throws. Equality, hash
 * code and the disk cache key all come from radius and sampling, so instances with equal values
 * share cached results.
 */
package com.alrebex.rcommonlib.glide.transformation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.renderscript.RSRuntimeException

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import jp.wasabeef.glide.transformations.internal.FastBlur
import jp.wasabeef.glide.transformations.internal.RSBlur

import java.security.MessageDigest

class BlurTransformation @JvmOverloads constructor(
    private val context: Context,
    val radius: Int = 30, val sampling: Int = 2,
) : BitmapTransformation() {


    private val cacheKeyPrefix = "com.alrebex.rcommonlib.glide.transformation.BlurTransformation"

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // Integer division: a 1001x600 source with sampling 2 gives a 500x300 bitmap, and sampling
        // must be positive.
        val scaledWidth = width / sampling
        val scaledHeight = height / sampling
        val bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)
        bitmap.density = toTransform.density
        val canvas = Canvas(bitmap)
        // Scaling the canvas by 1/sampling makes the full-size source fit the smaller bitmap, and
        // the filter flag smooths that shrink.
        canvas.scale(1 / sampling.toFloat(), 1 / sampling.toFloat())
        val paint = Paint()
        paint.flags = Paint.FILTER_BITMAP_FLAG
        canvas.drawBitmap(toTransform, 0f, 0f, paint)
        try {
            // Blurring the downsampled copy rather than the source keeps the work proportional to
            // the smaller size.
            return RSBlur.blur(context, bitmap, radius)
        } catch (e: RSRuntimeException) {
            return FastBlur.blur(bitmap, radius, true)
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is BlurTransformation && other.radius == radius && other.sampling == sampling
    }

    override fun hashCode(): Int {
        return cacheKeyPrefix.hashCode() + radius * 1000 + sampling * 10
    }

    override fun toString(): String {
        return "BlurTransformation(radius=$radius, sampling=$sampling)"
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Prefix, radius and sampling are joined as text, so radius 30 with sampling 2 digests the
        // prefix followed by "302".
        val radiusData = cacheKeyPrefix + radius + sampling
        messageDigest.update(radiusData.toByteArray(Key.CHARSET))
    }

}
