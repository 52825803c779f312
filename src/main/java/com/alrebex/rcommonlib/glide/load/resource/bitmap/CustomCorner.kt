/*
 * Glide bitmap transformation that center-crops the image to the target size and draws it with
 * rounded corners, except for corners chosen to stay square. Equality, the hash and the disk cache
 * key all come from one string built from the radius and the four flags. As a result, Glide treats
 * instances with equal settings as the same transformation and caches their output separately from
 * other settings.
 */
package com.alrebex.rcommonlib.glide.load.resource.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

import java.security.MessageDigest

/**
 * 圆角变换，可指定保持直角（不做圆角）的角
 */
class CustomCorner(private val context: Context, private val radius: Float) : BitmapTransformation() {

    private var exceptLeftTop = false
    private var exceptRightTop = false
    private var exceptLeftBottom = false
    private var exceptRightBottom = false

    fun setExceptCorner(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        exceptLeftTop = leftTop
        exceptRightTop = rightTop
        exceptLeftBottom = leftBottom
        exceptRightBottom = rightBottom
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        // The paint draws through a shader of the cropped source, so every shape below paints the
        // source's own pixels at the same position.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val canvas = Canvas(result)
        val rect = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        // The rounded rectangle leaves each corner's arc unpainted. The square fills below paint a
        // radius-sized block back over the chosen corners. For example, with radius 12 on a 100x80
        // image, the top-right fill covers x from 88 to 100 and y from 0 to 12.
        canvas.drawRoundRect(rect, radius, radius, paint)
        if (exceptLeftTop) canvas.drawRect(0f, 0f, radius, radius, paint)
        if (exceptRightTop) canvas.drawRect(rect.right - radius, 0f, rect.right, radius, paint)
        if (exceptLeftBottom) canvas.drawRect(0f, rect.bottom - radius, radius, rect.bottom, paint)
        if (exceptRightBottom) canvas.drawRect(rect.right - radius, rect.bottom - radius, rect.right, rect.bottom, paint)
        return result
    }

    private fun cacheKey(): String {
        // The full class name at the front keeps this key distinct from the keys of other
        // transformations.
        return "com.alrebex.rcommonlib.glide.load.resource.bitmap.CustomCorner($radius," +
                "$exceptLeftTop,$exceptRightTop,$exceptLeftBottom,$exceptRightBottom)"
    }

    override fun equals(other: Any?): Boolean = other is CustomCorner && other.cacheKey() == cacheKey()

    override fun hashCode(): Int = cacheKey().hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKey().toByteArray(Key.CHARSET))
    }
}
