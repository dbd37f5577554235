/*
 * Loads a paged notification feed and reports its progress as State values through viewState.
 * getNotificationFeed clears the accumulated list and requests the first page, while
 * getNextPageNotification takes the feed id and lastTimeStamp from the last stored response to
 * request the next one. Both send the building and type filters held in filterData. Any request
 * made while no filter options are cached also fetches those options and sets filterState. Every
 * response is observed on the main thread, and all subscriptions share one CompositeDisposable
 * that is cleared with the ViewModel.
 */
package ai.homebase.homebase.ui.notification

import ai.homebase.common.Network.response.GetNotificationResponse
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.model.Notification
import ai.homebase.common.model.NotificationFilterData
import ai.homebase.homebase.network.API.NotificationAPI
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class NotificationVM : ViewModel() {

    /**
     * Success carries the whole first page plus the feed's last-seen value, while SuccessNextPage
     * carries only the newly received items, so observers must append them to what they already
     * show.
     */
    sealed class State {
        object Loading : State()
        object LoadingNextPage : State()
        class Success(val notifications: ArrayList<Notification>, val lastSeen: String) : State()
        class SuccessNextPage(val notifications: ArrayList<Notification>) : State()
        object Empty : State()
        object Error : State()
    }

    /**
     * A null field means no filter of that kind; the init block installs an empty instance so the
     * setters' apply calls have an object to change.
     */
    class FilterData() {
        var types: List<String>? = null
        var buildings: List<Int>? = null
    }

    private val compositeDisposable = CompositeDisposable()
    var viewState: MutableLiveData<State> = MutableLiveData()
    var filterData: MutableLiveData<FilterData> = MutableLiveData()
    var filterState: MutableLiveData<Boolean> = MutableLiveData()
    var notificationFilterData: NotificationFilterData? = null

    private var notifications = ArrayList<Notification>()
    private var notificationFeed: GetNotificationResponse? = null

    init {
        filterData.value = FilterData()
    }


    /**
     * Changes the existing FilterData in place and assigns it back so that filterData observers
     * are notified; a null argument leaves the current filter unchanged.
     */
    fun setBuildingFilter(data: ArrayList<Int>?) {
        if (data != null)
            filterData.value = filterData.value?.apply { buildings = data }
    }

    fun setTypeFilter(data: ArrayList<String>?) {
        if (data != null)
            filterData.value = filterData.value?.apply { types = data }
    }

    /**
     * Falls back to an empty list when no building filter has been set.
     */
    fun getBuildingFilters(): List<Int> {
        return filterData.value?.buildings ?: ArrayList()
    }

    fun getTypeFilters(): List<String> {
        return filterData.value?.types ?: ArrayList()
    }


    /**
     * A null feed id shows Empty and sends no request; otherwise the list is cleared first, which
     * makes the next response take the first-page branch in getNotifications.
     */
    fun getNotificationFeed(feedId: String?) {
        feedId?.let {
            notifications = ArrayList()
            viewState.value = State.Loading
            getNotifications(feedId, buildingIds = filterData.value?.buildings, notificationTypes = filterData.value?.types)
        } ?: run {
            viewState.value = State.Empty
            return
        }
    }

    /**
     * Does nothing until a first page has arrived, because the feed id and the paging timestamp
     * come from the stored response.
     */
    fun getNextPageNotification() {
        notificationFeed?.let { response ->
            viewState.value = State.LoadingNextPage
            with(response) {
                getNotifications(feed.id, lastTimeStamp, buildingIds = filterData.value?.buildings, notificationTypes = filterData.value?.types)
            }
        }
    }

    private fun getNotificationFilters(feedId: String) {
        compositeDisposable.add(
                NotificationAPI.instance.getNotificationFilters(feedId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : CallbackWrapper<NotificationFilterData>() {
                            override fun onSuccess(body: NotificationFilterData) {
                                super.onSuccess(body)
                                // Caching the options here lets later getNotifications calls skip
                                // this request.
                                notificationFilterData = body
                                filterState.value = notificationFilterData != null
                            }
                        })
        )

    }

    /**
     * Filters are sent as comma-joined strings, so buildings [3, 7] become "3,7", an empty list
     * becomes an empty string, and a null list sends null.
     */
    private fun getNotifications(feedId: String,
                                 lastTimeStamp: Int? = null,
                                 buildingIds: List<Int>? = emptyList(),
                                 notificationTypes: List<String>? = emptyList()) {
        if (notificationFilterData == null) {
            getNotificationFilters(feedId)
        }

        compositeDisposable.add(
                NotificationAPI.instance.getNotificationFeed(feedId, timestamp = lastTimeStamp, notificationTypes = notificationTypes?.joinToString(prefix = "", postfix = "", separator = ","), buildingIds = buildingIds?.joinToString(prefix = "", postfix = "", separator = ","))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : CallbackWrapper<GetNotificationResponse>() {
                            override fun onSuccess(body: GetNotificationResponse) {
                                super.onSuccess(body)
                                notificationFeed = body
                                // An empty accumulated list marks a first page: an empty body
                                // gives Empty, otherwise the list is replaced. Later pages are
                                // appended, and only the new items are published.
                                if (notifications.isEmpty()) {
                                    if (body.notifications.isEmpty()) viewState.value = State.Empty
                                    else {
                                        notifications = java.util.ArrayList(body.notifications)
                                        viewState.value = State.Success(notifications, body.feed.lastSeenAt)
                                    }
                                } else {
                                    notifications.addAll(body.notifications)
                                    viewState.value = State.SuccessNextPage(body.notifications)
                                }
                            }

                            // Any failure, on the first page or a later one, replaces the state
                            // with Error.
                            override fun onFailure() {
                                super.onFailure()
                                viewState.value = State.Error
                            }
                        })
        )

    }


    override fun onCleared() {
        super.onCleared()
        // Disposing pending requests keeps their callbacks from writing LiveData after the
        // ViewModel is gone.
        compositeDisposable.clear()
    }
}
