/*
 * Shows a two-tab grid of built-in avatar images, lets the user pick one, and broadcasts the pick
 * when they confirm. onCreate wires up the adapter, the five-column grid and the click handlers.
 * select swaps the tab styling and reloads that tab's list. buildAvatarItems turns a list of
 * drawable ids into Avatar rows and pushes them to the adapter. curTab, selectedIndex and
 * avatarList are the shared state these steps read and update.
 */
package com.dramenia.client.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dramenia.base.ui.BaseAutoSizeActivity
import com.dramenia.client.R
import com.dramenia.client.bean.Avatar
import com.dramenia.client.config.UserSession
import com.dramenia.client.event.AvatarChangedEvent
import com.dramenia.client.ui.adapter.ChangeAvatarAdapter
import com.dramenia.client.util.showToast
import com.dramenia.client.utils.DensityUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sxu.shadowdrawable.ShadowDrawable
import kotlinx.android.synthetic.main.activity_changeavatar.*

/**
 * @Des 更换头像页面
 * */
class ChangeAvatarActivity : BaseAutoSizeActivity() {

    var changeAvatarAdapter: ChangeAvatarAdapter? = null

    // The drawable id list now on screen; item clicks rebuild from it, so a pick always applies to
    // the active tab.
    var avatarList: List<Int> = ArrayList()

    var avatarLayoutManager: GridLayoutManager? = null

    // Tab 1 is the default, matching the tab-one list loaded first and the bold tv_tab1 set at the
    // end of onCreate.
    private var curTab =1//默认1

    // Index into the current tab's list; -1 means nothing is picked yet.
    private var selectedIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changeavatar)
        window?.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
        )
            setStatusBarBackground(R.color.white)
        setNavigationBarBackground(R.color.transparent)

        // While this call runs, changeAvatarAdapter is still null, so buildAvatarItems skips
        // setData and its returned list seeds the adapter instead.
        changeAvatarAdapter =  ChangeAvatarAdapter(buildAvatarItems(null,UserSession.StudentSession.getTabOneAvatars()),this)
        // Rebuilding the whole list around the tapped avatar clears the flag on any earlier pick,
        // so only one item is ever marked.
        changeAvatarAdapter?.setOnItemClick { avatar ->
            buildAvatarItems(avatar,avatarList)
        }

        avatarLayoutManager = GridLayoutManager(this, 5, RecyclerView.VERTICAL, false)
        rv_avatar?.let {
            it.setHasFixedSize(true)
            it. layoutManager = avatarLayoutManager
            it.adapter = changeAvatarAdapter
        }

        // Tapping the tab that is already active does nothing, so an existing pick on it is kept.
        tv_tab1.setOnClickListener {
            if (curTab != 1) {
                select( 1)
            }
        }
        tv_tab2.setOnClickListener {
            if (curTab != 2) {
                select(2)
            }
        }
        iv_back.setOnClickListener{
            finish()
        }
        ab_sure.setOnClickListener{
            if (selectedIndex >=0){
                // The event carries the tab as well as the index because the same index means a
                // different image on each tab; subscribers must listen on the same key.
                LiveEventBus.get<AvatarChangedEvent>("CHANGEAVATAR").post(AvatarChangedEvent(curTab,selectedIndex))
                showToast("修改成功",false)
            }
            // This runs even with no pick, so confirming without choosing just leaves the page.
            finish()
        }
        ShadowDrawable.setShadowDrawable(ab_sure_bg, Color.parseColor("#FFFD653C") , DensityUtils.dp2px(this, 35F),
                Color.parseColor("#52FD653C") , DensityUtils.dp2px(this, 8F), 0, 0)
        tv_tab1.paint?.run {
            isFakeBoldText = true
        }
        setBackEnable(true)

    }

    private fun select(tab: Int) {
        curTab = tab
        // A pick belongs to its own tab, so switching tabs drops it.
        selectedIndex = -1
        if (tab == 1) {
            tv_tab1.paint?.isFakeBoldText = true
            tv_tab1.setTextColor(ContextCompat.getColor(this, R.color.main_orange))
            tv_tab2.paint?.isFakeBoldText = false
            tv_tab2.setTextColor(ContextCompat.getColor(this, R.color.text_gray1))
            iv_tab1.visibility = View.VISIBLE
            iv_tab2.visibility = View.GONE
            // Passing null marks no item as selected.
            buildAvatarItems(null,UserSession.StudentSession.getTabOneAvatars())
        } else {
            tv_tab2.paint?.isFakeBoldText = true
            tv_tab2.setTextColor(ContextCompat.getColor(this, R.color.main_orange))
            tv_tab1.paint?.isFakeBoldText = false
            tv_tab1.setTextColor(ContextCompat.getColor(this, R.color.text_gray1))
            iv_tab2.visibility = View.VISIBLE
            iv_tab1.visibility = View.GONE
            buildAvatarItems(null,UserSession.StudentSession.getTabTwoAvatars())
        }
    }

    private fun buildAvatarItems(avatar: Avatar?, avatarResIds: List<Int>): List<Avatar> {
        // Only a non-null avatar updates selectedIndex; a null one leaves it unchanged, which is
        // why select resets it itself.
        val id = avatar?.let {
            selectedIndex = avatar.id
            avatar.id
        } ?:-1
        val avatars: MutableList<Avatar> = ArrayList()
        val count = avatarResIds.size
        for (i in 0 until count) {
            val fileResId = avatarResIds[i]
            // The id is the position in avatarResIds. Tapping index 2 of five gives the flags false, false,
            // true, false, false.
            avatars.add(Avatar(i, fileResId, id == i))
        }
        avatarList = avatarResIds
        changeAvatarAdapter?.setData(avatars)
        return avatars
    }



}
