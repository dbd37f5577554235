/*
 * Reports App Center analytics events grouped by app area. Each nested object fixes one event
 * name, and each method calls Analytics.trackEvent with a single property whose key names the
 * action. The value is either "success"/"fail" from StatusResult.fromBool, the string of one of
 * the nested enums, or an empty string. Callers choose the object and method, and the enums at the
 * end limit which values can be sent.
 */
package ai.homebase.common

import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.analytics.EventProperties

object HBAnalytics {

    /**
     * Every login action shares the "login" event, so dashboards separate them only by the
     * property key.
     */
    object Login {
        private val event = "login"

        fun onLogin() {
            Analytics.trackEvent(event, EventProperties().set("sign_in", ""))
        }

        fun onPasswordReset() {
            Analytics.trackEvent(event, EventProperties().set("password_reset", ""))
        }

        fun onForgotEmail() {
            Analytics.trackEvent(event, EventProperties().set("forgot_email", ""))
        }

        fun onSupportOpened() {
            Analytics.trackEvent(event, EventProperties().set("support_opened", ""))
        }
    }

    /**
     * As with Login, all sign-up actions go under one "sign_up" event and differ by key.
     */
    object SignUp {
        private val event = "sign_up"

        fun onVerification() {
            Analytics.trackEvent(event, EventProperties().set("verification", ""))
        }

        fun onResendVerifiction() {
            Analytics.trackEvent(event, EventProperties().set("resend_verification", ""))
        }

        fun onComplete() {
            Analytics.trackEvent(event, EventProperties().set("complete", ""))
        }

        fun onPaymentMethodAdded() {
            Analytics.trackEvent(event, EventProperties().set("payment_method_added", ""))
        }

        fun onSupportOpened() {
            Analytics.trackEvent(event, EventProperties().set("support_opened", ""))
        }
    }

    /**
     * Schlage methods use this "device.lock" name; Brivo ignores it and sends its own "Lock"
     * event.
     */
    object Lock {
        private val event = "device.lock"

        object Schlage {
            /**
             * The key depends on the screen: isControllerView true gives "detail.engage", false
             * gives "list.engage". For example, a failed engage from the list sends
             * list.engage=fail.
             */
            fun onEngage(isSuccess: Boolean, isControllerView: Boolean) {
                if (isControllerView) {
                    Analytics.trackEvent(event, EventProperties().set("detail.engage", StatusResult.fromBool(isSuccess)))
                } else {
                    Analytics.trackEvent(event, EventProperties().set("list.engage", StatusResult.fromBool(isSuccess)))
                }
            }

            /**
             * isDuringEngage picks "automatic.sync" over "manual.sync"; the value again comes from
             * fromBool.
             */
            fun onDatabaseSync(isSuccess: Boolean, isDuringEngage: Boolean) {
                if (isDuringEngage) {
                    Analytics.trackEvent(event, EventProperties().set("automatic.sync", StatusResult.fromBool(isSuccess)))
                } else {
                    Analytics.trackEvent(event, EventProperties().set("manual.sync", StatusResult.fromBool(isSuccess)))
                }
            }

            fun onAuthenticate(isSuccess: Boolean) {
                Analytics.trackEvent(event, EventProperties().set("auth", StatusResult.fromBool(isSuccess)))
            }
        }

        object Brivo {
            /**
             * Uses a different event name and key style ("Lock", "UnlockResult") from the Schlage
             * events, so the two appear separately in reports.
             */
            fun onUnlock(isSuccess: Boolean) {
                Analytics.trackEvent("Lock", EventProperties().set("UnlockResult", StatusResult.fromBool(isSuccess)))
            }
        }
    }

    /**
     * Both thermostat methods report only whether the change succeeded, not the new temperature or
     * mode.
     */
    object Climate {
        private val event = "device.thermostat"

        fun onTemperatureChange(isSuccess: Boolean) {
            Analytics.trackEvent(event, EventProperties().set("temperature.change", StatusResult.fromBool(isSuccess)))
        }

        fun onModeChange(isSuccess: Boolean) {
            Analytics.trackEvent(event, EventProperties().set("mode.change", StatusResult.fromBool(isSuccess)))
        }
    }

    object Switch {
        private val event = "device.switch"

        /**
         * Sends the enum's string, "on" or "off", under "light.status".
         */
        fun onStatusChange(statusOnOff: StatusOnOff) {
            Analytics.trackEvent(event, EventProperties().set("light.status", statusOnOff.value))
        }

        /**
         * Takes a StatusResult rather than a Boolean, so the value sent is its "success" or "fail"
         * string.
         */
        fun onDimmerChange(statusResult: StatusResult) {
            Analytics.trackEvent(event, EventProperties().set("dimmer.change", statusResult.value))
        }

        fun onAllOn() {
            Analytics.trackEvent(event, EventProperties().set("all.on", ""))
        }

        fun onAllOff() {
            Analytics.trackEvent(event, EventProperties().set("all.off", ""))
        }
    }

    object Appliance {

        /**
         * Refrigerator, Freezer and Convertible use the same "temperature.change" key but
         * different event names, so each compartment is counted as its own event.
         */
        object Refrigerator {
            private val event = "device.refrigerator"

