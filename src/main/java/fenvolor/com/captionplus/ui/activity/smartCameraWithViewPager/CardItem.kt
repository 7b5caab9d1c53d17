package fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

/**
 * The caption can be reassigned after the card is built, but storyImage cannot. The card goes into
 * bundles and intents as a Parcelable, since a Bitmap is parcelable but not serializable.
 */
data class CardItem(var caption: String,val storyImage: Bitmap) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(caption)
        dest.writeParcelable(storyImage, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CardItem> {
        override fun createFromParcel(source: Parcel) =
            CardItem(source.readString()!!, source.readParcelable(Bitmap::class.java.classLoader)!!)

        override fun newArray(size: Int) = arrayOfNulls<CardItem>(size)
    }
}
