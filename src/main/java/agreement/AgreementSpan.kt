/*
 * Makes a run of text clickable so that a tap opens the user terms or the privacy policy screen,
 * depending on the type passed in. The link is drawn in a color resource with no underline.
 */
package agreement

import android.app.Activity
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.SdkCore
import com.qualazo.android.sdk.activity.YQUserTermsActivity
import java.lang.ref.WeakReference

/**
 * Through the overloads, Java callers may leave out colorRes and get the default agreement color.
 */
public class AgreementSpan @JvmOverloads constructor(activity: Activity, type: Int, colorRes: Int  = R.color.qg_agreement_service_and_policy_color) : ClickableSpan() {


    private var colorRes:Int  = R.color.qg_agreement_service_and_policy_color

    private var activityRef: WeakReference<Activity>
    private var type = 0 //1 为用户协议，2为隐私政策

    init {
        this.colorRes = colorRes
        // A weak reference keeps the span from holding a finished activity alive; once that
        // activity is collected, a tap does nothing.
        activityRef = WeakReference(activity)
        this.type = type
    }



    companion object {
        const val TYPE_USER_TERMS   = 1
        const val TYPE_USER_PRIVACY = 2


    }

    override fun onClick(widget: View) {
        // Any type other than the two constants is ignored.
        when (type) {
            TYPE_USER_TERMS -> {
                /**
                 * 打开用户条款
                 */
                activityRef.get()?.also { YQUserTermsActivity.openUserTerms(it) }
            }
            TYPE_USER_PRIVACY -> {
                /**
                 * 打开隐私条款
                 */
                activityRef.get()?.also { YQUserTermsActivity.openPolicy(it) }
            }
            else -> {
            }
        }
    }


    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        val context = SdkCore.getInstance().getContext()
        // Without an SDK context, the color set by the superclass stays.
        if(context != null){
            ds.color = ContextCompat.getColor(context, colorRes)
        }
        ds.isUnderlineText = false
    }
}
