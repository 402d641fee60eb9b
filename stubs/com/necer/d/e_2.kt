// Stand-in for NCalendar (com.necer.ncalendar, not served): why the selected date changed
// (DateChangeBehavior), under the obfuscated name the project imports.
package com.necer.d

enum class e_2 {
    /** the date set when the listener is attached */
    INITIALIZE,
    /** a tap on a day */
    CLICK,
    /** next/previous page */
    PAGE,
    /** a call such as toToday */
    API
}
