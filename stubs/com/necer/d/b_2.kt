// Stand-in for NCalendar (com.necer.ncalendar, not served): the calendar state enum, under the
// obfuscated name the project imports (CalendarState).
package com.necer.d

enum class b_2 {
    WEEK,
    MONTH
}
