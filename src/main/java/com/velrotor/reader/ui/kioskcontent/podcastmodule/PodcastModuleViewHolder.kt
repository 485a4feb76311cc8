/*
 * Exposes the views of a kiosk card that holds a podcast list. Every property is a getter, so
 * findViewById runs on each access, and a missing or differently typed view gives null.
 * contentView and titleView return the same views as container and textView.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.velrotor.reader.R
import com.velrotor.reader.ui.kioskcontent.ViewHolder

class PodcastModuleViewHolder(private val view: View) : ViewHolder(view) {

    val textView get() = view.findViewById<View>(R.id.w3) as? TextView

    val cardView get() = view.findViewById<View>(R.id.O1) as? MaterialCardView

    val container get() = view.findViewById<View>(R.id.P1) as? ConstraintLayout

    val recyclerView get() = view.findViewById<View>(R.id.N1) as? RecyclerView

    val button get() = view.findViewById<View>(R.id.v3) as? Button

    val contentView get() = container

    val titleView get() = textView

    val seeAllButton get() = view.findViewById<View>(R.id.see_all_button) as? Button

}
