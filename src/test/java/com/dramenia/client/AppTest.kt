package com.dramenia.client

import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone

/** Tests run the app as it starts: FBApplication from the manifest, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        /**
         * Once a JVM, before the app and the stand-ins start: local time is set to about mid-day, so that the
         * stand-in's lessons of today (minutes from now) stay on today at any hour of the run.
         */
        @BeforeClass
        @JvmStatic
        fun midDay() {
            if (System.getProperty("dramenia.midday") != null) return
            val offset = ZoneOffset.ofTotalSeconds((12 * 3600 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay()) / 60 * 60)
            TimeZone.setDefault(TimeZone.getTimeZone(offset))
            System.setProperty("dramenia.midday", offset.id)
        }
    }

    @Before
    fun standIns() {
        StandIns.start()
    }

    /** FBApplication starts Koin for each test's application. */
    @After
    fun stopApp() {
        stopKoin()
    }
}
