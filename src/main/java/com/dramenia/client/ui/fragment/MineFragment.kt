package com.dramenia.client.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.dramenia.base.config.setInt
import com.dramenia.client.R
import com.dramenia.client.config.UserSession
import com.dramenia.client.event.AvatarChangedEvent
import com.dramenia.client.event.CheckUpdateEvent
import com.dramenia.client.event.StudentChangedEvent
import com.dramenia.client.ui.ChangeAvatarActivity
import com.dramenia.client.ui.ExchangeStuActivity
import com.dramenia.client.ui.FBGuideActivity
import com.dramenia.client.ui.ProtocalActivity
import com.dramenia.client.ui.UpdatePwdActivity
import com.dramenia.client.util.getGradeText
import com.dramenia.client.util.getReginText
import com.dramenia.client.util.getStuAvatar
import com.dramenia.client.util.toActivity
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * The "mine" tab: the current student, and the way to the screens the home tab doesn't reach.
 */
class MineFragment : Fragment() {

    companion object {
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_exchange_stu).setOnClickListener {
            toActivity(this, ExchangeStuActivity::class.java)
        }
        view.findViewById<View>(R.id.tv_change_avatar).setOnClickListener {
            toActivity(this, ChangeAvatarActivity::class.java)
        }
        view.findViewById<View>(R.id.tv_user_manual).setOnClickListener {
            toActivity(this, FBGuideActivity::class.java)
        }
        view.findViewById<View>(R.id.tv_user_agreement).setOnClickListener {
            startActivity(Intent(context, ProtocalActivity::class.java).putExtra("TAG", 1))
        }
        view.findViewById<View>(R.id.tv_user_privacy).setOnClickListener {
            startActivity(Intent(context, ProtocalActivity::class.java).putExtra("TAG", 2))
        }
        view.findViewById<View>(R.id.tv_change_pwd).setOnClickListener {
            startActivity(Intent(context, UpdatePwdActivity::class.java).putExtra("isFromMain", true))
        }
        view.findViewById<View>(R.id.tv_check_update).setOnClickListener {
            LiveEventBus.get<CheckUpdateEvent>("CHECKUPDATE").post(CheckUpdateEvent(true))
        }

        // The avatar is kept per student where getStuAvatar reads it: the tab is the sex
        // (1 male, 2 female), the index the place in that tab's list.
        LiveEventBus.get("CHANGEAVATAR", AvatarChangedEvent::class.java).observe(viewLifecycleOwner, Observer {
            UserSession.getCurrentStudent()?.let { student ->
                setInt(student.id + "_SEX", it.tab)
                setInt(student.id + "_AVATAR", it.index)
            }
            showStudent()
        })
        LiveEventBus.get("STUDENTCHANGED", StudentChangedEvent::class.java).observe(viewLifecycleOwner, Observer {
            showStudent()
        })
        showStudent()
    }

    /** Shown again: the grade and region names of a config that came in meanwhile. */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) showStudent()
    }

    private fun showStudent() {
        val view = view ?: return
        UserSession.getCurrentStudent()?.let {
            view.findViewById<TextView>(R.id.tv_mine_name).text = it.name
            view.findViewById<TextView>(R.id.tv_mine_grade).text = getGradeText(it)
            view.findViewById<TextView>(R.id.tv_mine_region).text = getReginText(it)
            view.findViewById<ImageView>(R.id.iv_mine_avatar).setImageResource(getStuAvatar(it.id))
        }
    }
}
