package com.belneren.myipaddress

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.belneren.myipaddress.activities.AboutActivity
import com.belneren.myipaddress.activities.HistoryActivity
import com.belneren.myipaddress.activities.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun useStub() = StubApi.use()

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun lookedUp(): MainActivity =
        start().also { activity -> waitUntil { rowTexts(activity).size > 1 } }

    private fun click(activity: MainActivity, id: Int) {
        shadowOf(activity).clickMenuItem(id)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun closedServerUrl() = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"

    private fun chooserText(activity: MainActivity): String {
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun looksUpShowsTheRowsAndStoresTheLookup() {
        val db = emptyDatabase()
        val activity = lookedUp()

        val rows = rowTexts(activity)
        assertTrue(rows[0], rows[0].startsWith("127.0.0.1"))
        assertTrue(rows.toString(), rows.contains("Type | ipv4"))
        assertTrue(rows.toString(), rows.contains("City Name | Ankara"))
        waitUntil { runBlocking { db.ipDao().getIpCount() } == 1 }
        val stored = runBlocking { db.ipDao().getLatestIps(1) }[0]
        assertEquals("127.0.0.1", stored.ip)
        assertEquals("Türkçe", stored.location.languages[0].native)
    }

    @Test
    fun showsACardWhenTheLookupFailsAndItsTapLooksUpAgain() {
        val connectivity = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = start()
        waitUntil { rowTexts(activity) == listOf("No Internet Connection! | Try again?") }

        shadowOf(connectivity).setActiveNetworkInfo(network)
        System.setProperty("ip.api.url", closedServerUrl())
        activity.findViewById<View>(R.id.buttonTile).performClick()
        waitUntil { rowTexts(activity) == listOf("Unable to connect server! | Try again?") }

        System.setProperty("ip.api.url", StubApi.url + "missing/")
        activity.findViewById<View>(R.id.buttonTile).performClick()
        waitUntil { rowTexts(activity) == listOf("No updates at this time! | Try again?") }

        StubApi.use()
        activity.findViewById<View>(R.id.buttonTile).performClick()
        waitUntil { rowTexts(activity).size > 1 }
    }

    @Test
    fun aPressDuringALookupShowsTheBusySnackbar() {
        ServerSocket(0).use { silent ->
            System.setProperty("ip.api.url", "http://127.0.0.1:${silent.localPort}/")
            val activity = start()
            waitUntil { rowTexts(activity) == listOf("Connecting to server, please wait!") }
            activity.findViewById<View>(R.id.fab).performClick()
            waitUntil { snackbarText(activity) == "Fetching data, please wait..." }
        }
    }

    @Test
    fun copyAndShareTextHandOnTheLookup() {
        System.setProperty("ip.api.url", closedServerUrl())
        val before = start()
        waitUntil { rowTexts(before) == listOf("Unable to connect server! | Try again?") }
        click(before, R.id.action_copy)
        assertEquals("Empty!", snackbarText(before))
        click(before, R.id.action_share_text)
        assertEquals("Empty!", snackbarText(before))

        StubApi.use()

        val activity = lookedUp()
        click(activity, R.id.action_copy)
        assertEquals("Copied to clipboard!", snackbarText(activity))
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val copied = clipboard.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied, copied.startsWith("Host: 127.0.0.1\n"))
        assertTrue(copied, copied.contains("City: Ankara\n"))

        click(activity, R.id.action_share_text)
        assertEquals(copied, chooserText(activity))
    }

    @Test
    fun shareAppRatePrivacyAndMoreAppsOpenTheirLinks() {
        val activity = start()
        click(activity, R.id.action_share_app)
        assertTrue(chooserText(activity).endsWith("http://play.google.com/store/apps/details?id=com.belneren.myipaddress"))

        click(activity, R.id.action_rate)
        assertEquals("http://play.google.com/store/apps/details?id=com.belneren.myipaddress",
            shadowOf(activity).nextStartedActivity.dataString)
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        click(activity, R.id.action_rate)
        assertEquals("market://details?id=com.belneren.myipaddress", shadowOf(activity).nextStartedActivity.dataString)

        click(activity, R.id.action_privacy_policy)
        assertEquals(activity.getString(R.string.url_privacy_policy), shadowOf(activity).nextStartedActivity.dataString)
        click(activity, R.id.action_more_apps)
        assertEquals(activity.getString(R.string.url_dev_page), shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun contactUsAndHistoryOpenTheirScreens() {
        val activity = start()
        click(activity, R.id.action_history)
        assertEquals(HistoryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        click(activity, R.id.action_contact_us)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        assertEquals("Contact Us", (about as AppCompatActivity).supportActionBar!!.title)
        about.onSupportNavigateUp()
        assertTrue(about.isFinishing)
    }
}
