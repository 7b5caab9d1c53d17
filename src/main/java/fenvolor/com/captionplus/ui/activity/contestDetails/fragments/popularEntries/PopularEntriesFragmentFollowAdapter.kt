/*
 * Feeds a RecyclerView of caption cards for the popular-entries list, turning each CaptionData
 * into one of five view types and six holder classes chosen from its cardType string (and, for ad
 * cards, from Constants.ADS_FROM). getItemViewType maps the string to a view-type constant,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder first reports the position
 * to the OnBottomReachedListener and then hands the item and the adapter's constructor arguments
 * to the holder's bind method. The caption holders read the signed-in user's local record from
 * AppDataBase during bind to mark favourites, upvotes and ownership. Their click handlers mutate
 * the bound CaptionData in place, so changed counts are still there when the item is bound again.
 * State shared beyond this adapter goes through Constants and Prefs: the two ad objects, the
 * completion-card text and position, the copy counter and the isFavouriteUpdated flag.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.popularEntries

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.callbacks.OnBottomReachedListener
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.CaptionScoreHandler
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.SaveImageHelper
import fenvolor.com.captionplus.helper.WebViewClientHelper
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.Favourite
import fenvolor.com.captionplus.ui.activity.captionEditor.CaptionEditorActivity
import fenvolor.com.captionplus.ui.activity.completeContest.CompleteContestActivity
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.ui.activity.fullScreenCaption.FullScreenCaptionActivity
import fenvolor.com.captionplus.ui.dialogs.captionStats.CaptionStatsDialog
import fenvolor.com.captionplus.ui.dialogs.delete.DeleteDialog
import fenvolor.com.captionplus.ui.dialogs.designTemplates.DesignTemplatesDialog
import fenvolor.com.captionplus.ui.dialogs.info.InfoDialog
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.ui.dialogs.reportCaption.ReportCaptionDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.ItemAnimation
import fenvolor.com.captionplus.utils.NumberFormatter
import fenvolor.com.captionplus.utils.Prefs
import java.util.ArrayList
import java.util.Random

/**
 * captions is read by index on every bind and never copied, so a CaptionData changed by a click
 * handler is the same object a later bind receives. context must be a FragmentActivity because the
 * holders use its supportFragmentManager for every dialog and its runOnUiThread for UI updates.
 * presenter and offset are not used by the adapter itself; they are only forwarded to the three
 * caption holders, which pass offset unchanged to the presenter's follow and unfollow calls.
 */
