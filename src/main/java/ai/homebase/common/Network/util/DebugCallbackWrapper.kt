/*
 * Handles raw ResponseBody responses the way CallbackWrapper handles typed ones, but without
 * parsing. A present body goes to both onSuccess overloads, and an error body goes to onFailure
 * along with its status code. onError only logs the message. The default onFailure reads the error
 * body, which consumes its stream.
 */
package ai.homebase.common.Network.util

import ai.homebase.common.Tools.Logger

import android.util.Log

import io.reactivex.observers.DisposableObserver

import okhttp3.Headers
import okhttp3.ResponseBody

import retrofit2.Response

abstract class DebugCallbackWrapper<T : ResponseBody> : DisposableObserver<Response<T>>(), IDebugResult<T> {

  companion object {
    val TAG = CallbackWrapper::class.simpleName
  }

  override fun onComplete() {
    Log.d(TAG, "onComplete")
  }

  override fun onNext(t: Response<T>) {
    t.body()?.let {
      onSuccess(it)
      onSuccess(it, t.headers())
    }
    t.errorBody()?.let {
      onFailure(it,t.code())
    }
    Logger.error(t.toString())
  }

  override fun onError(e: Throwable) {
    Log.e(TAG, e.message)
  }

  override fun onSuccess(body: T) {
    Logger.debug(body.toString())
  }

  override fun onSuccess(body: T, headers: Headers) {
  }

  override fun onFailure(errorBody: ResponseBody, code: Int) {
    Logger.debug(errorBody.string())
  }

}
