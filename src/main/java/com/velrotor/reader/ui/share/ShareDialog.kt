package com.velrotor.reader.ui.share

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.model.FullRSS

/**
 * Shares an RSS item as text (its title and link): a dialog lists the apps that can send text,
 * each with its icon and name, and the one picked gets the text.
 */
class ShareDialog {

    /** An app that can send text: its icon, its name and the activity that takes the text. */
    class ShareProvider(val icon: Drawable?, val label: CharSequence, val component: ComponentName)

    fun share(activity: FragmentActivity?, rss: FullRSS?) {
        /**
         * With no activity or no item, nothing is shown.
         */
        if (activity == null || rss == null) return
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, rss.title)
            // listOfNotNull drops a null title or url; with both the text is the title, a newline,
            // then the url.
            putExtra(Intent.EXTRA_TEXT, listOfNotNull(rss.title, rss.url).joinToString("\n"))
        }
        val packageManager = activity.packageManager
        val providers = packageManager.queryIntentActivities(intent, 0).map {
            ShareProvider(it.loadIcon(packageManager), it.loadLabel(packageManager),
                ComponentName(it.activityInfo.packageName, it.activityInfo.name))
        }
        /**
         * When no app takes text, a toast is shown instead of an empty dialog.
         */
        if (providers.isEmpty()) {
            Toast.makeText(activity, R.string.share_no_app, Toast.LENGTH_SHORT).show()
            return
        }
        /**
         * The copied intent with a component goes straight to the picked app; which indexes
         * providers in the adapter's order.
         */
        AlertDialog.Builder(activity)
            .setTitle(R.string.share_dialog_title)
            .setAdapter(ChooserArrayAdapter(activity, R.layout.share_dialog_item, providers)) { _, which ->
                activity.startActivity(Intent(intent).setComponent(providers[which].component))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
