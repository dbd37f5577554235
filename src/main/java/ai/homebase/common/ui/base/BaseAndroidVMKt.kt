/*
 * Lets BaseAndroidVM subclasses resolve string resources through the stored Application.
 */
@file:JvmName("BaseAndroidVMKt")

package ai.homebase.common.ui.base

import androidx.annotation.StringRes

fun BaseAndroidVM.getString(@StringRes strRes: Int): String {
    return app.getString(strRes)
}
