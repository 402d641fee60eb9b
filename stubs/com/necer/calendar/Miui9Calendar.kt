// Stand-in for NCalendar (com.necer.ncalendar, not served): Miui9Calendar as a small working
// calendar on joda LocalDate, under the names the project calls (obfuscated ones included:
// d() today, b()/c() next/previous page, f() month, e() week). A row of weekday names over the
// days of the selected date's month (MONTH) or week (WEEK), weeks starting on Sunday; a tap selects
// a day, dates given to setPointList ("yyyy-MM-dd") get a dot.
package com.necer.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import com.necer.d.b_2
import com.necer.d.e_2
import com.necer.f.a_2
import com.necer.f.d_2
import org.joda.time.LocalDate

/**
 * This stub draws a plain view with its own weekday row, and week/month switching happens only
 * through calls. NCalendar's Miui9Calendar is a layout: it holds month and week calendars above a
 * child content view and switches between them as that content is dragged.
 */
class Miui9Calendar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseCalendar(context, attrs) {

    var calendarState: b_2 = b_2.MONTH
        private set

    private var selected: LocalDate = LocalDate.now()
    private var points: Set<String> = emptySet()
    private var changedListener: a_2? = null
    private var stateListener: d_2? = null

    private val density = resources.displayMetrics.density
    private val rowHeight = (44 * density).toInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 15 * density
    }
    private val weekNames = arrayOf("日", "一", "二", "三", "四", "五", "六")

    /** toToday */
    fun d() {
        select(LocalDate.now(), e_2.API)
    }

    /** toNextPager */
    fun b() {
        select(if (calendarState == b_2.MONTH) selected.plusMonths(1) else selected.plusWeeks(1), e_2.PAGE)
    }

    /** toLastPager */
    fun c() {
        select(if (calendarState == b_2.MONTH) selected.minusMonths(1) else selected.minusWeeks(1), e_2.PAGE)
    }

    /** toMonth */
    fun f() {
        setState(b_2.MONTH)
    }

    /** toWeek */
    fun e() {
        setState(b_2.WEEK)
    }

    fun setPointList(list: List<String>?) {
        points = list?.toSet() ?: emptySet()
        invalidate()
    }

    fun setOnCalendarChangedListener(listener: a_2?) {
        changedListener = listener
        listener?.a(this, selected.year, selected.monthOfYear, selected, e_2.INITIALIZE)
    }

    fun setOnCalendarStateChangedListener(listener: d_2?) {
        stateListener = listener
    }

    private fun setState(state: b_2) {
        if (state == calendarState) return
        calendarState = state
        requestLayout()
        invalidate()
        stateListener?.a(state)
    }

    private fun select(date: LocalDate, behavior: e_2) {
        selected = date
        requestLayout()
        invalidate()
        changedListener?.a(this, date.year, date.monthOfYear, date, behavior)
    }

    /** First day shown: the Sunday on or before the month's first day (MONTH) or the selected day (WEEK). */
    private fun firstShown(): LocalDate {
        val from = if (calendarState == b_2.MONTH) selected.withDayOfMonth(1) else selected
        return from.minusDays(from.dayOfWeek % 7)
    }

    private fun rows(): Int {
        if (calendarState == b_2.WEEK) return 1
        val first = selected.withDayOfMonth(1)
        return (first.dayOfWeek % 7 + first.dayOfMonth().maximumValue + 6) / 7
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, rowHeight * (rows() + 1))
    }

    override fun onDraw(canvas: Canvas) {
        val cellWidth = width / 7f
        val baseline = rowHeight / 2f - (paint.descent() + paint.ascent()) / 2
        paint.color = Color.GRAY
        for (i in 0 until 7) {
            canvas.drawText(weekNames[i], cellWidth * (i + 0.5f), baseline, paint)
        }
        val today = LocalDate.now()
        var day = firstShown()
        for (row in 1..rows()) {
            for (col in 0 until 7) {
                val cx = cellWidth * (col + 0.5f)
                val top = rowHeight * row
                val inMonth = calendarState == b_2.WEEK || day.monthOfYear == selected.monthOfYear
                if (day == selected) {
                    paint.color = ORANGE
                    canvas.drawCircle(cx, top + rowHeight / 2f, rowHeight * 0.4f, paint)
                    paint.color = Color.WHITE
                } else {
                    paint.color = when {
                        !inMonth -> Color.LTGRAY
                        day == today -> ORANGE
                        else -> Color.DKGRAY
                    }
                }
                canvas.drawText(day.dayOfMonth.toString(), cx, top + baseline, paint)
                if (points.contains(day.toString())) {
                    paint.color = if (day == selected) Color.WHITE else ORANGE
                    canvas.drawCircle(cx, top + rowHeight * 0.82f, 2.5f * density, paint)
                }
                day = day.plusDays(1)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            val row = (event.y / rowHeight).toInt()
            val col = (event.x / (width / 7f)).toInt().coerceIn(0, 6)
            if (row in 1..rows()) {
                performClick()
                select(firstShown().plusDays((row - 1) * 7 + col), e_2.CLICK)
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private companion object {
        val ORANGE = Color.parseColor("#FD653C")
    }
}
