/*
 * Shows a list of LoginItemBean login options in a RecyclerView, inflating one row layout per
 * item. Each bound row gets a touch listener that switches to the selected background, white title
 * and iconSelected on press, and restores the normal look on release or cancel. A release also
 * reports the item's loginType to itemClickListener, which the host assigns after construction.
 * With no listener set, touches only change the look. Press feedback and the click both come from
 * raw touch events, not from a click listener.
 */
package app.login

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.utils.log.BBTLog

class LoginTypeAdapter(private val itemList: List<LoginItemBean>) :
    RecyclerView.Adapter<LoginTypeAdapter.LoginTypeViewHolder>() {

    /**
     * Read at each release rather than at bind time, so a listener assigned after rows are bound
     * still receives clicks.
     */
    var itemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int = itemList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoginTypeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_login_type, parent, false)
        return LoginTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: LoginTypeViewHolder, position: Int) {
        holder.bind(itemList[position])
    }

    inner class LoginTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView = itemView.findViewById(R.id.loginIV)
        private val titleView: TextView = itemView.findViewById(R.id.loginTV)

        fun bind(item: LoginItemBean) {
            titleView.text=item.title
            iconView.setBackgroundResource(item.iconNormal)
            // Returning true consumes every event starting with the down, so this row keeps
            // receiving the move, up and cancel events that follow. Actions such as ACTION_MOVE
            // match no branch and change nothing.
            itemView.setOnTouchListener { v, event ->

                BBTLog.i("=======Event："+event.action)
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.setBackgroundResource(R.drawable.ph_login_btn_round_bg_selected)
                        titleView.setTextColor(itemView.context.resources.getColor(R.color.hw_white))
                        iconView.setBackgroundResource(item.iconSelected)
                    }
                    MotionEvent.ACTION_UP -> {
                        // Reports first and then restores the look; the listener receives the
                        // loginType of the item this holder was last bound to.
                        itemClickListener?.onItemClick(item.loginType)
                        showNormalState(itemView,item)
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        // A cancel, such as the parent taking over a scroll gesture, restores the
                        // normal look without reporting a click.
                        showNormalState(itemView,item)
                    }
                }
                true
            }
        }

        /**
         * Undoes all three changes made on ACTION_DOWN: the row background, the title colour and
         * the icon.
         */
        private fun showNormalState(view: View, item:LoginItemBean) {
            view.setBackgroundResource(R.drawable.ph_login_btn_round_bg)
            titleView.setTextColor(view.context.resources.getColor(R.color.ph_no_account_login_text))
            iconView.setBackgroundResource(item.iconNormal)
        }
    }
    interface OnItemClickListener {
        fun onItemClick(type: String)
    }
}
