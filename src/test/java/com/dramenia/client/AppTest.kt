package com.dramenia.client

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** Tests run the app as it starts: FBApplication from the manifest, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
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
