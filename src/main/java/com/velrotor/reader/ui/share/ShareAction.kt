/*
 * Lets the user share an article by email or to social media through an Android chooser.
 * shareArticle stores the activity, article and progress bar in lateinit fields that every later
 * step reads, so it must run first. When offline it only shows a toast; otherwise it opens a
 * dialog with two labels. Picking a label runs prepareForShare on an IO coroutine, which matches
 * the label against the same string resources, fetches the share content over the network and
 * starts the returned chooser intent on the main thread. Failures end in a toast from
 * showErrorMessage, which also hides the progress bar.
 */
package com.velrotor.reader.ui.share

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.NetworksUtility
import com.velrotor.reader.base.utils.Replace
import com.velrotor.reader.base.utils.Utils
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Response
import org.json.JSONObject

/**
 * Class ShareAction
 *
 * Sets the options for sharing the article and does the logic involved in sharing
 *
 */
class ShareAction {
    /**
     * Set only by shareArticle; reading any of these three before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    private lateinit var article: Article
    private lateinit var progressBar: ProgressBar

    /**
     * Dialog labels in display order, so the index the dialog reports on a click is also an index
     * into this list.
     */
    private val shareOptions = ArrayList<CharSequence>()
    private val logTag = ShareAction::class.java.simpleName

    // Returns the title of the article for sharing
    private fun buildShareTitle(): String {
        // Starts empty, so any exception below leaves the email with an empty subject instead of
        // failing the share.
        var title = ""

        try {
            // With no catalog, both the publication title and the date fall back to empty strings.
            val publicationTitle =
                if (article.catalog != null) article.catalog.title else ""
            val publicationDate = if (article.catalog != null) {
                val datePattern = Application.getVolatileResources().getString(R.string.email_date_format)
                DateHelper.formatDate(article.catalog.date, datePattern)
            } else ""

            val messageTitle = Replace.resolve(R.string.email_sharing_subject)
            // The resolved subject template gets four named values filled in, and format() turns
            // it into the final text.
            title = URLHelper.replaceDefaults(messageTitle)
                .put("APP_NAME", ContextHolder.getInstance().appResources.getString(R.string.app_name))
                .put("TITLE", article.title)
                .put("PUBLICATION_TITLE", publicationTitle)
                .put("PUBLICATION_DATE", publicationDate).format().toString()
        } catch (ex: Exception) {
            Logging.error(logTag, "Error building the title of the shared element")
        }
        return title
    }

