// Stand-in for NCalendar (com.necer.ncalendar, not served): the calendar view type that the
// date-change listener receives.
package com.necer.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View

abstract class BaseCalendar(context: Context, attrs: AttributeSet?) : View(context, attrs)
