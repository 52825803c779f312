/*
 * Plays an animated GIF by decoding it into a Movie, drawing the frame for the elapsed time, and
 * requesting another animation frame, so playback loops over the movie's duration. The movie comes
 * either from a raw resource named in XML or from a file path given to loadMovieScale. A scale set
 * through setScale shrinks both the measured size and the drawn canvas. Movie playback only runs
 * when the device is at API 28 or higher; below that, drawing falls back to the ImageView path.
 * When playback nears the end of a loop, the listener fires instead of a frame being drawn.
 */
package com.syrifen.sdk.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

import com.dorvanor.sdk.R;

public class GifView extends AppCompatImageView {
    /**
     * Stays null if nothing was decoded; then onMeasure defers to the superclass, and onDraw on
     * API 28 or higher draws nothing.
     */
    public Movie movie;
    public float scale;
    /**
     * Zero means playback has not started; the first onDraw with a movie records the current
     * uptime here.
     */
    public long startTime;
    public static final int defaultDuration = 1500;
    public boolean isSdkAtLeast28 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    public OnShowOverViewListener listener;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int resId;
        TypedArray arrTyped = context.obtainStyledAttributes(attrs, R.styleable.GifView);
        // Yields 0 when the XML attribute is absent, which skips decoding.
        resId = arrTyped.getResourceId(R.styleable.GifView_gif_img, 0);
        arrTyped.recycle();
        if (resId != 0) {
            try (InputStream stream = getResources().openRawResource(resId)) {
                movie = Movie.decodeStream(stream); // 由资源 id 转化
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public GifView(Context context, AttributeSet attrs, int defStyleTer) {
        super(context, attrs, defStyleTer);
    }

    //图片宽或高大于 maxPx 时
    //返回缩放比例，否则返回 0
    public float loadMovieScale(String path, int maxPx ) {
        movie = Movie.decodeFile(path);//由文件路径转化
        isSdkAtLeast28 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        if (movie != null && maxPx > 0 && (maxPx < movie.width() || maxPx < movie.height())) {
            float scaleW = maxPx * 1.0f / movie.width();
            float scaleH = maxPx * 1.0f / movie.height();

            if (scaleW > 0 && scaleH > 0) {
                return Math.min(scaleW, scaleH);
            }
            if (scaleW > 0) {
                return scaleW;
            }
            return scaleH;
        }
        return 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isSdkAtLeast28) {
            if (movie != null) {
                long curTime = SystemClock.uptimeMillis();//系统开机到现在，不包含深度休眠时间
                if (startTime == 0) { //初始化起始时间
                    startTime = curTime;
                }
                int duration = movie.duration(); //gif 动画的时长
                if (duration == 0) {
                    duration = defaultDuration; //默认时长
                }
                // Example: with a duration of 1500 and 3200 ms elapsed, relTime is 200.
                int relTime = (int) ((curTime - startTime) % duration); //因为是循环播放，所以需要取模
                // The window is duration / 15, so for 1500 ms any relTime of 1400 or more fires
                // the listener. The early return also skips postInvalidateOnAnimation, so frames
                // stop being scheduled from here.
                if (Math.abs(duration - relTime) <= duration / 15 && listener != null) {
                    listener.onShowOverView();
                    return;
                }
                movie.setTime(relTime); //当前动画的时间， Sets the current time (in milliseconds) of this movie
                //通过比例缩放
                if (scale > 0) {
                    // Scaling happens before save(), so restore() does not undo it.
                    canvas.scale(scale, scale); // 画布缩放
                }
                canvas.save();
                movie.draw(canvas, 0, 0);
                canvas.restore();

                // Requests the next frame, which keeps the animation loop running.
                postInvalidateOnAnimation();
            }
        } else {
            //不使用movie 调用super
            if (scale > 0) {
                canvas.scale(scale, scale); // 画布缩放
            }
            super.onDraw(canvas);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            if (scale > 0) {
                // Measure specs are ignored, and casting truncates: 400x200 at 0.25 measures
                // 100x50.
                setMeasuredDimension((int) (movie.width() * scale), (int) (movie.height() * scale));
            } else {
                setMeasuredDimension(movie.width(),movie.height());
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setOnShowOverViewListener(OnShowOverViewListener listener) {
        this.listener = listener;
    }

    public interface OnShowOverViewListener{
        void onShowOverView() ;

    }

    /**
     * Requests no layout or redraw; the new value takes effect at the next measure or draw.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }


}