class PopularEntriesFragmentFollowAdapter(private val captions: List<CaptionData>, private val context: FragmentActivity, private val isContestClickable: Boolean, private val callback: OnBottomReachedListener,private val captionCallback: DeleteCaptionCallback,private val presenter:PopularEntriesPresenter,private val offset:Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * One row per list entry, ad and completion cards included; an empty list shows nothing and so
     * never triggers an onBottomReached call.
     */
    override fun getItemCount(): Int {
        return captions.size
    }
    /**
     * Maps cardType by exact, case-sensitive string match, tested in this order; any other value
     * falls through to CONTENT_CARD and so to the plain ViewHolder. Example: "imageCaption" gives
     * IMAGE_CAPTION, while "ImageCaption" or "textCaption" gives CONTENT_CARD and is drawn as a
     * plain text caption card.
     */
    override fun getItemViewType(position: Int): Int {
        return when{
            captions[position].cardType=="AdCard"->Constants.AD_CARD
            captions[position].cardType=="completionCaption" -> Constants.COMPLETE_CAPTIONCONTEST
            captions[position].cardType=="imageCaption" -> Constants.IMAGE_CAPTION
            captions[position].cardType=="imgtextCaption" -> Constants.IMAGE_TEXT_CAPTION
            else -> Constants.CONTENT_CARD
        }

    }


    /**
     * Holds one Google native ad card. lastPosition lives in the holder, not in the adapter, so
     * each recycled holder only compares against the positions it has itself been bound to.
     */
    class AdmobViewHolder (override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer{
        /**
         * Highest position this holder has animated for; starting at -1 lets the first bind at
         * position 0 animate.
         */
        private var lastPosition = -1

        /**
         * Fills the NativeAdView from the ad passed in, which onBindViewHolder takes from the
         * single Constants.admobObject, so every Admob card bound at the same time shows the same
         * ad. With a null ad nothing is filled and adCard keeps whatever visibility it already
         * had, but the fade-in step at the end still runs.
         */
        fun populateUnifiedAd(unifiedAd: NativeAd?){
            if (unifiedAd != null) {
                // The asset views are registered on the NativeAdView before setNativeAd is called
                // at the end of this branch, so the SDK knows which child shows which asset. The
                // text casts below assume the layout's headline and body are TextViews and
                // callToAction is a Button; a different widget type throws there, outside any try.
                val nativeUnifiedAd = containerView.findViewById<NativeAdView>(R.id.nativeUnifiedAd)

                // Set the ad assets.
                nativeUnifiedAd.headlineView = nativeUnifiedAd.findViewById(R.id.appinstall_headline)
                nativeUnifiedAd.bodyView = nativeUnifiedAd.findViewById(R.id.body)
                nativeUnifiedAd.iconView = nativeUnifiedAd.findViewById(R.id.appinstall_app_icon)
                // This first assignment uses a nullable cast, so a layout without appinstall_media
                // yields a null mediaView instead of an exception.
                nativeUnifiedAd.mediaView = nativeUnifiedAd.findViewById(R.id.appinstall_media) as MediaView?
                nativeUnifiedAd.callToActionView = nativeUnifiedAd.findViewById(R.id.callToAction)

                (nativeUnifiedAd.headlineView as TextView).text = unifiedAd.headline
                (nativeUnifiedAd.bodyView as TextView).text = unifiedAd.body

                (nativeUnifiedAd.callToActionView as Button).text = unifiedAd.callToAction

                // The icon isn't guaranteed to be in every native ad, so check before displaying it.
                try {
                    // The try also covers the cast of iconView to ImageView, so a missing or
                    // mismatched icon view leaves the icon view unchanged instead of ending the
                    // whole bind.
                    if (unifiedAd.icon != null) {
                        (nativeUnifiedAd.iconView as ImageView).setImageDrawable(unifiedAd.icon.drawable)
                    }
                }catch (e:Exception)
                {
                    e.printStackTrace()
                }


                try {
                    // Looks up the media view again with a non-null cast so CENTER_CROP can be
                    // applied; if the id is absent the cast throws, the catch logs it, and the
                    // mediaView assigned earlier stays in place.
                    val mv = nativeUnifiedAd.findViewById(R.id.appinstall_media) as MediaView
                    mv.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    nativeUnifiedAd.mediaView = mv
                }catch (e:Exception)
                {
                    e.printStackTrace()
                }

                // adCard is switched to VISIBLE only on this non-null path; nothing in this holder
                // hides it again, so a recycled card keeps the visibility of its last bind when
                // the ad is null.
                containerView.findViewById<LinearLayout>(R.id.adCard).visibility=View.VISIBLE

                // This method tells the Google Mobile Ads SDK that you have finished populating your
                // native ad view with this native ad.
                nativeUnifiedAd.setNativeAd(unifiedAd)
            }

            // Reads adapterPosition at bind time rather than taking a position argument; when it
            // is RecyclerView.NO_POSITION (-1) it cannot exceed lastPosition, which starts at -1,
            // so no animation runs.
            setAnimation(containerView, adapterPosition)
        }

            /**
             * Runs the fade-in only when this holder is bound further down the list than ever
             * before. Example: a holder bound at 3 and then at 10 animates both times; bound next
             * at 5 it skips. Prefs "onAttach" decides whether ItemAnimation receives the position
             * itself or -1.
             */
            private fun setAnimation(containerView: View, position: Int) {
                if (position > lastPosition) {
                    ItemAnimation.animate(containerView,if(Prefs.getBoolean("onAttach",false)) position else -1, ItemAnimation.FADE_IN)
                    lastPosition = position
                }
            }

    }



    /**
     * Holds one Audience Network native ad card; unlike the Admob holder, the ad layout is
     * inflated on every bind into the nativeAdLayout container instead of once in
     * onCreateViewHolder.
     */
    class AudienceNetworkViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer{
        /**
         * Per-holder animation watermark, same rule as in the Admob holder.
         */
        private var lastPosition = -1
        /**
         * The ad layout added on the previous bind, kept so the next bind can remove it; without
         * this reference each rebind would stack another ad layout inside the same container.
         */
        private var shownAdView: View? = null

        /**
         * Rebuilds the whole ad view on every bind. onBindViewHolder passes the shared
         * Constants.FANObject, so all Audience Network cards use one ad object, and the unregister
         * below detaches it from whatever view it was last registered on before it is registered
         * again on this card. A null ad skips everything except the animation.
         */
        fun populateUnifiedAd(context:Context,nativeAd: com.facebook.ads.NativeAd?){
            if (nativeAd != null) {
                // Unregisters the previous view so we don't end up with two impressions for this view
                nativeAd.unregisterView()

                // attachToRoot is false so the container only supplies layout parameters; the view
                // is attached explicitly a few lines later, after the previous one is removed.
                val adView: View =
                    LayoutInflater.from(context).inflate(
                        R.layout.custom_audience_network_layout, containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout)
                        , false
                    )
                // Removal must come before addView so the container ends up holding exactly one ad
                // layout, whether this is the first bind (shownAdView null, nothing removed) or a
                // rebind.
                shownAdView?.let { containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout).removeView(it) }
                containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout).addView(adView)
                shownAdView = adView

                // Add an AdOptionsView
                val adOptionsView =
                    AdOptionsView(context, nativeAd as NativeAdBase, containerView.findViewById<NativeAdLayout>(R.id.nativeAdLayout))
                // The AdOptionsView is inserted at index 0 of ad_choices_container, so it comes
                // before any children the layout already places there.
                val adChoicesContainer = adView.findViewById<LinearLayout>(R.id.ad_choices_container)
                adChoicesContainer.addView(adOptionsView, 0)

                // Create native UI using the ad metadata.
                val nativeAdIcon: com.facebook.ads.MediaView = adView.findViewById(R.id.appinstall_app_icon)
                // All asset views are looked up inside the freshly inflated adView, not in
                // containerView, because the previous ad layout was removed above.
                val nativeAdTitle = adView.findViewById<TextView>(R.id.appinstall_headline)
                val nativeAdMedia: com.facebook.ads.MediaView = adView.findViewById(R.id.appinstall_media)
                val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
                val nativeAdCallToAction: Button = adView.findViewById(R.id.callToAction)

                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action; its text is assigned either way.
                nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                nativeAdCallToAction.text = nativeAd.adCallToAction

                // Shown only on this non-null path; a null ad leaves adCard as the last bind set
                // it.
                containerView.findViewById<LinearLayout>(R.id.adCard).visibility=View.VISIBLE

                // Set the Text.
                nativeAdTitle.text = nativeAd.advertiserName
                // The title view shows the advertiser name, not a headline, and the small label
                // shows the SDK's translated sponsored text.
                nativeAdSocialContext.text = nativeAd.sponsoredTranslation

                // You can use the following to specify the clickable areas.
                val clickableViews: MutableList<View?> =
                    java.util.ArrayList<View?>()
                // Only the title and the call-to-action button are made clickable; the media and
                // icon views are handed separately to registerViewForInteraction below.
                clickableViews.add(nativeAdTitle)
                clickableViews.add(nativeAdCallToAction)

                // You must call registerViewForInteraction to register an Ad Object to be ready for clicks and impressions to be recorded.
                nativeAd.registerViewForInteraction(
                    adView,
                    nativeAdMedia,
                    nativeAdIcon,
                    clickableViews
                )


            }

            // As in the Admob holder, adapterPosition is read here, so a holder that currently has
            // no position (-1) never animates.
            setAnimation(containerView, adapterPosition)
        }
        /**
         * Same rule as the Admob holder: the fade-in plays only when the position exceeds the
         * highest this holder has already animated for.
         */
        private fun setAnimation(containerView: View, position: Int) {
            if (position > lastPosition) {
                ItemAnimation.animate(containerView,if(Prefs.getBoolean("onAttach",false)) position else -1, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }

    }


    /**
     * The ad holder class is fixed here from Constants.ADS_FROM; onBindViewHolder later dispatches
     * on the holder's class, so a holder created while ADS_FROM was "admob" keeps receiving
     * Constants.admobObject even if ADS_FROM changes afterwards. Any ADS_FROM value other than
     * "admob", including an empty one, yields the Audience Network holder and its container
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when(viewType){

            Constants.AD_CARD ->{
                return if(Constants.ADS_FROM=="admob") {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_caption_ad_admob, parent, false)
                    AdmobViewHolder(
                        view
                    )
                }else
                {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.custom_audience_network_container, parent, false)
                    AudienceNetworkViewHolder(
                        view
                    )
                }
            }

             // The completion card gets a holder whose bindData takes five arguments; it never
             // receives the presenter or the offset.
             Constants.COMPLETE_CAPTIONCONTEST ->{
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_feed_complete_caption_contest_card, parent, false)
                return CompleteCaptionContestViewHolder(
                   view
                )
            }

            // Image and image-with-text cards use their own layouts, whose view ids carry img_ and
            // txt_img_ prefixes; that is why each needs its own holder class with its own bind
            // code.
            Constants.IMAGE_CAPTION ->{
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_feed_image_captions_to_follow, parent, false)
                return ImageCaptionViewHolder(
                    view
                )
            }

            Constants.IMAGE_TEXT_CAPTION ->{
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_feed_image_text_captions_to_follow, parent, false)
                return ImageTextCaptionViewHolder(
                    view
                )
            }


            else -> {
                // CONTENT_CARD and every unmatched view type inflate the plain caption layout.
                // onBindViewHolder's final else casts to ViewHolder, which holds because this
                // method creates no holder classes other than the six it dispatches on.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_feed_captions_to_follow, parent, false)

                return ViewHolder(
                    view
                )
            }
        }

    }

    /**
     * Calls onBottomReached for every bind, before the holder is filled, with no check here that
     * position is the last one; the listener decides what counts as the bottom. It also fires when
     * rows are rebound while scrolling back up.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        callback.onBottomReached(position)

        // The type checks run in order; ad holders ignore captions[position] and fill from the
        // global ad objects, while every other holder receives the item plus the adapter's own
        // constructor arguments.
        when(holder){
            is AdmobViewHolder ->{
                holder.populateUnifiedAd(Constants.admobObject)
            }

            is AudienceNetworkViewHolder ->{
                holder.populateUnifiedAd(context,Constants.FANObject)
            }
            is CompleteCaptionContestViewHolder -> holder.bindData(captions[position],position,context,isContestClickable,captionCallback)
            is ImageCaptionViewHolder -> holder.bindData(captions[position],position,context,isContestClickable,captionCallback,presenter,offset)
            is ImageTextCaptionViewHolder -> holder.bindData(captions[position],position,context,isContestClickable,captionCallback,presenter,offset)
            else -> (holder as ViewHolder).bindData(captions[position],position,context,isContestClickable,captionCallback,presenter,offset)

        }
    }

    /**
     * Card in which the signed-in user edits a contest caption and submits it under their own user
     * name; the text being entered and this card's position are kept in Constants so a later bind
     * can restore them.
     */
    class CompleteCaptionContestViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),LayoutContainer{
        private var lastPosition = -1
        /**
         * Fills the title, the editable caption, the optional blurred image and the user's name
         * and avatar, then wires the submit button and the arrow that opens the full contest
         * screen.
         */
        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity, isContestClickable: Boolean, captionCallback: DeleteCaptionCallback){


                    containerView.findViewById<AppCompatTextView>(R.id.completeContestTitle).text=repository.caption

                    // Remember this card's position and restore any completion text already entered
                    Constants.POSITION_FOR_CAPTION_COMPLETION =position
                    // The edit box prefers the shared draft: a non-empty
                    // Constants.TEXT_FOR_CAPTION_COMPLETION wins over repository.caption. Example:
                    // a draft "my ending" is shown as is; an empty draft shows the caption itself.
                    // Because the position is one global, it always holds the most recently bound
                    // completion card's position.
                    if(Constants.TEXT_FOR_CAPTION_COMPLETION.isNotEmpty()) {
                        containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption)
                            .setText(Constants.TEXT_FOR_CAPTION_COMPLETION)
                    }else {
                        containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption)
                            .setText(repository.caption)
                    }

                    Log.d("Dp ","insta adapter position"+Constants.POSITION_FOR_CAPTION_COMPLETION)
                    Log.d("Dp ","insta adapter text"+Constants.TEXT_FOR_CAPTION_COMPLETION)

                    val imageUrl=repository.imageUrlApp

                    // Requires more than one character, so null, empty and one-character URLs all
                    // skip the image; the blurred load goes through ImageLoadingHelper.
                    if(imageUrl!=null&&imageUrl.length>1) {
                        containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility = View.VISIBLE
                        ImageLoadingHelper.loadImageWithBlurEffect(
                            containerView.findViewById<AppCompatImageView>(R.id.def_image),imageUrl,context)
                    }


            try {

                // Reads the local user record synchronously while binding; if the read throws, the
                // catch leaves the name label and avatar showing whatever the previous bind put
                // there.
                val user= AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                containerView.findViewById<AppCompatTextView>(R.id.userName).text=user.userNameInsta
                ImageLoadingHelper.loadRound(containerView.findViewById<AppCompatImageView>(R.id.completionAvatar)
                    ,user.userDp,context)

            }catch (e:Exception)
            {
                e.printStackTrace()
            }


                    // The submit handler reads the edit box and the userName label at tap time, so
                    // the name sent is whatever the label shows then, set either by this bind or
                    // by setUserNameAndDp.
                    containerView.findViewById<AppCompatTextView>(R.id.submitBtn).setOnClickListener {

                        val inputMethodManager:InputMethodManager =
                            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                        // The keyboard is hidden only when it is accepting text, using the window
                        // token of whichever view currently has focus.
                        if(inputMethodManager.isAcceptingText){
                            inputMethodManager.hideSoftInputFromWindow(
                                context.currentFocus?.windowToken, 0
                            )
                        }
                        // Swapping the button for the progress bar keeps a second tap from
                        // starting another submission, because an INVISIBLE view receives no
                        // clicks; nothing in this handler swaps them back.
                        containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility=View.INVISIBLE
                        containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility=View.VISIBLE
                        // Sends the contest id (null when the item has no contest), the current
                        // edit-box text, the category, and the userName label text in the
                        // instaLink position; language and subcategory go in as empty strings.
                        submitContribution(context,
                            repository.contest?.id,
                            containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).text.toString()
                            ,"",repository.categoryName,"",containerView.findViewById<AppCompatTextView>(R.id.userName).text.toString())

                    }

                    // Opens the full contest screen with contest.id, while the contest badges on
                    // the other cards send contest.contestId, so the two extras come from
                    // different fields. With a null contest both extras are null.
                    containerView.findViewById<AppCompatImageView>(R.id.arrow_go).setOnClickListener {

                        val intent=Intent(context,CompleteContestActivity::class.java)
                        intent.putExtra("contest_id",repository.contest?.id)
                        intent.putExtra("contest_body",repository.contest?.contestName)
                        context.startActivity(intent)
                    }

            // Uses the position passed to bindData, unlike the two ad holders, which read
            // adapterPosition.
            setAnimation(containerView, position)
        }

        /**
         * Starts the submission on Dispatchers.IO through GlobalScope, so the job is bound to no
         * lifecycle: it keeps running after this holder is recycled or the activity finishes, and
         * it holds both of them until it ends. The holder itself is handed to
         * submitContributionCoroutine along with the caption, category, name and contest id.
         */
        private fun submitContribution(context: FragmentActivity,contestId:String?,caption:String
                                       ,language:String,categoryName:String,subcategory:String,instaLink:String) {

            GlobalScope.launch(Dispatchers.IO) {

                submitContributionCoroutine(
                    caption,
                    this@CompleteCaptionContestViewHolder,
                    context,
                    categoryName,
                    instaLink,
                    contestId
                )


            }

        }

        /**
         * Reads the user record on the calling thread and applies it through runOnUiThread, so it
         * can be called from a background thread; if the read throws, nothing on screen changes.
         */
        fun setUserNameAndDp(context: FragmentActivity){
            try {
                val user= AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                context.runOnUiThread {

                    containerView.findViewById<AppCompatTextView>(R.id.userName).text=user.userNameInsta
                    ImageLoadingHelper.loadRound(containerView.findViewById<AppCompatImageView>(R.id.completionAvatar)
                        ,user.userDp,context)

                    Log.d("Dp ","insta "+user.userNameInsta)
                }
            }catch (e:Exception)
            {
                e.printStackTrace()
            }
        }

        /**
         * Per-holder guard: the fade-in runs only for a position above any this holder was bound
         * at before.
         */
        private fun setAnimation(containerView: View, position: Int) {
            if (position > lastPosition) {
                ItemAnimation.animate(containerView,if(Prefs.getBoolean("onAttach",false)) position else -1, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }

    }



    /**
     * Plain text caption card. Each bind first hides the conditional views, then shows only the
     * ones this item needs, and attaches every click listener again; setOnClickListener replaces
     * the listener left from the holder's previous item.
     */
    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),LayoutContainer{

        private var lastPosition = -1

        /**
         * presenter and offset are used only by the follow toggle, captionCallback only by the
         * delete dialog, and isContestClickable only by the contest badge.
         */
        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity, isContestClickable: Boolean, captionCallback: DeleteCaptionCallback,presenter: PopularEntriesPresenter,offset:Int){
            val imageUrl=repository.imageUrlApp
            val contributorUid=repository.contributorUid





                // Recycled holders keep their last item's view states, so these five start hidden
                // on every bind and later steps show only what this caption needs; without the
                // reset a follow label, status or Instagram post from an earlier caption could
                // stay on screen.
                containerView.findViewById<AppCompatTextView>(R.id.followingText).visibility=View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.followText).visibility=View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility=View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility=View.GONE
                containerView.findViewById<WebView>(R.id.postView).visibility=View.GONE



            // Pick a random background colour that differs from a first random pick
            val colorTextList= context.resources.getIntArray(R.array.caption_bg_colors)
            val arrColor=colorTextList[Random().nextInt(colorTextList.size)]
            // caption_bg_colors must be non-empty, since nextInt(0) throws, and must hold at least
            // two different values, or the loop below can never find a differing colour.
            var lastRandomInt2=colorTextList[Random().nextInt(colorTextList.size)]
            while(lastRandomInt2==arrColor)
                lastRandomInt2=colorTextList[Random().nextInt(colorTextList.size)]

            // A non-empty themeColor overrides the random pick. Color.parseColor accepts forms
            // such as "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for anything it
            // does not recognise, which nothing here catches. caption_ll's background must be a
            // GradientDrawable for the cast to hold.
            val color=repository.themeColor
            if(color.isNullOrEmpty()) {
                (containerView.findViewById<LinearLayout>(R.id.caption_ll)
                    .background as GradientDrawable).setColor(lastRandomInt2)
            }else {
                (containerView.findViewById<LinearLayout>(R.id.caption_ll)
                    .background as GradientDrawable).setColor(Color.parseColor(color))
            }

                containerView.findViewById<AppCompatTextView>(R.id.caption_desc).text=repository.caption


                // Cards with at least one upvote show the upvote control and hide favourites; with
                // zero upvotes the favourite control shows instead. Example: upvote=3,
                // favourites=12 shows only the upvote count 3; upvote=0 shows the favourite count
                // 12. The click handlers change the counts but not this choice, which is made
                // again only on the next bind.
                if(repository.upvote>0) {
                    containerView.findViewById<LinearLayout>(R.id.upvote_ll).visibility = View.VISIBLE
                    containerView.findViewById<LinearLayout>(R.id.favorite_ll).visibility = View.GONE
                    containerView.findViewById<AppCompatTextView>(R.id.upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
                    try {
                        // The upvote icon is filled when the user's stored upvotes contain this
                        // captionId; if the user record cannot be read, the icon keeps the
                        // drawable from the holder's previous item.
                        val upVotes=AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userUpVotes
                        containerView.findViewById<AppCompatImageView>(R.id.upvote_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                if(upVotes.any { it.captionId == repository.captionId }) R.drawable.ic_likefilled_24dp else R.drawable.ic_like_border_24dp
                            ))
                    }catch (e:Exception)
                    {
                        e.printStackTrace()
                    }
                }
                else{
                    containerView.findViewById<LinearLayout>(R.id.favorite_ll).visibility = View.VISIBLE
                    containerView.findViewById<LinearLayout>(R.id.upvote_ll).visibility = View.GONE
                    containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
                }


                // Only URLs longer than one character show the blurred image; otherwise the image
                // is hidden so a recycled card does not keep an earlier picture.
                if(imageUrl!=null&&imageUrl.length>1) {
                    containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility = View.VISIBLE
                    ImageLoadingHelper.loadImageWithBlurEffect(
                        containerView.findViewById<AppCompatImageView>(R.id.def_image), imageUrl,
                        context
                    )
                }else
                    containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility=View.GONE



            // Follow controls are managed only for signed-in users. For an anonymous user this
            // block is skipped, so dpLayout keeps the visibility it had from the layout or the
            // previous bind, while both follow labels stay hidden from the reset.
            if(Prefs.getString("loginMethod")!="loginAnonymous") {
                // A caption without a contributorUid has nobody to follow, so the whole dpLayout
                // is hidden; otherwise exactly one of the two labels is shown, chosen by
                // isFollowing.
                if (!contributorUid.isNullOrEmpty()) {
                    containerView.findViewById<LinearLayout>(R.id.dpLayout).visibility = View.VISIBLE
                    if (repository.isFollowing)
                        containerView.findViewById<AppCompatTextView>(R.id.followingText).visibility =
                            View.VISIBLE
                    else
                        containerView.findViewById<AppCompatTextView>(R.id.followText).visibility = View.VISIBLE
                } else
                    containerView.findViewById<LinearLayout>(R.id.dpLayout).visibility = View.GONE
            }

            try {

                // Chooses the filled or outline favourite icon from the local user's favourites by
                // captionId; this runs even when the favourite control is hidden because the
                // caption has upvotes, so the icon is already right if a later bind shows it.
                val favourites=AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userFavourites
                val contains = favourites.any { it.captionId == repository.captionId }
                if(contains) {

                    containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            R.drawable.ic_favourite_red_icon
                        )
                    )
                }else
                    containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(
                    ContextCompat.getDrawable(
                        context.applicationContext,
                        R.drawable.ic_favorite_
                    ))

            }catch (e:Exception)
            {
                e.printStackTrace()
            }

            // Captions from the app's own account get the bundled round icon and a fixed
            // "@sampleaccount" label, and skip both the avatar load and the owner status below.
            if(repository.contributorLink=="captionplusapp") {
                containerView.findViewById<AppCompatImageView>(R.id.userDp).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.caption_icon_round
                    )
                )
                containerView.findViewById<AppCompatTextView>(R.id.contributorName).text = "@sampleaccount"
            }
            else {
                // replace removes every '@' in the link and one is then prefixed, so "@@name" and
                // "name" both render as "@name".
                containerView.findViewById<AppCompatTextView>(R.id.contributorName).text =
                    "@" + repository.contributorLink.replace(
                        "@",
                        ""
                    )
                // Avatar and owner status are handled only when contributorIdentity is set; with
                // null, userDp keeps its previous image and the status views stay hidden from the
                // reset.
                if (repository.contributorIdentity != null) {
                    ImageLoadingHelper.loadRound(
                        containerView.findViewById<AppCompatImageView>(R.id.userDp), repository.contributorIdentity,
                        context
                    )
                    try {
                        val gid =
                            AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                                .userGid
                        // The status row appears only on the user's own captions, matched by
                        // comparing contributor with the stored userGid. rejected and suspended
                        // show the reviewer comment unless it is exactly "NA" and use the rejected
                        // colour; pending hides the comment and uses the pending colour; any other
                        // status hides both. capitalize turns "pending" into "Pending".
                        if (repository.contributor == gid) {
                            when (repository.status) {
                                "rejected" -> {
                                    // contentEquals is exact and case-sensitive, so only the
                                    // string "NA" itself suppresses the comment; "na" or " NA"
                                    // would be shown.
                                    if (!repository.comment.contentEquals("NA")) {
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility =
                                            View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.commentText).text =
                                            repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility =
                                        View.VISIBLE

                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).setBackgroundColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.rejected
                                        )
                                    )

                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text =
                                        repository.status.capitalize()
                                }
                                "pending" -> {
                                    // A pending caption never shows a comment, whatever the
                                    // comment field holds.
                                    containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility =
                                        View.GONE

                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility =
                                        View.VISIBLE

                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).setBackgroundColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.pending
                                        )
                                    )

                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text =
                                        repository.status.capitalize()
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

                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).setBackgroundColor(
                                        ContextCompat.getColor(
                                            context,
                                            R.color.rejected
                                        )
                                    )

                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).text =
                                        repository.status.capitalize()
                                }
                                else -> {
                                    // Any status other than the three named ones leaves neither
                                    // view visible.
                                    containerView.findViewById<AppCompatTextView>(R.id.commentText).visibility =
                                        View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.commentStatus).visibility =
                                        View.GONE
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // A failed user read skips the whole status block; both views stay as the
                        // reset at the top of the bind left them.
                        e.printStackTrace()
                    }
                }
            }



            // With a contest, the badge is made visible with the contest name; when
            // isContestClickable is false it is hidden again in the branch below, so contest cards
            // show no badge at all in that mode. Without a contest the badge is hidden.
            if(repository.contest!=null) {
                containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility=View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.contestName).text=repository.contest?.contestName

               // The click opens ContestDetailsActivity with contest.contestId and, on Lollipop
               // and later, animates the contest name and badge as shared elements named
               // "contestTitleTrans" and the contestBadgeTransition string; the opened screen
               // needs views with matching transition names for that animation.
               if(isContestClickable) containerView.findViewById<LinearLayout>(R.id.contestBadge).setOnClickListener {

                   val intent = Intent(context, ContestDetailsActivity::class.java)
                   intent.putExtra("contest_id",repository.contest?.contestId)


                   val p1=Pair.create<View,String>(containerView.findViewById<AppCompatTextView>(R.id.contestName),"contestTitleTrans")
                   val p2=Pair.create<View,String>(containerView.findViewById<LinearLayout>(R.id.contestBadge),context.resources.getString(R.string.contestBadgeTransition))
                   if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                       context.startActivity(intent
                           ,ActivityOptions.makeSceneTransitionAnimation(context,p1,p2).toBundle())
                else
                       context.startActivity(intent)
                }else containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility=View.GONE
                try {
                    if(repository.contest?.contestCategory=="Image Contest"&&!imageUrl.isNullOrEmpty()){
                        val urlValues=ArrayList<String>()
                        urlValues.addAll(imageUrl.replace("https://www.instagram.com/","").split("/"))
                        containerView.findViewById<WebView>(R.id.postView).visibility=View.VISIBLE
                        WebViewClientHelper.loadInstagramPost(urlValues[1],containerView.findViewById<WebView>(R.id.postView),context)
                    }
                }catch (e:java.lang.Exception){
                    e.printStackTrace()
                }



            }else {
                containerView.findViewById<LinearLayout>(R.id.contestBadge).visibility=View.GONE
            }



            // Toggles following through the presenter, passing the local user's id, the
            // contributor's uid and the adapter's offset, chosen by isFollowing. This handler only
            // shows the progress bar; isFollowing and the follow labels are not changed here.
            containerView.findViewById<LinearLayout>(R.id.dpLayout).setOnClickListener {


                if(!repository.isFollowing) {
                    containerView.findViewById<ProgressBar>(R.id.feed_following_progress).visibility=View.VISIBLE
                    presenter.createFollower(
                        context,
                        AppDataBase.getAppDatabase(context).captionDao()
                            .getUserDetails().id, repository.contributorUid,offset)
                }else
                {

                    containerView.findViewById<ProgressBar>(R.id.feed_following_progress).visibility=View.VISIBLE
                    presenter.deleteFollower(
                        context,
                        AppDataBase.getAppDatabase(context).captionDao()
                            .getUserDetails().id, repository.contributorUid,offset)

                }
            }


                // Logs two analytics events whose names embed the contributor link and the
                // category, adds a profile-visit score for this caption, then opens the
                // contributor's Instagram profile; the contributorName label runs this same
                // handler through performClick.
                containerView.findViewById<AppCompatImageView>(R.id.userDp).setOnClickListener {

                    FirebaseAnalyticsHelper.logEvent(
                        "caption_author_" + repository.contributorLink,
                        repository.contributorLink,"CaptionsAuthorProfile",context
                    )
                    FirebaseAnalyticsHelper.logEvent(
                        "caption_author_category_" + repository.categoryName,
                        repository.categoryName,"CaptionsAuthorCategory",context
                    )

                    CaptionScoreHandler.updateProfileVisitedScore(
                        repository.captionId,
                        context,
                        repository.contributor,
                        repository.id
                    )

                    Config.openInstagramProfile(context,repository.contributorLink)
                }



                // Favourite toggle for signed-in users; anonymous users get the login dialog and
                // nothing else changes. The direction is read from the local user record at tap
                // time, not from the icon, so it follows the stored data even when the icon shows
                // something else.
                containerView.findViewById<LinearLayout>(R.id.favorite_ll).setOnClickListener {
                    if(Prefs.getString("loginMethod")!="loginAnonymous") {

                        val favourites=AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userFavourites
                        val contains = favourites.any { it.captionId == repository.captionId }
                        if(contains) {

                            containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_favorite_
                                )
                            )

                            // Removal updates the local record with a Favourite built from the
                            // card's fields, calls updateFavouriteCaption with "Remove", then
                            // lowers the in-memory count. Example: favourites 12 and already
                            // favourited shows 11 after the tap.
                            CaptionScoreHandler.updateLocalUserData(
                                context,
                                CaptionScoreHandler.OpType.REMOVE,
                                Favourite(
                                    repository.id,
                                    repository.captionId,
                                    repository.caption,
                                    repository.imageUrlApp, repository.contributor,repository.contributorLink,
                                    repository.categoryName
                                ,repository.status,repository.comment,repository.contributorIdentity,repository.cardType
                                )
                            )
                            CaptionScoreHandler.updateFavouriteCaption(context,repository.captionId,repository.id,"Remove",repository.contributor)
                            // repository is the adapter's own CaptionData, so the new count is
                            // still there when this item is bound again after recycling.
                            repository.favourites=repository.favourites-1;
                            containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text=NumberFormatter.formatNumber(repository.favourites)


                        }
                        else{
                            containerView.findViewById<AppCompatImageView>(R.id.favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext,R.drawable
                                .ic_favourite_red_icon))
                            CaptionScoreHandler.updateLocalUserData(
                                context,
                                CaptionScoreHandler.OpType.ADD,
                                Favourite(
                                    repository.id,
                                    repository.captionId,
                                    repository.caption,
                                    repository.imageUrlApp, repository.contributor,repository.contributorLink,
                                    repository.categoryName
                                ,repository.status,repository.comment,repository.contributorIdentity,repository.cardType
                                )
                            )
                            CaptionScoreHandler.updateFavouriteCaption(context,repository.captionId,repository.id,"Add",repository.contributor)
                            // Example: favourites 12, not yet favourited: the icon turns red, the
                            // count shows 13, and the caption owner is notified with "openLiked";
                            // removing a favourite sends no notification.
                            repository.favourites=repository.favourites+1;
                            containerView.findViewById<AppCompatTextView>(R.id.favorite_count).text=NumberFormatter.formatNumber(repository.favourites)

                            CaptionScoreHandler.sendNotificationToCaptionUser(context,repository.captionId,repository.id,"openLiked")

                        }
                        // Raised after an add or a remove alike; nothing in this file ever resets
                        // it.
                        Constants.isFavouriteUpdated=true


                    }else
                    {
                        val fm=context.supportFragmentManager
                        Config.showFragment(fm,LoginDialog(),LoginDialog.TAG)
                    }


                }

                // Same toggle for upvotes, keyed on the user's userUpVotes, with no owner
                // notification on either direction; it raises isFavouriteUpdated as well. If the
                // count drops to 0 the upvote control stays visible until the next bind repeats
                // the upvote>0 choice.
                containerView.findViewById<LinearLayout>(R.id.upvote_ll).setOnClickListener {
                    if(Prefs.getString("loginMethod")!="loginAnonymous") {

                        val upVote=AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userUpVotes
                        val contains = upVote.any { it.captionId == repository.captionId }
                        if(contains) {

                            containerView.findViewById<AppCompatImageView>(R.id.upvote_icon).setImageDrawable(
                                ContextCompat.getDrawable(
                                    context.applicationContext,
                                    R.drawable.ic_like_border_24dp
                                )
                            )

                            CaptionScoreHandler.updateLocalUserUpVoteData(
                                context,
                                CaptionScoreHandler.OpType.REMOVE,
                                Favourite(
                                    repository.id,
                                    repository.captionId,
                                    repository.caption,
                                    repository.imageUrlApp, repository.contributor,repository.contributorLink,
                                    repository.categoryName
                                    ,repository.status,repository.comment,repository.contributorIdentity,repository.cardType
                                )
                            )
                            CaptionScoreHandler.updateUpVoteCaption(context,repository.captionId,repository.id,"Remove",repository.contributor)
                            // Example: upvote 1 and already upvoted: the outline icon returns and
                            // the count shows 0.
                            repository.upvote=repository.upvote-1;
                            containerView.findViewById<AppCompatTextView>(R.id.upvote_count).text=NumberFormatter.formatNumber(repository.upvote)


                        }
                        else{
                            containerView.findViewById<AppCompatImageView>(R.id.upvote_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext,R.drawable
                                .ic_likefilled_24dp))
                            CaptionScoreHandler.updateLocalUserUpVoteData(
                                context,
                                CaptionScoreHandler.OpType.ADD,
                                Favourite(
                                    repository.id,
                                    repository.captionId,
                                    repository.caption,
                                    repository.imageUrlApp, repository.contributor,repository.contributorLink,
                                    repository.categoryName
                                    ,repository.status,repository.comment,repository.contributorIdentity,repository.cardType
                                )
                            )
                            CaptionScoreHandler.updateUpVoteCaption(context,repository.captionId,repository.id,"Add",repository.contributor)
                            repository.upvote=repository.upvote+1;
                            containerView.findViewById<AppCompatTextView>(R.id.upvote_count).text=NumberFormatter.formatNumber(repository.upvote)

                        }
                        Constants.isFavouriteUpdated=true


                    }else
                    {
                        val fm=context.supportFragmentManager
                        Config.showFragment(fm,LoginDialog(),LoginDialog.TAG)
                    }


                }



                // The copy event is logged before the limit check, so blocked taps are recorded in
                // analytics too.
                containerView.findViewById<AppCompatImageView>(R.id.copy_icon).setOnClickListener {


                    FirebaseAnalyticsHelper.logEvent(
                        "copy_icon_" + repository.categoryName,
                        repository.categoryName,"CaptionCopied",context
                    )

                    // With SHOW_COPY_REWARDED_AD on, copying stops once the stored
                    // captionCopyCount is greater than COPY_REWARDED_AD_COUNT. Example: with a
                    // limit of 5, taps at counts 0 to 5 copy (six copies) and the seventh tap
                    // shows the "Limit exhausted" dialog instead. The counter lives in Prefs and
                    // is shared by every card.
                    if(Constants.SHOW_COPY_REWARDED_AD&&Prefs.getInt("captionCopyCount",0)>Constants.COPY_REWARDED_AD_COUNT){

                        val fm=context.supportFragmentManager


                        Config.showFragment(fm,InfoDialog.getInstance("copyCaption","Limit exhausted",Constants.COPY_REWARDED_AD_PROMPT_TEXT,""),"infoDialog")
                    }else
                    {

                        // The clipboard text appends a credit line built from contributorLink as
                        // stored, so it is not stripped of '@' the way the name label is. Each
                        // copy then raises the copied score, bumps the shared counter and notifies
                        // the owner with "openCopied".
                        Config.copyString(
                            context,
                            repository.caption+"\n\nCC @" + repository.contributorLink,
                            "Caption copied"
                        )
                        CaptionScoreHandler.updateCopiedScore(repository.captionId,context,repository.contributor,repository.id)
                        Prefs.putInt("captionCopyCount",Prefs.getInt("captionCopyCount",0)+1)
                        CaptionScoreHandler.sendNotificationToCaptionUser(context,repository.captionId,repository.id,"openCopied")
                    }



                }
                // Shares the avatar's handler, so name taps also log analytics, add a
                // profile-visit score and open the profile.
                containerView.findViewById<AppCompatTextView>(R.id.contributorName).setOnClickListener {

                    containerView.findViewById<AppCompatImageView>(R.id.userDp).performClick()

                }

                // Passes the whole CaptionData as an extra and, on Lollipop and later, animates
                // the caption text and the author name as shared elements under the
                // caption_transition and author_transition names.
                containerView.findViewById<AppCompatTextView>(R.id.caption_desc).setOnClickListener {

                    val intent=Intent(context,FullScreenCaptionActivity::class.java)
                    intent.putExtra("caption",repository)

                    val p1=Pair.create<View,String>(containerView.findViewById<AppCompatTextView>(R.id.caption_desc),context.resources.getString(R.string.caption_transition))
                    val p2=Pair.create<View,String>(containerView.findViewById<AppCompatTextView>(R.id.contributorName),context.resources.getString(R.string.author_transition))
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                        context.startActivity(intent
                            ,ActivityOptions.makeSceneTransitionAnimation(context,p1,p2).toBundle())
                    else context.startActivity(intent)
                }

                // The menu is rebuilt on each tap. For the caption's owner, matched by userGid,
                // Delete is shown and Report hidden, and Analytics is shown only when status is
                // "approved", because the if covers only that one line. For everyone else the
                // items keep the visibility defined in menu_caption.
                containerView.findViewById<AppCompatTextView>(R.id.menuOptions).setOnClickListener {
                    val menu= PopupMenu(context,containerView.findViewById<AppCompatTextView>(R.id.menuOptions))
                    menu.inflate(R.menu.menu_caption)

                    if(repository.contributor== AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userGid)
                    {
                        if(repository.status=="approved")
                        menu.menu.findItem(R.id.menu_analytics).isVisible=true
                        menu.menu.findItem(R.id.menu_delete).isVisible=true
                        menu.menu.findItem(R.id.menu_report).isVisible=false
                    }

                    // Handled items return true to consume the click; any other id returns false.
                    menu.setOnMenuItemClickListener {
                        when(it.itemId) {
                            R.id.menu_report -> {
                                // The report dialog receives repository.id, not captionId.
                                ReportCaptionDialog.getInstance(repository.id).show(context.supportFragmentManager, "")
                                true
                            }
                            // Post and Story open the same template dialog, differing only in the
                            // mode string passed with the caption text.
                            R.id.menu_useInPost->{
                                DesignTemplatesDialog.getInstance("Post",repository.caption).show(context.supportFragmentManager,"")
                                true
                            }
                            R.id.menu_useInStory ->{
                                DesignTemplatesDialog.getInstance("Story",repository.caption).show(context.supportFragmentManager,"")
                                true
                            }
                            R.id.menu_delete->{

                                val fm=context.supportFragmentManager
                                // The position given to the dialog is read when Delete is tapped.
                                // The callback ignores the position the dialog passes
                                // back. It reports adapterPosition read again
                                // at that moment, which is RecyclerView.NO_POSITION (-1) if this
                                // holder has been recycled or its item removed in between.
                                Config.showFragment(fm,DeleteDialog.getInstance(this@ViewHolder.adapterPosition
                                    ,repository.captionId,repository.contributor,"deleteCaption",PopularEntriesDeleteCaptionCallback(captionCallback, this@ViewHolder)),"deleteCaptionFragment")


                                true}
                            // The stats dialog receives the whole CaptionData.
                            R.id.menu_analytics->{
                                val captionStats=CaptionStatsDialog.getInstance(repository)
                                captionStats.show(context.supportFragmentManager,"")
                                true
                            }
                            else -> false
                        }
                    }
                    menu.show()
                }

                // The share menu is anchored on menuOptions rather than on the share icon that was
                // tapped.
                containerView.findViewById<AppCompatImageView>(R.id.share).setOnClickListener {

                    val menu = PopupMenu(
                        context,
                        containerView.findViewById<AppCompatTextView>(R.id.menuOptions)
                    )
                    menu.inflate(R.menu.menu_share)
                    menu.setOnMenuItemClickListener {
                        when (it.itemId) {


                            // Opens the editor with the caption, the credit formatted as on the
                            // card with one leading '@', both ids, the contributor and the
                            // category.
                            R.id.menu_edit_share -> {
                                context.startActivity(
                                    Intent(context, CaptionEditorActivity::class.java)
                                        .putExtra("caption", repository.caption)
                                        .putExtra(
                                            "caption_By",
                                            "@" + repository.contributorLink.replace("@", "")
                                        )
                                        .putExtra("caption_oid", repository.id)
                                        .putExtra("caption_id", repository.captionId)
                                        .putExtra("contributor", repository.contributor)
                                        .putExtra("category_name", repository.categoryName)
                                )

                                true
                            }

                            R.id.menu_share -> {

                                FirebaseAnalyticsHelper.logEvent(
                                    "share_icon_" + repository.categoryName,
                                    repository.categoryName,"CaptionShared",context
                                )

                                // Switches the card to its shareable form before capture: the link
                                // text is filled, the tools are hidden, the name and menu made
                                // invisible and sharableLayout shown, so the captured bitmap shows
                                // sharableLayout in place of those controls.
                                containerView.findViewById<AppCompatTextView>(R.id.userLink).text =
                                    "@" + repository.contributorLink

                                containerView.findViewById<LinearLayout>(R.id.captionTools).visibility =
                                    View.GONE
                                containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility =
                                    View.INVISIBLE
                                containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility =
                                    View.VISIBLE
                                containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility=View.INVISIBLE


                                CustomToast.getInstance().setCustomToast(context.applicationContext,"Sharing...")
                                // The 100 ms post on a Handler created in this click, and so on
                                // the UI thread's looper, lets the visibility changes above be
                                // laid out and drawn before viewToBitmap captures cardLayout;
                                // capturing in the same call would picture the card before those
                                // changes.
                                android.os.Handler().postDelayed({
                                    // A saved image is shared and puts the card back: tools, name
                                    // and menu visible, sharableLayout gone. The share score and the
                                    // owner notification are sent only then, so a failed save
                                    // records nothing.
                                    SaveImageHelper.saveCroppedImage(PopularEntriesImageSaveCallback(context, repository, this@ViewHolder), context, listOf(Config.viewToBitmap(containerView.findViewById<CardView>(R.id.cardLayout))))


                                },100)
                                true
                            }
                            else -> false
                        }
                    }
                    menu.show()
                }


            // Uses the position passed to bindData; the per-holder rule is in setAnimation below.
            setAnimation(containerView, position)
        }
        /**
         * Runs the fade-in only for a position above the highest this holder has already animated
         * for.
         */
        private fun setAnimation(containerView: View, position: Int) {
            if (position > lastPosition) {
                ItemAnimation.animate(containerView,if(Prefs.getBoolean("onAttach",false)) position else -1, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }

    }


    /**
     * Image caption card using img_-prefixed views. Its bind follows the plain card in most steps,
     * but resets its conditional views after the vote and image blocks and always labels the
     * author from contributorLink, even for the app's own account.
     */
    class ImageCaptionViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),LayoutContainer{

        private var lastPosition = -1

        /**
         * Parameters play the same roles as in ViewHolder.bindData: presenter and offset for
         * following, captionCallback for delete, isContestClickable for the contest badge.
         */
        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity, isContestClickable: Boolean, captionCallback: DeleteCaptionCallback,presenter: PopularEntriesPresenter,offset:Int){
            val imageUrl=repository.imageUrlApp
            val contributorUid=repository.contributorUid





            val colorTextList= context.resources.getIntArray(R.array.caption_bg_colors)
            val arrColor=colorTextList[Random().nextInt(colorTextList.size)]
            var lastRandomInt2=colorTextList[Random().nextInt(colorTextList.size)]
            while(lastRandomInt2==arrColor)
                lastRandomInt2=colorTextList[Random().nextInt(colorTextList.size)]



            // Captions with upvotes show the upvote control and hide favourites, the rest show the
            // favourite control; example: upvote=2 shows count 2 in img_upvote_count. The filled
            // icon comes from the stored userUpVotes, and a failed read keeps the previous
            // drawable.
            if(repository.upvote>0) {
                containerView.findViewById<LinearLayout>(R.id.img_upvote_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.img_upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
                try {
                    val upVotes=AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userUpVotes
                    containerView.findViewById<AppCompatImageView>(R.id.img_upvote_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            if(upVotes.any { it.captionId == repository.captionId }) R.drawable.ic_likefilled_24dp else R.drawable.ic_like_border_24dp
                        ))
                }catch (e:Exception)
                {
                    e.printStackTrace()
                }
            }
            else{
                containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.img_upvote_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.img_favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
            }


            // Only URLs longer than one character show the blurred image; a null or shorter URL
            // hides it.
            if(imageUrl!=null&&imageUrl.length>1) {
                containerView.findViewById<AppCompatImageView>(R.id.img_def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(
                    containerView.findViewById<AppCompatImageView>(R.id.img_def_image), imageUrl,
                    context
                )
            }else
                containerView.findViewById<AppCompatImageView>(R.id.img_def_image).visibility=View.GONE

            // The reset comes after the image block but before any code that may show these five
            // views, so every view shown later in this bind is shown on purpose.
            containerView.findViewById<AppCompatTextView>(R.id.img_followingText).visibility=View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.img_followText).visibility=View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility=View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility=View.GONE
            containerView.findViewById<WebView>(R.id.img_postView).visibility=View.GONE



            // For anonymous users img_dpLayout is left as it was; for signed-in users it shows
            // only with a contributorUid, with one follow label chosen by isFollowing.
            if(Prefs.getString("loginMethod")!="loginAnonymous") {
                if (!contributorUid.isNullOrEmpty()) {
                    containerView.findViewById<LinearLayout>(R.id.img_dpLayout).visibility = View.VISIBLE
                    if (repository.isFollowing)
                        containerView.findViewById<AppCompatTextView>(R.id.img_followingText).visibility =
                            View.VISIBLE
                    else
                        containerView.findViewById<AppCompatTextView>(R.id.img_followText).visibility = View.VISIBLE
                } else
                    containerView.findViewById<LinearLayout>(R.id.img_dpLayout).visibility = View.GONE
            }

            try {

                // Favourite icon state from the local user's favourites, read during bind; it is
                // set even while the favourite control is hidden.
                val favourites=AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userFavourites
                val contains = favourites.any { it.captionId == repository.captionId }
                if(contains) {

                    containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            R.drawable.ic_favourite_red_icon
                        )
                    )
                }else
                    containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            R.drawable.ic_favorite_
                        ))

            }catch (e:Exception)
            {
                e.printStackTrace()
            }

            // The name is set before the branch below, so the app's own account shows
            // "@captionplusapp" here, not the fixed label the plain card uses.
            containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).text = "@" + repository.contributorLink.replace("@", "")
            // The app's own account gets the bundled icon and no owner status; other captions get
            // the avatar and status only when contributorIdentity is set.
            if(repository.contributorLink=="captionplusapp") {
                containerView.findViewById<AppCompatImageView>(R.id.img_userDp).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.caption_icon_round
                    )
                )
            }
            else if(repository.contributorIdentity!=null) {

                ImageLoadingHelper.loadRound(
                    containerView.findViewById<AppCompatImageView>(R.id.img_userDp),
                    repository.contributorIdentity,
                    context
                )

                try {
                    val gid =
                        AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                            .userGid
                    // Owner-only status: rejected and suspended show the comment unless it equals
                    // "NA" and use the rejected colour, pending uses the pending colour with no
                    // comment, and any other status hides both.
                    if (repository.contributor == gid) {
                        when (repository.status) {
                            "rejected" -> {
                                if (!repository.comment.contentEquals("NA")) {
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_commentText).text =
                                        repository.comment
                                }
                                containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility =
                                    View.VISIBLE

                                containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.rejected
                                    )
                                )

                                containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).text =
                                    repository.status.capitalize()
                            }
                            "pending" -> {
                                containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility =
                                    View.GONE

                                containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility =
                                    View.VISIBLE

                                containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.pending
                                    )
                                )

                                containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).text =
                                    repository.status.capitalize()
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

                                containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.rejected
                                    )
                                )

                                containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).text =
                                    repository.status.capitalize()
                            }
                            else -> {
                                containerView.findViewById<AppCompatTextView>(R.id.img_commentText).visibility =
                                    View.GONE
                                containerView.findViewById<AppCompatTextView>(R.id.img_commentStatus).visibility =
                                    View.GONE
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A failed user read leaves both status views hidden from the reset.
                    e.printStackTrace()
                }
            }



            // Contest badge as on the plain card: shown with the contest name only when a contest
            // exists and isContestClickable is true, otherwise hidden.
            if(repository.contest!=null) {
                containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility=View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.img_contestName).text=repository.contest?.contestName

                if(isContestClickable) containerView.findViewById<LinearLayout>(R.id.img_contestBadge).setOnClickListener {

                    val intent = Intent(context, ContestDetailsActivity::class.java)
                    intent.putExtra("contest_id",repository.contest?.contestId)


                    val p1=Pair.create<View,String>(containerView.findViewById<AppCompatTextView>(R.id.img_contestName),"contestTitleTrans")
                    val p2=Pair.create<View,String>(containerView.findViewById<LinearLayout>(R.id.img_contestBadge),context.resources.getString(R.string.contestBadgeTransition))
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                        context.startActivity(intent
                            ,ActivityOptions.makeSceneTransitionAnimation(context,p1,p2).toBundle())
                    else
                        context.startActivity(intent)
                }else containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility=View.GONE
                try {
                    if(repository.contest?.contestCategory=="Image Contest"&&!imageUrl.isNullOrEmpty()){
                        val urlValues=ArrayList<String>()
                        // The post code is the second '/'-separated piece after the Instagram
                        // prefix; for example the remainder "p/XYZ/" loads "XYZ". A remainder
                        // without '/' makes the index throw, and the catch skips loading.
                        urlValues.addAll(imageUrl.replace("https://www.instagram.com/","").split("/"))
                        containerView.findViewById<WebView>(R.id.img_postView).visibility=View.VISIBLE
                        WebViewClientHelper.loadInstagramPost(urlValues[1],containerView.findViewById<WebView>(R.id.img_postView),context)
                    }
                }catch (e:java.lang.Exception){
                    e.printStackTrace()
                }



            }else {
                containerView.findViewById<LinearLayout>(R.id.img_contestBadge).visibility=View.GONE
            }



            // Click listeners run on the UI thread, where runOnUiThread executes its block at
            // once, so the progress bar appears before the presenter call just as on the plain
            // card. isFollowing and the labels are not changed here.
            containerView.findViewById<LinearLayout>(R.id.img_dpLayout).setOnClickListener {


                if(!repository.isFollowing) {
                    context.runOnUiThread {
                        containerView.findViewById<ProgressBar>(R.id.img_feed_following_progress).visibility=View.VISIBLE
                    }
                    presenter.createFollower(
                        context,
                        AppDataBase.getAppDatabase(context).captionDao()
                            .getUserDetails().id, repository.contributorUid,offset)
                }
                else
                {

                    context.runOnUiThread {
                        containerView.findViewById<ProgressBar>(R.id.img_feed_following_progress).visibility=View.VISIBLE
                    }
                    presenter.deleteFollower(
                        context,
                        AppDataBase.getAppDatabase(context).captionDao()
                            .getUserDetails().id, repository.contributorUid,offset)
                }
            }


            // Avatar tap: two analytics events with the link and the category in their names, a
            // profile-visit score, then the contributor's Instagram profile.
            containerView.findViewById<AppCompatImageView>(R.id.img_userDp).setOnClickListener {

                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_" + repository.contributorLink,
                    repository.contributorLink,"CaptionsAuthorProfile",context
                )
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_category_" + repository.categoryName,
                    repository.categoryName,"CaptionsAuthorCategory",context
                )

                CaptionScoreHandler.updateProfileVisitedScore(
                    repository.captionId,
                    context,
                    repository.contributor,
                    repository.id
                )

                Config.openInstagramProfile(context,repository.contributorLink)
            }



            // Favourite toggle: the direction comes from the stored favourites, then the local
            // record, the favourite call and the in-memory count are updated, the owner is
            // notified only on add, and isFavouriteUpdated is raised; anonymous users see the
            // login dialog.
            containerView.findViewById<LinearLayout>(R.id.img_favorite_ll).setOnClickListener {
                if(Prefs.getString("loginMethod")!="loginAnonymous") {

                    val favourites=AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userFavourites
                    val contains = favourites.any { it.captionId == repository.captionId }
                    if(contains) {

                        containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favorite_
                            )
                        )

                        CaptionScoreHandler.updateLocalUserData(
                            context,
                            CaptionScoreHandler.OpType.REMOVE,
                            Favourite(
                                repository.id,
                                repository.captionId,
                                repository.caption,
                                repository.imageUrlApp, repository.contributor,repository.contributorLink,
                                repository.categoryName
                                ,repository.status,repository.comment,repository.contributorIdentity,repository.cardType
                            )
                        )
                        CaptionScoreHandler.updateFavouriteCaption(context,repository.captionId,repository.id,"Remove",repository.contributor)
                        // Example: favourites 7 and already favourited shows 6 after the tap; the
                        // CaptionData in the adapter's list keeps that value.
                        repository.favourites=repository.favourites-1;
                        containerView.findViewById<AppCompatTextView>(R.id.img_favorite_count).text=NumberFormatter.formatNumber(repository.favourites)


                    }
                    else{
                        containerView.findViewById<AppCompatImageView>(R.id.img_favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext,R.drawable
                            .ic_favourite_red_icon))
                        CaptionScoreHandler.updateLocalUserData(
                            context,
                            CaptionScoreHandler.OpType.ADD,
                            Favourite(
                                repository.id,
                                repository.captionId,
                                repository.caption,
                                repository.imageUrlApp, repository.contributor,repository.contributorLink,
                                repository.categoryName
                                ,repository.status,repository.comment,repository.contributorIdentity,repository.cardType
                            )
                        )
                        CaptionScoreHandler.updateFavouriteCaption(context,repository.captionId,repository.id,"Add",repository.contributor)
                        repository.favourites=repository.favourites+1;
                        containerView.findViewById<AppCompatTextView>(R.id.img_favorite_count).text=NumberFormatter.formatNumber(repository.favourites)

                        CaptionScoreHandler.sendNotificationToCaptionUser(context,repository.captionId,repository.id,"openLiked")

                    }
                    Constants.isFavouriteUpdated=true


                }else
                {
                    val fm=context.supportFragmentManager
                    Config.showFragment(fm,LoginDialog(),LoginDialog.TAG)
                }


            }

            // Upvote toggle keyed on userUpVotes; the count changes in place while the choice
            // between upvote and favourite controls waits for the next bind.
            containerView.findViewById<LinearLayout>(R.id.img_upvote_ll).setOnClickListener {
                if(Prefs.getString("loginMethod")!="loginAnonymous") {

                    val upVote=AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userUpVotes
                    val contains = upVote.any { it.captionId == repository.captionId }
                    if(contains) {

                        containerView.findViewById<AppCompatImageView>(R.id.img_upvote_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_like_border_24dp
                            )
                        )

                        CaptionScoreHandler.updateLocalUserUpVoteData(
                            context,
                            CaptionScoreHandler.OpType.REMOVE,
                            Favourite(
                                repository.id,
                                repository.captionId,
                                repository.caption,
                                repository.imageUrlApp, repository.contributor,repository.contributorLink,
                                repository.categoryName
                                ,repository.status,repository.comment,repository.contributorIdentity,repository.cardType
                            )
                        )
                        CaptionScoreHandler.updateUpVoteCaption(context,repository.captionId,repository.id,"Remove",repository.contributor)
                        repository.upvote=repository.upvote-1;
                        containerView.findViewById<AppCompatTextView>(R.id.img_upvote_count).text=NumberFormatter.formatNumber(repository.upvote)


                    }
                    else{
                        containerView.findViewById<AppCompatImageView>(R.id.img_upvote_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext,R.drawable
                            .ic_likefilled_24dp))
                        CaptionScoreHandler.updateLocalUserUpVoteData(
                            context,
                            CaptionScoreHandler.OpType.ADD,
                            Favourite(
                                repository.id,
                                repository.captionId,
                                repository.caption,
                                repository.imageUrlApp, repository.contributor,repository.contributorLink,
                                repository.categoryName
                                ,repository.status,repository.comment,repository.contributorIdentity,repository.cardType
                            )
                        )
                        CaptionScoreHandler.updateUpVoteCaption(context,repository.captionId,repository.id,"Add",repository.contributor)
                        repository.upvote=repository.upvote+1
                        containerView.findViewById<AppCompatTextView>(R.id.img_upvote_count).text=NumberFormatter.formatNumber(repository.upvote)

                    }
                    Constants.isFavouriteUpdated=true


                }else
                {
                    val fm=context.supportFragmentManager
                    Config.showFragment(fm,LoginDialog(),LoginDialog.TAG)
                }


            }



            containerView.findViewById<AppCompatImageView>(R.id.img_copy_icon).setOnClickListener {


                FirebaseAnalyticsHelper.logEvent(
                    "copy_icon_" + repository.categoryName,
                    repository.categoryName,"CaptionCopied",context
                )

                // Copy limit: with the flag on, copying is blocked once captionCopyCount is
                // greater than COPY_REWARDED_AD_COUNT, so limit + 1 copies succeed; the analytics
                // event above fires regardless.
                if(Constants.SHOW_COPY_REWARDED_AD&&Prefs.getInt("captionCopyCount",0)>Constants.COPY_REWARDED_AD_COUNT){

                    val fm=context.supportFragmentManager


                    Config.showFragment(fm,InfoDialog.getInstance("copyCaption","Limit exhausted",Constants.COPY_REWARDED_AD_PROMPT_TEXT,""),"infoDialog")
                }else
                {

                    // Same credit line as the plain card, built from contributorLink as stored.
                    Config.copyString(
                        context,
                        repository.caption+"\n\nCC @" + repository.contributorLink,
                        "Caption copied"
                    )
                    CaptionScoreHandler.updateCopiedScore(repository.captionId,context,repository.contributor,repository.id)
                    Prefs.putInt("captionCopyCount",Prefs.getInt("captionCopyCount",0)+1)
                    CaptionScoreHandler.sendNotificationToCaptionUser(context,repository.captionId,repository.id,"openCopied")
                }



            }
            // Name taps reuse the avatar handler through performClick.
            containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).setOnClickListener {

                containerView.findViewById<AppCompatImageView>(R.id.img_userDp).performClick()

            }

            // The full-screen view receives the CaptionData and, on Lollipop and later, animates
            // img_caption_desc and the author name as shared elements.
            containerView.findViewById<AppCompatTextView>(R.id.img_caption_desc).setOnClickListener {

                val intent=Intent(context,FullScreenCaptionActivity::class.java)
                intent.putExtra("caption",repository)

                val p1=Pair.create<View,String>(containerView.findViewById<AppCompatTextView>(R.id.img_caption_desc),context.resources.getString(R.string.caption_transition))
                val p2=Pair.create<View,String>(containerView.findViewById<AppCompatTextView>(R.id.img_contributorName),context.resources.getString(R.string.author_transition))
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                    context.startActivity(intent
                        ,ActivityOptions.makeSceneTransitionAnimation(context,p1,p2).toBundle())
                else context.startActivity(intent)
            }

            // Owner menu rule as on the plain card: Delete for any status, Analytics only when
            // approved, Report hidden; the user record is read at tap time.
            containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).setOnClickListener {
                val menu= PopupMenu(context,containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions))
                menu.inflate(R.menu.menu_caption)

                if(repository.contributor== AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userGid)
                {
                    if(repository.status=="approved")
                        menu.menu.findItem(R.id.menu_analytics).isVisible=true
                    menu.menu.findItem(R.id.menu_delete).isVisible=true
                    menu.menu.findItem(R.id.menu_report).isVisible=false
                }

                menu.setOnMenuItemClickListener {
                    when(it.itemId) {
                        R.id.menu_report -> {
                            ReportCaptionDialog.getInstance(repository.id).show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_useInPost->{
                            DesignTemplatesDialog.getInstance("Post",repository.caption).show(context.supportFragmentManager,"")
                            true
                        }
                        R.id.menu_useInStory ->{
                            DesignTemplatesDialog.getInstance("Story",repository.caption).show(context.supportFragmentManager,"")
                            true
                        }
                        R.id.menu_delete->{

                            val fm=context.supportFragmentManager
                            // Same delete flow as the plain caption card. The callback drops the
                            // dialog's own position and sends
                            // adapterPosition read at callback time, which is -1 once the holder
                            // no longer has an item.
                            Config.showFragment(fm,DeleteDialog.getInstance(this@ImageCaptionViewHolder.adapterPosition
                                ,repository.captionId,repository.contributor,"deleteCaption",ImageCaptionDeleteCallback(captionCallback, this@ImageCaptionViewHolder)),"deleteCaptionFragment")


                            true}
                        R.id.menu_analytics->{
                            val captionStats=CaptionStatsDialog.getInstance(repository)
                            captionStats.show(context.supportFragmentManager,"")
                            true
                        }
                        else -> false
                    }
                }
                menu.show()
            }

            // Share menu anchored on img_menuOptions: the edit option opens the caption editor,
            // the share option captures the card as an image.
            containerView.findViewById<AppCompatImageView>(R.id.img_share).setOnClickListener {

                val menu = PopupMenu(
                    context,
                    containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions)
                )
                menu.inflate(R.menu.menu_share)
                menu.setOnMenuItemClickListener {
                    when (it.itemId) {


                        R.id.menu_edit_share -> {
                            context.startActivity(
                                Intent(context, CaptionEditorActivity::class.java)
                                    .putExtra("caption", repository.caption)
                                    .putExtra(
                                        "caption_By",
                                        "@" + repository.contributorLink.replace("@", "")
                                    )
                                    .putExtra("caption_oid", repository.id)
                                    .putExtra("caption_id", repository.captionId)
                                    .putExtra("contributor", repository.contributor)
                                    .putExtra("category_name", repository.categoryName)
                            )

                            true
                        }

                        R.id.menu_share -> {

                            FirebaseAnalyticsHelper.logEvent(
                                "share_icon_" + repository.categoryName,
                                repository.categoryName,"CaptionShared",context
                            )

                            containerView.findViewById<AppCompatTextView>(R.id.img_userLink).text =
                                "@" + repository.contributorLink

                            // This card changes only the tools, the name and the menu before
                            // capture; unlike the other two caption cards it has no sharableLayout
                            // step.
                            containerView.findViewById<LinearLayout>(R.id.img_captionTools).visibility =
                                View.GONE
                            containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).visibility =
                                View.INVISIBLE

                            containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility=View.INVISIBLE


                            CustomToast.getInstance().setCustomToast(context.applicationContext,"Sharing...")
                            // The 100 ms post lets the hidden views drop out of the drawn layout
                            // before img_cardLayout is turned into a bitmap;
                            // ImageCaptionSaveImageCallback is given the context, the caption and
                            // this holder.
                            android.os.Handler().postDelayed({
                                SaveImageHelper.saveCroppedImage(ImageCaptionSaveImageCallback(context, repository, this@ImageCaptionViewHolder), context, listOf(Config.viewToBitmap(containerView.findViewById<CardView>(R.id.img_cardLayout))))


                            },100)
                            true
                        }
                        else -> false
                    }
                }
                menu.show()
            }


            setAnimation(containerView, position)
        }
        /**
         * Per-holder fade-in guard: only a position above the highest one seen so far animates.
         */
        private fun setAnimation(containerView: View, position: Int) {
            if (position > lastPosition) {
                ItemAnimation.animate(containerView,if(Prefs.getBoolean("onAttach",false)) position else -1, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }

    }


    /**
     * Image-and-text caption card using txt_img_ views: it combines the plain card's themed
     * background and caption text with the image card's author labelling and reset order.
     */
    class ImageTextCaptionViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),LayoutContainer{

        private var lastPosition = -1

        /**
         * Same parameter roles as the other caption holders: presenter and offset for following,
         * captionCallback for delete, isContestClickable for the badge.
         */
        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity, isContestClickable: Boolean, captionCallback: DeleteCaptionCallback,presenter: PopularEntriesPresenter,offset:Int){
            val imageUrl=repository.imageUrlApp
            val contributorUid=repository.contributorUid





            // Random colour for cards without themeColor, redrawn until it differs from a first
            // draw; caption_bg_colors must be non-empty and hold at least two different values for
            // the loop to end.
            val colorTextList= context.resources.getIntArray(R.array.caption_bg_colors)
            val arrColor=colorTextList[Random().nextInt(colorTextList.size)]
            var lastRandomInt2=colorTextList[Random().nextInt(colorTextList.size)]
            while(lastRandomInt2==arrColor)
                lastRandomInt2=colorTextList[Random().nextInt(colorTextList.size)]

            // themeColor wins when set and must be a format Color.parseColor accepts, or the bind
            // throws; the txt_img_caption_ll background must be a GradientDrawable for the cast.
            val color=repository.themeColor
            if(color.isNullOrEmpty()) {
                (containerView.findViewById<LinearLayout>(R.id.txt_img_caption_ll)
                    .background as GradientDrawable).setColor(lastRandomInt2)
            }else {
                (containerView.findViewById<LinearLayout>(R.id.txt_img_caption_ll)
                    .background as GradientDrawable).setColor(Color.parseColor(color))
            }

            containerView.findViewById<AppCompatTextView>(R.id.text_img_caption_desc).text=repository.caption


            // Upvote control for captions with upvotes, favourite control for the rest; example:
            // upvote=0, favourites=4 shows the favourite count 4 and hides the upvote control.
            if(repository.upvote>0) {
                containerView.findViewById<LinearLayout>(R.id.txt_img_upvote_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.txt_img_favorite_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
                try {
                    val upVotes=AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userUpVotes
                    containerView.findViewById<AppCompatImageView>(R.id.txt_img_upvote_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            if(upVotes.any { it.captionId == repository.captionId }) R.drawable.ic_likefilled_24dp else R.drawable.ic_like_border_24dp
                        ))
                }catch (e:Exception)
                {
                    e.printStackTrace()
                }
            }
            else{
                containerView.findViewById<LinearLayout>(R.id.txt_img_favorite_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.txt_img_upvote_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
            }

            // Only URLs longer than one character show the blurred image; otherwise the image is
            // hidden.
            if(imageUrl!=null&&imageUrl.length>1) {
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(
                    containerView.findViewById<AppCompatImageView>(R.id.txt_img_def_image), imageUrl,
                    context
                )
            }else
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_def_image).visibility=View.GONE

            // Resets the five conditional views before the follow, status and contest blocks
            // decide which of them to show.
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_followingText).visibility=View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_followText).visibility=View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility=View.GONE
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility=View.GONE
            containerView.findViewById<WebView>(R.id.txt_img_postView).visibility=View.GONE



            // For anonymous users txt_img_dpLayout is left as it was; for signed-in users it shows
            // only with a contributorUid, with one follow label chosen by isFollowing.
            if(Prefs.getString("loginMethod")!="loginAnonymous") {
                if (!contributorUid.isNullOrEmpty()) {
                    containerView.findViewById<LinearLayout>(R.id.txt_img_dpLayout).visibility = View.VISIBLE
                    if (repository.isFollowing)
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_followingText).visibility =
                            View.VISIBLE
                    else
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_followText).visibility = View.VISIBLE
                } else
                    containerView.findViewById<LinearLayout>(R.id.txt_img_dpLayout).visibility = View.GONE
            }

            try {

                // Favourite icon from the local user's favourites by captionId; a failed read
                // leaves the previous drawable.
                val favourites=AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userFavourites
                val contains = favourites.any { it.captionId == repository.captionId }
                if(contains) {

                    containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            R.drawable.ic_favourite_red_icon
                        )
                    )
                }else
                    containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon).setImageDrawable(
                        ContextCompat.getDrawable(
                            context.applicationContext,
                            R.drawable.ic_favorite_
                        ))

            }catch (e:Exception)
            {
                e.printStackTrace()
            }

            // Set before the branch, so the app's own account is labelled "@captionplusapp" here;
            // every '@' in the link is removed before one is prefixed.
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).text = "@" + repository.contributorLink.replace("@", "")
            // The app's own account gets the bundled icon and no owner status; others get the
            // avatar and status only when contributorIdentity is set.
            if(repository.contributorLink=="captionplusapp") {
                containerView.findViewById<AppCompatImageView>(R.id.txt_img_userDp).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.caption_icon_round
                    )
                )
            }
            else if(repository.contributorIdentity!=null) {

                ImageLoadingHelper.loadRound(
                    containerView.findViewById<AppCompatImageView>(R.id.txt_img_userDp),
                    repository.contributorIdentity,
                    context
                )

                try {
                    val gid =
                        AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                            .userGid
                    // Owner-only status by userGid: rejected and suspended show the comment unless
                    // it equals "NA" and use the rejected colour, pending uses the pending colour
                    // with no comment, anything else hides both.
                    if (repository.contributor == gid) {
                        when (repository.status) {
                            "rejected" -> {
                                if (!repository.comment.contentEquals("NA")) {
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility =
                                        View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).text =
                                        repository.comment
                                }
                                containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility =
                                    View.VISIBLE

                                containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.rejected
                                    )
                                )

                                containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).text =
                                    repository.status.capitalize()
                            }
                            "pending" -> {
                                containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentText).visibility =
                                    View.GONE

                                containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).visibility =
                                    View.VISIBLE

                                containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.pending
                                    )
                                )

                                containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).text =
                                    repository.status.capitalize()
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

                                containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).setBackgroundColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.rejected
                                    )
                                )

                                containerView.findViewById<AppCompatTextView>(R.id.txt_img_commentStatus).text =
                                    repository.status.capitalize()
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



            // Badge shown with the contest name only when a contest exists and isContestClickable
            // is true; the click opens ContestDetailsActivity with contest.contestId.
            if(repository.contest!=null) {
                containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge).visibility=View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.txt_img_contestName).text=repository.contest?.contestName

                if(isContestClickable) containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge).setOnClickListener {

                    val intent = Intent(context, ContestDetailsActivity::class.java)
                    intent.putExtra("contest_id",repository.contest?.contestId)


                    val p1=Pair.create<View,String>(containerView.findViewById<AppCompatTextView>(R.id.txt_img_contestName),"contestTitleTrans")
                    val p2=Pair.create<View,String>(containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge),context.resources.getString(R.string.contestBadgeTransition))
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                        context.startActivity(intent
                            ,ActivityOptions.makeSceneTransitionAnimation(context,p1,p2).toBundle())
                    else
                        context.startActivity(intent)
                }else containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge).visibility=View.GONE
                try {
                    // Same Instagram post step as the other caption cards: the second
                    // '/'-separated piece after the prefix is loaded into txt_img_postView, and a
                    // failed index is caught.
                    if(repository.contest?.contestCategory=="Image Contest"&&!imageUrl.isNullOrEmpty()){
                        val urlValues=ArrayList<String>()
                        urlValues.addAll(imageUrl.replace("https://www.instagram.com/","").split("/"))
                        containerView.findViewById<WebView>(R.id.txt_img_postView).visibility=View.VISIBLE
                        WebViewClientHelper.loadInstagramPost(urlValues[1],containerView.findViewById<WebView>(R.id.txt_img_postView),context)
                    }
                }catch (e:java.lang.Exception){
                    e.printStackTrace()
                }



            }else {
                containerView.findViewById<LinearLayout>(R.id.txt_img_contestBadge).visibility=View.GONE
            }



            // Follow toggle through the presenter with the local user's id, the contributor's uid
            // and offset; the runOnUiThread blocks run immediately because click handlers already
            // run on the UI thread.
            containerView.findViewById<LinearLayout>(R.id.txt_img_dpLayout).setOnClickListener {


                if(!repository.isFollowing) {
                    context.runOnUiThread {
                        containerView.findViewById<ProgressBar>(R.id.txt_img_feed_following_progress).visibility=View.VISIBLE
                    }
                    presenter.createFollower(
                        context,
                        AppDataBase.getAppDatabase(context).captionDao()
                            .getUserDetails().id, repository.contributorUid,offset)
                }
                else
                {

                    context.runOnUiThread {
                        containerView.findViewById<ProgressBar>(R.id.txt_img_feed_following_progress).visibility=View.VISIBLE
                    }
                    presenter.deleteFollower(
                        context,
                        AppDataBase.getAppDatabase(context).captionDao()
                            .getUserDetails().id, repository.contributorUid,offset)
                }
            }


            // Avatar tap logs two analytics events, adds a profile-visit score and opens the
            // contributor's Instagram profile.
            containerView.findViewById<AppCompatImageView>(R.id.txt_img_userDp).setOnClickListener {

                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_" + repository.contributorLink,
                    repository.contributorLink,"CaptionsAuthorProfile",context
                )
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_category_" + repository.categoryName,
                    repository.categoryName,"CaptionsAuthorCategory",context
                )

                CaptionScoreHandler.updateProfileVisitedScore(
                    repository.captionId,
                    context,
                    repository.contributor,
                    repository.id
                )

                Config.openInstagramProfile(context,repository.contributorLink)
            }



            // Favourite toggle: direction from the stored favourites, local record, favourite call
            // and count updated, owner notified only on add, isFavouriteUpdated raised; anonymous
            // users get the login dialog.
            containerView.findViewById<LinearLayout>(R.id.txt_img_favorite_ll).setOnClickListener {
                if(Prefs.getString("loginMethod")!="loginAnonymous") {

                    val favourites=AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userFavourites
                    val contains = favourites.any { it.captionId == repository.captionId }
                    if(contains) {

                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_favorite_
                            )
                        )

                        CaptionScoreHandler.updateLocalUserData(
                            context,
                            CaptionScoreHandler.OpType.REMOVE,
                            Favourite(
                                repository.id,
                                repository.captionId,
                                repository.caption,
                                repository.imageUrlApp, repository.contributor,repository.contributorLink,
                                repository.categoryName
                                ,repository.status,repository.comment,repository.contributorIdentity,repository.cardType
                            )
                        )
                        CaptionScoreHandler.updateFavouriteCaption(context,repository.captionId,repository.id,"Remove",repository.contributor)
                        repository.favourites=repository.favourites-1;
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_favorite_count).text=NumberFormatter.formatNumber(repository.favourites)


                    }
                    else{
                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext,R.drawable
                            .ic_favourite_red_icon))
                        CaptionScoreHandler.updateLocalUserData(
                            context,
                            CaptionScoreHandler.OpType.ADD,
                            Favourite(
                                repository.id,
                                repository.captionId,
                                repository.caption,
                                repository.imageUrlApp, repository.contributor,repository.contributorLink,
                                repository.categoryName
                                ,repository.status,repository.comment,repository.contributorIdentity,repository.cardType
                            )
                        )
                        CaptionScoreHandler.updateFavouriteCaption(context,repository.captionId,repository.id,"Add",repository.contributor)
                        repository.favourites=repository.favourites+1;
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_favorite_count).text=NumberFormatter.formatNumber(repository.favourites)

                        CaptionScoreHandler.sendNotificationToCaptionUser(context,repository.captionId,repository.id,"openLiked")

                    }
                    Constants.isFavouriteUpdated=true


                }else
                {
                    val fm=context.supportFragmentManager
                    Config.showFragment(fm,LoginDialog(),LoginDialog.TAG)
                }


            }

            // Upvote toggle keyed on userUpVotes with no notification; example: upvote 4 and not
            // yet upvoted shows 5 and the filled icon.
            containerView.findViewById<LinearLayout>(R.id.txt_img_upvote_ll).setOnClickListener {
                if(Prefs.getString("loginMethod")!="loginAnonymous") {

                    val upVote=AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userUpVotes
                    val contains = upVote.any { it.captionId == repository.captionId }
                    if(contains) {

                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_upvote_icon).setImageDrawable(
                            ContextCompat.getDrawable(
                                context.applicationContext,
                                R.drawable.ic_like_border_24dp
                            )
                        )

                        CaptionScoreHandler.updateLocalUserUpVoteData(
                            context,
                            CaptionScoreHandler.OpType.REMOVE,
                            Favourite(
                                repository.id,
                                repository.captionId,
                                repository.caption,
                                repository.imageUrlApp, repository.contributor,repository.contributorLink,
                                repository.categoryName
                                ,repository.status,repository.comment,repository.contributorIdentity,repository.cardType
                            )
                        )
                        CaptionScoreHandler.updateUpVoteCaption(context,repository.captionId,repository.id,"Remove",repository.contributor)
                        repository.upvote=repository.upvote-1;
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_upvote_count).text=NumberFormatter.formatNumber(repository.upvote)


                    }
                    else{
                        containerView.findViewById<AppCompatImageView>(R.id.txt_img_upvote_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext,R.drawable
                            .ic_likefilled_24dp))
                        CaptionScoreHandler.updateLocalUserUpVoteData(
                            context,
                            CaptionScoreHandler.OpType.ADD,
                            Favourite(
                                repository.id,
                                repository.captionId,
                                repository.caption,
                                repository.imageUrlApp, repository.contributor,repository.contributorLink,
                                repository.categoryName
                                ,repository.status,repository.comment,repository.contributorIdentity,repository.cardType
                            )
                        )
                        CaptionScoreHandler.updateUpVoteCaption(context,repository.captionId,repository.id,"Add",repository.contributor)
                        repository.upvote=repository.upvote+1;
                        containerView.findViewById<AppCompatTextView>(R.id.txt_img_upvote_count).text=NumberFormatter.formatNumber(repository.upvote)

                    }
                    Constants.isFavouriteUpdated=true


                }else
                {
                    val fm=context.supportFragmentManager
                    Config.showFragment(fm,LoginDialog(),LoginDialog.TAG)
                }


            }



            containerView.findViewById<AppCompatImageView>(R.id.txt_img_copy_icon).setOnClickListener {


                FirebaseAnalyticsHelper.logEvent(
                    "copy_icon_" + repository.categoryName,
                    repository.categoryName,"CaptionCopied",context
                )

                // Copy limit: blocked once captionCopyCount exceeds COPY_REWARDED_AD_COUNT while
                // the flag is on; otherwise the caption plus credit line is copied, scored,
                // counted and the owner notified.
                if(Constants.SHOW_COPY_REWARDED_AD&&Prefs.getInt("captionCopyCount",0)>Constants.COPY_REWARDED_AD_COUNT){

                    val fm=context.supportFragmentManager


                    Config.showFragment(fm,InfoDialog.getInstance("copyCaption","Limit exhausted",Constants.COPY_REWARDED_AD_PROMPT_TEXT,""),"infoDialog")
                }else
                {

                    Config.copyString(
                        context,
                        repository.caption+"\n\nCC @" + repository.contributorLink,
                        "Caption copied"
                    )
                    CaptionScoreHandler.updateCopiedScore(repository.captionId,context,repository.contributor,repository.id)
                    Prefs.putInt("captionCopyCount",Prefs.getInt("captionCopyCount",0)+1)
                    CaptionScoreHandler.sendNotificationToCaptionUser(context,repository.captionId,repository.id,"openCopied")
                }



            }
            // Name taps reuse the avatar handler through performClick.
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).setOnClickListener {

                containerView.findViewById<AppCompatImageView>(R.id.txt_img_userDp).performClick()

            }

            // The full-screen view receives the CaptionData and animates text_img_caption_desc and
            // the author name on Lollipop and later.
            containerView.findViewById<AppCompatTextView>(R.id.text_img_caption_desc).setOnClickListener {

                val intent=Intent(context,FullScreenCaptionActivity::class.java)
                intent.putExtra("caption",repository)

                val p1=Pair.create<View,String>(containerView.findViewById<AppCompatTextView>(R.id.text_img_caption_desc),context.resources.getString(R.string.caption_transition))
                val p2=Pair.create<View,String>(containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName),context.resources.getString(R.string.author_transition))
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                    context.startActivity(intent
                        ,ActivityOptions.makeSceneTransitionAnimation(context,p1,p2).toBundle())
                else context.startActivity(intent)
            }

            // Owner menu rule as on the plain card: Delete for any status, Analytics only when
            // approved, Report hidden.
            containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions).setOnClickListener {
                val menu= PopupMenu(context,containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions))
                menu.inflate(R.menu.menu_caption)

                if(repository.contributor== AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userGid)
                {
                    if(repository.status=="approved")
                        menu.menu.findItem(R.id.menu_analytics).isVisible=true
                    menu.menu.findItem(R.id.menu_delete).isVisible=true
                    menu.menu.findItem(R.id.menu_report).isVisible=false
                }

                menu.setOnMenuItemClickListener {
                    when(it.itemId) {
                        R.id.menu_report -> {
                            ReportCaptionDialog.getInstance(repository.id).show(context.supportFragmentManager, "")
                            true
                        }
                        R.id.menu_useInPost->{
                            DesignTemplatesDialog.getInstance("Post",repository.caption).show(context.supportFragmentManager,"")
                            true
                        }
                        R.id.menu_useInStory ->{
                            DesignTemplatesDialog.getInstance("Story",repository.caption).show(context.supportFragmentManager,"")
                            true
                        }
                        R.id.menu_delete->{

                            val fm=context.supportFragmentManager
                            // As on the other caption cards, DeleteDialog receives this holder's
                            // adapterPosition at the moment Delete is chosen, together with
                            // captionId, contributor and an ImageTextCaptionDeleteCallback
                            // wrapping the adapter's captionCallback and this holder.
                            Config.showFragment(fm,DeleteDialog.getInstance(this@ImageTextCaptionViewHolder.adapterPosition
                                ,repository.captionId,repository.contributor,"deleteCaption",ImageTextCaptionDeleteCallback(captionCallback, this@ImageTextCaptionViewHolder)),"deleteCaptionFragment")


                            true}
                        R.id.menu_analytics->{
                            val captionStats=CaptionStatsDialog.getInstance(repository)
                            captionStats.show(context.supportFragmentManager,"")
                            true
                        }
                        else -> false
                    }
                }
                menu.show()
            }

            // Share menu anchored on txt_img_menuOptions rather than on the tapped share icon.
            containerView.findViewById<AppCompatImageView>(R.id.txt_img_share).setOnClickListener {

                val menu = PopupMenu(
                    context,
                    containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions)
                )
                menu.inflate(R.menu.menu_share)
                menu.setOnMenuItemClickListener {
                    when (it.itemId) {


                        R.id.menu_edit_share -> {
                            context.startActivity(
                                Intent(context, CaptionEditorActivity::class.java)
                                    .putExtra("caption", repository.caption)
                                    .putExtra(
                                        "caption_By",
                                        "@" + repository.contributorLink.replace("@", "")
                                    )
                                    .putExtra("caption_oid", repository.id)
                                    .putExtra("caption_id", repository.captionId)
                                    .putExtra("contributor", repository.contributor)
                                    .putExtra("category_name", repository.categoryName)
                            )

                            true
                        }

                        R.id.menu_share -> {

                            FirebaseAnalyticsHelper.logEvent(
                                "share_icon_" + repository.categoryName,
                                repository.categoryName,"CaptionShared",context
                            )

                            containerView.findViewById<AppCompatTextView>(R.id.txt_img_userLink).text =
                                "@" + repository.contributorLink

                            containerView.findViewById<LinearLayout>(R.id.txt_img_captionTools).visibility =
                                View.GONE
                            containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).visibility =
                                View.INVISIBLE
                            // sharableLayout is shown for the capture, as on the plain caption
                            // card, while the tools are hidden and the name and menu made
                            // invisible.
                            containerView.findViewById<RelativeLayout>(R.id.txt_img_sharableLayout).visibility =
                                View.VISIBLE
                            containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions).visibility=View.INVISIBLE


                            CustomToast.getInstance().setCustomToast(context.applicationContext,"Sharing...")
                            // The 100 ms post lets those visibility changes be drawn before
                            // txt_img_cardLayout is turned into a bitmap;
                            // ImageTextCaptionSaveImageCallback is given the context, the caption
                            // and this holder.
                            android.os.Handler().postDelayed({
                                SaveImageHelper.saveCroppedImage(ImageTextCaptionSaveImageCallback(context, repository, this@ImageTextCaptionViewHolder), context, listOf(Config.viewToBitmap(containerView.findViewById<CardView>(R.id.txt_img_cardLayout))))


                            },100)
                            true
                        }
                        else -> false
                    }
                }
                menu.show()
            }


            setAnimation(containerView, position)
        }
        /**
         * Per-holder fade-in guard: only a position above the highest this holder has seen
         * animates, with Prefs "onAttach" choosing between the position and -1.
         */
        private fun setAnimation(containerView: View, position: Int) {
            if (position > lastPosition) {
                ItemAnimation.animate(containerView,if(Prefs.getBoolean("onAttach",false)) position else -1, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }

    }
}
