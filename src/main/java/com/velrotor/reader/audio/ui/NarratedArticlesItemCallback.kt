/*
 * Receives the two taps a grid item reports: opening an article, and closing.
 */
package com.velrotor.reader.audio.ui

import com.velrotor.reader.base.model.NarratedArticle

interface NarratedArticlesItemCallback {

    fun onArticleClicked(narratedArticle: NarratedArticle)

    fun onCloseClicked()
}
