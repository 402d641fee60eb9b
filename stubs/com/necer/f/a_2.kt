// Stand-in for NCalendar (com.necer.ncalendar, not served): the date-change listener
// (OnCalendarChangedListener.onCalendarChange), under the obfuscated names the project uses.
package com.necer.f

import com.necer.calendar.BaseCalendar
import com.necer.d.e_2
import org.joda.time.LocalDate

interface a_2 {
    fun a(baseCalendar: BaseCalendar, year: Int, month: Int, localDate: LocalDate?, behavior: e_2)
}
