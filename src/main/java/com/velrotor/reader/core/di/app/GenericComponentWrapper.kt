package com.velrotor.reader.core.di.app

import android.app.Application
import com.velrotor.reader.ui.BookmarksActivity
import com.velrotor.reader.ui.LibraryActivity
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.ui.fragment.LibraryFragment
import com.velrotor.reader.ui.fragment.LibraryFragment_MembersInjector

// TEMP placeholder (library group): injects only the library fragment's AuthenticateManager; the first-commit wrapper replaces it.
class GenericComponentWrapper {
    companion object {
        fun obtainComponent(app: Application): GenericComponent = object : GenericComponent {
            override fun injectLibraryActivity(activity: LibraryActivity) {}
            override fun injectLibraryFragment(fragment: LibraryFragment) =
                LibraryFragment_MembersInjector.injectAuthenticateManager(fragment, CoreComponentWrapper.getComponent(app).getAuthenticateManager())
            override fun injectBookmarksActivity(activity: BookmarksActivity) {}
        }
    }
}
