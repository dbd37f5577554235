/*
 * Formats a fob's card number with a leading hash, for example "#123".
 */
@file:JvmName("UserFobAdapterKt")

package ai.homebase.iot.lock.adapter

import ai.homebase.common.model.KeyFob

val KeyFob.customFob: String
    get() = "#$cardNumber"
