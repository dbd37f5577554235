/*
 * Sends a request to create a lock from a serial number, hub id, lock type id, admin id and device
 * name, and reports the outcome to a callback as ApiResult values. The single entry point reports
 * InProgress first. It then builds the call on InstallerAPI, moves delivery to the Android main
 * thread, and keeps the subscription in a shared CompositeDisposable until the wrapper reports
 * success or failure. Both outcomes serialize the raw response body with Gson and log it before
 * calling back.
 */
package ai.homebase.installer.usecase

import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Network.util.DebugCallbackWrapper
import ai.homebase.common.Tools.Logger
import ai.homebase.installer.network.InstallerAPI

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import okhttp3.ResponseBody

/*
 * This class handles the interaction between
 * the api and the user interface.
 *
 */
object UCCreateTelmetiaLock {
    /**
     * Holds the subscription of each create request made through this object until the request
     * reports success or failure.
     */
    private val compositeDisposable = CompositeDisposable()
    private val installApi = InstallerAPI.instance

    /**
     * Returns nothing. The status callback gets InProgress at once, and later either Success
     * carrying the raw body or Failure.
     */
    fun postCreateTelmetiaLock(
        serialNumber:String,
        hubId:Int,
        lockTypeId:String,
        adminId:Int,
        deviceName:String,
        status: (ApiResult) -> Unit) {

        // adminId goes into the request body and is also passed separately as the second argument
        // of the API call.
        val request = InstallerAPI.CreateTelmetiaRequest(serialNumber,
                                                         hubId,
                                                         lockTypeId,
                                                         adminId,
                                                         deviceName)
        status.invoke(ApiResult.InProgress)

        compositeDisposable.add(
                installApi
                        .postCreateTelmetiaDevice(request, adminId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DebugCallbackWrapper<ResponseBody>() {

                            override fun onSuccess(body: ResponseBody) {
                                super.onSuccess(body)
                                // delete removes the finished subscription from the shared
                                // container without disposing it, so the container does not keep
                                // every completed request.
                                compositeDisposable.delete(this)

                                val json = Gson().toJson(body,
                                        ResponseBody::class.java)
                                Logger.error(json)
                                status.invoke(ApiResult.Success<ResponseBody>(body))
                            }

                            override fun onFailure(errorBody: ResponseBody,code: Int) {
                                super.onFailure(errorBody,code)
                                compositeDisposable.delete(this)

                                val json = Gson().toJson(errorBody,
                                        ResponseBody::class.java)
                                Logger.error(json)

                                // Failure carries no detail. The error body and HTTP code reach
                                // only the wrapper's own handler and the log.
                                status.invoke(ApiResult.Failure)
                            }

                        })
        )
    }
}
