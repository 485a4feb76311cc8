/*
 * Holds the library screen's state in a ViewModel, so it outlives configuration changes: mode,
 * progress flag, catalogs, search query and results, and covers keyed by Long.
 */
package com.velrotor.reader.ui.librarycontent

import androidx.lifecycle.ViewModel
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.ui.LibraryActivity

import java.util.HashMap

class LibraryViewModel : ViewModel() {
    var state: LibraryActivity.StateOfLibrary = LibraryActivity.StateOfLibrary.NORMAL
    var showProgress: Boolean = false
    val catalogs = mutableListOf<Catalog>()
    var searchQuery: String? = null
    val topStoryCovers: HashMap<Long, TopStoryCoverData> = HashMap(0)
    val searchResults = mutableListOf<Article>()
    /**
     * Java callers see this getter as hasContent() rather than getHasContent().
     */
    @get:JvmName("hasContent") var hasContent: Boolean = false
}
