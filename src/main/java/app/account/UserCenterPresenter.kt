package app.account

import heartbeat.ApiException
import heartbeat.HttpUtils
import heartbeat.ResultCallback
import mvp.BasePresenter
import org.json.JSONObject
import session.QGDataManager

/**
 * Loads the account centre's user info and the guest CD key. Both account centre screens
 * implement UserCenterView, each overriding only the events it shows.
 */
class UserCenterPresenter(view: UserCenterView) : BasePresenter<UserCenterPresenter.UserCenterView?>(view) {

    interface UserCenterView {
        fun showMessage(string: String) {}
        fun onDataLoaded(dataJson: JSONObject) {}
        fun onNickNameChanged() {}
        fun refreshAccountFragment() {}
        fun showRequestError(error: ApiException) {}
        fun showCdKeyDialog(dataJson: JSONObject) {}
        fun onLoadEmpty() {}
    }

    /**
     * The answer's "data" is the user object of a login answer, so it is merged into the stored
     * user the same way. An answer without data reports onLoadEmpty.
     */
    fun loadUserInfo() {
        HttpUtils.postAsync("/api/user/info", uidParams(), object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val data = result.optJSONObject("data")
                if (data == null || data.length() == 0) {
                    view?.onLoadEmpty()
                    return
                }
                QGDataManager.parseLoginData(data.toString(), null)
                view?.onNickNameChanged()
                view?.onDataLoaded(data)
            }

            override fun onFailed(error: ApiException) {
                view?.showRequestError(error)
            }
        })
    }

    /**
     * The answer's "data" holds "cdkey" and "uid".
     */
    fun requestCdKey() {
        HttpUtils.postAsync("/api/user/cdkey", uidParams(), object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val data = result.optJSONObject("data")
                if (data == null) {
                    view?.onLoadEmpty()
                } else {
                    view?.showCdKeyDialog(data)
                }
            }

            override fun onFailed(error: ApiException) {
                view?.showRequestError(error)
            }
        })
    }

    private fun uidParams(): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        map["uid"] = QGDataManager.userData?.uid
        return map
    }
}
