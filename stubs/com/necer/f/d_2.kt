// Stand-in for NCalendar (com.necer.ncalendar, not served): the week/month state listener
// (OnCalendarStateChangedListener.onCalendarStateChange), under the obfuscated names the project uses.
package com.necer.f

import com.necer.d.b_2

interface d_2 {
    fun a(state: b_2?)
}
