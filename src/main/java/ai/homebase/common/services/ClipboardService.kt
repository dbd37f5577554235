/*
 * Copies plain text to the system clipboard as the primary clip; a null context makes the call do
 * nothing.
 */
package ai.homebase.common.services

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardService {
    fun saveToClipboard(context: Context?, label: String = "", text: String) {
        if (context != null) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(label, text)
            clipboard.setPrimaryClip(clip)
        }
    }
}
