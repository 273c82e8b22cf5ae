/*
 * Forwards a password change to UserApi.changePassword and maps its callback onto the view.
 * Success calls onModifySuccess, and a failure passes the error's message to onModifyFailed.
 */
package app.account

import heartbeat.ApiException
import heartbeat.ResultCallback
import login.UserApi
import mvp.BasePresenter
import org.json.JSONObject

/**
 * Sends a password change for the logged-in account; UserApi hashes both passwords.
 */
class ModifyPwPresenter(view: ModifyPwView) : BasePresenter<ModifyPwPresenter.ModifyPwView?>(view) {

    interface ModifyPwView {
        fun onModifySuccess()
        fun onModifyFailed(message: String)
    }

    fun modifyPassword(oldPassword: String, newPassword: String) {
        UserApi.changePassword(oldPassword, newPassword, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // When view is null, the result is dropped and nothing is told.
                view?.onModifySuccess()
            }

            override fun onFailed(error: ApiException) {
                view?.onModifyFailed(error.msg)
            }
        })
    }
}
