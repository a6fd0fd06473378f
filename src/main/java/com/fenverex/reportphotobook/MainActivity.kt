/*
 * Entry activity that hosts ProjectListFragment and passes submenu button clicks on to the editors
 * through PreviewViewModel.
 */
package com.fenverex.reportphotobook

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.project.PreviewViewModel
import app.project.ProjectListFragment

/** The start: shows the project list in R.id.contents. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Runs only on first creation: after recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard that fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.contents, ProjectListFragment())
                .commit()
        }
    }

    /** android:onClick of the editors' submenu buttons: the open editor runs the view's tag. */
    fun onSubMenuClick(view: View) {
        // The provider is activity-scoped, so every fragment that asks with this activity gets the
        // same PreviewViewModel.
        ViewModelProvider(this).get(PreviewViewModel::class.java).views.setValue(view)
    }
}
