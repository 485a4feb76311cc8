/*
 * Serializable pairing of a search query with the results it produced.
 */
package com.velrotor.reader.model.content.search

import com.velrotor.reader.base.model.SearchResult
import java.io.Serializable

interface SearchResultSet: Serializable {

    fun getQuery(): String

    fun getResults(): List<SearchResult>
}
