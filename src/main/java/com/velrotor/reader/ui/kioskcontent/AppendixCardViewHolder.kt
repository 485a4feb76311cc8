/*
 * Holds a kiosk card's title view and its inner carousel RecyclerView, both found through the base
 * ViewHolder's mView. A start-gravity snap helper is attached once, at construction, so the
 * carousel settles with an item against its start edge.
 */
package com.velrotor.reader.ui.kioskcontent

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.velrotor.reader.R

class AppendixCardViewHolder(itemView: View) : ViewHolder(itemView) {
    val textView = mView.findViewById<TextView>(R.id.appendix_title)
    val recyclerView: RecyclerView = mView.findViewById(R.id.appendix_recycler_view)!!

    init {
        GravitySnapHelper(Gravity.START).attachToRecyclerView(recyclerView)
    }
}
