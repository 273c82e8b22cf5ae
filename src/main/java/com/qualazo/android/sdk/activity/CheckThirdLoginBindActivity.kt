package com.qualazo.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.qualazo.android.sdk.base.BaseActivity
import auth.FacebookLogin
import auth.GoogleAuthHelper

class CheckThirdLoginBindActivity : BaseActivity() {

    private val bindHelper = FacebookLogin()

    private val bindFlow = GoogleAuthHelper()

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

    /**
     * Every result goes to both helpers, whichever of them started the flow. Loading is closed
     * first in all cases.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dismissLoading()
        bindHelper.onActivityResult(requestCode, resultCode, data)
        bindFlow.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")
        val type = intent.getStringExtra("type")
        // "8" runs the Google bind flow and "6" the Facebook one. Any other value, or no extra at
        // all, closes the screen at once.
        when (type) {
            "8" -> {
                bindFlow.setup(this, bindCallback)
                bindFlow.startLogin(this)
            }
            "6" -> {
                bindHelper.setCallback(bindCallback)
                bindHelper.start(this)
            }
            else -> {
                finish()
            }
        }
    }

}
