/*
 * Feeds a RecyclerView with story cards and ad cards from one list, choosing the card by each
 * Story's cardType. getItemViewType maps cardType to a Constants view type. onCreateViewHolder
 * turns that type into one of three holders, choosing the ad holder by Constants.ADS_FROM, and
 * onBindViewHolder picks its work by the holder's class. Story cards show an image, a title and a
 * reformatted date, and open StoryFullActivity with their position and the adapter's offset. Ad
 * cards fill from one shared ad object in Constants, so every ad row shows the same ad.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.feed.story

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import java.text.SimpleDateFormat
import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.Story
import fenvolor.com.captionplus.ui.activity.storyFull.StoryFullActivity
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.ItemAnimation
import fenvolor.com.captionplus.utils.Prefs

/**
 * Each story card's click handler captures offset when the card is bound, so a new value reaches
 * only cards bound after the change.
 */
class StoryAdapter(private val storyList: List<Story>, private val context: Activity, var offset: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // View types: 0 = story card, 1 = ad card
    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (pos) {
            Constants.SIMPLE_STORY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_story, parent, false)
                holder = StoryViewHolder(view)
            }

            // Any ADS_FROM value other than exactly "admob" uses the Audience Network container.
            Constants.AD_CARD -> if (Constants.ADS_FROM == "admob") {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_caption_ad_admob, parent, false)
                holder = AdmobViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.custom_audience_network_container, parent, false)
                holder = AudienceNetworkViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_story, parent, false)
                holder = StoryViewHolder(view)
            }
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // The match is exact and case sensitive, so only "AdCard" yields an ad row and every other
        // value, known or not, renders as a story.
        when (storyList[position].cardType) {
            "AdCard" -> return Constants.AD_CARD
            "simpleStory" -> return Constants.SIMPLE_STORY
            else -> return Constants.SIMPLE_STORY
        }
    }

    override fun getItemCount(): Int {
        return storyList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        if (holder is AdmobViewHolder) {
            // Position is ignored for ads: each AdMob holder binds the same Constants.admobObject,
            // and a null object leaves the inflated layout as it is.
            holder.populateUnifiedAd(Constants.admobObject)
        } else if (holder is AudienceNetworkViewHolder) {
            holder.populateUnifiedAd(context, Constants.FANObject)
        } else {
            (holder as StoryViewHolder).bindData(storyList[pos], context, offset)
        }
    }

    class StoryViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindData(repository: Story, context: Activity, offset: Int) {
            ImageLoadingHelper.loadImageWithBlurEffect(containerView.findViewById(R.id.article_image), repository.imageUrlApp, context)
            containerView.findViewById<AppCompatTextView>(R.id.textView).text = repository.storyTitle
            // The first ten characters of createdAt are parsed as year-month-day and reformatted
            // as two-digit day, short month name and four-digit year, in the default locale. A
            // string shorter than ten characters throws from substring, and a malformed one throws
            // ParseException; neither is caught here.
            val formatOriginal = SimpleDateFormat("yyyy-MM-dd")
            val rd = formatOriginal.parse(repository.createdAt.substring(0, 10))
            val updatedFormat = SimpleDateFormat("dd MMM yyyy")
            containerView.findViewById<AppCompatTextView>(R.id.article_date).text = updatedFormat.format(rd)

            // adapterPosition is read at click time, not bind time, so it gives the row's current
            // place in the adapter. The Prefs flag is written before the activity starts.
            containerView.findViewById<LinearLayout>(R.id.article_card).setOnClickListener {
                Prefs.putBoolean("isStoryCardClicked", true)
                val intent = Intent(context, StoryFullActivity::class.java)
                intent.putExtra("current_pos", adapterPosition)
                intent.putExtra("offset", offset)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

    }

    class AdmobViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * lastPosition belongs to this holder instance, not to the list. Because RecyclerView
         * reuses holders, it records the highest position this particular view has animated at.
         */
        private var lastPosition = -1

        fun populateUnifiedAd(unifiedAd: NativeAd?) {
            if (unifiedAd != null) {

                // The asset views are assigned to the NativeAdView first and filled next, and
                // setNativeAd is called last, once every asset is in place.
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).headlineView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.appinstall_headline)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).bodyView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.body)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).iconView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.appinstall_app_icon)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).mediaView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.appinstall_media)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).callToActionView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.callToAction)

                (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).headlineView as TextView).text = unifiedAd.headline
                (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).bodyView as TextView).text = unifiedAd.body
                (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).callToActionView as Button).text = unifiedAd.callToAction
                // The icon and media steps are each wrapped so that an exception there is printed
                // and the rest of the ad still binds.
                try {
                    if (unifiedAd.icon != null) {
                        (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).iconView as ImageView).setImageDrawable(unifiedAd.icon.drawable)
                    }
                }catch (ex:Exception){
                    ex.printStackTrace()
                }

                try {
                    // If the view under appinstall_media is not a MediaView, the cast throws and
                    // the catch below absorbs it.
                    val mediaView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById<View>(R.id.appinstall_media) as MediaView
                    mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).setMediaView(mediaView)
                }catch (ex:Exception){
                    ex.printStackTrace()
                }

                containerView.findViewById<LinearLayout>(R.id.adCard).visibility = View.VISIBLE

                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).setNativeAd(unifiedAd)
            }
            // This runs even when the ad is null, so empty ad rows still animate.
            setAnimation(containerView, adapterPosition)
        }

        private fun setAnimation(viewToAnimate: View, position: Int) {
            // Only a position above this holder's last one animates, so scrolling back to an
            // earlier row does not animate it again. When the Prefs flag onAttach is false, -1 is
            // passed in place of the position.
            if (position > lastPosition) {
                ItemAnimation.animate(viewToAnimate, if (Prefs.getBoolean("onAttach", false)) position else -1, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }
    }

    class AudienceNetworkViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        private var lastPosition = -1

        /**
         * Holds the layout inflated on the previous bind so the next bind can remove it before
         * adding a new one. Without this, a recycled holder would stack one more layout on every
         * bind.
         */
        private var adLayout: View? = null

        fun populateUnifiedAd(context: Context, nativeAd: com.facebook.ads.NativeAd?) {
            if (nativeAd != null) {
                // Detaches the ad from any views it was registered with before it is registered
                // with the new layout at the end.
                nativeAd.unregisterView()
                val layout = LayoutInflater.from(context).inflate(R.layout.custom_audience_network_layout, containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout), false)
                adLayout?.let { containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout).removeView(it) }
                adLayout = layout
                containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout).addView(layout)

                // The AdOptionsView goes in at index 0 of ad_choices_container, ahead of any
                // children already there.
                val adOptionsView = AdOptionsView(context, nativeAd, containerView.findViewById(R.id.nativeAdLayout))
                layout.findViewById<LinearLayout>(R.id.ad_choices_container).addView(adOptionsView, 0)

                val adIconView = layout.findViewById<com.facebook.ads.MediaView>(R.id.appinstall_app_icon)
                val adTitleText = layout.findViewById<TextView>(R.id.appinstall_headline)
                val adMediaView = layout.findViewById<com.facebook.ads.MediaView>(R.id.appinstall_media)
                val sponsoredLabel = layout.findViewById<TextView>(R.id.native_ad_sponsored_label)
                val nativeAdCallToAction = layout.findViewById<Button>(R.id.callToAction)
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                nativeAdCallToAction.text = nativeAd.adCallToAction

                containerView.findViewById<LinearLayout>(R.id.adCard).visibility = View.VISIBLE
                adTitleText.text = nativeAd.advertiserName
                sponsoredLabel.text = nativeAd.sponsoredTranslation

                // Only the title and call-to-action are listed as clickable; the media and icon
                // views go to registerViewForInteraction as separate arguments.
                val clickableViews = ArrayList<View>()
                clickableViews.add(adTitleText)
                clickableViews.add(nativeAdCallToAction)

                nativeAd.registerViewForInteraction(layout, adMediaView, adIconView, clickableViews)
            }
            setAnimation(containerView, adapterPosition)
        }

        private fun setAnimation(viewToAnimate: View, position: Int) {
            if (position > lastPosition) {
                ItemAnimation.animate(viewToAnimate, if (Prefs.getBoolean("onAttach", false)) position else -1, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }
    }
}
