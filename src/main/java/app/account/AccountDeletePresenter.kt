/*
 * Handles account removal for a view. Each public method checks for a logged-in user, posts one
 * asynchronous request through HttpUtils, and reports the outcome to the view, which may be null
 * when the callback runs.
 */
package app.account

import heartbeat.ApiException
import heartbeat.HttpUtils
import heartbeat.ResultCallback
import org.json.JSONObject
import mvp.BasePresenter
import session.QGDataManager

class AccountDeletePresenter(view: AccountDeleteView) : BasePresenter<AccountDeletePresenter.AccountDeleteView?>(view) {
    interface AccountDeleteView {
        fun onDeleteSuccess()
        fun showError(msg: String?)
    }

    /**
     * Neither request runs without logged-in userData. Both requests report success through the
     * same onDeleteSuccess, so the view cannot tell a deactivation from a move to trash.
     */
    fun deactivateAccount() {
        if (QGDataManager.userData == null) {
            view?.showError("user is not logged in")
            return
        }
        // Posts an empty parameter map, so no uid is sent, unlike moveUserToTrash.
        HttpUtils.postAsync("/api/user/deactivate", HashMap<String, Any>(),
            object : ResultCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    view?.onDeleteSuccess()
                }

                override fun onFailed(error: ApiException) {
                    view?.showError(error.message)
                }
            })
    }

    /**
     * Posts the logged-in user's uid with tStatus 1 to the trash endpoint.
     */
    fun moveUserToTrash() {
        if (QGDataManager.userData == null) {
            view?.showError("user is not logged in")
            return
        }
        val map = HashMap<String, Any?>()
        // userData was null-checked just above, and the !! relies on it not changing in between.
        map["uid"] = QGDataManager.userData!!.uid
        map["tStatus"] = 1
        HttpUtils.postAsync("/v1/auth/cUserTrash", map, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onDeleteSuccess()
            }

            override fun onFailed(error: ApiException) {
                // error.message may be null, and showError accepts a null message.
                view?.showError(error.message)
            }
        })
    }
}
