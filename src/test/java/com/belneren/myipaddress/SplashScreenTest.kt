package com.belneren.myipaddress

import android.os.Looper
import app.data.model.Category
import com.belneren.myipaddress.activities.MainActivity
import com.belneren.myipaddress.activities.SplashScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {

    @Test
    fun afterThreeSecondsStoresTheVersionRowAndOpensMain() {
        val db = emptyDatabase()
        runBlocking { db.ipDao().insertIp(lookup("10.0.0.1", 1L)) }
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        splash.onBackPressed()
        assertFalse(splash.isFinishing)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertEquals(null, shadowOf(splash).peekNextStartedActivity())
        waitUntil { splash.isFinishing }

        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        runBlocking {
            assertEquals(Category("1.4", 6, "version_lite"), db.versionDao().getVersionByCode(6))
            assertEquals(0, db.ipDao().getIpCount())
        }
    }
}
