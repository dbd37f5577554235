/*
 * Shows a fob's card number with a leading '#', so "123" becomes "#123".
 */
@file:JvmName("FobKt")

package ai.homebase.common.model

val Fob.number: String
  get() {
    return "#${this.cardNumber}"
  }
