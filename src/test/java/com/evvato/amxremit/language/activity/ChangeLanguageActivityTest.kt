/*
 * Opens the language screen and checks its list of nine languages, with the current one checked.
 * Tapping the checked row does nothing. Picking another row stores its code in the session, sets
 * the process locale and restarts at LandingActivity with the task cleared. A second screen then
 * shows the new locale and checks that row. Locale.setDefault changes the whole JVM, so the
 * starting locale is saved when the class is built and put back after each test.
 */
package com.evvato.amxremit.language.activity

import android.content.Intent
import android.os.Looper
import android.widget.ListView
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.landing.LandingActivity
import com.modernexchnage.omn.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ChangeLanguageActivityTest : ScreenTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() {
        Locale.setDefault(defaultLocale)
    }

    @Test
    fun choosingALanguageStoresAndAppliesItAndRestartsTheApp() {
        val activity = Robolectric.buildActivity(ChangeLanguageActivity::class.java).setup().get()
        // Fifty milliseconds of looper time lets the screen's posted setup run before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertEquals(app.getString(R.string.title_change_language), activity.supportActionBar!!.title)
        val list = activity.findViewById<ListView>(R.id.language_list)!!
        assertEquals(9, list.adapter.count)
        assertEquals("English", list.adapter.getItem(0))
        // With no language stored, English in row 0 is the checked one.
        assertEquals(0, list.checkedItemPosition)

        // Tapping the row that is already checked neither finishes the screen nor starts another
        // activity.
        list.performItemClick(null, 0, 0)
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)

        list.performItemClick(null, 1, 1)
        assertEquals("ar", SessionManager.getInstance(app).getLanguage())
        assertEquals(Locale("ar", "KW"), Locale.getDefault())
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(LandingActivity::class.java.name, restart.component!!.className)
        // The flag is tested with a bit mask, so other flags may also be set on the restart
        // intent.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(activity.isFinishing)

        val next = Robolectric.buildActivity(ChangeLanguageActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // The new screen takes its configuration locale, and with it the checked row 1, from what
        // the earlier tap stored.
        assertEquals(Locale("ar", "KW"), next.resources.configuration.locales[0])
        assertEquals(1, next.findViewById<ListView>(R.id.language_list)!!.checkedItemPosition)
    }
}
