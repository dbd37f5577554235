/*
 * Loads, creates, edits, deletes and reorders a building's resources through BuildingAPI, and
 * reports the outcome to the UI. The list load publishes Loading, then Success or Failed, through
 * viewState. Each write instead reports through a status callback from the caller: InProgress
 * right away, then Success or Failure once the response arrives on the main thread. Every request
 * except the delete is held in one CompositeDisposable, which onCleared disposes so that pending
 * callbacks stop when the ViewModel ends.
 */
package ai.homebase.common.ui.location

import ai.homebase.common.Network.API.BuildingAPI
import ai.homebase.common.Network.response.BuildingResource
import ai.homebase.common.Network.response.GetBuildingResourcesResponse
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.enums.ResourceType
import ai.homebase.common.model.Building
import ai.homebase.common.Tools.Logger

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class LocationVM : ViewModel() {
    /**
     * Taken once from BuildingAPI.getInstance() when the ViewModel is built, and used by every
     * call below.
     */
    private val buildingApi: BuildingAPI = BuildingAPI.getInstance()

    /**
     * Holds the load and write subscriptions so onCleared can cancel them together. After
     * dispose() it also disposes anything added later.
     */
    private val compositeDisposable = CompositeDisposable()

    var viewState = MutableLiveData<State>()

    fun getResources(buildingId: Int) {
        // Set synchronously before the request starts, so this must be called on the main thread,
        // as LiveData.setValue requires. The callbacks return to that thread through observeOn.
        viewState.value = State.Loading
        compositeDisposable.add(
            buildingApi.getBuildingResources(buildingId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<GetBuildingResourcesResponse>() {
                    override fun onSuccess(body: GetBuildingResourcesResponse) {
                        super.onSuccess(body)
                        viewState.value = State.Success(body)
                    }

                    override fun onFailure() {
                        super.onFailure()
                        viewState.value = State.Failed
                    }
                })
        )
    }

    /**
     * The parameters are not passed to ResourceRequest in this order: link goes before linkType,
     * and resourceType is sent as its value.
     */
    fun createResource(buildingId: Int, resourceType: ResourceType, title: String, description: String, linkType: Int, link: String, status: (apiResult: ApiResult) -> Unit) {
        // The last argument is a fixed 0, where updateResource passes the resource's own priority.
        val request = BuildingAPI.ResourceRequest(
            buildingId,
            title,
            description,
            link,
            linkType,
            resourceType.value,
            0)

        // Sent on the caller's thread before the request is subscribed. Success or Failure follows
        // later on the main thread.
        status(ApiResult.InProgress)

        compositeDisposable.add(
            buildingApi.postCreateResource(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<BuildingResource>() {
                    override fun onSuccess(body: BuildingResource) {
                        super.onSuccess(body)
                        status(ApiResult.Success(body))
                    }

                    override fun onFailure() {
                        super.onFailure()
                        status(ApiResult.Failure)
                    }
                })
        )
    }

    fun updateResource(resource: BuildingResource, status: (apiResult: ApiResult) -> Unit) {
        // Rebuilds the whole request from the resource's current fields, so anything the caller
        // changed on the object is sent, and its priority is passed unchanged.
        val request = BuildingAPI.ResourceRequest(
            resource.buildingId,
            resource.title,
            resource.description,
            resource.link,
            resource.linkType,
            resource.resourceType,
            resource.priority)

        status(ApiResult.InProgress)

        compositeDisposable.add(
            buildingApi.putUpdateResource(resource.id, request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<BuildingResource>() {
                    override fun onSuccess(body: BuildingResource) {
                        super.onSuccess(body)
                        // Before the caller hears of the success, the returned resource is
                        // serialized to JSON with Gson and written through Logger.error.
                        val s = Gson().toJson(body, BuildingResource::class.java)
                        Logger.error(s)
                        status(ApiResult.Success(body))
                    }

                    override fun onFailure() {
                        super.onFailure()
                        status(ApiResult.Failure)
                    }
                })
        )
    }

    fun removeResource(resource: BuildingResource) {
        // No state or callback reports how this ends, and nothing here switches to the main
        // thread. It stays out of compositeDisposable, so leaving the screen does not cancel it.
        buildingApi.deleteResource(resource.id).subscribe()
    }

    fun updateResourcePriority(building: Building, resources: List<BuildingResource>, status: (apiResult: ApiResult) -> Unit) {
        // Each resource's priority becomes its list index. For [A id 7, B id 3] this sends (7, 0)
        // and (3, 1). An empty list still sends a request with no entries.
        val list = resources.mapIndexed { i, resource ->
            BuildingAPI.ResourcePriority(resource.id, i)
        }

        val request = BuildingAPI.ResourcePriorityRequest(list)

        status(ApiResult.InProgress)

        compositeDisposable.add(
            buildingApi.putUpdateResourcePriority(building.id, request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<GetBuildingResourcesResponse>() {
                    // Success here carries the whole resource list response. createResource and
                    // updateResource instead put a single BuildingResource inside
                    // ApiResult.Success.
                    override fun onSuccess(body: GetBuildingResourcesResponse) {
                        super.onSuccess(body)
                        status(ApiResult.Success(body))
                    }

                    override fun onFailure() {
                        super.onFailure()
                        status(ApiResult.Failure)
                    }
                })
        )
    }

    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }

    /**
     * Success keeps the raw response. Loading and Failed carry no data, so a failed load gives no
     * reason.
     */
    sealed class State {
        object Loading : State()
        class Success (val resources: GetBuildingResourcesResponse) : State()
        object Failed : State()
    }
}
