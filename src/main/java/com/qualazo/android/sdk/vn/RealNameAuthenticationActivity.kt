/*
 * Collects a user's identity details, checks them field by field, and posts them to the server for
 * real-name verification. onCreate inflates the layout and calls initView, which reads two config
 * flags, hides controls, attaches icons and date pickers, and wires the submit button. The two
 * date fields are filled only by showDatePicker, which keeps each field's last chosen date in its
 * own set of fields so the picker reopens on it. submitIdentity shows a loading indicator, posts
 * asynchronously and dismisses the indicator in both callbacks. It then shows a dialog, and the
 * screen closes on OK only when the response reports an identify value of at least 18.
 */
package com.qualazo.android.sdk.vn

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.base.BaseActivity
import com.qualazo.android.sdk.utils.log.BBTLog

import heartbeat.ApiException
import heartbeat.HttpUtils
import heartbeat.ResultCallback

import session.QGDataManager

import app.share.AlertDialogBuilder
import app.share.WindowUtils

import ui.DatePickerDialogFragment

import java.util.Calendar
import java.util.HashMap

import org.json.JSONObject

/**
 * isForced is read from the config once, when the activity is constructed, so a config change made
 * while the screen is open has no effect on it.
 */
class RealNameAuthenticationActivity : BaseActivity() {

    // Mode 2 makes the verification mandatory: the screen cannot be closed or left with back
    private val isForced = QGDataManager.config.featureConfig.realNameMode == 2
    /**
     * Birthday chosen in the picker, with -1 meaning nothing chosen yet; the values are handed
     * back to the picker when it is reopened.
     */
    private var birthYear: Int = -1
    private var birthMonth: Int = -1
    private var birthDay: Int = -1
    /**
     * Issuance date, stored apart from the birthday so each picker reopens on its own last choice
     * rather than on the other field's date.
     */
    private var idTimeYear: Int = -1
    private var idTimeMonth: Int = -1
    private var idTimeDay: Int = -1
    // Simplified form: the ID, address and issuance fields are hidden and not checked
    private var isSimple = true

