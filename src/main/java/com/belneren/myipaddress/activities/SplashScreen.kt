/*
 * Shows the splash layout for 3000 ms and then opens MainActivity. Before opening it, an IO
 * coroutine checks the version table; if it is empty, the coroutine clears stored versions and IP
 * history and inserts a version row. The delay is posted to a main-looper Handler, and onDestroy
 * removes the pending post.
 */
package com.belneren.myipaddress.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.data.model.Category
import com.belneren.myipaddress.R
import com.belneren.myipaddress.database.MyDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashScreen : AppCompatActivity() {

    private val splashDelayMs: Long = 3000
    private val handler = Handler(Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        scheduleStart()
    }

    private fun scheduleStart() {
        handler.postDelayed({
            startMainActivity()
        }, splashDelayMs)
    }

    private fun startMainActivity() {
        // startActivity and finish run after the database work in the same coroutine, so
        // MainActivity opens only once the cleanup has finished.
        CoroutineScope(Dispatchers.IO).launch {
            val db = MyDatabase.getInstance(this@SplashScreen)
            val versionDao = db.versionDao()
            // Without a stored version, clear old data and record the current one
            if (versionDao.getVersionCount() < 1) {
                versionDao.deleteAllVersions()
                db.ipDao().deleteAllIps()
                // After this insert the count is at least 1, so later launches skip the clearing
                // and keep their history.
                versionDao.insertVersion(Category("1.4", 6, "version_lite"))
            }

            startActivity(Intent(this@SplashScreen, MainActivity::class.java))
            finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        // A recreated splash schedules its own start, so this one's pending start is dropped
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back is ignored while the splash screen is shown
    }
}
