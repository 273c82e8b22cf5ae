/*
 * Receives an asynchronous result of type T, or an ApiException on failure.
 */
package heartbeat

interface ResultCallback<T> {
    fun onSuccess(result:T)
    fun onFailed(error:ApiException)
}
