package com.velrotor.reader.core.di.app

import com.velrotor.reader.ui.BookmarksActivity
import com.velrotor.reader.ui.LibraryActivity
import com.velrotor.reader.ui.fragment.LibraryFragment

// TEMP placeholder (library group): the injectors the library files call; the app graph replaces it.
interface GenericComponent {
    fun injectLibraryActivity(activity: LibraryActivity)
    fun injectLibraryFragment(fragment: LibraryFragment)
    fun injectBookmarksActivity(activity: BookmarksActivity)
}
