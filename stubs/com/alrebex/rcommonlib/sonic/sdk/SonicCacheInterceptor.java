/* Small working replacement for VasSonic, which the SDK ships repackaged and no registry serves. */
package com.alrebex.rcommonlib.sonic.sdk;

public abstract class SonicCacheInterceptor {
    private final SonicCacheInterceptor next;

    public SonicCacheInterceptor(SonicCacheInterceptor next) {
        this.next = next;
    }

    /** The cached page of the session, empty when there is none. */
    public abstract String getCacheData(SonicSession session);

    String cacheOf(SonicSession session) {
        String data = getCacheData(session);
        return (data == null || data.isEmpty()) && next != null ? next.cacheOf(session) : data;
    }
}
