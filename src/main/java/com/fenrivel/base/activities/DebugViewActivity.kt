/*
 * Shows the debug view layout with its toolbar installed as the action bar, tints the toolbar's up
 * arrow, and turns a press on that arrow into a back navigation.
 */
package com.fenrivel.base.activities

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fenrivel.base.R

class DebugViewActivity : AppCompatActivity() {


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.debugview_layout)
    setSupportActionBar(findViewById(R.id.debugview_appbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)

    val upArrow = findViewById<Toolbar>(R.id.debugview_appbar).navigationIcon
    // Runs after the up button is enabled above, since that is what gives the toolbar a navigation
    // icon; the ?. skips tinting when there is none.
    upArrow?.setColorFilter(resources.getColor(R.color.navigation_icon_tint), PorterDuff.Mode.SRC_ATOP)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        onBackPressed()
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }
}
