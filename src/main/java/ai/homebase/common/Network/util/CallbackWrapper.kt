/*
 * Observes Retrofit responses from an RxJava stream and fans each one out to the IResult hooks,
 * turning error bodies into APIError objects. When a body is present, onNext calls the three
 * onSuccess overloads in order: no-arg, then body, then body with headers. It then handles any
 * error body, and onError reports stream failures as code 600. Subclasses override the hooks they
 * need, while the defaults here only log or do nothing.
 */
package ai.homebase.common.Network.util

import ai.homebase.common.Tools.Logger

import android.util.Log

import com.google.gson.Gson

import io.reactivex.observers.DisposableObserver

import okhttp3.Headers
import okhttp3.ResponseBody

import retrofit2.Response

open class CallbackWrapper<T : BaseResponse> : DisposableObserver<Response<T>>(), IResult<T> {

  companion object {
    val TAG = CallbackWrapper::class.simpleName
  }

  override fun onComplete() {
    Log.d(TAG, "onComplete")
  }

  override fun onNext(t: Response<T>) {
    t.body()?.let {
      onSuccess()
      onSuccess(it)
      onSuccess(it, t.headers())
    } ?: if (t.isSuccessful) {
      onSuccess()
    }
    t.errorBody()?.let {
      // The no-arg onFailure fires before any parsing, including for 401.
      onFailure()
      if (t.code() != 401) {
        val errorBody = it.string()
        // A body stream can be read only once, so its text is kept and re-wrapped for
        // errorResponse.
        val errorResponseBody = ResponseBody.create(it.contentType(), errorBody)
        // A JSON array body cannot be parsed into an APIError
        if (errorBody.startsWith("[")) {
          Logger.leaveBreadcrumb(errorBody)
        } else {
          try {
            val error = Gson().fromJson(errorBody, APIError::class.java)
            error?.run {
              errorResponse = errorResponseBody
              onFailure(this)
              Logger.error(error.message)
            } ?: run {
              APIError(t.code(), t.message().ifEmpty { errorBody }).apply {
                errorResponse = errorResponseBody
                onFailure(this)
              }
            }
          } catch (e: Exception) {
            APIError(t.code(), errorBody).apply {
              errorResponse = errorResponseBody
              onFailure(this)
            }
          }
        }
      } else {
        val body = it.string()
        // A 401 skips JSON parsing and passes its raw text on as the message.
        APIError(401, body).apply {
          errorResponse = ResponseBody.create(it.contentType(), body)
          onFailure(this)
        }
      }
    }
    Logger.debug(t.toString())
  }

  override fun onError(e: Throwable) {
    onFailure()
    // 600 marks a failure that arrived without any HTTP response.
    onFailure(APIError(600, e.message))

    if (e.message?.contains("Expected BEGIN_OBJECT but was BEGIN_ARRAY") == true) {
      Logger.debug(e)
    } else {
      Logger.error(e)
      e.printStackTrace()
    }
  }

  override fun onSuccess(body: T) {
    Logger.debug(body.toString())
  }

  override fun onFailure(error: APIError) {
    // Prefers the re-wrapped error body, which can still be read once here; otherwise it logs the
    // APIError serialized as JSON.
    Logger.leaveBreadcrumb(error.errorResponse?.string() ?: Gson().toJson(error, APIError::class.java))
  }

  override fun onSuccess(body: T, headers: Headers) {
  }

  override fun onFailure() {
  }

  override fun onSuccess() {
  }
}
