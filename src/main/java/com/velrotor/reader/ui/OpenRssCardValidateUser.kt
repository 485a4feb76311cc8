/*
 * Validates the user for RSS when a card is clicked, then either opens the card's link or reports
 * the failure. validateUserRssCard launches a coroutine in the activity's lifecycle scope. Inside
 * it, validation and opening run in a try, any exception goes to showErrorToast, and
 * setSpinnerCoroutine runs last in every case. Both helpers switch to the main dispatcher because
 * they touch the activity's views and toasts.
 */
package com.velrotor.reader.ui

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.authenticate.ValidationSource
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OpenRssCardValidateUser {

    companion object {

        private suspend fun setSpinnerCoroutine(activity: BaseActivity) {
            return withContext(Dispatchers.Main) {
                activity.showProgress(false)
            }
        }


        /**
         * An AuthenticationException with a null or empty message makes the listener show its
         * login dialog instead of a toast; any other exception, or one carrying text, is shown as
         * a long toast of its message.
         */
        private suspend fun showErrorToast(error: Exception, activity: BaseActivity, newClick: RssCardHelper<RssCardViewHolder>.RssClickListener) {
            return withContext(Dispatchers.Main) {
                when (error) {
                    is AuthenticationException -> {
                        if (error.message.isNullOrEmpty()) {
                            newClick.showLoginDialog()
                        } else {
                            Toast.makeText(activity,
                                    error.message,
                                    Toast.LENGTH_LONG
                            ).show()
                        }

                    }
                    else -> Toast.makeText(
                            activity, error.message,
                            Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        fun validateUserRssCard(authenticateManager: AuthenticateManager, click: View.OnClickListener, activity: BaseActivity) {
            // This cast happens before launch, so a listener of another type throws here, outside
            // the try.
            val newClick = click as RssCardHelper<RssCardViewHolder>.RssClickListener
            activity.lifecycleScope.launch {
                try {
                    authenticateManager.validate(ValidationSource.Rss.getValue())
                    // Reached only when validate returns without throwing.
                    newClick.openRssLink()
                } catch (e: Exception) {
                    Logging.error(
                            this,
                            "Validate user failed on rssCardHelper click",
                            e
                    )
                    showErrorToast(e, activity, newClick)
                } finally {
                    // Runs after success, or after the error path has finished, since
                    // showErrorToast is awaited first.
                    setSpinnerCoroutine(activity)
                }
            }
        }


    }
}
