/*
 * Fetches the device's public IP details with Retrofit, adds the current Wi-Fi SSID and local
 * address, and shows the result as a RecyclerView list with copy, share, rate and navigation
 * actions in the options menu. Every fetch runs the same way: a FAB press or tile click goes to
 * onFabPressed, which plays a short spin and then calls fetchIpData. fetchIpData shows a status
 * card, enqueues the request and, on success, fills the local fields, stamps created_on, stores
 * the record and rebuilds the list. The shared ipModel holds the current result, and created_on >
 * 0 is the only test copy, share and display use to tell real data from the empty placeholder.
 */
package com.belneren.myipaddress.activities

import android.animation.ObjectAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.TextUtils
import android.text.format.Formatter
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.InfoAdapter
import app.ui.listener.ItemClickListener
import app.data.model.IpInfo
import app.data.model.Note
import app.data.model.Tile
import app.shared.core.network.IpService
import app.ui.transition.ActivityTransitions
import app.shared.core.transition.NetworkChecker
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.belneren.myipaddress.R
import com.belneren.myipaddress.database.MyDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity passes itself to InfoAdapter as the click listener, so taps on list items arrive in
 * onItemClick.
 */
class MainActivity : AppCompatActivity(), ItemClickListener {

    private val logTag = MainActivity::class.java.simpleName
    /**
     * Spins the FAB for as long as a request is running; it is started when the request is
     * enqueued and cancelled in both callbacks.
     */
    private lateinit var objectAnimator: ObjectAnimator
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var fab: FloatingActionButton
    private lateinit var mAdapter: InfoAdapter
    /**
     * Stays the empty placeholder with created_on 0 until a successful response replaces it.
     */
    private lateinit var ipModel: IpInfo
    /**
     * True only from the enqueue until a callback runs, so it does not cover the 200 ms press
     * animation before the fetch.
     */
    private var isLoading = false

    /**
     * Any click, whatever the view or tile, starts a new fetch, which is how the "Try again?" card
     * retries.
     */
    override fun onItemClick(view: View, noDataModel: Tile) {
        onFabPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recyclerview)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        coordinatorLayout = findViewById(R.id.main_content)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        fab = findViewById(R.id.fab)
        fab.setOnClickListener {
            onFabPressed()
        }

