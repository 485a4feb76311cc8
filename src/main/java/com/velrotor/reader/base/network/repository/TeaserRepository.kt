package com.velrotor.reader.base.network.repository

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.network.api.ContentApi

/**
 * Teasers (article previews) of an issue.
 */
class TeaserRepository(
    private val api: ContentApi,
    private val appResources: AppResources,
    private val databaseHelper: DatabaseHelper
)
