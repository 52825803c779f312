package com.alrebex

import android.webkit.WebSettings
import java.net.URL

object Const {

    object LOG_CONFIG {
        @JvmField
        var debug = false

        @JvmField
        var onlineDebug = false
    }

    object WebKitConfig {
        val userAgent: String by lazy {
            try {
                WebSettings.getDefaultUserAgent(RContext.getInstance().context)
            } catch (e: Exception) {
                System.getProperty("http.agent") ?: ""
            }
        }
    }

    /**
     * The system property "roulax.server" (scheme://host:port) takes the place of the scheme and host
     * of the SDK's endpoints; it is read at request time. Unset, the URLs stay as written.
     */
    @JvmStatic
    fun endpoint(url: String): String {
        val server = System.getProperty("roulax.server") ?: return url
        return server.trimEnd('/') + URL(url).file
    }
}
