package com.velrotor.reader.base.network.repository

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.network.api.ContentApi
import io.reactivex.Single

/**
 * Teasers (article previews) of an issue, from the content server.
 */
class TeaserRepository(
    private val api: ContentApi,
    private val appResources: AppResources,
    private val databaseHelper: DatabaseHelper
) {

    /** The teasers; the first ones got of an issue store its teaser version, which updateTeasers moves on. */
    fun getTeasers(customer: String, catalog: String): Single<List<Teaser>> =
        api.getTeasers(customer, catalog).map { answer ->
            if (databaseHelper.getTeaserVersion(customer, catalog.toInt()) == 0) {
                databaseHelper.saveTeaserVersion(customer, catalog.toInt(), answer.version)
            }
            answer.teasers
        }

    /** The server's teaser version of the issue; the stored teasers are replaced when it is newer. */
    fun updateTeasers(customer: String, catalog: Int, currentVersion: Int): Single<Int> =
        api.getTeasers(customer, catalog.toString()).map { answer ->
            if (answer.version > currentVersion) {
                databaseHelper.saveTeaserVersion(customer, catalog, answer.version)
            }
            answer.version
        }
}
