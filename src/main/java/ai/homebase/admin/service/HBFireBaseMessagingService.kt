/*
 * Keeps the latest Firebase Cloud Messaging token in private shared preferences so other code can
 * read it through the companion getToken, and logs each incoming push message through Logger.error
 * without acting on it.
 */
package ai.homebase.admin.service

import ai.homebase.common.Tools.Logger
import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

private const val FCM_PREFS = "FCM_PREFS"
private const val FCM_TOKEN = "FCM_TOKEN"
class HBFireBaseMessagingService : FirebaseMessagingService() {

    companion object {
        fun getToken(context: Context): String {

            val sharedPref = context.getSharedPreferences(
                FCM_PREFS, Context.MODE_PRIVATE)

            val empty = "empty"
            // Falls back to the literal "empty" when onNewToken has never saved a token.
            return sharedPref.getString(FCM_TOKEN, empty)!!
        }

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        val sharedPref = getSharedPreferences(
            FCM_PREFS, Context.MODE_PRIVATE)
        sharedPref.edit().putString(FCM_TOKEN, token).apply()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        Logger.error(message.toString())
    }
}
