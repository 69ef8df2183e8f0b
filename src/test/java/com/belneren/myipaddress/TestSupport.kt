package com.belneren.myipaddress

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.model.IpInfo
import com.belneren.myipaddress.database.MyDatabase
import ipapi.IpLookupServer
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths
import java.time.Duration

/**
 * The stand-in IP-lookup API from stubs/, started once, with the app pointed at it.
 */
object StubApi {
    val url: String by lazy {
        val server = IpLookupServer.start(0, Paths.get("stubs/ipapi/ranges.tsv"))
        "http://127.0.0.1:${server.address.port}/"
    }

    fun use() {
        System.setProperty("ip.api.url", url)
    }
}

/**
 * Runs the main looper, with its clock, until the condition holds; fails after ten seconds.
 */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}

/**
 * The database that the app uses, emptied.
 */
fun emptyDatabase(): MyDatabase = MyDatabase.getInstance(RuntimeEnvironment.getApplication()).also {
    runBlocking {
        it.ipDao().deleteAllIps()
        it.versionDao().deleteAllVersions()
    }
}

/**
 * The list's rows, laid out.
 */
fun rows(activity: Activity): List<View> {
    val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
    list.measure(0, 0)
    list.layout(0, 0, 1000, 10000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/**
 * The texts that the list's rows show, one string a row.
 */
fun rowTexts(activity: Activity): List<String> = rows(activity).map { row ->
    val texts = ArrayList<String>()
    fun collect(view: View) {
        if (view is TextView && view.visibility == View.VISIBLE) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
    }
    collect(row)
    texts.joinToString(" | ")
}

fun snackbarText(activity: Activity): String? =
    activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/**
 * A lookup as the app stores it.
 */
fun lookup(ip: String, createdOn: Long) = IpInfo(
    "Buenos Aires", "SA", "South America", "AR", "Argentina", ip, -34.6131,
    IpInfo.Location(
        "54", "Buenos Aires", "", "\uD83C\uDDE6\uD83C\uDDF7", "U+1F1E6 U+1F1F7", 3435910, false,
        listOf(IpInfo.Location.Language("es", "Spanish", "Espa\u00f1ol", 0))
    ),
    -58.3772, "C", "Buenos Aires", "ipv4", "C1000", "Home", "192.168.1.2", "", createdOn
)
