/*
 * Collects app, device, display, network and carrier details into a flat string map and serialises
 * it as a JSON object. buildMeta fills the fixed keys first, then passes the same map to
 * addConnectionInfo and addTelephonyInfo, which add keys only when their data is available. The
 * Wi-Fi MAC lookup stores its result in the prices repository preferences, so later calls skip the
 * interface scan. Most lookups swallow their own failures, so one missing value does not block the
 * rest.
 */
package app.meta.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.lordevio.ui.App
import com.lordevio.ui.base.util.appLanguage
import com.lordevio.ui.base.util.appVersion
import com.lordevio.ui.base.util.density
import com.lordevio.ui.base.util.displayHeight
import com.lordevio.ui.base.util.displayWidth
import com.lordevio.ui.base.util.dpi
import com.lordevio.ui.base.util.systemLanguage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.log.CrashLogger
import java.net.NetworkInterface
import java.util.Collections
import java.util.TimeZone

object DeviceInfo {

  /**
   * Joins the short standard-time name and the zone id with a space, so the label does not change
   * with daylight saving.
   */
  private   fun getTimeZoneLabel(): String {
        val tz = TimeZone.getDefault()
        return tz.getDisplayName(false, TimeZone.SHORT).toString() + " " + tz.getID()
    }

  private  fun getXdpi(context: Context): Float {
        return context.getResources().getDisplayMetrics().xdpi
    }

  private  fun getYdpi(context: Context): Float {
        return context.getResources().getDisplayMetrics().ydpi
    }

  /**
   * Returns the cached MAC when one is stored; otherwise scans for an interface named wlan0,
   * ignoring case, and caches a non-empty result. Every failure returns an empty string that is
   * not cached, so the next call scans again.
   */
  private  fun getWifiMacAddress(): String {
        try {
            val predictPreferences = App.getPricesRepository().preferences
            val cachedMac = predictPreferences.mac
            if (!cachedMac.isBlank()) {
                CrashLogger.logMessage("retrieving mac $cachedMac from cache")
                return cachedMac
            }
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (netInterface in interfaces) {
                if (netInterface.name.equals("wlan0", true)) {
                    val mac = netInterface.hardwareAddress
                    if (mac == null) {
                        CrashLogger.logMessage("unable to retrieve mac: getHardwareAddress is null")
                        return ""
                    }

                    val buf = StringBuilder()
                    for (idx in mac.indices)
                        // Each byte becomes two upper-case hex digits and a colon, then the
                        // trailing colon is dropped: bytes 0x0A, 0x1B give 0A:1B: and then 0A:1B.
                        buf.append(String.format("%02X:", mac[idx]))
                    if (buf.isNotEmpty()) buf.deleteCharAt(buf.length - 1)
                    val macAsString = buf.toString()
                    if (macAsString.isNotEmpty()) {
                        predictPreferences.mac = macAsString
                        CrashLogger.logMessage("succesfully retreived mac $macAsString")
                        return macAsString
                    }
                }
            }
            // Reached when no interface is named wlan0, or when its address is an empty array,
            // which leaves the loop without returning.
            CrashLogger.logMessage("unable to retrieve mac: network interfaces does not contain wlan0")
        } catch (ignored: Exception) {
            // ignored
        }

        return ""
    }

 /**
  * Splits the network operator code after its first three digits, the mobile country code: 310260
  * gives sim_loc 310 and operator_id 260, while a code of three or fewer characters goes into
  * operator_id whole. A missing service or any throw is printed and keeps whatever keys were
  * already written.
  */
 private   fun addTelephonyInfo(context: Context, meta: MutableMap<String, String>) {
        try {
            val manager = ContextCompat.getSystemService(context, TelephonyManager::class.java)!!

            manager.run {
                meta["operator_name"] = networkOperatorName
                val operatorId = networkOperator
                if (!TextUtils.isEmpty(operatorId) && operatorId.length > 3) {
                    meta["operator_id"] = operatorId.substring(3)
                    meta["sim_loc"] = operatorId.substring(0, 3)
                } else {
                    meta["operator_id"] = operatorId
                }
                if (simState == TelephonyManager.SIM_STATE_READY) {
                    meta["sim_operator_id"] = simOperator
                }
            }
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
    }

    /**
     * Writes connection and connection_type only when the network state permission is held and a
     * network is active. Only SecurityException is caught, so other failures propagate to
     * buildMeta's caller.
     */
    fun addConnectionInfo(context: Context, meta: MutableMap<String, String>) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                val service = ContextCompat.getSystemService(context, ConnectivityManager::class.java)!!
                val activeNetwork = service.activeNetworkInfo
                if (activeNetwork != null) {
                    // connected to the internet
                    val typeName =
                            if (activeNetwork.typeName != null) activeNetwork.typeName else ""
                    meta["connection"] = typeName
                    // Mobile links report their subtype name, such as LTE, while other links
                    // repeat the type name, so Wi-Fi gives WIFI for both keys.
                    val type =
                            if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE)
                                if (activeNetwork.subtypeName != null) activeNetwork.subtypeName else ""
                            else
                                if (activeNetwork.typeName != null) activeNetwork.typeName else ""
                    meta["connection_type"] = type
                }
            } catch (e: SecurityException) {
                CrashLogger.logMessage("No permissions for access to network state")
            }

        }
    }

    fun buildMeta(context: Context): String {
        val meta = mutableMapOf<String, String>()

        val appVersion = context.appVersion()
        if (appVersion != null) {
            meta["appver"] = appVersion
        }
        meta["package"] = context.packageName

        // Whole seconds since the epoch: 12345678 ms becomes 12345.
        meta["timestamp_base"] = (System.currentTimeMillis() / 1000).toString()

        meta["app_lang"] = context.appLanguage()

        meta["manufacture"] = Build.MANUFACTURER
        meta["device"] = Build.DEVICE
        meta["osver"] = Build.VERSION.RELEASE
        meta["lang"] = systemLanguage()
        meta["timezone"] = getTimeZoneLabel()

        meta["euname"] = Build.MODEL

        meta["w"] = context.displayWidth().toString()
        meta["h"] = context.displayHeight().toString()
        meta["dpi"] = context.dpi().toString()
        meta["density"] = context.density().toString()
        meta["xdpi"] = getXdpi(context).toString()
        meta["ydpi"] = getYdpi(context).toString()
        // The lookup returns an empty string instead of throwing, so this key is written even when
        // no MAC can be read.
        meta["mac"] = getWifiMacAddress()

        addConnectionInfo(context, meta)
        addTelephonyInfo(context, meta)

        val gson = Gson()
        val type = object : TypeToken<Map<String, String>>() {}.type

        return gson.toJson(meta, type)
    }
}
