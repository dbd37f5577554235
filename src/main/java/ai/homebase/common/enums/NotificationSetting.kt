/*
 * Notification delivery choices with an integer code and string resource ids; descriptions default
 * to an empty-text resource.
 */
package ai.homebase.common.enums

import ai.homebase.common.R

enum class NotificationSetting(val value: Int, val messageId: Int, val descriptionId: Int = R.string.empty) {
    None(0, R.string.text_off),
    Push(1, R.string.text_push, R.string.notification_setting_push_description),
    Email(2, R.string.text_email, R.string.notification_setting_email_description),
    PushEmail(3, R.string.text_push_email);

    companion object {
        /**
         * Maps a code to a setting; 0 and any unmatched code give None.
         */
        fun valueOf(value: Int) = when(value) {
            1 -> Push
            2 -> Email
            3 -> PushEmail
            else -> None
        }
    }
}
