/*
 * Shows the courses for a day picked on a calendar and sends a tapped course to class entry,
 * replay or a tip, depending on its state. initView wires up the list, pull-to-refresh and
 * listeners. Each initData call asks the view model for curDay's lessons, or shows the no-network
 * panel, and then re-arms a 15-second reload. startObserve sends each delivered list through
 * setCourses, which de-duplicates, sorts and switches the visible panel. The flags refresh,
 * needDelay, firstGetData and firstShow decide whether a load happens, whether it refreshes and
 * whether its display waits. LiveEventBus channels carry permission, student-change, refresh and
 * data-arrived events between this fragment and others.
 */
package com.dramenia.client.ui.fragment

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.andview.refreshview.XRefreshView
import com.dramenia.base.ui.BaseVMFragment
import com.dramenia.client.R
import com.dramenia.client.bean.Course
import com.dramenia.client.config.CourseConstants
import com.dramenia.client.event.CourseDialogEvent
import com.dramenia.client.event.GotPermissionEvent
import com.dramenia.client.event.MainGotDataEvent
import com.dramenia.client.event.RefreshEvent
import com.dramenia.client.event.RequestPermissionEvent
import com.dramenia.client.event.StudentChangedEvent
import com.dramenia.client.ui.adapter.CourseAdapter
import com.dramenia.client.ui.adapter.CourseState
import com.dramenia.client.ui.widget.RefreshViewHeader
import com.dramenia.client.util.NetworkUtils
import com.dramenia.client.util.errorLog
import com.dramenia.client.util.getUploadTag
import com.dramenia.client.util.parseDate
import com.dramenia.client.util.showToast
import com.dramenia.client.util.toClassroom
import com.dramenia.client.util.toReplay
import com.dramenia.client.util.toTalkCloudLive
import com.dramenia.client.util.toTalkCloudReplay
import com.dramenia.client.util.toVipClassroom
import com.dramenia.client.utils.DateChecker
import com.dramenia.client.viewmodel.FBMainFragmentViewModel
import com.dramenia.client.viewmodel.FBUploadActionViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.necer.calendar.BaseCalendar
import com.necer.calendar.Miui9Calendar
import com.necer.d.b_2
import com.necer.d.e_2
import com.necer.f.a_2
import com.necer.f.d_2
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.joda.time.LocalDate
import org.koin.androidx.viewmodel.ext.android.viewModel
import permissions.dispatcher.PermissionUtils
import java.util.Collections
import java.util.Comparator

class MainFragment : BaseVMFragment<FBMainFragmentViewModel>() {

    companion object {
        fun newInstance(): MainFragment {
            return MainFragment()
        }
    }

