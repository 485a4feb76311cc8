/*
 * Nav drawer entry that opens the consent dialog and, when its flow finishes, stores the consent
 * state and restarts the app. The dialog class name is read from a string resource and created by
 * reflection through its newInstance method, under a tag that stops a second copy from being
 * shown. Each tap subscribes anew to the shared view model's event stream, and the FinishedFlow
 * handler is where the texts, config groups and links, date and flags are written.
 */
package com.velrotor.reader.layout

import android.content.Context
import android.util.AttributeSet
import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel
import com.velrotor.reader.ui.tracking.consent.GDPR3ConsentDialog
import com.velrotor.reader.utilities.ActivityUtility
import io.reactivex.disposables.Disposable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class NavDrawerItemConsentDialog(context: Context, attrs: AttributeSet) :
    NavDrawerItemLayout(context, attrs) {
    private var subscription: Disposable? = null

    override fun handleClick(activity: BaseActivity?) {
        activity?.let {
            val fragmentManager = it.supportFragmentManager
            // The tag check stops repeated taps from stacking dialogs, while the subscription
            // below is still renewed on every tap.
            if (fragmentManager.findFragmentByTag("GDPR3ConsentDialog") == null) {
                try {
                    val dialogClass = it.classLoader.loadClass(
                        it.getAppResources().getString(R.string.N)
                    )
                    // newInstance is looked up with no parameters and invoked with a null
                    // receiver, so it has to be static; any reflection or cast failure is printed
                    // and skipped, and the open flag then stays unset.
                    val newInstanceMethod = dialogClass.getMethod("newInstance")
                    val gdprConsentDialog = newInstanceMethod.invoke(null) as GDPR3ConsentDialog
                    gdprConsentDialog.show(fragmentManager, "GDPR3ConsentDialog")
                    ConsentPreferences.getInstance().setConsentDialogOpen(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The subscription is bound to the activity lifecycle and only FinishedFlow events
            // act; the other operators are applied as named. A later tap replaces it, so one
            // finished flow is handled once.
            subscription?.dispose()
            subscription = it.getViewModel(Consent3SharedViewModel::class.java).eventStream
                .compose(it.bindToLifecycle())
                .debounce(100, TimeUnit.MILLISECONDS)
                .subscribe { event ->
                    if (event is Consent3SharedViewModel.ViewModelEvents.FinishedFlow) {
                        if (event.allowTracking) {
                            // This handler only sets tracking to true; when the flow does not
                            // allow tracking, the earlier value is left as it was.
                            it.getUserPreferences().isTrackingAllowed = true
                        }

                        // The stored consent text is the eleven resource strings joined in this
                        // order with no separator.
                        ConsentPreferences.getInstance().setConsentTexts(
                            Application.getVolatileResources()
                                .getString(R.string.Z) +
                                    Application.getVolatileResources().getString(R.string.X) +
                                    Application.getVolatileResources().getString(R.string.a0) +
                                    Application.getVolatileResources().getString(R.string.d0) +
                                    Application.getVolatileResources().getString(R.string.M) +
                                    Application.getVolatileResources().getString(R.string.Q) +
                                    Application.getVolatileResources().getString(R.string.O) +
                                    Application.getVolatileResources().getString(R.string.W) +
                                    Application.getVolatileResources().getString(R.string.U) +
                                    Application.getVolatileResources().getString(R.string.T) +
                                    Application.getVolatileResources().getString(R.string.R)
                        )
                        // A missing or non-array consent_groups entry stores null, which replaces
                        // any earlier value; consent_links below is handled the same way.
                        val consentGroups =
                            AppConfig.getInstance().getConfig().optJSONArray("consent_groups")
                        consentGroups?.let { consentGroupJson ->
                            ConsentPreferences.getInstance().setConsentGroups(consentGroupJson.toString())
                        } ?: ConsentPreferences.getInstance().setConsentGroups(null)
                        val consentLinks =
                            AppConfig.getInstance().getConfig().optJSONArray("consent_links")
                        consentLinks?.let { consentLinksJson ->
                            ConsentPreferences.getInstance().setConsentLinks(consentLinksJson.toString())
                        } ?: ConsentPreferences.getInstance().setConsentLinks(null)
                        // Consent is recorded as given whenever the flow finishes, whether or not
                        // tracking was allowed.
                        it.getUserPreferences().isConsentGiven = true
                        // The date uses the device locale and default time zone as day/month/year,
                        // for example 05/03/ followed by the four-digit year for the fifth of
                        // March.
                        val sdf: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                        ConsentPreferences.getInstance().setConsentDate(sdf.format(Calendar.getInstance().time))
                        // The open flag is cleared only after every other preference has been
                        // written.
                        ConsentPreferences.getInstance().setConsentDialogOpen(false)

                        // The restart is requested before this activity is finished.
                        ActivityUtility.restartApplication(it)
                        it.finish()
                    }
                }
        }
    }
}
