/*
 * Feeds a RecyclerView with avatar images, drawing the selected one with a different background
 * and foreground and passing taps to a listener. Selection comes from each Avatar's selected flag,
 * which the adapter only reads. setData swaps the list and redraws every row.
 */
package com.dramenia.client.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter
import com.dramenia.client.R
import com.dramenia.client.bean.Avatar

class ChangeAvatarAdapter(list: List<Avatar>, context: Context?) : BaseRecyclerAdapter<ChangeAvatarAdapter.AvatarAdapterViewHolder?>() {

    /**
     * Throws at construction if no context is given. The context is needed to load the background
     * drawables.
     */
    private var context: Context = context!!
    private var avatars: List<Avatar?> = list
    /**
     * setOnItemClick must run before any avatar is tapped, or the click throws because the
     * listener is uninitialized.
     */
    private lateinit var listener: (Avatar) -> Unit

    override fun getAdapterItemCount(): Int {
        return avatars.size
    }

    /**
     * A holder made here has no views looked up, so onBindViewHolder's safe calls leave it
     * untouched.
     */
    override fun getViewHolder(view: View): AvatarAdapterViewHolder {
        return AvatarAdapterViewHolder(view, false)
    }

    override fun getAdapterItemViewType(position: Int): Int {
        return 0
    }

    fun setData(avatars: List<Avatar>) {
        this.avatars = avatars
        notifyDataSetChanged()
    }

    fun setOnItemClick(listener: (Avatar) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, isItem: Boolean): AvatarAdapterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_avatar, parent, false)
        return AvatarAdapterViewHolder(view, true)
    }

    override fun onBindViewHolder(holder: AvatarAdapterViewHolder?, position: Int, isItem: Boolean) {
        val drawableItem = avatars[position]

        if (holder != null && drawableItem != null) {
            holder.ivAvatar?.setImageResource(drawableItem.avatar)
            holder.ivAvatar?.setOnClickListener {
                listener.invoke(drawableItem)
            }

            // Both branches set background and foreground so a recycled row never keeps the
            // previous item's look.
            if (drawableItem.selected) {
                holder.ivAvatar?.background = ContextCompat.getDrawable(context, R.drawable.avatar_bg2)
                holder.ivAvatarFg?.setImageResource(R.drawable.avatar_fg2)
            } else {
                holder.ivAvatar?.background = ContextCompat.getDrawable(context, R.drawable.avatar_bg)
                holder.ivAvatarFg?.setImageResource(R.drawable.avatar_fg)
            }
        }
    }

    fun getItem(position: Int): Avatar? {
        // Returns null past the end, for example position 5 of a 5-item list. A negative position
        // still throws.
        return if (position < avatars.size) avatars[position] else null
    }

    class AvatarAdapterViewHolder(itemView: View, isItem: Boolean) : RecyclerView.ViewHolder(itemView) {
        var ivAvatar: ImageView? = null
        var ivAvatarFg: ImageView? = null

        init {
            if (isItem) {
                ivAvatar = itemView.findViewById(R.id.iv_avatar)
                ivAvatarFg = itemView.findViewById(R.id.iv_avatar_fg)
            }
        }
    }
}
