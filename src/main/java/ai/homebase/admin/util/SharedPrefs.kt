/*
 * Declares file-private names for the admin and Pusher preference files.
 */
package ai.homebase.admin.util

private const val ADMIN_PREFERENCES_NAME = "ADMIN_PREFERENCES_NAME"
private const val PUSHER_PREFERENCES_NAME = "PUSHER_PREFERENCES_NAME"
