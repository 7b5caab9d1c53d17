package fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Same shape as CardItem, but holds a Uri to the image instead of a Bitmap. Like CardItem it is a
 * Parcelable, since a Uri is parcelable but not serializable.
 */
data class CardItem2(var caption: String,val storyImage: Uri) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(caption)
        dest.writeParcelable(storyImage, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CardItem2> {
        override fun createFromParcel(source: Parcel) =
            CardItem2(source.readString()!!, source.readParcelable(Uri::class.java.classLoader)!!)

        override fun newArray(size: Int) = arrayOfNulls<CardItem2>(size)
    }
}
