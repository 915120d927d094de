/*
 * Exercises the debug activity under Robolectric: the log list with colored level and tag,
 * case-sensitive search, sharing, one row per logged entry, and a configuration screen that edits
 * and applies stored URLs and ids. Helpers launch the activity with an explicit intent, fire
 * toolbar menu items, count adapter rows, and type a search query and wait for the row count.
 * Tests write entries through Logger2 or straight into log.txt before launching, then read them
 * back from the list or the shared text.
 */
package com.fenrivel.base.activities

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toolbar
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.fenrivel.base.R
import com.fenrivel.base.fragments.EditFieldFragmentArgs
import com.fenrivel.utils.helpers.AppPreferences
import java.io.File
import logging.Logger2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.runUntil

@RunWith(RobolectricTestRunner::class)
class DebugViewActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch(): DebugViewActivity = Robolectric.buildActivity(DebugViewActivity::class.java,
        Intent().setClassName(app, DebugViewActivity::class.java.name)).setup().get()

    private fun DebugViewActivity.menuAction(id: Int) {
        // Idling the main looper runs whatever the menu action queued, so the assertions that
        // follow see its effect.
        findViewById<Toolbar>(R.id.debugview_appbar).menu.performIdentifierAction(id, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun DebugViewActivity.rows() = (findViewById<RecyclerView>(R.id.logList).adapter as RecyclerView.Adapter<*>).getItemCount()

    /**
     * setQuery with submit false filters as the text changes. runUntil waits for the adapter count
     * to reach the expected number, and the assertion that follows names the query whose count was
     * wrong.
     */
    private fun DebugViewActivity.search(query: String, rows: Int) {
        val item = findViewById<Toolbar>(R.id.debugview_appbar).menu.findItem(R.id.searchItem)
        (item.actionView as SearchView).setQuery(query, false)
        runUntil { rows() == rows }
        assertEquals(query, rows, rows())
    }

    @Test
    fun logScreenListsHighlightedLinesFiltersAndShares() {
        Logger2.log(app, "Internet available")
        Logger2.debug(app, "Environment downloaded")
        val activity = launch()

        // A row reads "[level][tag]message". The level and the tag each carry one foreground-color
        // span that covers exactly the text inside their brackets, with a different color for
        // each.
        val first = activity.findViewById<TextView>(R.id.tvLog).text as Spanned
        assertEquals("[I][MainApplication]Internet available", first.toString())
        val spans = first.getSpans(0, first.length, ForegroundColorSpan::class.java)
        assertEquals(listOf("I" to 0xFFF4A31D.toInt(), "MainApplication" to 0xFF3CA05C.toInt()),
            spans.map { first.substring(first.getSpanStart(it), first.getSpanEnd(it)) to it.foregroundColor })

        activity.menuAction(R.id.searchItem)
        // Matching is case-sensitive: "Environment" keeps one row, "environment" keeps none, and
        // the empty query brings back both rows.
        activity.search("Environment", 1)
        activity.search("environment", 0)
        activity.search("", 2)

        // Share starts a chooser-style intent that wraps the real one in EXTRA_INTENT. Its text
        // joins the entries with ", " and puts the message in brackets as well, unlike the
        // on-screen form. Sharing also writes its own entry to log.txt.
        activity.menuAction(R.id.shareItem)
        val sent = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("[I][MainApplication][Internet available], [D][MainApplication][Environment downloaded]",
            sent.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(File(app.filesDir, "log.txt").readText().contains("[I][DebugViewActivity][Debug log shared]"))
    }

    @Test
    fun logScreenShowsEachEntryAsOneRow() {
        // The line breaks \r\n, \r and \n each become a single space, so every entry stays on one
        // row. A line appended raw to log.txt in the plain "[level][tag]message" form is parsed
        // into a row too.
        listOf("first\r\nsecond", "third\rfourth", "fifth\nsixth").forEach { Logger2.log(app, it) }
        // a line in the plain-message form, "[level][tag]message"
        File(app.filesDir, "log.txt").appendText("[I][Net]done\n")
        // The RecyclerView's first child is a group whose children each hold one entry's tvLog.
        val list = launch().findViewById<RecyclerView>(R.id.logList).getChildAt(0) as ViewGroup
        assertEquals(listOf("first second", "third fourth", "fifth sixth").map { "[I][MainApplication]$it" } + "[I][Net]done",
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvLog).text.toString() })
    }

    @Test
    fun configurationShowsStoredValuesTakesEditedValueAndApplies() {
        // The API URL and advert id come from the stored preferences. The URL field starts with a
        // value this test never set.
        AppPreferences.setApiUrl("http://127.0.0.1:8080/")
        AppPreferences.setAdvertId("ad-1")
        val activity = launch()
        activity.menuAction(R.id.navigateItem)
        assertEquals("Configurations", activity.actionBar!!.title)
        val field = { id: Int -> activity.findViewById<EditText>(id) }
        assertEquals("https://play.fenrivel.example/", field(R.id.urlEditText).text.toString())
        assertEquals("http://127.0.0.1:8080/", field(R.id.apiEditText).text.toString())
        assertEquals("ad-1", field(R.id.idfaEditText).text.toString())

        activity.findViewById<View>(R.id.urlButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Edit URL", activity.actionBar!!.title)
        // Tapping the staging shortcut fills the edit field with the staging address. After
        // editing, going back carries the edited text to the URL field on the configuration
        // screen.
        activity.findViewById<View>(R.id.tvConfigurationStaging).performClick()
        assertEquals("https://play.staging.fenrivel.example/", field(R.id.teEditFieldValue).text.toString())
        field(R.id.teEditFieldValue).setText("http://127.0.0.1:9000/")
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://127.0.0.1:9000/", field(R.id.urlEditText).text.toString())

        // The advert-id editor hides the localhost and staging shortcuts and shows only the
        // local-IP one.
        activity.findViewById<View>(R.id.idfaButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvConfigurationLocalHost).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvConfigurationStaging).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvConfigurationLocalIp).visibility)
        // Clearing the field and going back leaves the advert id empty, which apply stores as an
        // empty string.
        field(R.id.teEditFieldValue).setText("")
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        // The preferences are overwritten after the screen has read them. Apply writes the
        // screen's values back: the edited target URL, the API URL from its field, an empty advert
        // id, and a socket URL that replaces the stale value.
        AppPreferences.setApiUrl("stale")
        AppPreferences.setSocketUrl("stale")
        activity.findViewById<View>(R.id.applyButton).performClick()
        assertEquals("http://127.0.0.1:9000/", AppPreferences.getTargetUrl())
        assertEquals("http://127.0.0.1:8080/", AppPreferences.getApiUrl())
        assertEquals("wss://socket.fenrivel.example/", AppPreferences.getSocketUrl())
        assertEquals("", AppPreferences.getAdvertId())
    }

    @Test
    fun editFieldArgsNeedBothKeysAndALabel() {
        // fromBundle needs both keys present. editLabel must be non-null, while valuePlaceholder
        // may be null. A missing placeholder key, a missing label key or a null label each throw
        // IllegalArgumentException.
        val args = { build: Bundle.() -> Unit -> EditFieldFragmentArgs.fromBundle(Bundle().apply(build)) }
        assertEquals(EditFieldFragmentArgs("URL", null), args { putString("editLabel", "URL"); putString("valuePlaceholder", null) })
        assertThrows(IllegalArgumentException::class.java) { args { putString("valuePlaceholder", "x") } }
        assertThrows(IllegalArgumentException::class.java) { args { putString("editLabel", null); putString("valuePlaceholder", "x") } }
        assertThrows(IllegalArgumentException::class.java) { args { putString("editLabel", "URL") } }
    }
}