    private fun initView() {
        // The flag must be read before the visibility branch below, because the field default of
        // true would otherwise always apply.
        isSimple = QGDataManager.config.featureConfig.simpleRealName
        initTitleBar()
        // Hiding close and back works together with onBackPressed so that a forced screen offers
        // no way out except a successful submission.
        if (isForced) {
            findViewById<View>(R.id.ib_close).visibility = View.INVISIBLE
            findViewById<View>(R.id.ib_back).visibility = View.INVISIBLE
        }
        // The date fields are clicked rather than typed into, and their text is written only by
        // the picker's listener.
        findViewById<TextView>(R.id.birthdayET).setOnClickListener {
            showDatePicker(findViewById(R.id.birthdayET))
        }
        findViewById<TextView>(R.id.idTimeET).setOnClickListener {
            showDatePicker(findViewById(R.id.idTimeET))
        }
        // These four fields are shown in both modes, so their icons are always applied.
        applyIconDrawable(R.id.nameET, R.drawable.ph_vn_username)
        applyIconDrawable(R.id.phoneET, R.drawable.ph_vn_phone)
        applyIconDrawable(R.id.birthdayET, R.drawable.ph_vn_birthday)
        applyIconDrawable(R.id.emailET, R.drawable.ph_vn_email)
        // In simple mode the four rows are hidden but not removed, so their fields stay empty and
        // are still read and sent as empty strings.
        if (isSimple) {
            findViewById<LinearLayout>(R.id.addressLL).visibility = View.GONE
            findViewById<LinearLayout>(R.id.idLL).visibility = View.GONE
            findViewById<LinearLayout>(R.id.idAddressLL).visibility = View.GONE
            findViewById<LinearLayout>(R.id.idTimeLL).visibility = View.GONE
        } else {
            applyIconDrawable(R.id.idET, R.drawable.ph_vn_id)
            applyIconDrawable(R.id.idAddressET, R.drawable.ph_vn_id_address)
            applyIconDrawable(R.id.addressET, R.drawable.ph_vn_address)
            applyIconDrawable(R.id.idTimeET, R.drawable.ph_vn_id_time)
        }
        // A tap on the background closes the soft keyboard.
        findViewById<LinearLayout>(R.id.rootView).setOnClickListener { v->
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
        }
        // Fields are checked in order: name, birthday, phone, email, then the four extra fields
        // when not simple. The first empty one shows its tip and stops the submit. Tips of the
        // fields that passed are hidden again, while tips of later fields keep their previous
        // state.
        findViewById<Button>(R.id.submitBtn).setOnClickListener{
            var name = findViewById<EditText>(R.id.nameET).text.toString().trim()
            if (TextUtils.isEmpty(name)) {
                findViewById<TextView>(R.id.nameTipsTV).visibility = View.VISIBLE
                return@setOnClickListener
            } else {
                findViewById<TextView>(R.id.nameTipsTV).visibility = View.INVISIBLE
            }
            var birthDate = findViewById<TextView>(R.id.birthdayET).text.toString().trim()
            if (TextUtils.isEmpty(birthDate)) {
                findViewById<TextView>(R.id.birthdayTipsTV).visibility = View.VISIBLE
                return@setOnClickListener
            } else {
                findViewById<TextView>(R.id.birthdayTipsTV).visibility = View.INVISIBLE
            }
            var phone = findViewById<EditText>(R.id.phoneET).text.toString().trim()
            if (TextUtils.isEmpty(phone)) {
                findViewById<TextView>(R.id.phoneTipsTV).visibility = View.VISIBLE
                return@setOnClickListener
            } else {
                findViewById<TextView>(R.id.phoneTipsTV).visibility = View.INVISIBLE
            }
            var email = findViewById<EditText>(R.id.emailET).text.toString().trim()
            if (TextUtils.isEmpty(email)) {
                findViewById<TextView>(R.id.emailTipsTV).visibility = View.VISIBLE
                return@setOnClickListener
            } else {
                findViewById<TextView>(R.id.emailTipsTV).visibility = View.INVISIBLE
            }
            // These four are read even in simple mode, so the request always carries all eight
            // keys.
            var identifyNumber = findViewById<EditText>(R.id.idET).text.toString().trim()
            var address = findViewById<EditText>(R.id.addressET).text.toString().trim()
            var idAddress = findViewById<EditText>(R.id.idAddressET).text.toString().trim()
            var idTime = findViewById<TextView>(R.id.idTimeET).text.toString().trim()
            if (!isSimple) {
                if (TextUtils.isEmpty(identifyNumber)) {
                    findViewById<TextView>(R.id.idTipsTV).visibility = View.VISIBLE
                    return@setOnClickListener
                } else {
                    findViewById<TextView>(R.id.idTipsTV).visibility = View.INVISIBLE
                }
                if (TextUtils.isEmpty(address)) {
                    findViewById<TextView>(R.id.addressTipsTV).visibility = View.VISIBLE
                    return@setOnClickListener
                } else {
                    findViewById<TextView>(R.id.addressTipsTV).visibility = View.INVISIBLE
                }
                if (TextUtils.isEmpty(idAddress)) {
                    findViewById<TextView>(R.id.idAddressTipsTV).visibility = View.VISIBLE
                    return@setOnClickListener
                } else {
                    findViewById<TextView>(R.id.idAddressTipsTV).visibility = View.INVISIBLE
                }
                if (TextUtils.isEmpty(idTime)) {
                    findViewById<TextView>(R.id.idTimeTipsTV).visibility = View.VISIBLE
                    return@setOnClickListener
                } else {
                    findViewById<TextView>(R.id.idTimeTipsTV).visibility = View.INVISIBLE
                }
            }
            submitIdentity(
                findViewById<EditText>(R.id.nameET).text.toString().trim(),
                identifyNumber, birthDate, phone, email, address, idAddress, idTime)
        }
    }

