package com.belneren.myipaddress

import android.os.Looper
import com.belneren.myipaddress.activities.MainActivity
import com.belneren.myipaddress.activities.SplashScreen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start: Robolectric plays the host. It launches SplashScreen, lets its 3 s pass,
 * starts the MainActivity that the splash asks for, against the stand-in API from stubs/, and
 * prints what the main screen shows. Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        StubApi.use()
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitUntil { splash.isFinishing }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity)
            .setup().get()
        waitUntil { rowTexts(main).size > 1 }
        println("== ${main.title} ==")
        rowTexts(main).forEach { println(it) }
    }
}
