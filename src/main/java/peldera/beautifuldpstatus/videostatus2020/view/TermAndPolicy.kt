/*
 * One screen serves both texts: the "term" extra picks the toolbar title and the body string
 * together. It defaults to true, so an intent without the extra shows the terms.
 */
package peldera.beautifuldpstatus.videostatus2020.view

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import peldera.beautifuldpstatus.videostatus2020.R

/**
 * Shows the terms of use, or the privacy policy when the "term" extra is false.
 */
class TermAndPolicy : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_term_and_policy)
        val term = intent.getBooleanExtra("term", true)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(if (term) R.string.terms else R.string.policy)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.content).setText(if (term) R.string.terms_text else R.string.policy_text)
    }

    /**
     * The up arrow just closes the screen, returning to whichever screen opened it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
