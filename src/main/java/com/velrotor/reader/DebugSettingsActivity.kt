/*
 * Hosts DebugSettingsFragment in R.id.debug_settings_container below the toolbar, whose up arrow
 * goes back through BaseActivity's home handling.
 */
package com.velrotor.reader

import android.os.Bundle
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.fragments.DebugSettingsFragment

/** The debug settings screen (reached from the version screen). */
class DebugSettingsActivity : BaseActivity() {

    override fun injectDependencies() {
        GenericComponentWrapper.obtainComponent(application).injectDebugSettingsActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_settings)
        setupToolbar()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Added only on a first start; after recreation the fragment manager restores it, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.debug_settings_container, DebugSettingsFragment()).commit()
        }
    }
}
