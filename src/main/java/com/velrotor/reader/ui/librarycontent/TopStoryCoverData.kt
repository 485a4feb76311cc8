/*
 * Carries a top story's cover through a Parcel, writing and reading its fields in one fixed order.
 */
package com.velrotor.reader.ui.librarycontent

import android.os.Parcel
import android.os.Parcelable
import com.velrotor.reader.base.model.Image

data class TopStoryCoverData(
        private val customer: String,
        private val catalog: Int,
        val refId: String,
        val title: String,
        val image: Image): Parcelable {

    /**
     * Null strings from the parcel become empty strings, and the image is restored through Java
     * serialization.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readInt(),
            source.readString() ?: "",
            source.readString() ?: "",
            source.readSerializable() as Image
    )

    override fun describeContents() = 0

    /**
     * This order must match the parcel constructor's read order, or the fields are misread.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(customer)
        writeInt(catalog)
        writeString(refId)
        writeString(title)
        writeSerializable(image)
    }

    companion object {
        /**
         * The Android parcel framework looks up CREATOR as a static field, so it is exposed as
         * one.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TopStoryCoverData> = object : Parcelable.Creator<TopStoryCoverData> {
            override fun createFromParcel(source: Parcel): TopStoryCoverData = TopStoryCoverData(source)
            override fun newArray(size: Int): Array<TopStoryCoverData?> = arrayOfNulls(size)
        }
    }
}
