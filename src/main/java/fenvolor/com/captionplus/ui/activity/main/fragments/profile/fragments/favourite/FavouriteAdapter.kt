/*
 * Feeds a RecyclerView with the user's favourite captions, mixed with native ad cards.
 * getItemViewType turns each item's cardType string into a view-type constant, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder picks the bind path from the
 * holder's class. Ad cards come either from Google Mobile Ads or from the single Audience Network
 * ad in Constants.FANObject; Constants.ADS_FROM chooses between them when a holder is created. The
 * three caption holders read the stored user details from the local database to set the favourite
 * icon and to tell whether a card belongs to this user, and they share one copy counter in Prefs.
 * Each holder keeps its own lastPosition, so its fade-in runs only when it is bound to a later
 * position than before.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.profile.fragments.favourite

import android.Manifest
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission

import java.util.ArrayList
import java.util.Random

import kotlinx.android.extensions.LayoutContainer

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.CaptionScoreHandler
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.SaveImageHelper
import fenvolor.com.captionplus.model.Favourite
import fenvolor.com.captionplus.ui.activity.captionEditor.CaptionEditorActivity
import fenvolor.com.captionplus.ui.activity.fullScreenCaption.FullScreenCaptionActivity
import fenvolor.com.captionplus.ui.dialogs.designTemplates.DesignTemplatesDialog
import fenvolor.com.captionplus.ui.dialogs.info.InfoDialog
import fenvolor.com.captionplus.ui.dialogs.reportCaption.ReportCaptionDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.ItemAnimation
import fenvolor.com.captionplus.utils.Prefs

/**
 * The adapter only reads captions, so the list passed in is the one indexed by position in every
 * callback, and any change to it must be followed by the usual RecyclerView notify calls. The
 * context must be a FragmentActivity because the holders show dialogs through its
 * supportFragmentManager and start activities and transitions from it.
 */
