package com.belneren.myipaddress

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.data.model.Category
import com.belneren.myipaddress.activities.HistoryActivity
import com.belneren.myipaddress.database.MyDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    private lateinit var db: MyDatabase

    @Before
    fun storeTheVersionRow() {
        db = emptyDatabase()
        runBlocking { db.versionDao().insertVersion(Category("1.4", 6, "version_lite")) }
    }

    private fun storeLookups(count: Int) = runBlocking {
        for (i in 1..count) db.ipDao().insertIp(lookup("192.0.2.$i", i * 1000L))
    }

    private fun open(): HistoryActivity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()

    private fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun listsTheLatestTwelveLookupsNewestFirst() {
        storeLookups(13)
        val activity = open()
        waitUntil { rowTexts(activity).size == 12 }
        val dated = SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault()).format(Date(13000L))
        assertEquals("192.0.2.13 | $dated", rowTexts(activity)[0])
        assertEquals("192.0.2.2", rowTexts(activity)[11].substringBefore(" |"))

        runBlocking { db.versionDao().deleteAllVersions(); db.versionDao().insertVersion(Category("1.4", 6, "version_pro")) }
        val pro = open()
        waitUntil { rowTexts(pro).size == 13 }
    }

    @Test
    fun anEmptyHistoryShowsTheNoDataTile() {
        val activity = open()
        waitUntil { rowTexts(activity) == listOf("Contains no data!") }
        rows(activity)[0].performClick()
        waitUntil { snackbarText(activity) == "Contains no data!" }
    }

    @Test
    fun aLongPressShowsTheDetailWithShareAndCopy() {
        storeLookups(1)
        val activity = open()
        waitUntil { rowTexts(activity).size == 1 }
        rows(activity)[0].performLongClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val stored = runBlocking { db.ipDao().getAllIps() }[0]
        val detail = latestDialog().findViewById<RecyclerView>(R.id.detailRecyclerView)!!
        assertTrue(stored.getContentList(true).map { it.detail }.containsAll(listOf("-34.6131", "-58.3772")))
        assertEquals(stored.getContentList(true).size, detail.adapter!!.itemCount)

        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        waitUntil { snackbarText(activity) == "Copied to clipboard!" }
        assertEquals(stored.getFormattedText(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(stored.getFormattedText().contains("Latitude: -34.6131\nLongitude: -58.3772\n"))

        rows(activity)[0].performLongClick()
        waitUntil { latestDialog().isShowing }
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(stored.getFormattedText(),
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun clearAsksThenDeletesEveryLookup() {
        val empty = open()
        shadowOf(empty).clickMenuItem(R.id.action_clear_history)
        waitUntil { snackbarText(empty) == "Contains no data!!!" }

        storeLookups(2)
        val activity = open()
        waitUntil { rowTexts(activity).size == 2 }
        shadowOf(activity).clickMenuItem(R.id.action_clear_history)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Delete all History",
            latestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { snackbarText(activity) == "Removed Successfully!!" }
        assertEquals(0, runBlocking { db.ipDao().getIpCount() })
        assertEquals(listOf("Contains no data!"), rowTexts(activity))
    }
}
