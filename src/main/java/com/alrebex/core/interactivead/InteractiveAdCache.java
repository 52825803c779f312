/*
 * Process-wide static registries for open interactive ad pages. The maps are concurrent, so they
 * can be read and written from different threads. The activity is held through a WeakReference, so
 * the holder does not keep a finished page reachable.
 */
package com.alrebex.core.interactivead;

import android.app.Activity;

import com.alrebex.core.interactivead.listener.WebBrowserListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 打开中的互动广告页：页面的监听（按页面唯一 id）、会话 id（按广告位）与打开它的页面
 */
public final class InteractiveAdCache {

    public static final Map<String, WebBrowserListener> interactiveAdStore = new ConcurrentHashMap<>();

    public static final Map<String, String> sessionIdStore = new ConcurrentHashMap<>();

    public static WeakReference<Activity> currentActivityHolder = new WeakReference<>(null);

    private InteractiveAdCache() {
    }
}
