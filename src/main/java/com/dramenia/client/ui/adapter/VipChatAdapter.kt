/*
 * Binds VIP chat messages to RecyclerView rows. Each row shows either a sender-prefixed text
 * message or a sender prefix followed by an image loaded with Glide. Names of senders other than
 * the current student get a teacher tag coloured orange. A send-time label is shown only for
 * messages whose time checkAddTime recorded when they arrived through setData or addItem, so items
 * must enter through those methods for their labels to appear. Image taps go to the lambda from
 * setOnItemClick, which must be set before any image is tapped.
 */
package com.dramenia.client.ui.adapter

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter
import com.bumptech.glide.Glide
import com.dramenia.client.R
import com.dramenia.client.bean.VipMsgInfo
import com.dramenia.client.config.UserSession
import com.dramenia.client.config.VipConstant
import com.dramenia.client.util.parseTime

class VipChatAdapter(context: Context?) : BaseRecyclerAdapter<VipChatAdapter.VipChatAdapterViewHolder?>() {
    private var mContext: Context = context!!
    private var list = arrayListOf<VipMsgInfo>()
    /**
     * Times of messages that get a visible send-time label.
     */
    private val timeList = arrayListOf<Long>()
    /**
     * Time of the most recently labelled message; 0 means none has been labelled yet.
     */
    private var lastShowTime = 0L
    private lateinit var listener: (item: VipMsgInfo) -> Unit
    override fun getAdapterItemViewType(position: Int) = 0

    /**
     * Holders built here pass isItem false, so their view fields stay null.
     */
    override fun getViewHolder(view: View): VipChatAdapterViewHolder {
        return VipChatAdapterViewHolder(view, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, isItem: Boolean): VipChatAdapterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vip_chat1, parent, false)
        return VipChatAdapterViewHolder(view, true)
    }

    override fun onBindViewHolder(holder: VipChatAdapterViewHolder?, position: Int, isItem: Boolean) {
        val item = list[position]
        if (holder == null) return
        // The check compares exact time values, so any message with the same time as a labelled
        // one also shows the label.
        if (checkShouldShow(item.msgTime)) {
            holder.tv_send_time?.visibility = View.VISIBLE
            holder.tv_send_time?.text = parseTime(item.msgTime)
        } else
            holder.tv_send_time?.visibility = View.GONE
        // The colour is reset on every bind because recycled holders may carry styling from an
        // earlier row.
        holder.tv_chat_content?.setTextColor(ContextCompat.getColor(mContext, R.color.vip_chat_sender_color2))
        if (item.msgType == VipConstant.VIP_MSG_TYPE_WORDS) {
            if (item.msgSender == UserSession.student!!.id)
                holder.tv_chat_content?.text = "${item.msgSenderName}:${item.msgContent}"
            else {
                val prefix = "[老师]${item.msgSenderName}"
                val content = "$prefix:${item.msgContent}"
                val span = SpannableString(content)
                // The span covers only the tag and name; the colon and content keep the text
                // colour set above.
                span.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.main_orange)), 0, prefix.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                holder.tv_chat_content?.text = span
            }
            holder.iv_chat_content?.visibility = View.GONE
        } else if (item.msgType == VipConstant.VIP_MSG_TYPE_IMG) {
            if (item.msgSender == UserSession.student!!.id)
                holder.tv_chat_content?.text = "${item.msgSenderName}:"
            else {
                val prefix = "[老师]${item.msgSenderName}"
                val span = SpannableString("$prefix:")
                span.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.main_orange)), 0, prefix.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                holder.tv_chat_content?.text = span
            }
            holder.iv_chat_content?.visibility = View.VISIBLE
            // For VIP_MSG_TYPE_IMG, msgContent is the image source passed to Glide.
            Glide.with(mContext).load(item.msgContent).into(holder.iv_chat_content!!)
            // The click listener is set only for image rows, so a recycled text row keeps an
            // earlier listener on its hidden image.
            holder.iv_chat_content?.setOnClickListener { listener.invoke(item) }
        }
    }

    fun setOnItemClick(listener: (item: VipMsgInfo) -> Unit) {
        this.listener = listener
    }

    override fun getAdapterItemCount() = list.size

    fun addItem(item: VipMsgInfo) {
        list.add(item)
        checkAddTime(item)
        notifyItemInserted(list.size - 1)
    }

    fun setData(list: ArrayList<VipMsgInfo>) {
        this.list = list
        // The list is replaced without notifying the view. timeList and lastShowTime keep their
        // values from earlier items and are not cleared.
        list.forEach { checkAddTime(it) }
    }

    fun getData() = list

    // Marks a message time to be shown when more than a minute has passed since the last shown one
    private fun checkAddTime(item: VipMsgInfo) {
        // Times are in milliseconds. If the last label was at 10:00:00, a message at 10:00:45
        // (45000 ms later) gets no label. One at 10:01:01 (61000 ms later) gets a label and
        // becomes the new base.
        if (lastShowTime == 0L || (item.msgTime - lastShowTime > DateUtils.MINUTE_IN_MILLIS)) {
            timeList.add(item.msgTime)
            lastShowTime = item.msgTime
        }
    }

    private fun checkShouldShow(time: Long): Boolean {
        return timeList.contains(time)
    }

    /**
     * Returns null instead of throwing when the position is at or past the end of the list.
     */
    fun getItem(position: Int): VipMsgInfo? {
        return if (position < list.size)
            list[position] else null
    }

    class VipChatAdapterViewHolder(itemView: View, isItem: Boolean) : RecyclerView.ViewHolder(itemView) {
        var tv_send_time: TextView? = null
        var tv_chat_content: TextView? = null
        var iv_chat_content: ImageView? = null

        /**
         * Only inflated item rows look up these views; other holders leave them null.
         */
        init {
            if (isItem) {
                tv_send_time = itemView.findViewById(R.id.tv_send_time)
                tv_chat_content = itemView.findViewById(R.id.tv_chat_content)
                iv_chat_content = itemView.findViewById(R.id.iv_chat_content)
            }
        }
    }
}
