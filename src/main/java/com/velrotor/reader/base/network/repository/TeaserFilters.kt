@file:JvmName("TeaserRepositoryKt")

package com.velrotor.reader.base.network.repository

import com.velrotor.reader.base.model.Teaser

/** The teasers of the category, in their order; a missing category counts as "". */
fun filterTeasersByCategory(teasers: List<Teaser>, category: String?): List<Teaser> =
    teasers.filter { (it.category ?: "") == (category ?: "") }