    // Returns the email intent containing the content for sharing
    private fun createEmailIntent(bodyMessage: String): Intent {
        val emailIntent = Intent()
        // The recipient list is left empty, so the user enters the address in the mail app.
        val emailTo: List<CharSequence> = ArrayList()

        // The message/rfc822 type narrows the chooser to apps that handle email messages.
        emailIntent.type = "message/rfc822"
        emailIntent.action = Intent.ACTION_SEND
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailTo.toTypedArray())
        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyMessage)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, buildShareTitle())
        emailIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        // The chooser gets a null title, so the system shows its default heading.
        return Intent.createChooser(emailIntent, null)
    }

    private fun createSocialIntent(bodyMessage: String): Intent {
        val socialIntent = Intent()
        socialIntent.action = Intent.ACTION_SEND
        socialIntent.putExtra(Intent.EXTRA_TEXT, bodyMessage)
        socialIntent.type = "text/plain"
        socialIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        return Intent.createChooser(socialIntent, null)
    }

    // Shows the error message in case there is no sharing content response
    private suspend fun showErrorMessage(messageError: Int) {
        // Callers run on Dispatchers.IO, but the view change and the toast must happen on the main
        // thread.
        withContext(Dispatchers.Main) {
            progressBar.visibility = View.INVISIBLE
            Toast.makeText(
                activity.baseContext,
                ContextHolder.getInstance().appResources.getString(messageError),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    // Generates the email or the social media intent for sharing
    private fun prepareForShare(position: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            // Every caller passes the index of a clicked dialog item, which showShareChooser built
            // from this same list.
            val option = shareOptions[position]
            var shareIntent: Intent? = null

            // Labels are compared as text; if neither matches, shareIntent stays null and the
            // error branch below runs.
            when (option) {
                ContextHolder.getInstance().localResources.getString(R.string.share_email) -> {
                    shareIntent = shareEmail()
                }
                ContextHolder.getInstance().localResources.getString(R.string.share_social_media) -> {
                    shareIntent = shareSocialMedia()
                }
            }
            withContext(Dispatchers.Main) {
                if (shareIntent != null) {
                    progressBar.visibility = View.GONE
                    // The intent from shareEmail/shareSocialMedia is already a chooser, so it is
                    // started as it is.
                    activity.startActivity(shareIntent)
                } else {
                    // Show message error
                    showErrorMessage(R.string.error_sharing)
                }
            }
        }
    }

    // Create the content needed for the email intent, sends the request for the email share data and generates the intent
    private suspend fun shareEmail(): Intent? {
        var request: Response? = null
        var content: String? = null
        try {
            // The request URL comes from a resource template with its tokens replaced, then the
            // language, article ref, customer and catalog id are filled in.
            val baseContent = Replace.replaceTokens(ContextHolder.getInstance().appResources.getString(R.string.url_sharing_api_1_6_0))
            val finalContent = URLHelper.replaceDefaults(baseContent)
                .put("LANGUAGE", ContextHolder.getInstance().appResources.getString(R.string.language))
                .put("ARTICLE_REF", article.articleRef)
                .put("CUSTOMER", article.customer)
                .put("CATALOG", article.catalog.catalogId).format().toString()

            // Holds the URL for now, so the IOException log message below can include it.
            content = finalContent

            try {
                request = URLHelper.fetch(finalContent)
                // A response without a body leaves content null, which leads to the error toast at
                // the end.
                if (request?.body() != null) {
                    val jsonResponse = request.body()?.string()
                    val jsonObject = JSONObject(jsonResponse)
                    // The reply must be a JSON object with a string field named content. A missing
                    // field or invalid JSON throws a JSONException, which the outer Throwable
                    // handler turns into a toast and a null result.
                    content = jsonObject.getString("content")
                } else {
                    content = null
                }
            } catch (ex: IOException) {
                Logging.error(
                    logTag,
                    ContextHolder.getInstance().appResources.getString(R.string.error_sharing_request, content)
                )
                content = null
            } finally {
                // Runs on every path, so the response is closed whether or not its body was read.
                Utils.closeQuietly(request)
            }
        } catch (ex: Throwable) {
            // Show error message
            showErrorMessage(R.string.error_sharing)
            Logging.error(logTag, "Error request")
            return null
        }

        return if (content != null) {
            createEmailIntent(content)
        } else {
            // Show error message
            showErrorMessage(R.string.error_sharing)
            Logging.error(logTag, "The server did not deliver the right information")
            null
        }
    }

    // Create the content needed for the social media intent, sends the request for the social media share data and generates the intent
    private suspend fun shareSocialMedia(): Intent? {
        var content: String?

        var request: Response? = null
        // The raw body text of the token request becomes the token. Any exception, including a
        // failed URL build, makes tokenShare null.
        var tokenShare = try {

            val baseContent = Replace.replaceTokens(ContextHolder.getInstance().localResources.getString(R.string.url_sharing_generate_token))
            val url = URLHelper.replaceDefaults(baseContent)
                .put("CUSTOMER", article.customer)
                .put("ARTICLE_REF", article.articleRef).format().toString()

            content = url

            try {
                request = URLHelper.fetch(url)
                // The !! throws when the response or its body is null; the catch below logs the
                // URL and yields null.
                content = request?.body()!!.string()
                content
            } catch (ex: Exception) {
                Logging.error(
                    logTag,
                    ContextHolder.getInstance().localResources.getString(R.string.error_sharing_token_request, content)
                )
                content = null
                null
            } finally {
                Utils.closeQuietly(request)
            }
        } catch (ex: Throwable) {
            null
        }

        // The second URL is never fetched; with the token filled in, it is the text that gets
        // shared.
        return if (tokenShare != null) {
            val baseContentSocial =
                Replace.replaceTokens(ContextHolder.getInstance().localResources.getString(R.string.url_social_media_sharing_api_1_6_0))
            val urlSocial = URLHelper.replaceDefaults(baseContentSocial)
                .put("CUSTOMER", article.customer)
                .put("CATALOG", article.catalogId)
                .put("ARTICLE_REF", article.articleRef)
                .put("EXTERNAL_ID", article.externalId)
                .put("TOKEN", tokenShare).format().toString()
            // The social intent's text is that URL itself, so the receiving app gets a link rather
            // than article content.
            createSocialIntent(urlSocial)
        } else {
            // Show error message if there is no token
            showErrorMessage(R.string.error_sharing)
            Logging.error(logTag, "The server did not deliver the right information")
            null
        }
    }

    // Shows the options for sharing the article in a dialog
    private fun showShareChooser() {
        // Hidden while the dialog is open; a click on an option makes it visible again.
        progressBar.visibility = View.INVISIBLE

        // shareOptions is cleared first, so each call on the same instance shows both labels once.
        shareOptions.clear()
        shareOptions.add(ContextHolder.getInstance().localResources.getString(R.string.share_email))
        shareOptions.add(ContextHolder.getInstance().localResources.getString(R.string.share_social_media))

        // setItems passes the index of the tapped label, which onShareOptionSelected forwards to
        // prepareForShare.
        val shareDialog = AlertDialog.Builder(activity)
            .setItems(shareOptions.toTypedArray()) { di, i ->
                onShareOptionSelected(di, i)
            }
            .setNegativeButton(R.string.cancel) { di: DialogInterface, i: Int ->
                onDialogCancel(di, i)
            }
            .setCancelable(true)
            .create()

        shareDialog.show()
    }

    private fun onShareOptionSelected(di: DialogInterface, i: Int) {
        // Stays visible during the network requests. It is hidden again when the chooser starts or
        // when showErrorMessage runs.
        progressBar.visibility = View.VISIBLE
        prepareForShare(i)
    }

    private fun onDialogCancel(di: DialogInterface, i: Int) {
        // Cancelling only closes the dialog; no request has been sent at this point.
        di.cancel()
    }

    // Get the data for the requested article to share
    fun shareArticle(
        activityRequested: Activity,
        articleRequested: Article,
        progressBarRequested: ProgressBar
    ) {
        // These assignments have to come before any other method runs, because every later step
        // reads these fields.
        activity = activityRequested
        article = articleRequested
        progressBar = progressBarRequested

        // Connectivity is checked only once here. If the network fails later, the catch blocks in
        // shareEmail and shareSocialMedia handle the error.
        val noInternet: Boolean = NetworksUtility.isOffline()

        if (noInternet) {
            // A coroutine is needed only because showErrorMessage is a suspend function; it moves
            // to the main thread itself.
            CoroutineScope(Dispatchers.IO).launch {
                showErrorMessage(R.string.no_internet_connection)
            }
        } else {
            progressBar.visibility = View.VISIBLE
            showShareChooser()
        }
    }
}
