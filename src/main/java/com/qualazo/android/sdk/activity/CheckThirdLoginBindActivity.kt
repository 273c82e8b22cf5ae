/*
 * Runs a Google or Facebook sign-in only to check account binding. start passes the type, and
 * onCreate shows loading and launches the matching helper with a shared BindCheckCallback. Results
 * come back through onActivityResult.
 */
package com.qualazo.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.qualazo.android.sdk.base.BaseActivity
import auth.FacebookLogin
import auth.GoogleAuthHelper

class CheckThirdLoginBindActivity : BaseActivity() {

    private val facebookLogin = FacebookLogin()

    private val googleAuthHelper = GoogleAuthHelper()

    /**
     * Created on first access, which happens in onCreate.
     */
    private val bindCallback by lazy {
        BindCheckCallback(this)
    }

    companion object {
        fun start(activity: Activity, type: String) {
            val intent = Intent(activity, CheckThirdLoginBindActivity::class.java)
            intent.putExtra("type", type)
            activity.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dismissLoading()
        // Results go to both helpers, whichever one started the sign-in.
        facebookLogin.onActivityResult(requestCode, resultCode, data)
        googleAuthHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")
        val type = intent.getStringExtra("type")
        // Only "8" (Google helper) and "6" (Facebook helper) are handled. Any other type, or a
        // missing one, finishes at once and no listener method is called.
        when (type) {
            "8" -> {
                googleAuthHelper.setup(this, bindCallback)
                googleAuthHelper.startLogin(this)
            }
            "6" -> {
                facebookLogin.setCallback(bindCallback)
                facebookLogin.start(this)
            }
            else -> {
                finish()
            }
        }
    }

}
