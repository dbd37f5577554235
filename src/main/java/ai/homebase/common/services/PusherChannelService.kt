/*
 * Keeps one Pusher Channels client and subscribes it to per-hub device-update and
 * per-notification-id channels. connect builds the client from the app configuration, and both
 * bind methods do nothing until a client exists. A device-update event carries only a device id,
 * so each one triggers a fetch of that device, and every device in the result goes to the caller's
 * callback and then to each registered device listener. Notification events are parsed straight
 * into Notification objects and passed to each notification listener. Both listener lists are
 * public mutable fields that are read each time an event arrives.
 */
package ai.homebase.common.services

import ai.homebase.common.Network.response.ApplicationConfiguration
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.Tools.Logger
import ai.homebase.common.extensions.stringFormat
import ai.homebase.common.model.Device
import ai.homebase.common.model.Hub
import ai.homebase.common.model.Notification
import ai.homebase.common.model.User
import ai.homebase.common.ui.IDeviceUpdate
import ai.homebase.common.ui.INotificationUpdate
import ai.homebase.homebase.network.API.DeviceService
import ai.homebase.homebase.network.Response.GetDeviceByIdResponse
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.ChannelEventListener
import com.pusher.client.channel.SubscriptionEventListener
import com.pusher.client.connection.ConnectionState
import io.reactivex.android.schedulers.AndroidSchedulers

class PusherChannelService {
    object PusherChannel {
        /**
         * Each template takes one id through %s, either a hub id or a notification id.
         */
        const val HUB_UPDATES_CHANEL = "hub-%s-updates"
        const val NOTIFICATION_CHANNEL = "notifications-%s"

        const val NOTIFICATION_NEW_EVENT = "new-notification"
        const val DEVICE_UPDATED_EVENT = "device-state-updated"
    }

    /**
     * Payload of a device update event. Only the device id is read here, and the full device is
     * fetched afterwards.
     */
    data class PusherChannelDeviceUpdate(
        @SerializedName("device_id") val deviceId:String
    )

    /**
     * Stays null until connect receives a non-null configuration, and both bind methods return
     * early while it is null.
     */
    var pusher: Pusher? = null
    /**
     * Notified on the main thread once for each device in every fetched response.
     */
    var deviceUpdateListeners = ArrayList<IDeviceUpdate>()
    var notificationUpdateListeners = ArrayList<INotificationUpdate>()

    /**
     * A null configuration, or a client that is connected or connecting, leaves the existing
     * client untouched; otherwise a new client replaces the current one.
     */
    fun connect(appConfiguration: ApplicationConfiguration?) {
        if (appConfiguration == null) {
            return
        }
        val state = pusher?.connection?.state
        if (state == ConnectionState.CONNECTED || state == ConnectionState.CONNECTING || state == ConnectionState.RECONNECTING) {
            return
        }
        // This point is reached only when the old client is absent or not connecting, so dropping
        // it before building a new one means a single client instance is held.
        pusher?.disconnect()
        pusher = Pusher(
            appConfiguration.channelData.appKey,
            PusherOptions().apply {
                setCluster(appConfiguration.channelData.cluster)
                // The homebase.pusher.host/port settings point the client at another Channels server (plain ws).
                System.getProperty("homebase.pusher.host")?.let { setHost(it); setWsPort(System.getProperty("homebase.pusher.port")!!.toInt()); setEncrypted(false) }
            }
        )

        pusher?.connect()
    }

    fun disconnect(){
        pusher?.disconnect()
    }

    fun bindHubEvents(appConfiguration: ApplicationConfiguration, hub: Hub, user: User, onUpdateDevice:(device: Device)->Unit){
        if (pusher == null){
            return
        }


        // Any state other than CONNECTED starts a reconnect and returns without subscribing, so
        // the caller must call again once connected. While CONNECTING, connect itself does
        // nothing.
        if (pusher!!.connection.state != ConnectionState.CONNECTED){
            connect(appConfiguration)
            return
        }

        // For example, hub id 42 gives "hub-42-updates".
        val channelName = "hub-%s-updates".format(hub.id)
        // Unsubscribing first lets repeated calls rebind the same channel instead of stacking
        // subscriptions.
        pusher!!.unsubscribe(channelName)

        val channel = pusher!!.subscribe(channelName, object: ChannelEventListener {
            override fun onSubscriptionSucceeded(subscribedChannel: String) {
                Logger.leaveBreadcrumb("Subscribed to pusher channel: $channelName")
            }

            override fun onEvent(channel: String?, event: String?, data: String?) {}
        })

        channel.bind("device-state-updated", object: SubscriptionEventListener {
            override fun onEvent(channelName: String?, eventName: String?, data: String?) {
                Logger.leaveBreadcrumb("Channel update: $channelName -> $eventName -> $data")
                val update = Gson().fromJson(data, PusherChannelDeviceUpdate::class.java)

                // The user's id scopes the lookup, and results are observed on the Android main
                // thread, so the callback and listeners run there.
                DeviceService.noRetryInstance.getDeviceByIdTenant(update.deviceId, user.userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object: CallbackWrapper<GetDeviceByIdResponse>() {
                        override fun onSuccess(t: GetDeviceByIdResponse) {
                            super.onSuccess(t)

                            // Each device is passed to onUpdateDevice first and then to every
                            // device listener, in list order.
                            t.deviceList.forEach { device ->
                                onUpdateDevice(device)
                                deviceUpdateListeners.forEach { it.onDeviceUpdated(device) }
                            }
                        }
                    })
            }
        })
    }

    /**
     * Unlike bindHubEvents, this subscribes even when the client is not yet connected.
     */
    fun bindNotificationEvents(appConfiguration: ApplicationConfiguration, notificationId: String?){
        if (notificationId == null){
            return
        }

        if (pusher == null){
            return
        }


        // While not connected this starts a connection; the client sends the subscription below
        // once it is up.
        if (pusher!!.connection.state != ConnectionState.CONNECTED){
            connect(appConfiguration)
        }

        // For example, id "abc" gives "notifications-abc".
        val channelName = "notifications-%s".stringFormat(notificationId)
        pusher!!.unsubscribe(channelName)
        val channel = pusher!!.subscribe(channelName, object: ChannelEventListener {
            override fun onSubscriptionSucceeded(subscribedChannel: String) {
                Logger.leaveBreadcrumb("Subscribed to pusher channel: $channelName")
            }

            override fun onEvent(channel: String?, event: String?, data: String?) {}
        })


        channel.bind("new-notification", object: SubscriptionEventListener {
            override fun onEvent(channelName: String?, eventName: String?, data: String?) {
                Logger.leaveBreadcrumb("New notification: $channelName -> $eventName -> $data")
                // The parsed notification is handed to listeners with no thread switch, unlike
                // device updates, which are moved to the main thread.
                val notification = Gson().fromJson(data, Notification::class.java)

                notificationUpdateListeners.forEach { it.onNotificationReceived(notification) }
            }
        })

    }
}