    /**
     * When forced, back presses are swallowed and the activity stays open.
     */
    override fun onBackPressed() {
        if (!isForced){
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, since every lookup there depends on it.
        setContentView(R.layout.ph_activity_vn_real_name_authentication)
        initView()
    }

    /**
     * Rasterises the drawable into a square bitmap, with the side from WindowUtils.dp2px for 25dp,
     * and sets it as the view's left compound drawable. If the resource gives no drawable, the
     * field is left unchanged.
     */
    private fun applyIconDrawable(id: Int, resId: Int) {
        val view = findViewById<TextView>(id)
        val drawable = ContextCompat.getDrawable(this, resId)
        if (drawable != null) {
            val size = WindowUtils.dp2px(this, 25f)
            var bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Render the drawable at a fixed 25dp size as the left icon
            drawable.setBounds(0, 0, size, size)
            drawable.draw(canvas)
            // With intrinsic bounds the icon takes the bitmap's own size, and the top, right and
            // bottom drawables are cleared.
            view.setCompoundDrawablesWithIntrinsicBounds(
                BitmapDrawable(this.resources, bitmap), null, null, null)
        }

    }

    /**
     * Shows a date picker and writes the chosen date as dd/MM/yyyy into the given field.
     */
    private fun showDatePicker(editText: TextView) {
        // The stored birthday is the default, and it is swapped for the issuance date when the
        // clicked view is the issuance field.
        var tempYear = birthYear
        var tempMonth = birthMonth
        var tempDay = birthDay
        if (editText.id == R.id.idTimeET) {
            tempYear = idTimeYear
            tempMonth = idTimeMonth
            tempDay = idTimeDay
        }
        val calendar = Calendar.getInstance()
        // Each part that is still -1 falls back to today's date. The month is Calendar.MONTH plus
        // 1, because Calendar months start at 0; March becomes 3.
        if (tempYear == -1) tempYear = calendar.get(Calendar.YEAR)
        if (tempMonth == -1) tempMonth = calendar.get(Calendar.MONTH) + 1
        if (tempDay == -1) tempDay = calendar.get(Calendar.DAY_OF_MONTH)
        val datePicker = DatePickerDialogFragment(tempYear, tempMonth, tempDay)
        // The chosen date is stored before formatting, so the next opening of the same picker
        // starts on it.
        datePicker.setOnDateSetListener{year, month, day->
            if (editText.id == R.id.idTimeET) {
                idTimeYear = year
                idTimeMonth = month
                idTimeDay = day
            } else {
                birthYear = year
                birthMonth = month
                birthDay = day
            }
            // Day and month are zero-padded to two digits. Day 5, month 3 and year 2001 are
            // written as "05/03/2001".
            var tempDayStr = day.toString()
            if (day < 10) tempDayStr = "0$day"
            var tempMonthStr = month.toString()
            if (month < 10) tempMonthStr = "0$month"
            editText.setText("$tempDayStr/$tempMonthStr/$year")
        }
        datePicker.show(supportFragmentManager, "DatePicker")
    }

    /**
     * Sends the identity data to the server and shows the result in a dialog.
     */
    private fun submitIdentity(fullname: String,
                               idNumber: String,
                               birthDate: String,
                               phone: String,
                               email: String,
                               address: String,
                               idAddress: String,
                               idTime: String) {
        // The indicator shown here is dismissed first thing in both onSuccess and onFailed.
        showLoading("")
        // Field values are mapped to the server's key names. The issuance date and issuance
        // address go under issuance_date and issuance_address.
        val params = HashMap<String, Any>()
        params["full_name"] = fullname
        params["identify_number"] = idNumber
        params["birthday"] = birthDate
        params["phone_number"] = phone
        params["email"] = email
        params["address"] = address
        params["issuance_date"] = idTime
        params["issuance_address"] = idAddress
        HttpUtils.postAsync("/api/user/identify/vn", params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    dismissLoading()
                    var success = false
                    // success stays false unless a data object is present and its identify value
                    // is 18 or more. A response with identify 17 still shows its message, but OK
                    // leaves the screen open.
                    if (result != null) {
                        val data = result.optJSONObject("data")
                        if (data != null && data.getInt("identify") >= 18) {
                            success = true
                        }
                    }
                    // The dialog text is the response's msg, which is an empty string when the key
                    // is absent.
                    val tips = result?.optString("msg") ?: ""
                    var act = this@RealNameAuthenticationActivity
                    AlertDialogBuilder.Builder(act)
                        .setTitle(act.resources.getString(R.string.hw_account_recover_title)).setMessage(tips)
                        .setPositiveButton(act.resources.getString(R.string.hw_network_dialog_ok)) {
                                // Close the screen only when the server accepted the identity
                                if (success) act.finish()
                            }.create().show()
                }

                // Errors are logged and shown in a dialog whose OK does nothing, so the form stays
                // filled in and the user can submit again.
                override fun onFailed(error: ApiException) {
                    dismissLoading()
                    BBTLog.e("real name authentication error:"+error.errorMessage())
                    AlertDialogBuilder.Builder(this@RealNameAuthenticationActivity)
                        .setTitle(resources.getString(R.string.hw_account_recover_title))
                        .setMessage(error.errorMessage())
                        .setPositiveButton(resources.getString(R.string.hw_network_dialog_ok)) {
                        }.create().show()
                }
            })
    }

}
