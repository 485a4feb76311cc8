/*
 * Checks the customer's access to a catalog number on a background thread, then opens the chosen
 * provisional item in the search activity on the main thread. If the check throws an
 * AuthenticationException, it starts the login screen for a result, passing along the item, page,
 * search results and the error message. Any exception, whether about authentication or not, clears
 * the activity's loading state on the main thread.
 */
package com.velrotor.reader.adapters

import android.content.Intent
import com.velrotor.reader.ArchiveSearchActivity
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.model.content.search.SearchResultSet
import com.velrotor.reader.ui.LoginBuyActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ArchiveSearchAdapterAuthenticate {
    companion object{
        fun authenticateOrOpenLogin(
            activity: ArchiveSearchActivity,
            customer: String,
            catalogNumber: Int,
            provisional: ProvisionalItem,
            page: Int,
            searchResultSet: SearchResultSet,
        ){
            // The authenticate call runs off the main thread, and each UI step is switched back to
            // Dispatchers.Main.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    activity.authenticateManager.authenticate(customer, catalogNumber)
                    // This is reached only if authenticate returned without throwing.
                    withContext(Dispatchers.Main) { activity.openProvisionalItem(provisional, null, page, searchResultSet) }
                } catch (e: Exception) {
                    // Other exceptions skip the login screen and only turn loading off.
                    if (e is AuthenticationException) {
                        // pass to the login activity to show user a login screen
                        val intent = Intent(activity, LoginBuyActivity::class.java)
                        // The item, page and result set are sent with the intent, and the result
                        // comes back under BaseActivity.REQUEST_LOGIN_BUY.
                        intent.putExtra("loginbuy.provisional_key", provisional)
                        intent.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", page)
                        intent.putExtra("com.velrotor.reader.search_result_set", searchResultSet)
                        intent.putExtra("error_login_key", e.message)
                        activity.startActivityForResult(intent, BaseActivity.REQUEST_LOGIN_BUY)
                    }
                    withContext(Dispatchers.Main){
                        activity.setLoading(false)
                    }
                }
            }
        }
    }
}
