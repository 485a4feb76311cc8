package com.velrotor.reader.audio.universe.overview

import java.time.format.DateTimeFormatter

/** TEMP placeholder of the audioui group's formatter. */
fun podcastOverviewFormatter(): DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