        // One full turn every 1000 ms, repeating until cancel(); the overshoot interpolator swings
        // slightly past each end value before settling.
        objectAnimator = ObjectAnimator.ofFloat(fab, View.ROTATION, 0f, 360f)
        objectAnimator.setDuration(1000)
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE)
        objectAnimator.setInterpolator(OvershootInterpolator())


        isLoading = false
        // ipModel must be initialised here because the menu can read it during the 200 ms before
        // fetchIpData runs its own reset.
        resetIpModel()
        onFabPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_contact_us -> {
                openAbout()
                true
            }

            R.id.action_share_text -> {
                shareIpText()
                true
            }

            R.id.action_share_app -> {
                shareAppLink()
                true
            }
            R.id.action_rate -> {
                openRatePage()
                true
            }
            R.id.action_copy -> {
                copyToClipboard()
                true
            }

            R.id.action_privacy_policy -> {
                openPrivacyPolicy()
                true
            }

            R.id.action_more_apps -> {
                openMoreApps()
                true
            }

            R.id.action_history -> {
                openHistory()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun copyToClipboard() {
        val clipText: String
        // Only a successful response sets a nonzero timestamp, so a reset or failed fetch leads to
        // "Empty!".
        if (ipModel.created_on > 0) {
            val label = getString(R.string.app_name)
            clipText = ipModel.getFormattedText()
            val clipboard: ClipboardManager =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText(label, clipText)
            clipboard.setPrimaryClip(clip)
            showSnackbar("Copied to clipboard!")
        } else {
            showSnackbar("Empty!")
        }
    }

    /**
     * Two chained 100 ms animations turn the FAB 180° while growing it to 1.1x, then another 180°
     * while shrinking it back to 1x, so it makes one full turn. Only the second end action calls
     * fetchIpData.
     */
    private fun onFabPressed() {
        if (isLoading) {
            showSnackbar("Fetching data, please wait...")
        } else {
            fab.animate().rotationBy(180f).setDuration(100)
                .scaleX(1.1f).scaleY(1.1f).withEndAction {
                    fab.animate().rotationBy(180f).setDuration(100)
                        .scaleX(1f).scaleY(1f).withEndAction {
                            fetchIpData()
                        }
                        .start()
                }
                .start()
        }
    }

    private fun openMoreApps() {
        openUrl(getString(R.string.url_dev_page))
    }

    /**
     * Replaces the whole list with one Tile with id 1; the connecting state passes an empty button
     * text.
     */
    private fun showNoDataCard(message: String, buttonText: String) {
        val items: ArrayList<Any> = ArrayList()

        items.add(
            Tile(1, message, buttonText, R.drawable.ic_crop_din_black)
        )

        showItems(items)
    }

    private fun openPrivacyPolicy() {
        openUrl(getString(R.string.url_privacy_policy))
    }

    private fun openRatePage() {
        // The web URL is the fallback; any exception from the package lookup keeps it.
        var url: String = "http://play.google.com/store/apps/details?id=" + packageName
        try {
            // Prefer the Play Store app when it is installed
            packageManager.getPackageInfo("com.android.vending", 0)
            url = "market://details?id=" + packageName
        } catch (ignored: Exception) {
        }
        openUrl(url)
    }

    private fun shareAppLink() {
        val shareText: String =
            getString(
                R.string.app_name
            ) + " is out! Get it while it's hot! http://play.google.com/store/apps/details?id=$packageName"
        shareText(shareText)
    }

    private fun shareIpText() {

        if (ipModel.created_on > 0) {
            shareText(ipModel.getFormattedText())
        } else {
            showSnackbar("Empty!")
        }
    }

    /**
     * Builds a record of empty strings and zeros with created_on 0L, which every created_on > 0
     * check treats as no data.
     */
    private fun resetIpModel() {
        val location = IpInfo.Location(
            "", "", "",
            "", "", 0, false,
            ArrayList()
        )
        ipModel = IpInfo(
            "", "", "", "",
            "", "", 0.0, location,
            0.0, "", "", "", "",
            "", "", "", 0L
        )
    }

    private fun fetchIpData() {

        // Clearing first means copy and share report "Empty!" while a request is running and after
        // it fails.
        resetIpModel()
        // When offline, only the card changes; the animator is not started and isLoading stays
        // false.
        if (NetworkChecker.isConnected(this)) {
            objectAnimator.start()
            showNoDataCard("Connecting to server, please wait!", "")
            isLoading = true
            val service = IpService.RetrofitClient.create(IpService::class.java)
            val call = service.fetchIp()
            // enqueue runs the call in the background, and on Android Retrofit delivers these
            // callbacks on the main thread, so views can be updated here directly.
            call.enqueue(object : Callback<IpInfo> {
                override fun onResponse(call: Call<IpInfo>, response: Response<IpInfo>) {
                    if (response.isSuccessful) {
                        Log.e(logTag, "onResponse: " + response.body())

                        ipModel = response.body()!!

                        val wifiManager: WifiManager =
                            applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

                        // The SSID and the local address both come from the current Wi-Fi
                        // connection info.
                        val wifiInfo: WifiInfo? = wifiManager.connectionInfo
                        val ssid: String = extractSsid(wifiInfo!!)
                        val localIp: String = formatIpAddress(wifiInfo)
                        ipModel.ssid = ssid
                        ipModel.local_ip = localIp
                        // The timestamp in milliseconds is what marks ipModel as holding real data
                        // for showIpData, copy and share.
                        ipModel.created_on = System.currentTimeMillis()
                        ipModel.mac_address = ""

                        // The insert runs asynchronously, and the list is shown without waiting
                        // for it.
                        storeData(ipModel)
                        showIpData()

                    } else {
                        // A non-2xx response keeps the empty placeholder and shows the retry card.
                        showNoDataCard("No updates at this time!", "Try again?")
                    }
                    // Both the success and the error branch stop the spin and clear isLoading, so
                    // a later press can fetch again.
                    objectAnimator.cancel()
                    isLoading = false
                }

                override fun onFailure(call: Call<IpInfo>, t: Throwable) {
                    showNoDataCard("Unable to connect server!", "Try again?")

                    objectAnimator.cancel()
                    isLoading = false
                }
            })

        } else {
            showNoDataCard("No Internet Connection!", "Try again?")
        }
    }


    private fun formatIpAddress(wifiInfo: WifiInfo): String {
        return Formatter.formatIpAddress(wifiInfo.ipAddress)
    }

    private fun extractSsid(wifiInfo: WifiInfo): String {
        // The SSID is reported wrapped in double quotes, so "\"HomeNet\"" becomes HomeNet; any
        // quotes inside the name are removed too.
        return wifiInfo.ssid.replace("\"", "")
    }

    private fun openUrl(url: String?) {
        // A null or empty URL is ignored and nothing is launched.
        if (!TextUtils.isEmpty(url)) {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            startActivity(browserIntent)
        }
    }

    private fun showItems(items: ArrayList<Any>) {
        // Each call creates a new adapter and layout manager, so the list is rebuilt from scratch
        // rather than updated.
        mAdapter = InfoAdapter(this, this, items)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        recyclerView.adapter = mAdapter
    }


    private fun showSnackbar(message: String) {
        val snackbar =
            Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
        snackbar.show()
    }

    private fun shareText(string: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, string)
        // Wraps the send intent in a chooser so the user picks the target app each time.
        startActivity(Intent.createChooser(shareIntent, "Share with"))
    }

    private fun storeData(ipInfo: IpInfo) {
        // The database insert runs on the IO dispatcher so it stays off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val db = MyDatabase.getInstance(this@MainActivity)
            val ipDao = db.ipDao()
            ipDao.insertIp(ipInfo)
        }
    }

    private fun showIpData() {
        // The list starts with a Note holding the public IP and SSID, followed by the model's
        // content rows.
        if (ipModel.created_on > 0) {
            val items: ArrayList<Any> = ArrayList()

            items.add(
                Note(1, ipModel.ip, ipModel.ssid)
            )

            items.addAll(ipModel.getContentList(false))
            showItems(items)
        } else {
            showNoDataCard("No updates at this time!", "Try again?")
        }
    }

    fun openHistory() {
        val i = Intent(this, HistoryActivity::class.java)
        ActivityTransitions.shared.startWithScaleAnimation(this, i, 0, coordinatorLayout)
    }

    fun openAbout() {
        val i = Intent(this, AboutActivity::class.java)
        ActivityTransitions.shared.startWithScaleAnimation(
            this, i, 102,
            coordinatorLayout
        )
    }

}
