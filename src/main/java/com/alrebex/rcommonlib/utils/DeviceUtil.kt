/*
 * Collects device, locale, app and network details as strings or ints. Most lookups return an
 * empty string or 0 when the value is missing or the lookup throws. The advertising id is the only
 * asynchronous value. getGaid starts a background read on the first call and returns empty until
 * that read stores a result. The read itself binds directly to the Google Play advertising id
 * service in readGoogleAdId.
 */
package com.alrebex.rcommonlib.utils

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.os.Parcel
import android.provider.Settings
import android.telephony.TelephonyManager

import com.alrebex.rcommonlib.tools.ThreadPoolManage

import java.io.IOException
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

object DeviceUtil {

    @Volatile
    private var gaid: String? = null

    fun getBuildVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getPhoneBrand(): String = Build.BRAND ?: ""

    fun getPhoneModel(): String = Build.MODEL ?: ""

    fun getLanguage(): String = Locale.getDefault().language

    fun getTimezone(): String = TimeZone.getDefault().id

    fun getVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {
            0
        }
    }

    /** @return 1 竖屏，2 横屏 */
    fun getScreenOrientation(context: Context): Int {
        return if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1
    }

    fun getScreenSize(context: Context): String {
        val metrics = context.resources.displayMetrics
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    /**
     * The operator string is the three-digit MCC followed by the MNC, so 310260 splits into 310
     * and 260. An empty operator gives empty values.
     */
    fun getMcc(context: Context): String = getNetworkOperator(context).take(3)

    fun getMnc(context: Context): String = getNetworkOperator(context).drop(3)

    private fun getNetworkOperator(context: Context): String {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return manager?.networkOperator ?: ""
    }

    @SuppressLint("HardwareIds", "MissingPermission")
    fun getDeviceId(context: Context): String {
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    @SuppressLint("HardwareIds")
    fun getMacAddress(context: Context): String {
        return try {
            (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo.macAddress ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    /**
     * Google 广告 id：首次调用时在后台向 Google Play 服务获取，获取到之前为空
     */
    fun getGaid(context: Context): String {
        // Setting gaid to empty before the fetch marks it as started. Later calls return that
        // empty value instead of launching another fetch, until the result is stored.
        if (gaid == null) {
            gaid = ""
            // The task keeps the application context, so an Activity passed in is not held by the
            // background thread.
            val appContext = context.applicationContext
            ThreadPoolManage.runOnSubThread { gaid = fetchGaid(appContext) }
        }
        return gaid ?: ""
    }

    private fun fetchGaid(context: Context): String {
        return try {
            // Any failure, including the timeout, stores an empty id. No retry follows, because
            // gaid is no longer null.
            readGoogleAdId(context) ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 绑定 Google Play 服务读取广告 id，不可在主线程调用
     * @throws IOException 连接不上 Google Play 服务时
     */
    @JvmStatic
    @Throws(Exception::class)
    fun readGoogleAdId(context: Context): String? {
        // This queue passes the binder from the connection callback, which Android delivers on the
        // main thread, to the waiting worker. Called on the main thread, the poll would block that
        // callback and time out.
        val binders = LinkedBlockingQueue<IBinder>(1)
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                service?.let { binders.offer(it) }
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        val intent = Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms")
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw IOException("Google Play connection failed")
        }
        try {
            // Waits at most 10 seconds; a null from poll means the service never connected.
            val binder = binders.poll(10, TimeUnit.SECONDS) ?: throw IOException("Google Play connection timed out")
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                binder.transact(1, data, reply, 0)
                // readException rethrows any error the service wrote before the id string is read.
                reply.readException()
                return reply.readString()
            } finally {
                // The parcels are recycled and the service is unbound in finally blocks, so the
                // timeout and error paths release them too.
                reply.recycle()
                data.recycle()
            }
        } finally {
            context.unbindService(connection)
        }
    }
}