    private val TAG = "MainFragment"
    private var courseLayoutManager: LinearLayoutManager? = null
    private var courseAdapter: CourseAdapter? = null
    private var curCourse: Course? = null         //当前点击的课程，用于权限管理
    /**
     * Both camera and microphone must already be granted before enterClass navigates; if either is
     * missing, a permission request is posted instead.
     */
    private val PERMISSION_REQUESTPERMISSION = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    private val viewModel by viewModel<FBMainFragmentViewModel>()
    /**
     * Starts at today and is replaced by every calendar change callback; it is the only date
     * initData loads.
     */
    private var curDay: LocalDate = LocalDate.now()
    /**
     * Stays true until the first non-empty list has been shown, so that first display never waits
     * 500 ms.
     */
    private var firstShow = true
    /**
     * Passed straight to getLessons: set to true by pull-down, to false by calendar changes and
     * the timed reload, and to the payload of a REFRESH event.
     */
    private var refresh = true
    private var needDelay = false
    /**
     * Until setCourses has run once, calendar changes only update curDay and the month label and
     * start no load.
     */
    private var firstGetData = false
    private var refreshJob: Job? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_main
    }

    override fun initView() {
        courseAdapter = CourseAdapter(context)
        // When NetworkUtils.isEnabled() is false, a tap is ignored without any toast; only an
        // enabled but disconnected state shows the warning.
        courseAdapter?.setOnItemClick {
            if (NetworkUtils.isEnabled()) {
                if (NetworkUtils.isConnected(requireContext())) {
                    checkClassState(it)
                } else {
                    "网络异常，请先检查网络~".showToast()
                }
            }
        }
        courseLayoutManager = LinearLayoutManager(context)
        courseLayoutManager?.isItemPrefetchEnabled = true //开启预读
        courseLayoutManager?.initialPrefetchItemCount = 4  //预读个数
        view?.findViewById<RecyclerView>(R.id.recyclerview)?.also {
            it.layoutManager = courseLayoutManager
            it.adapter = courseAdapter
        }
        view?.findViewById<XRefreshView>(R.id.xrefreshview)?.also {
            it.setPinnedTime(1000)
            it.setCustomHeaderView(RefreshViewHeader(it.context))
            it.setMoveForHorizontal(true)
            it.setPullLoadEnable(true) //开启加载更多
            it.setAutoLoadMore(false) //关闭自动加载更多
            it.f(false)
            it.h(true)
            it.g(true)
            // Pull-down sets refresh before initData so getLessons receives true; the load-more
            // callback is empty, so pulling up loads nothing.
            it.setXRefreshViewListener(object : XRefreshView.a_2() {
                override fun a(pullDown: Boolean) {
                    refresh = true
                    //下拉刷新
                    initData()
                }

                override fun b(silence: Boolean) {
                    //加载更多
                }

            })
        }
        // initListener calls requireView(), so it must run while the view exists, as the lookups
        // above also need.
        initListener()
    }

    private fun checkClassState(course: Course) {
        // notStarted shows the course tip, expired deliberately does nothing, while startingSoon
        // and inClass both try to enter.
        when (course.courseState) {
            CourseState.StateIds.notStarted() -> {
                checkBeforeClass(course)
            }
            CourseState.StateIds.startingSoon() -> {
                enterClass(course)
            }
            CourseState.StateIds.inClass() -> {
                enterClass(course)
            }
            CourseState.StateIds.endedNoVideo() -> {
                "回放未生成".showToast()
            }
            CourseState.StateIds.hasVideo() -> {
                // Only platform "0" uses toReplay; any other value, including an empty one, goes
                // to toTalkCloudReplay.
                if (course.platform == "0") {
                    toReplay(this, course)
                } else {
                    toTalkCloudReplay(this, course)
                }
            }
            CourseState.StateIds.expired() -> {

            }
        }
    }

    /**
     * Posts the tip-dialog event first and then logs the access. VIP courses send handout_name
     * under the key "video" and all others under "lesson".
     */
    private fun checkBeforeClass(course: Course) {
        LiveEventBus.get<CourseDialogEvent>("SHOWCOURSETIP").post(CourseDialogEvent("mainFragment"))
        if (course.subject == CourseConstants.Ids.vipSubject) {
            FBUploadActionViewModel.uploadAction(getUploadTag(), "OS_VIP_main_access_dia", "\"course\":\"${course.name}\",\"video\":\"${course.handout_name}\"")
        } else {
            FBUploadActionViewModel.uploadAction(getUploadTag(), "OS_main_access_dia", "\"course\":\"${course.name}\",\"lesson\":\"${course.handout_name}\"")
        }
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_today).setOnClickListener {
            view?.findViewById<Miui9Calendar>(R.id.miui9Calendar)?.d()
        }
        requireView().findViewById<Button>(R.id.iv_nextmonth).setOnClickListener {
            view?.findViewById<Miui9Calendar>(R.id.miui9Calendar)?.b()
        }
        requireView().findViewById<Button>(R.id.iv_lastmonth).setOnClickListener {
            view?.findViewById<Miui9Calendar>(R.id.miui9Calendar)?.c()
        }
        requireView().findViewById<ImageView>(R.id.iv_calendar_tip).setOnClickListener {
            // Picks one of two calendar calls from the current state: WEEK goes to f(), and any
            // other state, including null, goes to e().
            if (view?.findViewById<Miui9Calendar>(R.id.miui9Calendar)?.calendarState == b_2.WEEK) {
                view?.findViewById<Miui9Calendar>(R.id.miui9Calendar)?.f()
            } else {
                view?.findViewById<Miui9Calendar>(R.id.miui9Calendar)?.e()
            }
        }

        view?.findViewById<Miui9Calendar>(R.id.miui9Calendar)?.setOnCalendarChangedListener(object : a_2 {
            // Writes the month label without zero padding, so month 3 of year Y shows "Y年3月", and
            // then records the date as curDay.
            override fun a(baseCalendar: BaseCalendar, year: Int, month: Int, localDate: LocalDate?, behavior: e_2) {
                localDate?.also {
                    val date = String.format("%d年%d月", it.year, it.monthOfYear)
                    view?.findViewById<TextView>(R.id.tv_month)?.also {
                        it.text = date
                    }
                    curDay = it
                    if (firstGetData) {
                        // needDelay is true for any behavior other than e_2.CLICK. setCourses uses
                        // it to decide whether to wait 500 ms before showing the new day.
                        needDelay = behavior != e_2.CLICK
                        refresh = false
                        initData()
                    }
                }
            }

        })
        view?.findViewById<Miui9Calendar>(R.id.miui9Calendar)?.setOnCalendarStateChangedListener(object : d_2 {
            override fun a(state: b_2?) {
                state?.also {
                    when (it) {
                        b_2.MONTH -> {
                            view?.findViewById<ImageView>(R.id.iv_calendar_tip)?.setImageResource(R.mipmap.calendar_tip_up)
                        }
                        b_2.WEEK -> {
                            view?.findViewById<ImageView>(R.id.iv_calendar_tip)?.setImageResource(R.mipmap.calendar_tip_down)
                        }
                    }
                }
            }

        })
        // Resumes entry with the last course passed to enterClass, and does nothing if there is
        // none. enterClass re-checks permissions, so a still-missing one posts another request.
        LiveEventBus.get("GOTPERMISSION", GotPermissionEvent::class.java).observe(this, Observer {
            curCourse?.also {
                enterClass(it)
            }
        })
        // A student change does not call initData here; it clears the list and restores the
        // refresh view through showContent.
        LiveEventBus.get("STUDENTCHANGED", StudentChangedEvent::class.java).observe(this, Observer {
            showContent()
        })
        LiveEventBus.get("REFRESH", RefreshEvent::class.java).observe(this, Observer{
            refresh = it.mRefresh
            initData()
        })
    }

    /**
     * Converts curDay with toDate().parseDate() for the request. scheduleRefresh runs on both
     * branches, so the 15-second timer restarts even when offline.
     */
    override fun initData() {
        if (NetworkUtils.isConnected(requireContext())) {
            viewModel.apply {
                getLessons(curDay.toDate().parseDate(), refresh)
            }
        } else {
            showNoNet()
        }
        scheduleRefresh()
    }

    override fun startObserve() {
        viewModel.apply {
            curCourseInfos.observe(this@MainFragment, Observer {
                setCourses(it)
            })
            hasCourseList.observe(this@MainFragment, Observer {
                view?.findViewById<Miui9Calendar>(R.id.miui9Calendar)?.setPointList(it)
            })
        }
    }

    /**
     * firstGetData becomes true even for an empty list, which enables calendar-driven loads from
     * then on.
     */
    private fun setCourses(courses: List<Course>) {
        errorLog(TAG, "setCourse ${courses.size}")
        firstGetData = true
        val list = courses.removeSameCourse()
        errorLog(TAG, "setCourse1 ${list.size}")
        if (list.isEmpty()) {
            showEmpty()
        } else {
            // Lists of zero or one course skip sorting.
            if (list.size > 1) list.sortCourse()
            launch {
                // After the first display, a non-click calendar change (refresh false, needDelay
                // true) waits 500 ms. A clicked date, a pull-down (refresh true) or the first show
                // display at once. The timed reload sets refresh false but keeps whatever
                // needDelay the last calendar change left.
                if (!firstShow && (!refresh && needDelay)) {  //切换日期
                    delay(500)
                }
                showRefresh()
                requireView().findViewById<XRefreshView>(R.id.xrefreshview).i()
                courseAdapter?.setData(list)
                firstShow = false
            }
        }
        // Posted for every delivered list, empty or not, and before the launched display block has
        // run.
        LiveEventBus.get<MainGotDataEvent>("FRAGMENTGOTDATA").post(MainGotDataEvent("mainFragment"))
    }

    private fun List<Course>.removeSameCourse(): MutableList<Course> {
        //按 id 去重，保留首次出现的课程
        val list = mutableListOf<Course>()
        // usedIds is a plain list, so each lookup is linear. For ids a, b, a, c the result holds
        // a, b, c in that order.
        val usedIds = mutableListOf<String>()
        this.forEach {
            if (!usedIds.contains(it.id)) {
                usedIds.add(it.id)
                list.add(it)
            }
        }
        return list
    }

    private fun List<Course>.sortCourse() {
        // Sorts in place, which works because the receiver is the MutableList built by
        // removeSameCourse.
        Collections.sort(this, CourseStartComparator)
    }

    private object CourseStartComparator : Comparator<Course> {
        override fun compare(o1: Course?, o2: Course?): Int {
            // Orders by ascending start_time, then by end_time. Start times 900 and 1000 give
            // -100, so the 900 course comes first. A null element throws through !!.
            val startDiff = o1!!.start_time - o2!!.start_time
            return if (startDiff == 0) o1.end_time - o2.end_time else startDiff
        }
    }

    private fun enterClass(course: Course) {
        // Stored before the permission check so that a later GOTPERMISSION event can resume entry
        // to this same course.
        curCourse = course
        //检查权限
        if (PermissionUtils.hasSelfPermissions(requireContext(), *PERMISSION_REQUESTPERMISSION)) {
            // Platform "0" chooses between the VIP and regular classroom by subject; any other
            // platform goes to toTalkCloudLive whatever the subject.
            if (course.platform == "0") {
                if (course.subject == CourseConstants.Ids.vipSubject) {
                    toVipClassroom(this, course)
                } else {
                    toClassroom(this, course)
                }
            } else {
                toTalkCloudLive(this, course)
            }
        } else {
            LiveEventBus.get<RequestPermissionEvent>("PERMISSION").post(RequestPermissionEvent("mainFragment"))
        }
    }

    /**
     * Leaves only the no-network panel visible. Each call sets a fresh retry listener, and that
     * retry restores the list through showContent only when connected.
     */
    private fun showNoNet() {
        errorLog("showNoNet")
        requireView().findViewById<View>(R.id.emptyview).visibility = View.GONE
        requireView().findViewById<View>(R.id.neterrorview).visibility = View.GONE
        requireView().findViewById<View>(R.id.nonetview).visibility = View.VISIBLE
        requireView().findViewById<XRefreshView>(R.id.xrefreshview).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_nonet_refresh).setOnClickListener {
            if (NetworkUtils.isConnected(requireContext())) {
                showContent()
            } else {
                "网络异常，请先检查网络~".showToast()
            }
        }
        requireView().findViewById<XRefreshView>(R.id.xrefreshview).i()
    }

    /**
     * Hides only the no-network panel and shows the refresh view; the empty and error panels keep
     * their current visibility.
     */
    private fun showContent() {
        courseAdapter?.clear()
        requireView().findViewById<View>(R.id.nonetview).visibility = View.GONE
        requireView().findViewById<XRefreshView>(R.id.xrefreshview).visibility = View.VISIBLE
        requireView().findViewById<XRefreshView>(R.id.xrefreshview).h()
    }

    /**
     * Shows only the error panel; its retry clears the adapter and calls h() on the refresh view.
     */
    private fun showNetError() {
        requireView().findViewById<View>(R.id.emptyview).visibility = View.GONE
        requireView().findViewById<View>(R.id.neterrorview).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.nonetview).visibility = View.GONE
        requireView().findViewById<XRefreshView>(R.id.xrefreshview).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_neterror_refresh).setOnClickListener {
            courseAdapter?.clear()
            requireView().findViewById<XRefreshView>(R.id.xrefreshview).h()
        }
        requireView().findViewById<XRefreshView>(R.id.xrefreshview).i()
    }

    private fun showEmpty() {
        errorLog("showEmpty")
        requireView().findViewById<View>(R.id.emptyview).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.neterrorview).visibility = View.GONE
        requireView().findViewById<View>(R.id.nonetview).visibility = View.GONE
        requireView().findViewById<XRefreshView>(R.id.xrefreshview).visibility = View.GONE
        requireView().findViewById<XRefreshView>(R.id.xrefreshview).i()
        // The blank-page action is uploaded only when DateChecker.isExpired reports true for
        // curDay.
        if (DateChecker.isExpired(curDay.toDate())) {
            FBUploadActionViewModel.uploadAction(getUploadTag(), "OS_main_blank")
        }
    }

    /**
     * Hides all three status panels and shows the list container, undoing showEmpty, showNoNet or
     * showNetError.
     */
    private fun showRefresh() {
        requireView().findViewById<View>(R.id.emptyview).visibility = View.GONE
        requireView().findViewById<View>(R.id.neterrorview).visibility = View.GONE
        requireView().findViewById<View>(R.id.nonetview).visibility = View.GONE
        requireView().findViewById<XRefreshView>(R.id.xrefreshview).visibility = View.VISIBLE
    }

    /**
     * Cancelling first keeps at most one pending reload. After 15000 ms the job sets refresh to
     * false and calls initData, which schedules the next one, so the chain continues until
     * onDestroy cancels it. Cancellation raised inside delay is caught by the catch block.
     */
    private fun scheduleRefresh() {
        refreshJob?.cancel()
        refreshJob = MainScope().launch {
            try {
                delay(15 * 1000)
                refresh = false
                initData()
            } catch (e: Exception) {

            }
        }

    }

    /**
     * Cancels the pending timed reload so it cannot call initData after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        refreshJob?.cancel()
        refreshJob = null
    }

}
