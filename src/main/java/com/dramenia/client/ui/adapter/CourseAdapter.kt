/*
 * Binds Course objects to RecyclerView rows using two layouts, chosen by each course's
 * courseViewType. setData replaces the whole list and redraws. getAdapterItemViewType picks the
 * layout, onCreateViewHolder inflates it, and onBindViewHolder fills the text for that layout. It
 * then hands off to doBaseBindItemViewHolder, which sets the time, subject icon, teacher and the
 * class button's look for the course's state. Holders are recycled, so each bind sets visibility,
 * button styling, click handlers and the frame animation again. setOnItemClick must be called
 * before the first tap, because the click handlers read a lateinit field.
 */
package com.dramenia.client.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter
import com.dramenia.client.R
import com.dramenia.client.bean.Course
import com.dramenia.client.config.CourseConstants
import com.dramenia.client.ui.progressbutton.AnimProgressButton
import com.dramenia.client.util.getSubject
import com.dramenia.client.utils.DensityUtils
import com.sxu.shadowdrawable.ShadowDrawable

/**
 * The constructor accepts a nullable Context but turns it non-null at once, so passing null throws
 * NullPointerException when the adapter is built.
 */
class CourseAdapter(context: Context?): BaseRecyclerAdapter<CourseAdapter.BaseCourseAdapterViewHolder>() {

