/*
 * Shows the stored IP lookup history in a list and lets the user clear it, view one entry's
 * details, and copy or share that entry. onCreate wires up the views and calls updateRecyclerView.
 * That method reads MyDatabase on the main dispatcher and either builds the HistoryAdapter on its
 * first run or hands fresh values to the existing one. A long click on an entry opens a detail
 * dialog whose buttons lead to shareItem and copyItem. The clear-history menu action checks the
 * row count first and, on confirm, deletes every row and reloads the list.
 */
package com.belneren.myipaddress.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.model.IpInfo
import app.data.model.Tile
import app.ui.adapter.DetailAdapter
import app.ui.adapter.HistoryAdapter
import app.ui.listener.ItemEventListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.belneren.myipaddress.R
import com.belneren.myipaddress.database.MyDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HistoryActivity : AppCompatActivity(), ItemEventListener {
    /**
     * Sends the toolbar's up arrow through the normal back handling and returns true to mark the
     * event as consumed.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var recyclerView: RecyclerView
    /**
     * Stays null until the first updateRecyclerView run finishes, and that function uses this to
     * choose between creating an adapter and refreshing it.
     */
    private var adapter: HistoryAdapter? = null
    private lateinit var fab: FloatingActionButton


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recyclerview)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        coordinatorLayout = findViewById(R.id.main_content)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        fab = findViewById(R.id.fab)
        fab.hide()
        supportActionBar?.apply {
            title = "History"
            setDisplayHomeAsUpEnabled(true)
        }
        // Runs only after coordinatorLayout and recyclerView are assigned, because the load and
        // any snackbar it shows use both.
        updateRecyclerView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_history, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returning true consumes the clear action, and any other item id falls through to the
            // default handling.
            R.id.action_clear_history -> {
                handleClearHistoryAction()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun handleClearHistoryAction() {
        CoroutineScope(Dispatchers.Main).launch {
            // The dialog appears only when rows exist, so an empty table gets a snackbar instead
            // of a pointless confirmation.
            val count = MyDatabase.getInstance(this@HistoryActivity).ipDao().getIpCount()
            if (count > 0) {
                showClearHistoryDialog()
            } else {
                showSnackbar("Contains no data!!!")
            }
        }
    }

    private fun showClearHistoryDialog() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Delete all History")
        dialog.setMessage("All history data will be removed.")

        // The click callback is not a suspend context, so it starts a coroutine in order to call
        // the suspend doDeleteAll.
        dialog.setPositiveButton("confirm") { di, id ->
            CoroutineScope(Dispatchers.Main).launch {
                doDeleteAll()
            }
        }
        dialog.setNegativeButton("Cancel", CancelClickListener)
        dialog.create().show()
    }

    /**
     * Does nothing, because AlertDialog dismisses itself when one of its buttons is pressed.
     */
    object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {}
    }

    /**
     * The delete runs before the reload so the reload sees the emptied table. updateRecyclerView
     * starts its own coroutine, so this snackbar can appear before the list refresh finishes.
     */
    private suspend fun doDeleteAll() {
        MyDatabase.getInstance(this@HistoryActivity).ipDao().deleteAllIps()
        updateRecyclerView()
        showSnackbar("Removed Successfully!!")

    }

    /**
     * Tile items, such as the "Contains no data!" placeholder, only echo their title in a
     * snackbar.
     */
    override fun onItemClick(view: View, noDataModel: Tile) {
        showSnackbar(noDataModel.title)
    }

    override fun onItemLongClick(view: View, ipModel: IpInfo) {
        handleHistoryItemClickAction(view, ipModel)
    }

    private fun handleHistoryItemClickAction(view: View, model: IpInfo) {
        CoroutineScope(Dispatchers.Main).launch {
            val category =
                MyDatabase.getInstance(this@HistoryActivity).versionDao().getVersionByCode(6)
            showDetailDialog(view, model)
        }
    }


    private fun copyItem(model: IpInfo?) {
        // A null model or an id of zero or below counts as empty, so an entry with id 0 shows
        // "Empty!" and copies nothing.
        if (model != null && model.id > 0) {
            val label = getString(R.string.app_name)
            val text = model.getFormattedText()
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(label, text)
            clipboard.setPrimaryClip(clip)
            showSnackbar("Copied to clipboard!")
        } else {
            showSnackbar("Empty!")
        }
    }

    private object CloseClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface?, i: Int) {}
    }

    private fun shareItem(model: IpInfo?) {
        if (model != null && model.id > 0) {
            val text = model.getFormattedText()
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
            startActivity(Intent.createChooser(shareIntent, "Share with"))
        } else {
            showSnackbar("Empty!")
        }
    }


    private fun showDetailDialog(view: View, model: IpInfo) {
        val inflater = LayoutInflater.from(this@HistoryActivity)
        // Inflated with no parent because the dialog attaches the view through setView.
        val logDetailView = inflater.inflate(R.layout.dialog_history_detail, null)

        val recyclerView = logDetailView.findViewById<RecyclerView>(R.id.detailRecyclerView)
        // The detail list is filled only if the inflated layout actually contains
        // detailRecyclerView.
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = LinearLayoutManager(this@HistoryActivity.recyclerView.context)
            recyclerView.adapter = DetailAdapter(this, model.getContentList(true))
        }

        val dialog = AlertDialog.Builder(this@HistoryActivity)
        dialog.setView(logDetailView)
        // The positive button shares, the negative button copies and the neutral button only
        // closes, and each one dismisses the dialog.
        dialog.setPositiveButton("Share") { di, id ->
            shareItem(model)
        }
        dialog.setNegativeButton("Copy") { di, id ->
            copyItem(model)
        }
        dialog.setNeutralButton("Close", CloseClickListener)
        dialog.create().show()
    }

    private fun showSnackbar(message: String) {
        val snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
        snackbar.show()
    }


    private fun updateRecyclerView() {
        CoroutineScope(Dispatchers.Main).launch {
            val database = MyDatabase.getInstance(this@HistoryActivity)
            val category = database.versionDao().getVersionByCode(6)

            // The pro version lists the whole history, otherwise only the latest 12 entries
            val list: List<IpInfo>?
            if (category.type.equals("version_pro")) {
                list = database.ipDao().getAllIps()
            } else {
                list = database.ipDao().getLatestIps(12)
            }

            // Typed as Any because the adapter receives either IpInfo rows or a single Tile
            // placeholder.
            val values = ArrayList<Any>()
            // A null or empty result becomes one placeholder Tile with id 1, whose clicks reach
            // onItemClick rather than the detail dialog.
            if (list != null && !list.isEmpty()) {
                values.addAll(list)
            } else {
                values.add(Tile(1, "Contains no data!", "", R.drawable.ic_crop_din_black))
            }

            // The first call attaches the adapter and a vertical layout manager. Later calls, such
            // as the one after a delete-all, keep the same adapter and swap its data through
            // setValues.
            if (adapter == null) {
                adapter = HistoryAdapter(this@HistoryActivity, this@HistoryActivity, values)

                val llm = LinearLayoutManager(this@HistoryActivity.recyclerView.context)
                llm.orientation = RecyclerView.VERTICAL
                recyclerView.layoutManager = llm

                recyclerView.adapter = adapter
            } else {
                adapter!!.setValues(values)
            }

        }
    }
}
