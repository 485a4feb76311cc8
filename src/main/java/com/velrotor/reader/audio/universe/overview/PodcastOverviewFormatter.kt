package com.velrotor.reader.audio.universe.overview

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Formats an episode's publication day as the podcast lists show it, e.g. "11 Dec 2026"; no day
 * gives an empty text.
 */
class PodcastOverviewFormatter {
    /**
     * The locale is read once, when the formatter is made. Month names keep that locale for the
     * formatter's lifetime.
     */
    private val formatter = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.getDefault())

    fun format(date: LocalDate?): String = date?.format(formatter) ?: ""
}