    private val context: Context = context!!
    /**
     * Starts empty, so the adapter shows no rows until setData runs; setData stores the caller's
     * list reference rather than a copy.
     */
    private var courseList: List<Course> = listOf()
    /**
     * Read at click time by the handlers set in doBaseBindItemViewHolder; a click before
     * setOnItemClick throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: (Course) -> Unit

    /**
     * Fields are nullable and filled only by subclasses, so the shared binding uses safe calls and
     * silently skips any view a layout lacks.
     */
    open class BaseCourseAdapterViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var courseTime: TextView? = null
        var courseType: ImageView? = null
        var courseName: TextView? = null
        var teacher: TextView? = null
        var inClassBg: TextView? = null
        var inClassButton: AnimProgressButton? = null
        var inClassLayout: LinearLayout? = null
        var inClassAnim: ImageView? = null
        var inClassText: TextView? = null
    }

    /**
     * With isItem false every view stays null and binding changes nothing visible;
     * onCreateViewHolder here always passes true.
     */
    class CourseAdapterViewHolder(itemView: View, isItem: Boolean) : BaseCourseAdapterViewHolder(itemView) {
        var courseDetail: TextView? = null
        var courseManager: TextView? = null
        var courseSaleType: TextView? = null

        init {
            if (isItem) {
                courseTime = itemView.findViewById(R.id.course_time)
                courseType = itemView.findViewById(R.id.course_type)
                courseName = itemView.findViewById(R.id.course_name)
                courseSaleType = itemView.findViewById(R.id.course_saletype)
                courseDetail = itemView.findViewById(R.id.course_detail)
                teacher = itemView.findViewById(R.id.course_teacher)
                courseManager = itemView.findViewById(R.id.course_manager)
                inClassBg = itemView.findViewById(R.id.course_inclass_bg)
                inClassButton = itemView.findViewById(R.id.course_inclass)
                inClassLayout = itemView.findViewById(R.id.course_inclass2)
                inClassAnim = itemView.findViewById(R.id.course_inclass2_ani)
                inClassText = itemView.findViewById(R.id.course_inclass2_text)
            }
        }
    }

    /**
     * Looks up the shared views only; this layout has no detail, manager or sale type fields, so
     * onBindViewHolder sets just the name before the shared binding.
     */
    class ExtraCourseAdapterViewHolder(itemView: View, isItem: Boolean) : BaseCourseAdapterViewHolder(itemView) {

        init {
            if (isItem) {
                courseTime = itemView.findViewById(R.id.course_time)
                courseType = itemView.findViewById(R.id.course_type)
                courseName = itemView.findViewById(R.id.course_name)
                teacher = itemView.findViewById(R.id.course_teacher)
                inClassBg = itemView.findViewById(R.id.course_inclass_bg)
                inClassButton = itemView.findViewById(R.id.course_inclass)
                inClassLayout = itemView.findViewById(R.id.course_inclass2)
                inClassAnim = itemView.findViewById(R.id.course_inclass2_ani)
                inClassText = itemView.findViewById(R.id.course_inclass2_text)
            }
        }
    }

    /**
     * Supplies no holder from an existing view; every holder in this adapter comes from
     * onCreateViewHolder.
     */
    override fun getViewHolder(view: View): BaseCourseAdapterViewHolder? {
        return null
    }

    /**
     * The isItem argument is not consulted; both holder types are built with true, so all their
     * views are looked up. Inflating with attachToRoot false leaves attaching the row to the
     * RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, isItem: Boolean): BaseCourseAdapterViewHolder {
        val holder: BaseCourseAdapterViewHolder
        // Only the regularCourse view type gets the full layout. Every other value, including unknown ones,
        // gets the reduced second layout.
        if (viewType == CourseConstants.Ids.regularCourse()) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_courseinfo, parent, false)
            holder = CourseAdapterViewHolder(view, true)
        } else {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_courseinfo2, parent, false)
            holder = ExtraCourseAdapterViewHolder(view, true)
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseCourseAdapterViewHolder, position: Int, isItem: Boolean) {
        // Indexes courseList directly, so position must be below courseList.size.
        val course = courseList[position]
        if (holder is CourseAdapterViewHolder) {
            // VIP courses show the handout name as detail and the course name as title. Other
            // courses use a lesson title instead: handout_sort 3 with handout_name "A" gives "第3节
            // A".
            if (course.subject == CourseConstants.Ids.vipSubject) {
                holder.courseDetail?.text = course.handout_name
                holder.courseName?.text = course.name
                // Hidden here but made visible again in the else branch, because a recycled holder
                // may arrive with either visibility.
                holder.courseManager?.visibility = View.GONE
                holder.courseSaleType?.text = "VIP"
            } else {
                holder.courseDetail?.text = course.name
                holder.courseName?.text = "第${course.handout_sort}节 ${course.handout_name}"
                holder.courseManager?.visibility = View.VISIBLE
                holder.courseManager?.text = "辅导：${course.assistant}"
                holder.courseSaleType?.text = "正课"
            }
            // Runs after the layout-specific text so the shared fields and button state are
            // applied on top for both holder types.
            doBaseBindItemViewHolder(holder, course)
        } else if (holder is ExtraCourseAdapterViewHolder) {
            // The reduced layout shows only the handout name as its title.
            holder.courseName?.text = course.handout_name
            doBaseBindItemViewHolder(holder, course)
        }
    }

    /**
     * First sets the fields both layouts share, then resets the three button views to a default
     * visibility so that a holder reused from a startingSoon row does not keep its button hidden.
     */
    private fun doBaseBindItemViewHolder(holder: BaseCourseAdapterViewHolder, course: Course) {
        // 课程时间
        if (course.nextDay) {
            // For example, start_text "19:00", end_text "01:00" and nextDay true give
            // "19:00-(次日)01:00".
            holder.courseTime?.text = "${course.start_text}-(次日)${course.end_text}"
        } else {
            holder.courseTime?.text = "${course.start_text}-${course.end_text}"
        }
        // 课程科目
        holder.courseType?.setImageResource(getSubject(course.subject))
        // 授课老师
        holder.teacher?.text = "授课：${course.teacher}"

        // 按钮按下背景
        holder.inClassBg?.visibility = View.VISIBLE

        // 课程按钮
        holder.inClassButton?.visibility = View.VISIBLE

        // 课程动画布局
        holder.inClassLayout?.visibility = View.GONE

        // The state decides the button's progress, colors, background, text and shadow. The
        // startingSoon branch swaps the button for the animated layout, and any state not listed
        // falls to else.
        when (course.courseState) {
            CourseState.StateIds.notStarted() -> {
                // 课程未开始
                // 按钮背景色
                holder.inClassButton?.setProgress(0f)
                // Progress and state are reset because a recycled button may still carry values
                // from a review row.
                holder.inClassButton?.setState(0)
                val bgColor = ContextCompat.getColor(context, R.color.course_review_disable)
                holder.inClassButton?.setProgressBtnBackgroundSecondColor(bgColor)
                holder.inClassButton?.setProgressBtnBackgroundColor(bgColor)
                // Context.getDrawable(int) exists only from API 21; older versions use the
                // Resources overload instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.inClassButton?.background = context.getDrawable(R.drawable.classinbtn_bg2)
                } else {
                    holder.inClassButton?.background = context.resources.getDrawable(R.drawable.classinbtn_bg2)
                }
                // 按钮文字色
                val textColor = ContextCompat.getColor(context, R.color.white)
                holder.inClassButton?.setTextColor(textColor)
                holder.inClassButton?.setTextCoverColor(textColor)
                holder.inClassButton?.setCurrentText(context.getString(R.string.class_not_start))
                // 按钮阴影
                ShadowDrawable.setShadowDrawable(holder.inClassBg, Color.parseColor("#FFFFFFFF"),
                        DensityUtils.dp2px(context, 22f), Color.parseColor("#52CCCCCC"),
                        DensityUtils.dp2px(context, 8f), 0, 0)
            }
            CourseState.StateIds.inClass() -> {
                // 教室已开课
                // 按钮背景色
                holder.inClassButton?.setProgress(0f)
                holder.inClassButton?.setState(0)
                val bgColor = ContextCompat.getColor(context, R.color.main_orange)
                holder.inClassButton?.setProgressBtnBackgroundSecondColor(bgColor)
                holder.inClassButton?.setProgressBtnBackgroundColor(bgColor)
                // 按钮无背景
                holder.inClassButton?.background = null
                // 按钮文字色
                val textColor = ContextCompat.getColor(context, R.color.white)
                holder.inClassButton?.setTextColor(textColor)
                holder.inClassButton?.setTextCoverColor(textColor)
                holder.inClassButton?.setCurrentText(context.getString(R.string.class_in))
                // 按钮阴影
                showShadow(holder.inClassBg)
            }
            // Only the animated layout is shown; its frame animation is started at the end of
            // doBaseBindItemViewHolder. The textSize setter takes scaled pixels.
            CourseState.StateIds.startingSoon() -> {
                // 进入课堂动画
                holder.inClassLayout?.visibility = View.VISIBLE
                holder.inClassBg?.visibility = View.GONE
                holder.inClassButton?.visibility = View.GONE
                // 文字大小
                holder.inClassText?.textSize = 22f
            }
            CourseState.StateIds.endedNoVideo() -> {
                // 上传中
                // 进度
                course.courseProgress = 100
                holder.inClassButton?.setProgress(course.courseProgress.toFloat())
                holder.inClassButton?.setState(1)
                // 按钮背景色
                val bgColor = ContextCompat.getColor(context, R.color.main_orange2)
                val mainColor = ContextCompat.getColor(context, R.color.main_orange)
                holder.inClassButton?.setProgressBtnBackgroundColor(bgColor)
                holder.inClassButton?.setProgressBtnBackgroundSecondColor(mainColor)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.inClassButton?.background = context.getDrawable(R.drawable.classinbtn_bg)
                } else {
                    holder.inClassButton?.background = context.resources.getDrawable(R.drawable.classinbtn_bg)
                }
                // 按钮文字色
                val textColor = ContextCompat.getColor(context, R.color.white)
                holder.inClassButton?.setTextColor(textColor)
                holder.inClassButton?.setTextCoverColor(mainColor)
                holder.inClassButton?.setCurrentText(context.getString(R.string.class_review_uploading))
                // 按钮阴影
                showShadow(holder.inClassBg)
            }
            CourseState.StateIds.hasVideo() -> {
                // 课程可以回顾状态
                // 进度
                holder.inClassButton?.setProgress(course.courseProgress.toFloat())
                holder.inClassButton?.setState(1)
                // 按钮背景色
                val bgColor = ContextCompat.getColor(context, R.color.main_orange2)
                val mainColor = ContextCompat.getColor(context, R.color.main_orange)
                holder.inClassButton?.setProgressBtnBackgroundColor(bgColor)
                holder.inClassButton?.setProgressBtnBackgroundSecondColor(mainColor)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.inClassButton?.background = context.getDrawable(R.drawable.classinbtn_bg)
                } else {
                    holder.inClassButton?.background = context.resources.getDrawable(R.drawable.classinbtn_bg)
                }
                // 按钮文字色
                val textColor = ContextCompat.getColor(context, R.color.white)
                holder.inClassButton?.setTextColor(textColor)
                holder.inClassButton?.setTextCoverColor(mainColor)
                holder.inClassButton?.setCurrentText(context.getString(R.string.course_review))
                // 按钮阴影
                showShadow(holder.inClassBg)
            }
            else -> {
                // 进度
                holder.inClassButton?.setProgress(0f)
                holder.inClassButton?.setState(0)
                // 按钮背景色
                val bgColor = ContextCompat.getColor(context, R.color.course_review_disable)
                holder.inClassButton?.setProgressBtnBackgroundSecondColor(bgColor)
                holder.inClassButton?.setProgressBtnBackgroundColor(bgColor)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.inClassButton?.background = context.getDrawable(R.drawable.classinbtn_bg2)
                } else {
                    holder.inClassButton?.background = context.resources.getDrawable(R.drawable.classinbtn_bg2)
                }
                // 按钮文字色
                val textColor = ContextCompat.getColor(context, R.color.white)
                holder.inClassButton?.setTextColor(textColor)
                holder.inClassButton?.setTextCoverColor(textColor)
                holder.inClassButton?.setCurrentText(context.getString(R.string.course_noreview))
                // 按钮阴影
                ShadowDrawable.setShadowDrawable(holder.inClassBg, Color.parseColor("#FFFFFFFF"),
                        DensityUtils.dp2px(context, 22f), Color.parseColor("#52CCCCCC"),
                        DensityUtils.dp2px(context, 8f), 0, 0)
            }
        }

        // 点击监听
        holder.inClassLayout?.setOnClickListener {
            listener.invoke(course)
        }
        holder.inClassButton?.setOnClickListener {
            listener.invoke(course)
        }

        // A recycled holder may still run the animation from an earlier startingSoon bind, so it
        // is stopped for other states. The cast needs inClassAnim to exist and carry an
        // AnimationDrawable background, otherwise it throws.
        if (course.courseState != CourseState.StateIds.startingSoon()) {
            val drawable = holder.inClassAnim?.background as AnimationDrawable
            if (drawable.isRunning) {
                drawable.stop()
            }
        } else {
            val drawable = holder.inClassAnim?.background as AnimationDrawable
            drawable.start()
        }
    }

    /**
     * With three courses, positions 0 to 2 return each course's own courseViewType and position 3
     * returns the regularCourse id.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        return if (courseList.size > position) {
            // Positions past the list, such as extra rows the base adapter adds, fall back to the
            // regularCourse type.
            courseList[position].courseViewType
        } else {
            CourseConstants.Ids.regularCourse()
        }
    }

    /**
     * Counts only the courses; onBindViewHolder relies on positions staying inside this range.
     */
    override fun getAdapterItemCount(): Int {
        return courseList.size
    }

    /**
     * Applies the shadow color pair used by the inClass, endedNoVideo and hasVideo states. The
     * null check skips layouts without inClassBg.
     */
    private fun showShadow(view: TextView?) {
        if (view != null) {
            ShadowDrawable.setShadowDrawable(view, Color.parseColor("#FFFD653C"),
                    DensityUtils.dp2px(context, 22f), Color.parseColor("#52FD653C"),
                    DensityUtils.dp2px(context, 8f), 0, 0)
        }
    }

    /**
     * Replacing the listener also affects rows that are already bound, since their handlers read
     * this field when clicked.
     */
    fun setOnItemClick(listener: (Course) -> Unit) {
        this.listener = listener
    }

    /**
     * Redraws every row with no diffing. Later changes to the passed list reach the adapter
     * without any notification.
     */
    fun setData(list: List<Course>) {
        courseList = list
        notifyDataSetChanged()
    }

    /**
     * Delegates to the base adapter's clear with the current list, and only when the list has
     * entries; courseList itself is not reassigned here.
     */
    fun clear() {
        if (courseList.isNotEmpty()) {
            clear(courseList)
        }
    }
}
