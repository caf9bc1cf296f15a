/*
 * Reports whether an active network exists and is connected, using ConnectivityManager's active
 * network info; the result is never null despite the nullable return type.
 */
package app.log

import android.content.Context
import android.net.ConnectivityManager

object NetworkChecker {

    fun isOnline(context: Context): Boolean? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnected
    }
}
