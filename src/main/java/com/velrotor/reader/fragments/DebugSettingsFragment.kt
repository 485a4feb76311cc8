/*
 * Shows debug controls that write their values straight to shared stores: the server URL to
 * AppPrefs, the logging switch to L's flag, and a region title to reader preferences under the key
 * DebugPrefsUtil reads; a last button checks the sign-in against the server. The lateinit
 * dependencies are obtained in onAttach, which must happen before onViewCreated reads appPrefs and
 * volatileResources, or those reads throw. The sign-in check runs in the view lifecycle's
 * coroutine scope, so it is cancelled if the view is destroyed before the result comes back.
 */
package com.velrotor.reader.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.R
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.VolatileResources
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import kotlinx.coroutines.launch

/**
 * The debug settings: the server the app talks to, debug logging, an extra region for the region list,
 * and a check of the user's sign-in with the server (reporting the server the check asked).
 */
class DebugSettingsFragment : Fragment() {

    lateinit var authenticateManager: AuthenticateManager

    lateinit var appPrefs: AppPrefs

    lateinit var volatileResources: VolatileResources

    override fun onAttach(context: Context) {
        super.onAttach(context)
        GenericComponentWrapper.obtainComponent(requireActivity().application).injectDebugSettingsFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_debug_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val serverUrl = view.findViewById<EditText>(R.id.debug_server_url)!!
        serverUrl.setText(appPrefs.serverUrl)
        serverUrl.hint = volatileResources.getString(R.string.server_url)
        val serverState = view.findViewById<TextView>(R.id.debug_server_state)!!
        view.findViewById<Button>(R.id.debug_server_url_save)!!.setOnClickListener {
            // Empty means the default server; the URL is a base that relative paths resolve against.
            val url = serverUrl.text.toString().trim().ifEmpty { volatileResources.getString(R.string.server_url) }
            // A trailing slash is added only when it is missing: input "api" is stored as "api/",
            // while "api/" is stored unchanged.
            appPrefs.serverUrl = if (url.endsWith("/")) url else "$url/"
            // Reads back the stored value so the field shows the normalized URL, not the raw
            // input.
            serverUrl.setText(appPrefs.serverUrl)
            serverState.setText(R.string.debug_server_url_saved)
        }

        val logging = view.findViewById<CheckBox>(R.id.debug_logging)!!
        logging.isChecked = L.debugEnabled
        // The change goes to L's shared flag as soon as the box toggles; this fragment writes
        // nothing else.
        logging.setOnCheckedChangeListener { _, checked -> L.debugEnabled = checked }

        val regionTitle = view.findViewById<EditText>(R.id.debug_region_title)!!
        regionTitle.setText(DebugPrefsUtil.getDebugRegionTitle())
        view.findViewById<Button>(R.id.debug_region_title_save)!!.setOnClickListener {
            // Trimmed input that is blank is passed as null rather than as an empty string.
            ReaderPreferenceUtilities.putString(DebugPrefsUtil.KEY_DEBUG_REGION_TITLE, regionTitle.text.toString().trim().ifEmpty { null })
        }

        val loginState = view.findViewById<TextView>(R.id.debug_login_state)!!
        view.findViewById<Button>(R.id.debug_check_login)!!.setOnClickListener {
            loginState.setText(R.string.debug_checking)
            viewLifecycleOwner.lifecycleScope.launch {
                // The value of the try expression, either the success text or the failure text,
                // becomes the label. Any exception from validate counts as a failed sign-in, and
                // its message falls back to the exception's simple class name when it has none.
                // Both outcomes report authenticateManager.serverUrl, read after the call.
                loginState.text = try {
                    authenticateManager.validate(null)
                    volatileResources.getFormattedString(R.string.debug_login_valid, authenticateManager.serverUrl)
                } catch (e: Exception) {
                    volatileResources.getFormattedString(R.string.debug_login_invalid, authenticateManager.serverUrl,
                        e.message ?: e.javaClass.simpleName)
                }
            }
        }
    }
}
