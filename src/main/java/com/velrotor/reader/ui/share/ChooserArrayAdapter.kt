/*
 * Binds each share provider's icon and label into a row of the chooser list, inflating a row only
 * when no recycled view is given and keeping its two child views in a holder stored on the view's
 * tag so reused rows skip the lookups.
 */
package com.velrotor.reader.ui.share

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.velrotor.reader.R
import com.velrotor.reader.base.utils.extensions.inflate

class ChooserArrayAdapter(
    context: Context,
    private val layoutResource: Int,
    private val providers: List<ShareDialog.ShareProvider>
) : ArrayAdapter<ShareDialog.ShareProvider>(context, layoutResource, providers)  {

    data class ViewHolder(val imageView: ImageView, val textView: TextView)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val provider = providers[position]

        val view: View
        val viewHolder: ViewHolder

        if (convertView == null) {
            view = context.inflate(layoutResource)

            val imageView = view.findViewById<ImageView>(R.id.share_dialog_imageview)
            val textView = view.findViewById<TextView>(R.id.share_dialog_textview)
            // Throws if the inflated layout lacks either id.
            viewHolder = ViewHolder(imageView!!, textView!!)
            view.tag = viewHolder
        }
        else {
            view = convertView
            // The cast holds because every row this adapter hands out got its tag in the branch
            // above.
            viewHolder = view.tag as ViewHolder
        }

        viewHolder.imageView.setImageDrawable(provider.icon)
        viewHolder.textView.text = provider.label
        return view
    }

}
