package com.fenverex.reportphotobook

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.project.ProjectListFragment

/** The start: shows the project list in R.id.contents. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.contents, ProjectListFragment())
                .commit()
        }
    }
}
