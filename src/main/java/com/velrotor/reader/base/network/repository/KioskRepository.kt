package com.velrotor.reader.base.network.repository

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.TitlesKt
import com.velrotor.reader.base.network.ApiDateDirections
import com.velrotor.reader.base.network.api.ContentApi
import io.reactivex.Single

/**
 * The issues (provisionals) the kiosk offers, from the content server.
 */
class KioskRepository(
    private val api: ContentApi,
    private val databaseHelper: DatabaseHelper,
    private val teaserRepository: TeaserRepository,
    private val appResources: AppResources
) {

    /**
     * At most count issues of the titles starting from date: from "tomorrow" the newest ones, newest first; from
     * a day the ones published on it and after (a date jump lands on that day's issue or the next one).
     */
    fun getProvisionals(titles: Array<String>, date: String, count: Int): Single<ProvisionalKt> =
        getProvisionalsInDirection(titles, date, count, if (date == "tomorrow") ApiDateDirections.PAST else ApiDateDirections.FUTURE, 0)

    /** At most count issues from date on in the direction, skipping the first position ones. */
    fun getProvisionalsInDirection(
        titles: Array<String>,
        date: String,
        count: Int,
        direction: ApiDateDirections,
        position: Int
    ): Single<ProvisionalKt> = api.getProvisionals(titles.joinToString(","), date, count, direction.value, position)
        .map { markReplacements(it) }

    /** Marks the issues whose replaceList names a stored issue: opening one offers to replace it. */
    private fun markReplacements(provisional: ProvisionalKt): ProvisionalKt {
        // A missing list passes through unchanged, and an item without a replaceList gets false.
        // Each replaceList entry costs one database lookup, on the thread that maps the response.
        provisional.provisionalItems?.forEach { item ->
            item.canThisReplaceAnExistingCatalog =
                item.replaceList?.any { databaseHelper.getCatalog(it.customer, it.catalog) != null } == true
        }
        // The same object, changed in place.
        return provisional
    }

    /** Issues of the titles that carry the tags (one of them, or all in tagsMode "all") and one of the match tags. */
    fun getRelatedProvisionals(
        titles: Array<String>,
        otherTitles: Array<String>,
        tags: String,
        matchTags: String,
        tagsMode: String,
        limit: Int
    ): Single<ProvisionalKt> = api.getRelatedProvisionals((titles + otherTitles).joinToString(","), tags, matchTags, tagsMode, limit)

    /** Each title with its newest issue. */
    fun getTitles(titles: List<String>): Single<TitlesKt> = api.getTitles(titles.joinToString(","))

    /** The issue an archive hit belongs to. */
    fun getProvisional(customer: String, archiveId: Int): Single<ProvisionalKt> = api.getProvisional(customer, archiveId)
}