class FavouriteAdapter(private val captions: List<Favourite>, private val context: FragmentActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Turns the view type from getItemViewType back into a layout and holder. Each branch inflates
     * with attachToRoot false, so RecyclerView attaches the view itself and the parent only
     * supplies layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            Constants.AD_CARD -> {

                // The ad provider is fixed when the holder is created. RecyclerView reuses holders
                // by view type, and both ad holders share AD_CARD, so a cached holder keeps its
                // provider even if Constants.ADS_FROM changes later.
                if (Constants.ADS_FROM == "admob") {
                    val v = LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_caption_ad_admob, parent, false)
                    AdmobViewHolder(v)
                } else {
                    val v = LayoutInflater.from(parent.context)
                        .inflate(R.layout.custom_audience_network_container, parent, false)
                    AudienceNetworkViewHolder(v)
                }

            }
            // Image-only caption cards use the layout whose view ids carry the img_ prefix read by
            // ImageCaptionViewHolder.
            Constants.IMAGE_CAPTION -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_feed_image_captions_to_follow, parent, false)
                ImageCaptionViewHolder(v)
            }
            // Cards with text over an image use the layout whose ids carry the txt_img_ prefix
            // read by ImageTextCaptionViewHolder.
            Constants.IMAGE_TEXT_CAPTION -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_feed_image_text_captions_to_follow, parent, false)
                ImageTextCaptionViewHolder(v)
            }
            else -> {
                // Constants.CONTENT_CARD and any view type not matched above fall through to the
                // plain text caption card.
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_caption_favourite, parent, false)
                ViewHolder(v)
            }
        }

    }

        /**
         * The matching is exact and case-sensitive. "AdCard" gives AD_CARD, "imageCaption" gives
         * IMAGE_CAPTION and "imgtextCaption" gives IMAGE_TEXT_CAPTION. Any other value, for
         * example "ImageCaption" with a capital I, renders as a plain text card.
         */
        override fun getItemViewType(position: Int): Int {
            when (captions[position].cardType) {
                "AdCard" -> return Constants.AD_CARD
                "imageCaption" -> return Constants.IMAGE_CAPTION
                "imgtextCaption" -> return Constants.IMAGE_TEXT_CAPTION
                else -> return Constants.CONTENT_CARD
            }

        }

        /**
         * Ad entries are items in the same list, so they count toward the size and take positions
         * like captions do.
         */
        override fun getItemCount(): Int = captions.size

        /**
         * The instance checks must follow what onCreateViewHolder can return. The last branch
         * casts everything else to ViewHolder, so a new holder class added there needs its own
         * branch here, or binding it throws ClassCastException.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is AdmobViewHolder) {
                // The AdMob holder ignores the Favourite at this position and starts a new ad
                // request each time it is bound, including every time a recycled ad card scrolls
                // back in.
                holder.loadAd()
            } else if (holder is AudienceNetworkViewHolder) {
                // Every Audience Network card receives the same Constants.FANObject instance. The
                // holder moves that one ad to whichever card was bound most recently.
                holder.populateUnifiedAd(context, Constants.FANObject)
            } else if (holder is ImageCaptionViewHolder) {
                holder.bindData(captions[position], position, context)
            } else if (holder is ImageTextCaptionViewHolder) {
                holder.bindData(captions[position], position, context)
            } else
                (holder as ViewHolder).bind(captions[position], context)
        }

        /**
         * Shows one Google native ad. loadAd is called on every bind. The views are filled later,
         * in populateAppInstallAdView, when the SDK returns an ad.
         */
        class AdmobViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView), LayoutContainer {
            /**
             * Highest position this holder has animated at; -1 means it has not animated yet. It
             * belongs to the holder, not the adapter.
             */
            private var lastPosition = -1
            /**
             * The ad shown in this card. It is kept so it can be destroyed when a newer ad
             * replaces it.
             */
            private var currentAd: NativeAd? = null
            fun loadAd() {
                // A fresh AdLoader is built for each request, using the native ad unit id that
                // Constants.getNativeAdId returns for this context.
                val builder = AdLoader.Builder(containerView.context, Constants.getNativeAdId(containerView.context))
                // Runs when an ad has loaded. The previous ad is destroyed before the new one is
                // stored, so the holder keeps at most one live ad at a time.
                builder.forNativeAd { unifiedNativeAd ->
                    currentAd?.destroy()
                    currentAd = unifiedNativeAd
                    // Any exception while filling the views is swallowed, and the card keeps
                    // whatever it showed before.
                    try {
                        populateAppInstallAdView(unifiedNativeAd)
                    } catch (e: Exception) {
                    }
                }
                // The listener overrides nothing, so a failed load changes nothing on screen, and
                // the ad card keeps the visibility it already had.
                val adLoader = builder.withAdListener(object : AdListener() {}).build()
                adLoader.loadAd(AdRequest.Builder().build())
            }

            /**
             * Assigns each asset view (headline, body, icon, media, call to action) to the
             * NativeAdView, fills in the text assets, and calls setNativeAd only at the end. Each
             * repeated findViewById on nativeUnifiedAd returns the same view, so every assignment
             * targets one NativeAdView.
             */
            fun populateAppInstallAdView(nativeAd: NativeAd) {
                // Asset views must be registered on the NativeAdView before setNativeAd, so the
                // SDK can attach impression and click tracking to them.
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).headlineView =
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.appinstall_headline)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).bodyView =
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.body)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).iconView =
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.appinstall_app_icon)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).mediaView =
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).findViewById(R.id.appinstall_media)
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).callToActionView =
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)
                        .findViewById(R.id.callToAction)
                (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).headlineView as TextView).text = nativeAd.headline
                (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).bodyView as TextView).text = nativeAd.body
                (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).callToActionView as Button).text =
                    nativeAd.callToAction

                // The icon asset is optional. When it is null the image view is left as is, so a
                // recycled card can keep the icon of an earlier ad. A failed cast is printed
                // rather than thrown.
                try {
                    if (nativeAd.icon != null) {
                        (containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).iconView as ImageView).setImageDrawable(
                            nativeAd.icon!!.drawable
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The media view is looked up again, cast to the Google MediaView and registered a
                // second time after its scale type is set. A failed cast is printed, and the media
                // view keeps the assignment made above.
                try {
                    val mediaView = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)
                        .findViewById<View>(R.id.appinstall_media) as MediaView
                    // CENTER_CROP fills the media area and crops any image whose aspect ratio
                    // differs from the view's.
                    mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).mediaView = mediaView
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The card becomes visible only once an ad has been filled in. A holder whose
                // loads all fail never reaches this line.
                containerView.findViewById<LinearLayout>(R.id.adCard).visibility = View.VISIBLE
                // setNativeAd comes after every asset view is assigned and filled, so the SDK sees
                // the complete set when it binds the ad.
                containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd).setNativeAd(nativeAd)
                // adapterPosition is read when the ad arrives, not when the bind happened. If the
                // holder has been detached by then, it is RecyclerView.NO_POSITION (-1), which is
                // never greater than lastPosition, so no animation runs.
                setAnimation(containerView, adapterPosition)
            }

            /**
             * Animates only when this holder moves to a later position. Example: bound at 3, it
             * animates and stores 3; rebound at 1, nothing happens; rebound at 7, it animates
             * again and stores 7.
             */
            private fun setAnimation(containerView: View, position: Int) {
                if (position > lastPosition) {
                    // ItemAnimation receives the position when the Prefs flag "onAttach" is true,
                    // and -1 when it is false or missing.
                    ItemAnimation.animate(containerView, if (Prefs.getBoolean("onAttach", false)) position else -1, ItemAnimation.FADE_IN)
                    lastPosition = position
                }
            }


        }

        /**
         * Shows the shared Audience Network ad. Nothing is loaded here; the holder lays out the ad
         * object it is given and registers it for interaction.
         */
        class AudienceNetworkViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
            LayoutContainer {
            /**
             * Per-holder animation watermark, used exactly as in AdmobViewHolder.
             */
            private var lastPosition = -1
            /**
             * A null ad skips all layout work. Only the fade-in animation runs, and the ad card
             * keeps the visibility it already had.
             */
            fun populateUnifiedAd(context: Context, nativeAd: com.facebook.ads.NativeAd?) {
                if (nativeAd != null) {
                    // Unregister last ad
                    nativeAd.unregisterView()
                    // A new ad view is inflated on every bind. Replacing the old one below
                    // rebuilds the ad-choices container and avoids stacking a second AdOptionsView
                    // in it.
                    val inflater = LayoutInflater.from(context)
                    val adView: View
                    // The parent only supplies layout params here; the previous bind's ad view is
                    // removed and this one attached explicitly below.
                    adView = inflater.inflate(
                        R.layout.custom_audience_network_layout,
                        containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout),
                        false
                    )
                    // Clearing the container first means a rebound holder holds exactly one ad
                    // layout.
                    containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout).removeAllViews()
                    containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout).addView(adView)
                    // The AdOptionsView is tied to this ad and its NativeAdLayout. Adding it at
                    // index 0 places it before any other child of ad_choices_container.
                    val adOptionsView = AdOptionsView(
                        context,
                        nativeAd as NativeAdBase,
                        containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout)
                    )
                    adView.findViewById<LinearLayout>(R.id.ad_choices_container).addView(adOptionsView, 0)
                    // Create native UI using the ad metadata.
                    var nativeAdIcon = adView.findViewById<com.facebook.ads.MediaView>(R.id.appinstall_app_icon)
                    // The title view shows the advertiser name set below, and it is one of the two
                    // clickable views.
                    var nativeAdTitle = adView.findViewById<TextView>(R.id.appinstall_headline)
                    var nativeAdMedia = adView.findViewById<com.facebook.ads.MediaView>(R.id.appinstall_media)
                    // This text view receives the SDK-supplied sponsored label, not any ad copy.
                    var nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
                    var nativeAdCallToAction = adView.findViewById<Button>(R.id.callToAction)
                    // Setting the Text.
                    nativeAdCallToAction.setVisibility(if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE)
                    // The text is set even when the button is INVISIBLE. INVISIBLE keeps its
                    // space, so the layout does not shift between ads with and without a call to
                    // action.
                    nativeAdCallToAction.setText(nativeAd.adCallToAction)
                    // The card is shown only when an ad object exists. A null FANObject never
                    // reaches this line.
                    containerView.findViewById<LinearLayout>(R.id.adCard).visibility = View.VISIBLE
                    nativeAdTitle.setText(nativeAd.advertiserName)
                    nativeAdSocialContext.setText(nativeAd.sponsoredTranslation)

                    // Only the title and the call-to-action button are clickable.
                    val clickableViews: MutableList<View> = java.util.ArrayList<View>()
                    // The media and icon views are passed separately to
                    // registerViewForInteraction, so they are not in this list.
                    clickableViews.add(nativeAdTitle)
                    clickableViews.add(nativeAdCallToAction)


                    // Binds the shared ad to this adView. The SDK fills the media and icon views
                    // and handles clicks on the listed views. Because the ad was unregistered
                    // above, only the card bound last keeps it.
                    nativeAd.registerViewForInteraction(
                        adView,
                        nativeAdMedia,
                        nativeAdIcon,
                        clickableViews
                    )
                }

                // Runs whether or not an ad was present, using adapterPosition at bind time.
                setAnimation(containerView, adapterPosition)
            }
            private fun setAnimation(containerView: View, position: Int) {
                if (position > lastPosition) {
                    ItemAnimation.animate(containerView, if (Prefs.getBoolean("onAttach", false)) position else -1, ItemAnimation.FADE_IN)
                    lastPosition = position
                }
            }

        }


        /**
         * Plain text caption card: optional blurred background image, random background colour,
         * contributor byline with an owner-only status badge, and buttons for favourite, copy,
         * menu and share.
         */
        class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
            LayoutContainer {


            /**
             * Sets all content and attaches every listener again on each bind. Setting a listener
             * replaces the previous one, so each lambda captures this bind's repository and never
             * the caption of an earlier bind of a recycled view.
             */
            fun bind(repository: Favourite, context: FragmentActivity) {


                // isNullOrEmpty sends both null and "" to the no-image branch. The caption text is
                // white when it sits on the blurred image and grey_800 when the image is hidden.
                if (!repository.imageUrlApp.isNullOrEmpty()) {
                    containerView.findViewById<AppCompatImageView>(R.id.captionImage).visibility = View.VISIBLE
                    containerView.findViewById<AppCompatTextView>(R.id.captionTxt)
                        .setTextColor(ContextCompat.getColor(context, R.color.white))
                    ImageLoadingHelper.loadImageWithBlurEffect(
                        containerView.findViewById(R.id.captionImage),
                        repository.imageUrlApp, context
                    )
                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.captionImage).visibility = View.GONE
                    containerView.findViewById<AppCompatTextView>(R.id.captionTxt)
                        .setTextColor(ContextCompat.getColor(context, R.color.grey_800))
                }


                // Draws two colours from caption_bg_colors and redraws the second until it differs
                // from the first. The array must therefore contain at least two distinct colours.
                // Example: with three colours, if color is the second and the draw also gives the
                // second, it redraws, say, the third, and the third is applied.
                var colorArray = context.resources.getIntArray(R.array.caption_bg_colors)
                val color = colorArray[Random().nextInt(colorArray.size)]
                var secColor = colorArray[Random().nextInt(colorArray.size)]
                while (secColor == color) {
                    secColor = colorArray[Random().nextInt(colorArray.size)]
                }
                (containerView.findViewById<LinearLayout>(R.id.simple_caption_ll).background as GradientDrawable).setColor(
                    secColor
                )
                // The caption text is set on every bind, so a recycled card never shows an earlier
                // caption.
                containerView.findViewById<AppCompatTextView>(R.id.captionTxt).text = repository.caption

                // Ownership and favourite state both come from the stored user details. A missing
                // row makes the !! throw NullPointerException, which is caught and printed, and
                // the icon keeps its previous drawable.
                try {
                    val database = AppDataBase.getAppDatabase(context)
                    val userDetails = database.captionDao().userDetails!!
                    val favouriteCaptions = userDetails.userFavourites
                    // A caption is a favourite when any stored favourite has the same captionId.
                    // An empty favourites list gives the outline icon.
                    val isFavourite = favouriteCaptions.any { it.captionId == repository.captionId }
                    if (isFavourite) {
                        containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favourite_red_icon
                            )
                        )
                    } else {
                        containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favorite_
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // With a null contributorLink, the name and image are left as a previous bind set
                // them. The status badge and comment start hidden on every bind.
                containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility = View.GONE
                // Each status case below switches these two views back on, so the reset above is
                // what hides them for captions that are not the user's own.
                containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility = View.GONE
                // The byline is updated only when a contributor link exists. Existing listeners
                // still read contributorLink later, whatever it is.
                if (repository.contributorLink != null) {

                    // This exact link value gets the bundled round app icon and a fixed handle,
                    // and no status badge is computed.
                    if (repository.contributorLink == "captionplusapp") {
                        containerView.findViewById<AppCompatImageView>(R.id.userDp)
                            .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.caption_icon_round))
                        containerView.findViewById<AppCompatTextView>(R.id.contributorName).text = "@officialhandle"
                    } else {
                        // Strips every '@' and then adds exactly one. Example: "@@name" and "name"
                        // both become "@name".
                        containerView.findViewById<AppCompatTextView>(R.id.contributorName).text =
                            "@" + repository.contributorLink!!.replace("@", "")
                        // The avatar and status badge are set only when contributorIdentity is
                        // present. Without it the avatar keeps its previous image and the badge
                        // stays hidden.
                        if (repository.contributorIdentity != null) {
                            ImageLoadingHelper.loadRound(
                                containerView.findViewById(R.id.userDp),
                                repository.contributorIdentity,
                                context
                            )

                            try {
                                val database = AppDataBase.getAppDatabase(context)
                                val userDetails = database.captionDao().userDetails!!
                                // The badge appears only on the user's own captions, when the
                                // caption's contributor equals the stored userGid.
                                if (repository.contributor == userDetails.userGid) {
                                    // A null status throws here; the exception is caught below and
                                    // the badge stays hidden.
                                    when (repository.status!!) {
                                        "pending" -> {
                                            containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility =
                                                View.GONE
                                            containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility =
                                                View.VISIBLE
                                            containerView.findViewById<AppCompatTextView>(R.id.commentStatus)
                                                .setBackgroundColor(ContextCompat.getColor(context, R.color.pending))
                                            containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text =
                                                repository.status!!.capitalize()
                                        }
                                        "rejected" -> {
                                            // The reviewer comment is shown unless it is exactly
                                            // "NA". capitalize raises the first letter, so
                                            // "rejected" is shown as "Rejected".
                                            if (!repository.comment.contentEquals("NA")) {
                                                containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility =
                                                    View.VISIBLE
                                                containerView.findViewById<AppCompatTextView>(R.id.commentText).text =
                                                    repository.comment
                                            }
                                            // Rejected and suspended captions both use the
                                            // rejected colour; only the label text tells them
                                            // apart.
                                            containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility =
                                                View.VISIBLE
                                            containerView.findViewById<AppCompatTextView>(R.id.commentStatus)
                                                .setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                            containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text =
                                                repository.status!!.capitalize()
                                        }
                                        "suspended" -> {
                                            if (!repository.comment.contentEquals("NA")) {
                                                containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility =
                                                    View.VISIBLE
                                                containerView.findViewById<AppCompatTextView>(R.id.commentText).text =
                                                    repository.comment
                                            }
                                            containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility =
                                                View.VISIBLE
                                            containerView.findViewById<AppCompatTextView>(R.id.commentStatus)
                                                .setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                            containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text =
                                                repository.status!!.capitalize()
                                        }
                                        else -> {
                                            // Any other status, for example "approved", hides both
                                            // the badge and the comment.
                                            containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility =
                                                View.GONE
                                            containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility =
                                                View.GONE
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }


                        }
                    }


                }
                // Tapping the avatar logs two analytics events, records a profile visit against
                // the caption and opens the contributor's profile. Event names are built by
                // concatenation; for example, category "love" gives
                // "caption_author_category_love".
                containerView.findViewById<AppCompatImageView>(R.id.userDp).setOnClickListener {

                    FirebaseAnalyticsHelper.logEvent(
                        "caption_author_" + repository.contributorLink,
                        repository.contributorLink,
                        "CaptionsAuthorProfile",
                        context
                    )
                    FirebaseAnalyticsHelper.logEvent(
                        "caption_author_category_" + repository.categoryName,
                        repository.categoryName, "CaptionsAuthorCategory", context
                    )
                    // The score update receives both captionId and id along with the contributor,
                    // the same pair of identifiers passed to the copy and favourite calls.
                    CaptionScoreHandler.updateProfileVisitedScore(
                        repository.captionId,
                        context,
                        repository.contributor, repository.id
                    )
                    Config.openInstagramProfile(context, repository.contributorLink)
                }


                // The toggle direction comes from the stored favourites, not from the icon on
                // screen. The icon is switched first, then updateLocalUserData changes local state
                // and updateFavouriteCaption sends "Remove" or "Add" for the same caption.
                containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setOnClickListener {



                    // Any exception, including a missing user row, is caught and printed. If it
                    // happens after the icon was swapped, the icon already shows the new state.
                    try {
                        val database = AppDataBase.getAppDatabase(context)
                        val userDetails = database.captionDao().userDetails!!
                        val favouriteCaptions = userDetails.userFavourites
                        val isFavourite = favouriteCaptions.any { it.captionId == repository.captionId }
                        if (isFavourite) {
                            containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_favorite_
                                )
                            )
                            // Local data is updated before updateFavouriteCaption is called, so a
                            // later bind reads the new favourite state.
                            CaptionScoreHandler.updateLocalUserData(
                                context,
                                CaptionScoreHandler.OpType.REMOVE,
                                repository
                            )
                            CaptionScoreHandler.updateFavouriteCaption(
                                context,
                                repository.captionId,
                                repository.id,
                                "Remove",
                                null
                            )
                        } else {
                            containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_favourite_red_icon
                                )
                            )
                            CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.ADD, repository)
                            CaptionScoreHandler.updateFavouriteCaption(
                                context,
                                repository.captionId,
                                repository.id,
                                "Add",
                                null
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }


                // Copying logs an event, then either shows the limit dialog or copies the caption
                // and updates the score, the counter and the notification.
                containerView.findViewById<AppCompatImageView>(R.id.copy_icon).setOnClickListener {

                    FirebaseAnalyticsHelper.logEvent(
                        "copy_icon_" + repository.categoryName,
                        repository.categoryName, "CaptionCopied", context
                    )
                    // The copy is blocked only when the gate is on and the counter is strictly
                    // greater than the limit. Example: with a limit of 5, copies go through at
                    // counts 0 to 5, which is six copies, and the seventh tap shows the dialog.
                    if (Constants.SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT) {
                        Config.showFragment(
                            context.supportFragmentManager,
                            InfoDialog.getInstance(
                                "copyCaption",
                                "Limit exhausted",
                                Constants.COPY_REWARDED_AD_PROMPT_TEXT,
                                ""
                            ),
                            "infoDialog"
                        )
                    } else {
                        // The clipboard text is the caption, a blank line, then "CC @" and the
                        // contributor link as stored. The link is not normalised, so "@name" gives
                        // "CC @@name".
                        Config.copyString(
                            context,
                            repository.caption + "\n\nCC @" + repository.contributorLink,
                            "Caption copied"
                        )
                        CaptionScoreHandler.updateCopiedScore(
                            repository.captionId,
                            context,
                            repository.contributor,
                            repository.id
                        )
                        // The counter increases only on a successful copy. The key is shared by
                        // all three caption holders, and nothing in this adapter resets it.
                        Prefs.putInt("captionCopyCount", Prefs.getInt("captionCopyCount", 0) + 1)
                        // Sends "openCopied" for this caption, after the score update.
                        CaptionScoreHandler.sendNotificationToCaptionUser(
                            context,
                            repository.captionId,
                            repository.id,
                            "openCopied"
                        )
                    }

                }
                // Tapping the name forwards to the avatar, so both use one analytics and
                // navigation path.
                containerView.findViewById<AppCompatTextView>(R.id.contributorName).setOnClickListener {
                    containerView.findViewById<AppCompatImageView>(R.id.userDp).performClick()
                }
                containerView.findViewById<AppCompatTextView>(R.id.menuOptions).setOnClickListener {
                    // A new popup is built on every tap, anchored to the menu view.
                    val popup = PopupMenu(context, containerView.findViewById<AppCompatTextView>(R.id.menuOptions))
                    popup.inflate(R.menu.menu_caption)
                    // Ownership is checked against the stored user details, as for the status
                    // badge.
                    val database = AppDataBase.getAppDatabase(context)
                    val userDetails = database.captionDao().userDetails!!
                    if (repository.contributor == userDetails.userGid) {
                        // On the user's own captions the analytics item is shown only when the
                        // status is "approved", the delete item is shown and the report item is
                        // hidden. Other users' captions keep the menu resource's defaults.
                        if (repository.status == "approved")
                            popup.menu.findItem(R.id.menu_analytics).isVisible = true
                        popup.menu.findItem(R.id.menu_delete).isVisible = true
                        popup.menu.findItem(R.id.menu_report).isVisible = false
                    }
                    // Returning true marks an item as handled. Items without a branch here return
                    // false.
                    popup.setOnMenuItemClickListener { item ->
                        when (item.itemId) {

                            // Story and Post open the same DesignTemplatesDialog with the caption
                            // text and differ only in the first argument.
                            R.id.menu_useInStory -> {
                                DesignTemplatesDialog.getInstance(
                                    "Story",
                                    repository.caption
                                )
                                    .show(context.supportFragmentManager, "")
                                return@setOnMenuItemClickListener true
                            }
                            R.id.menu_useInPost -> {

                                DesignTemplatesDialog.getInstance(
                                    "Post",
                                    repository.caption
                                )
                                    .show(context.supportFragmentManager, "")


                                return@setOnMenuItemClickListener true
                            }

                            // Reports are filed by the record id, not by captionId.
                            R.id.menu_report -> {
                                ReportCaptionDialog.getInstance(repository.id).show(context.supportFragmentManager, "")
                                return@setOnMenuItemClickListener true
                            }
                            else -> {
                                return@setOnMenuItemClickListener false

                            }
                        }
                    }
                    popup.show()
                }
                // The share popup is anchored to the menu view, not to the share icon that was
                // tapped.
                containerView.findViewById<AppCompatImageView>(R.id.share).setOnClickListener {
                    val popup = PopupMenu(context, containerView.findViewById<AppCompatTextView>(R.id.menuOptions))
                    popup.inflate(R.menu.menu_share)
                    popup.setOnMenuItemClickListener { item ->
                        when (item.itemId) {

                            // Opens the editor with the caption text, the normalised byline, both
                            // identifiers, the contributor and the category.
                            R.id.menu_edit_share -> {
                                // The byline extra uses the same '@' normalisation as the
                                // displayed name. A null link gives a bare "@".
                                context.startActivity(
                                    Intent(context, CaptionEditorActivity::class.java)
                                        .putExtra("caption", repository.caption)
                                        .putExtra(
                                            "caption_By",
                                            "@" + repository.contributorLink.orEmpty().replace("@", "")
                                        )
                                        .putExtra("caption_oid", repository.id).putExtra("caption_id", repository.captionId)
                                        .putExtra("contributor", repository.contributor)
                                        .putExtra("category_name", repository.categoryName)
                                )


                                return@setOnMenuItemClickListener true
                            }
                            // Switches the card into a share look: it fills userLink, hides the
                            // tools, hides the name and menu, shows sharableLayout, then captures
                            // cardLayout as an image after a short delay.
                            R.id.menu_share -> {

                                FirebaseAnalyticsHelper.logEvent(
                                    "share_icon_" + repository.categoryName,
                                    repository.categoryName, "CaptionShared", context
                                )

                                // Unlike the displayed name, this prefixes the stored link without
                                // removing any '@', so "@name" is shown as "@@name".
                                containerView.findViewById<AppCompatTextView>(R.id.userLink).text =
                                    "@" + repository.contributorLink
                                // GONE takes the tools out of the layout, while INVISIBLE on the
                                // name and menu keeps their space, so the card shrinks only by the
                                // tools row.
                                containerView.findViewById<RelativeLayout>(R.id.captionTools).visibility = View.GONE
                                containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility =
                                    View.INVISIBLE
                                containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility =
                                    View.VISIBLE
                                containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility = View.INVISIBLE

                                CustomToast.getInstance()
                                    .setCustomToast(context.applicationContext, "Sharing...")

                                // The 100 ms delay gives the main thread time to lay out and draw
                                // the changed visibilities before viewToBitmap captures
                                // cardLayout. The capture is passed as a one-element list together
                                // with a callback holding the context, the caption and this
                                // holder.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    SaveImageHelper.saveCroppedImage(
                                        ViewHolderSaveCallback(context, repository, this@ViewHolder),
                                        context,
                                        listOf(Config.viewToBitmap(containerView.findViewById(R.id.cardLayout)))
                                    )
                                }, 100)


                                return@setOnMenuItemClickListener true
                            }

                            else -> {
                                return@setOnMenuItemClickListener false

                            }
                        }
                    }
                    popup.show()
                }
                // Tapping the card opens the full-screen caption by captionId.
                containerView.setOnClickListener {
                    val intent = Intent(context, FullScreenCaptionActivity::class.java)
                    intent.putExtra("caption_id", repository.captionId)
                    // The caption text view is paired with the caption_transition name. The
                    // receiving activity must tag its caption view with the same transition name
                    // for the shared-element animation to link them.
                    val pair = android.util.Pair.create<View, String>(
                        containerView.findViewById<AppCompatTextView>(R.id.captionTxt),
                        context.resources.getString(R.string.caption_transition)
                    )
                    // makeSceneTransitionAnimation needs API 21 (LOLLIPOP). Older devices start
                    // the activity without a transition.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        context.startActivity(
                            intent,
                            ActivityOptions.makeSceneTransitionAnimation(
                                context,
                                pair
                            ).toBundle()
                        )
                    } else {
                        context.startActivity(intent)
                    }
                }
            }

        }


    /**
     * Image caption card. It follows the same bind and listener flow as ViewHolder on
     * img_-prefixed views, but it takes its position from the adapter and treats a null
     * contributor link as empty.
     */
    class ImageCaptionViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * Per-holder animation watermark; it is compared against the position that the adapter
         * passes in.
         */
        private var lastPosition = -1
        fun bindData(repository: Favourite, position: Int, context: FragmentActivity) {

            var colorArray = context.resources.getIntArray(R.array.caption_bg_colors)
            val color = colorArray[Random().nextInt(colorArray.size)]
            var secColor = colorArray[Random().nextInt(colorArray.size)]
            while (secColor == color) {
                secColor = colorArray[Random().nextInt(colorArray.size)]
            }

            // The image counts as present only when the URL has more than one character. Example:
            // null, "" and "x" all hide the image view.
            if (repository.imageUrlApp != null && repository.imageUrlApp!!.isNotEmpty() && repository.imageUrlApp!!.length > 1) {

                containerView.findViewById<AppCompatImageView>(R.id.img_def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(
                    containerView.findViewById(R.id.img_def_image),
                    repository.imageUrlApp, context
                )
            } else {

                containerView.findViewById<AppCompatImageView>(R.id.img_def_image).visibility = View.GONE
            }
            // Same favourite lookup as ViewHolder.bind. A missing user row is caught, and the icon
            // keeps its previous drawable.
            try {
                val database = AppDataBase.getAppDatabase(context)
                val userDetails = database.captionDao().userDetails!!
                val favouriteCaptions = userDetails.userFavourites
                val isFavourite = favouriteCaptions.any { it.captionId == repository.captionId }
                if (isFavourite) {
                    containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            R.drawable.ic_favourite_red_icon
                        )
                    )
                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            R.drawable.ic_favorite_
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Badge and comment start hidden on every bind; the status cases below turn them on
            // only for the user's own captions.
            containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility = View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility = View.GONE
            // A null link is not equal to this value, so it goes to the else branch, where orEmpty
            // makes the name a bare "@".
            if (repository.contributorLink == "captionplusapp") {
                containerView.findViewById<AppCompatImageView>(R.id.img_userDp)
                    .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.caption_icon_round))
                containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).text = "@officialhandle"
            } else {
                containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).text =
                    "@" + repository.contributorLink.orEmpty().replace("@", "")
                // Without contributorIdentity, the avatar keeps its previous image and no badge is
                // computed.
                if (repository.contributorIdentity != null) {
                    ImageLoadingHelper.loadRound(
                        containerView.findViewById<AppCompatImageView>(R.id.img_userDp),
                        repository.contributorIdentity,
                        context
                    )
                    try {
                        val database = AppDataBase.getAppDatabase(context)
                        val userDetails = database.captionDao().userDetails!!
                        if (repository.contributor == userDetails.userGid) {
                            // A null status throws inside the try, so the badge stays hidden. The
                            // status cases match those in ViewHolder.bind.
                            when (repository.status!!) {
                                "pending" -> {
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility =
                                        View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus)
                                        .setBackgroundColor(ContextCompat.getColor(context, R.color.pending))
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).text =
                                        repository.status!!.capitalize()
                                }
                                "rejected" -> {
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).text =
                                            repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus)
                                        .setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).text =
                                        repository.status!!.capitalize()
                                }
                                "suspended" -> {
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.img_commentText).text =
                                            repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus)
                                        .setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).text =
                                        repository.status!!.capitalize()
                                }
                                else -> {
                                    // Any status other than the three above, for example
                                    // "approved", hides both views.
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility =
                                        View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility =
                                        View.GONE
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            containerView.findViewById<LinearLayout>(R.id.img_dpLayout).setOnClickListener {
            }
            // Same profile path as ViewHolder: two analytics events, a profile-visit score update,
            // then the profile opens.
            containerView.findViewById<AppCompatImageView>(R.id.img_userDp).setOnClickListener {
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_" + repository.contributorLink,
                    repository.contributorLink,
                    "CaptionsAuthorProfile",
                    context
                )
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_category_" + repository.categoryName,
                    repository.categoryName, "CaptionsAuthorCategory", context
                )
                CaptionScoreHandler.updateProfileVisitedScore(
                    repository.captionId,
                    context,
                    repository.contributor, repository.id
                )
                Config.openInstagramProfile(context, repository.contributorLink)
            }


            // The toggle is attached to the surrounding favourite layout, not to the icon. The tap
            // target is the whole row, and the icon inside it is redrawn.
            containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).setOnClickListener {

                try {
                    val database = AppDataBase.getAppDatabase(context)
                    val userDetails = database.captionDao().userDetails!!
                    val favouriteCaptions = userDetails.userFavourites
                    val isFavourite = favouriteCaptions.any { it.captionId == repository.captionId }
                    if (isFavourite) {
                        containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favorite_
                            )
                        )
                        CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.REMOVE, repository)
                        CaptionScoreHandler.updateFavouriteCaption(
                            context,
                            repository.captionId,
                            repository.id,
                            "Remove",
                            null
                        )
                    } else {
                        containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favourite_red_icon
                            )
                        )
                        CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.ADD, repository)
                        CaptionScoreHandler.updateFavouriteCaption(
                            context,
                            repository.captionId,
                            repository.id,
                            "Add",
                            null
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Copy flow identical to ViewHolder, counting against the same shared Prefs counter
            // and limit.
            containerView.findViewById<AppCompatImageView>(R.id.img_copy_icon).setOnClickListener {
                FirebaseAnalyticsHelper.logEvent(
                    "copy_icon_" + repository.categoryName,
                    repository.categoryName, "CaptionCopied", context
                )
                if (Constants.SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT) {
                    Config.showFragment(
                        context.supportFragmentManager, InfoDialog.getInstance(
                            "copyCaption",
                            "Limit exhausted",
                            Constants.COPY_REWARDED_AD_PROMPT_TEXT,
                            ""
                        ), "infoDialog"
                    )
                } else {
                    Config.copyString(
                        context,
                        repository.caption + "\n\nCC @" + repository.contributorLink,
                        "Caption copied"
                    )
                    CaptionScoreHandler.updateCopiedScore(
                        repository.captionId,
                        context,
                        repository.contributor,
                        repository.id
                    )
                    Prefs.putInt("captionCopyCount", Prefs.getInt("captionCopyCount", 0) + 1)
                    CaptionScoreHandler.sendNotificationToCaptionUser(
                        context,
                        repository.captionId,
                        repository.id,
                        "openCopied"
                    )
                }
            }

            // Tapping the name forwards to the avatar's click listener.
            containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).setOnClickListener {
                containerView.findViewById<AppCompatImageView>(R.id.img_userDp).performClick()
            }
            containerView.findViewById<AppCompatTextView>(R.id.img_caption_desc).setOnClickListener {
                val intent = Intent(context, FullScreenCaptionActivity::class.java)
                // The whole Favourite goes into the intent under "caption", whereas ViewHolder
                // sends only caption_id. This compiles only if Favourite is Serializable or
                // Parcelable.
                intent.putExtra("caption", repository)
                val pair = android.util.Pair.create(
                    containerView.findViewById<AppCompatTextView>(R.id.img_caption_desc),
                    context.resources.getString(R.string.caption_transition)
                )
                val pair2 = android.util.Pair.create(
                    containerView.findViewById<AppCompatTextView>(R.id.contributorName),
                    context.resources.getString(R.string.author_transition)
                )
            }
            // Same caption menu and ownership rules as ViewHolder, anchored to img_menuOptions.
            containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).setOnClickListener {

                val popup = PopupMenu(context, containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions))
                popup.inflate(R.menu.menu_caption)
                val database = AppDataBase.getAppDatabase(context)
                val userDetails = database.captionDao().userDetails!!
                if (repository.contributor == userDetails.userGid) {
                    if (repository.status == "approved")
                        popup.menu.findItem(R.id.menu_analytics).isVisible = true
                    popup.menu.findItem(R.id.menu_delete).isVisible = true
                    popup.menu.findItem(R.id.menu_report).isVisible = false
                }
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {

                        R.id.menu_useInStory -> {
                            DesignTemplatesDialog.getInstance("Story", repository.caption)
                                .show(context.supportFragmentManager, "")
                            return@setOnMenuItemClickListener true
                        }
                        R.id.menu_useInPost -> {

                            DesignTemplatesDialog.getInstance("Post", repository.caption)
                                .show(context.supportFragmentManager, "")
                            return@setOnMenuItemClickListener true

                        }

                        R.id.menu_report -> {
                            ReportCaptionDialog.getInstance(repository.id).show(context.supportFragmentManager, "")
                            return@setOnMenuItemClickListener true
                        }
                        else -> {
                            return@setOnMenuItemClickListener false

                        }
                    }
                }
                popup.show()

            }
            // Share popup anchored to the img_ menu view, with the same edit and share choices as
            // ViewHolder.
            containerView.findViewById<AppCompatImageView>(R.id.img_share).setOnClickListener {
                val popup = PopupMenu(context, containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions))
                popup.inflate(R.menu.menu_share)
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {


                        R.id.menu_edit_share -> {


                            // Editor extras match ViewHolder's. orEmpty turns a null link into a
                            // bare "@" byline.
                            context.startActivity(
                                Intent(context, CaptionEditorActivity::class.java)
                                    .putExtra("caption", repository.caption)
                                    .putExtra("caption_By", "@" + repository.contributorLink.orEmpty().replace("@", ""))
                                    .putExtra("caption_oid", repository.id)
                                    .putExtra("caption_id", repository.captionId)
                                    .putExtra("contributor", repository.contributor)
                                    .putExtra("category_name", repository.categoryName)
                            )


                            return@setOnMenuItemClickListener true
                        }

                        R.id.menu_share -> {
                            FirebaseAnalyticsHelper.logEvent(
                                "share_icon_" + repository.categoryName,
                                repository.categoryName, "CaptionShared", context
                            )
                            // The stored link is prefixed as is, without removing '@'.
                            containerView.findViewById<AppCompatTextView>(R.id.img_userLink).text =
                                "@" + repository.contributorLink
                            // This card hides its tools, name and menu for the capture, but unlike
                            // the other two cards it shows no separate sharable layout.
                            containerView.findViewById<LinearLayout>(R.id.img_captionTools).visibility = View.GONE
                            containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).visibility =
                                View.INVISIBLE
                            containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility =
                                View.INVISIBLE
                            CustomToast.getInstance()
                                .setCustomToast(context.applicationContext, "Sharing...")

                            // Delays the capture of img_cardLayout by 100 ms so the visibility
                            // changes are drawn before viewToBitmap reads the view.
                            Handler(Looper.getMainLooper()).postDelayed({
                                SaveImageHelper.saveCroppedImage(
                                    ImageCaptionSaveCallback(context, repository, this@ImageCaptionViewHolder),
                                    context,
                                    listOf(Config.viewToBitmap(containerView.findViewById(R.id.img_cardLayout)))
                                )

                            }, 100)

                            return@setOnMenuItemClickListener true
                        }
                        else -> {
                            return@setOnMenuItemClickListener false

                        }
                    }
                }
                popup.show()
            }

            // The animation uses the position passed to bindData, not adapterPosition.
            setAnimation(containerView, position)
        }

        private fun setAnimation(containerView: View, position: Int) {
            if (position > lastPosition) {
                ItemAnimation.animate(containerView, if (Prefs.getBoolean("onAttach", false)) position else -1, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }

    }

    /**
     * Text-over-image caption card. It sets a random background colour and the caption text, shows
     * an optional blurred image, and repeats the byline, badge and listener flow on
     * txt_img_-prefixed views.
     */
    class ImageTextCaptionViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * Per-holder animation watermark, updated with the position passed to bindData.
         */
        private var lastPosition = -1
        fun bindData(repository: Favourite, position: Int, context: FragmentActivity) {

            // Same colour draw as ViewHolder: only secColor is applied, and it is always different
            // from the first draw, which requires at least two distinct colours in the array.
            var colorArray = context.resources.getIntArray(R.array.caption_bg_colors)
            val color = colorArray[Random().nextInt(colorArray.size)]
            var secColor = colorArray[Random().nextInt(colorArray.size)]
            while (secColor == color) {
                secColor = colorArray[Random().nextInt(colorArray.size)]
            }

            (containerView.findViewById<LinearLayout>(R.id.txt_img_caption_ll).background as GradientDrawable).setColor(
                secColor
            )
            // The caption text sits in text_img_caption_desc, the same view whose tap handler is
            // set further down.
            containerView.findViewById<AppCompatTextView>(R.id.text_img_caption_desc).text = repository.caption

            // The URL must be longer than one character to count, so "" and "x" both hide the
            // image view.
            if (repository.imageUrlApp != null && repository.imageUrlApp!!.isNotEmpty() && repository.imageUrlApp!!.length > 1) {
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(
                    containerView.findViewById(R.id.txt_img_def_image),
                    repository.imageUrlApp, context
                )
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_def_image).visibility = View.GONE
            }

            // Favourite icon from the stored favourites. Errors leave the icon unchanged.
            try {
                val database = AppDataBase.getAppDatabase(context)
                val userDetails = database.captionDao().userDetails!!
                val favouriteCaptions = userDetails.userFavourites
                val isFavourite = favouriteCaptions.any { it.captionId == repository.captionId }
                if (isFavourite) {
                    containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            R.drawable.ic_favourite_red_icon
                        )
                    )
                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            R.drawable.ic_favorite_
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }



            // The comment and badge are hidden first, so only the user's own captions with a known
            // status show them.
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility = View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility = View.GONE
            // The fixed app icon and handle apply only to this exact link value. A null link falls
            // through and is shown as "@".
            if (repository.contributorLink == "captionplusapp") {
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_userDp)
                    .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.caption_icon_round))
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).text = "@officialhandle"
            } else {
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).text =
                    "@" + repository.contributorLink.orEmpty().replace("@", "")
                // The avatar and badge depend on contributorIdentity, as in the other caption
                // holders.
                if (repository.contributorIdentity != null) {
                    ImageLoadingHelper.loadRound(
                        containerView.findViewById(R.id.txt_img_userDp),
                        repository.contributorIdentity,
                        context
                    )


                    // Badge logic matching ViewHolder: owner only, a null status is caught, and
                    // the comment is hidden when it equals "NA".
                    try {
                        val database = AppDataBase.getAppDatabase(context)
                        val userDetails = database.captionDao().userDetails!!
                        if (repository.contributor == userDetails.userGid) {
                            when (repository.status!!) {
                                "pending" -> {
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility =
                                        View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus)
                                        .setBackgroundColor(ContextCompat.getColor(context, R.color.pending))
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).text =
                                        repository.status!!.capitalize()
                                }
                                "rejected" -> {
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).text =
                                            repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus)
                                        .setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).text =
                                        repository.status!!.capitalize()
                                }
                                "suspended" -> {
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).text =
                                            repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus)
                                        .setBackgroundColor(ContextCompat.getColor(context, R.color.rejected))
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).text =
                                        repository.status!!.capitalize()
                                }
                                else -> {
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility =
                                        View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility =
                                        View.GONE
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }
            }


            // Profile tap: analytics, visit score, then the contributor's profile opens. The name
            // view forwards its taps here.
            containerView.findViewById<AppCompatImageView>(R.id.txt_img_userDp).setOnClickListener {
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_" + repository.contributorLink,
                    repository.contributorLink,
                    "CaptionsAuthorProfile",
                    context
                )
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_category_" + repository.categoryName,
                    repository.categoryName, "CaptionsAuthorCategory", context
                )
                CaptionScoreHandler.updateProfileVisitedScore(
                    repository.captionId,
                    context,
                    repository.contributor, repository.id
                )
                Config.openInstagramProfile(context, repository.contributorLink)
            }


            // Whole-row favourite toggle, with the direction read from the stored favourites.
            containerView.findViewById<LinearLayout>(R.id.txt_img_favorite_ll).setOnClickListener {


                try {
                    val database = AppDataBase.getAppDatabase(context)
                    val userDetails = database.captionDao().userDetails!!
                    val favouriteCaptions = userDetails.userFavourites
                    val isFavourite = favouriteCaptions.any { it.captionId == repository.captionId }
                    if (isFavourite) {
                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favorite_
                            )
                        )
                        CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.REMOVE, repository)
                        CaptionScoreHandler.updateFavouriteCaption(
                            context,
                            repository.captionId,
                            repository.id,
                            "Remove",
                            null
                        )
                    } else {
                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favourite_red_icon
                            )
                        )
                        CaptionScoreHandler.updateLocalUserData(context, CaptionScoreHandler.OpType.ADD, repository)
                        CaptionScoreHandler.updateFavouriteCaption(
                            context,
                            repository.captionId,
                            repository.id,
                            "Add",
                            null
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Copy flow with the shared counter and limit. The clipboard byline uses the link as
            // stored.
            containerView.findViewById<AppCompatImageView>(R.id.txt_img_copy_icon).setOnClickListener {
                FirebaseAnalyticsHelper.logEvent(
                    "copy_icon_" + repository.categoryName,
                    repository.categoryName, "CaptionCopied", context
                )
                if (Constants.SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT) {
                    Config.showFragment(
                        context.supportFragmentManager, InfoDialog.getInstance(
                            "copyCaption",
                            "Limit exhausted",
                            Constants.COPY_REWARDED_AD_PROMPT_TEXT,
                            ""
                        ), "infoDialog"
                    )
                } else {
                    Config.copyString(
                        context,
                        repository.caption + "\n\nCC @" + repository.contributorLink,
                        "Caption copied"
                    )

                    CaptionScoreHandler.updateCopiedScore(
                        repository.captionId,
                        context,
                        repository.contributor,
                        repository.id
                    )
                    Prefs.putInt("captionCopyCount", Prefs.getInt("captionCopyCount", 0) + 1)
                    CaptionScoreHandler.sendNotificationToCaptionUser(
                        context,
                        repository.captionId,
                        repository.id,
                        "openCopied"
                    )
                }
            }

            // Forwards name taps to the avatar listener so both share one path.
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).setOnClickListener {
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_userDp).performClick()
            }
            containerView.findViewById<AppCompatTextView>(R.id.text_img_caption_desc).setOnClickListener {
                val intent = Intent(context, FullScreenCaptionActivity::class.java)
                // Like ImageCaptionViewHolder, this packs the whole Favourite under "caption".
                intent.putExtra("caption", repository)
                val pair = android.util.Pair.create(
                    containerView.findViewById<AppCompatTextView>(R.id.text_img_caption_desc),
                    context.resources.getString(R.string.caption_transition)
                )
                val pair2 = android.util.Pair.create(
                    containerView.findViewById<AppCompatTextView>(R.id.contributorName),
                    context.resources.getString(R.string.author_transition)
                )
            }
            // Caption menu with the same owner-only item rules as the other holders.
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions).setOnClickListener {

                val popup = PopupMenu(context, containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions))
                popup.inflate(R.menu.menu_caption)
                val database = AppDataBase.getAppDatabase(context)
                val userDetails = database.captionDao().userDetails!!
                if (repository.contributor == userDetails.userGid) {
                    if (repository.status == "approved")
                        popup.menu.findItem(R.id.menu_analytics).isVisible = true
                    popup.menu.findItem(R.id.menu_delete).isVisible = true
                    popup.menu.findItem(R.id.menu_report).isVisible = false
                }
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {

                        R.id.menu_useInStory -> {
                            DesignTemplatesDialog.getInstance("Story", repository.caption)
                                .show(context.supportFragmentManager, "")
                            return@setOnMenuItemClickListener true
                        }
                        R.id.menu_useInPost -> {
                            DesignTemplatesDialog.getInstance("Post", repository.caption)
                                .show(context.supportFragmentManager, "")
                            return@setOnMenuItemClickListener true

                        }

                        R.id.menu_report -> {
                            ReportCaptionDialog.getInstance(repository.id).show(context.supportFragmentManager, "")
                            return@setOnMenuItemClickListener true
                        }
                        else -> {
                            return@setOnMenuItemClickListener false

                        }
                    }
                }
                popup.show()

            }
            // The share popup is anchored to txt_img_menuOptions, not to the share icon.
            containerView.findViewById<AppCompatImageView>(R.id.txt_img_share).setOnClickListener {
                val popup = PopupMenu(context, containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions))
                popup.inflate(R.menu.menu_share)
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {

                        R.id.menu_edit_share -> {

                            context.startActivity(
                                Intent(context, CaptionEditorActivity::class.java)
                                    .putExtra("caption", repository.caption)
                                    .putExtra("caption_By", "@" + repository.contributorLink.orEmpty().replace("@", ""))
                                    .putExtra("caption_oid", repository.id)
                                    .putExtra("caption_id", repository.captionId)
                                    .putExtra("contributor", repository.contributor)
                                    .putExtra("category_name", repository.categoryName)
                            )


                            return@setOnMenuItemClickListener true
                        }

                        // Switches to the share look and shows txt_img_sharableLayout, as in
                        // ViewHolder, before capturing txt_img_cardLayout.
                        R.id.menu_share -> {

                            FirebaseAnalyticsHelper.logEvent(
                                "share_icon_" + repository.categoryName,
                                repository.categoryName, "CaptionShared", context
                            )
                            containerView.findViewById<AppCompatTextView>(R.id.txt_img_userLink).text =
                                "@" + repository.contributorLink
                            // GONE removes the tools row from the layout; INVISIBLE keeps the name
                            // and menu space so the rest of the card does not shift.
                            containerView.findViewById<LinearLayout>(R.id.txt_img_captionTools).visibility = View.GONE
                            containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).visibility =
                                View.INVISIBLE
                            containerView.findViewById<RelativeLayout>(R.id.txt_img_sharableLayout).visibility =
                                View.VISIBLE
                            containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions).visibility =
                                View.INVISIBLE

                            CustomToast.getInstance()
                                .setCustomToast(context.applicationContext, "Sharing...")

                            // A Handler built with no Looper uses the looper of the current
                            // thread, which for a click listener is the main thread, so this
                            // matches the main-looper handlers in the other holders.
                            Handler().postDelayed({
                                SaveImageHelper.saveCroppedImage(
                                    ImageTextCaptionSaveCallback(context, repository, this@ImageTextCaptionViewHolder),
                                    context,
                                    listOf(Config.viewToBitmap(containerView.findViewById(R.id.txt_img_cardLayout)))
                                )
                            }, 100)

                            return@setOnMenuItemClickListener true
                        }
                        else -> {
                            return@setOnMenuItemClickListener false

                        }
                    }
                }
                popup.show()
            }
            // Runs after every listener is attached, with the position passed in by the adapter.
            setAnimation(containerView, position)
        }

        /**
         * Same watermark check: for example, with lastPosition 4, position 2 does nothing and
         * position 5 animates and stores 5.
         */
        private fun setAnimation(containerView: View, position: Int) {
            if (position > lastPosition) {
                ItemAnimation.animate(containerView, if (Prefs.getBoolean("onAttach", false)) position else -1, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }
    }

    }
