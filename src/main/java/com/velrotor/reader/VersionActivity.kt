/*
 * Shows the app name, version name and long version code in onCreate, and in onResume the server
 * URL from appPrefs and whether L's debug logging is on. The details line is rebuilt on every
 * resume, so a value changed while another screen was on top shows on return. A button opens
 * DebugSettingsActivity.
 */
package com.velrotor.reader

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.core.content.pm.PackageInfoCompat
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.core.di.app.GenericComponentWrapper

/** The app's version, the server it talks to and whether debug logging is on; leads to the debug settings. */
class VersionActivity : BaseActivity() {

    override fun injectDependencies() {
        GenericComponentWrapper.obtainComponent(application).injectVersionActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version)
        setupToolbar()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Flags 0 ask for no extra package data; getLongVersionCode then gives the version code as
        // a long on every API level.
        val info = packageManager.getPackageInfo(packageName, 0)
        findViewById<TextView>(R.id.version_name)!!.text =
            appResources.getFormattedString(R.string.version_format, getString(R.string.app_name), info.versionName,
                PackageInfoCompat.getLongVersionCode(info))
        findViewById<Button>(R.id.version_debug_settings)!!.setOnClickListener {
            startActivity(Intent(this, DebugSettingsActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<TextView>(R.id.version_details)!!.text =
            appResources.getFormattedString(R.string.version_details, appPrefs.serverUrl,
                getString(if (L.debugEnabled) R.string.version_debug_on else R.string.version_debug_off))
    }
}