            fun onTemperatureChange(statusResult: StatusResult) {
                Analytics.trackEvent(event, EventProperties().set("temperature.change", statusResult.value))
            }
        }

        object Freezer {
            private val event = "device.freezer"

            fun onTemperatureChange(statusResult: StatusResult) {
                Analytics.trackEvent(event, EventProperties().set("temperature.change", statusResult.value))
            }
        }

        object Convertible {
            private val event = "device.convertible"

            fun onTemperatureChange(statusResult: StatusResult) {
                Analytics.trackEvent(event, EventProperties().set("temperature.change", statusResult.value))
            }
        }

        object Washer {
            private val event = "device.washer"

            /**
             * Both washer methods take an ApplianceState, so values are "cycle.start",
             * "cycle.stop" or "power.off"; "mini" separates the mini unit from the main one.
             */
            fun onStateChange(applianceState: ApplianceState) {
                Analytics.trackEvent(event, EventProperties().set("state", applianceState.value))
            }

            fun onMiniStateChange(applianceState: ApplianceState) {
                Analytics.trackEvent(event, EventProperties().set("mini", applianceState.value))
            }
        }

        object Dryer {
            private val event = "device.dryer"

            fun onStateChange(applianceState: ApplianceState) {
                Analytics.trackEvent(event, EventProperties().set("state", applianceState.value))
            }
        }
    }

    object Wifi {
        private val event = "wifi"

        /**
         * Three outcomes: an upgrade during sign-up sends "upgrade.signup", any other upgrade
         * "upgrade.account", and any downgrade "downgrade.account", with isSignUp ignored.
         * Example: isUpgrade=false, isSignUp=true, isSuccess=true sends downgrade.account=success.
         */
        fun onUpdateTier(isSuccess: Boolean, isUpgrade: Boolean, isSignUp: Boolean) {
            if (isUpgrade) {
                if (isSignUp) {
                    Analytics.trackEvent(event, EventProperties().set("upgrade.signup", StatusResult.fromBool(isSuccess)))
                } else {
                    Analytics.trackEvent(event, EventProperties().set("upgrade.account", StatusResult.fromBool(isSuccess)))
                }
            } else {
                Analytics.trackEvent(event, EventProperties().set("downgrade.account", StatusResult.fromBool(isSuccess)))
            }
        }
    }

    object Chat {
        private val event = "chat"

        fun onMessageSent() {
            Analytics.trackEvent(event, EventProperties().set("message.sent", ""))
        }
    }

    object Payment {
        private val event = "payments"

        fun onMakePayment() {
            Analytics.trackEvent(event, EventProperties().set("manual_payment", ""))
        }
    }

    object Maintenance {
        private val event = "maintenance"

        fun onOpenRequest() {
            Analytics.trackEvent(event, EventProperties().set("open", ""))
        }

        fun onCloseRequest() {
            Analytics.trackEvent(event, EventProperties().set("close", ""))
        }
    }

    object CommunityResource {
        private val event = "community.resource"

        fun onResourceUsed() {
            Analytics.trackEvent(event, EventProperties().set("accessed", ""))
        }
    }

    object HomebaseSupport {
        private val event = "support"

        fun onIntercomOpened() {
            Analytics.trackEvent(event, EventProperties().set("support.intercom.chat_opened", ""))
        }
    }

    object ScreenViewed {
        private val event = "screen"

        /**
         * The key is built from the enum value; DeviceScreen.AirConditioner gives
         * "device.air_conditioner".
         */
        fun onDeviceScreen(deviceScreen: DeviceScreen) {
            Analytics.trackEvent(event, EventProperties().set("device.${deviceScreen.value}", ""))
        }

        /**
         * PaymentScreen.AutoPay gives the key "payment.autopay".
         */
        fun onPaymentScreen(paymentScreen: PaymentScreen) {
            Analytics.trackEvent(event, EventProperties().set("payment.${paymentScreen.value}", ""))
        }
    }

    /**
     * These strings become part of reported keys, so renaming a value changes what analytics
     * receives.
     */
    enum class DeviceScreen(val value: String) {
        Lock("lock"),
        Light("light"),
        Thermostat("thermostat"),
        AirConditioner("air_conditioner"),
        Washer("washer"),
        Dryer("dryer"),
        Refrigerator("refrigerator"),
        Dishwasher("dishwasher")
    }

    enum class PaymentScreen(val value: String) {
        Balance("balance"),
        AutoPay("autopay"),
        Payment("payment")
    }

    enum class StatusOnOff(val value: String) {
        On("on"),
        Off("off")
    }

    /**
     * toString returns the lower-case value, so a constant used in a string template gives
     * "success" or "fail" rather than the constant's name.
     */
    enum class StatusResult(val value: String) {
        Success("success"),
        Fail("fail");

        override fun toString(): String {
            return value
        }

        companion object {
            /**
             * Returns the plain string rather than the enum, and that string is what the
             * boolean-result methods pass to EventProperties.set; true gives "success".
             */
            fun fromBool(isSuccess: Boolean): String {
                return if (isSuccess) Success.value else Fail.value
            }
        }
    }

    /**
     * Values use a "category.action" form, matching the dotted key style of the events above.
     */
    enum class ApplianceState(val value: String) {
        Start("cycle.start"),
        Stop("cycle.stop"),
        Off("power.off")
    }
}
