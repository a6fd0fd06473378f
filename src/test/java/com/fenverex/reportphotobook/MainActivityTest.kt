/*
 * Starts MainActivity through Robolectric's full setup lifecycle and checks that the contents
 * container holds a ProjectListFragment showing its empty-state text with the project list hidden.
 */
package com.fenverex.reportphotobook

import android.view.View
import app.project.ProjectListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsTheProjectListWithItsEmptyView() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs queued main-looper work, such as fragment commits or posted updates, so the views
        // checked below have settled.
        ShadowLooper.idleMainLooper()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.contents)
        assertTrue(fragment is ProjectListFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.txt_empty_view).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rvProject).visibility)
    }
}
