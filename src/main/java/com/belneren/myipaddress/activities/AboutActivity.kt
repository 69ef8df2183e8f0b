/*
 * Shows the about screen, using its toolbar as an action bar titled "Contact Us" with a working up
 * arrow.
 */
package com.belneren.myipaddress.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.belneren.myipaddress.R

class AboutActivity : AppCompatActivity() {
    private val tag: String = AboutActivity::class.java.simpleName

    /**
     * Up arrow reuses back handling; returning true marks the navigation handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        // Null-checked in case no action bar was set.
        supportActionBar?.apply {
            title = "Contact Us"
            setDisplayHomeAsUpEnabled(true)
        }
    }

}
