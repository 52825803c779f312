/* Small working replacement for VasSonic, which the SDK ships repackaged and no registry serves. */
package com.alrebex.rcommonlib.sonic.sdk;

import android.content.Intent;

public abstract class SonicSessionConnectionInterceptor {
    public abstract SonicSessionConnection getConnection(SonicSession session, Intent intent);
}
