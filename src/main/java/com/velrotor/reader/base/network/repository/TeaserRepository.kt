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

    fun getTeasers(customer: String, catalog: String): Single<List<Teaser>> =
        api.getTeasers(customer, catalog).map { it.teasers }

    /** The server's teaser version of the issue; the stored teasers are replaced when it is newer. */
    fun updateTeasers(customer: String, catalog: Int, currentVersion: Int): Single<Int> =
        api.getTeasers(customer, catalog.toString()).map { answer ->
            if (answer.version > currentVersion) {
                databaseHelper.saveTeaserVersion(customer, catalog, answer.version)
            }
            answer.version
        }
}
