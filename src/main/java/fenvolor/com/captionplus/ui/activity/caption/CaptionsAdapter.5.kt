package fenvolor.com.captionplus.ui.activity.caption

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Pair
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.util.Random
import kotlinx.android.extensions.LayoutContainer
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.CaptionScoreHandler
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.WebViewClientHelper
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.NumberFormatter

// Image-and-text caption holder of the adapter: binds a caption's colours, votes, image,
// favourite state, contributor details, contest badge and action clicks.
// Members declared elsewhere in this class that this code uses:
//   fun onFavouriteClick(context: FragmentActivity, holder: ImageTextCaptionViewHolder, repository: CaptionData, repeated: CaptionData, view: View)
//   fun onUpvoteClick(context: FragmentActivity, holder: ImageTextCaptionViewHolder, repository: CaptionData, repeated: CaptionData, view: View)
//   fun onCopyClick(repository: CaptionData, context: FragmentActivity, view: View)
//   fun onContributorClick(holder: ImageTextCaptionViewHolder, view: View)
//   fun onCaptionClick(context: FragmentActivity, repository: CaptionData, holder: ImageTextCaptionViewHolder, view: View)
//   fun onMenuClick(context: FragmentActivity, holder: ImageTextCaptionViewHolder, repository: CaptionData, repeated: CaptionData, callback: DeleteCaptionCallback, view: View)
//   fun onShareClick(context: FragmentActivity, holder: ImageTextCaptionViewHolder, repository: CaptionData, view: View)
//   fun setAnimation(containerView: View, position: Int)
class CaptionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    class ImageTextCaptionViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
            LayoutContainer {

        fun bindData(repository: CaptionData, position: Int, context: FragmentActivity, isContestClickable: Boolean, captionCallback: DeleteCaptionCallback) {
            val colors = context.resources.getIntArray(R.array.caption_bg_colors)

            val oneColor = colors[Random().nextInt(colors.size)]
            var twoColor = colors[Random().nextInt(colors.size)]

            // Redraws until twoColor differs from oneColor, so caption_bg_colors must hold at
            // least two distinct colours or this loop never ends.
            while(twoColor==oneColor){
                twoColor = colors[Random().nextInt(colors.size)]
            }

            // Captions without a theme colour get a random colour on every bind. A non-empty
            // themeColor must be a format Color.parseColor accepts, such as "#RRGGBB", or it
            // throws. The layout background must be a GradientDrawable for the cast to succeed.
            if(repository.themeColor.isNullOrEmpty()){
                (containerView.findViewById<LinearLayout>(R.id.img_txt_simple_caption_ll).background as GradientDrawable).setColor(twoColor)
            }else{
                (containerView.findViewById<LinearLayout>(R.id.img_txt_simple_caption_ll).background as GradientDrawable).setColor(Color.parseColor(repository.themeColor))
            }

            // bindView data
            containerView.findViewById<AppCompatTextView>(R.id.img_txt_caption_desc).text = repository.caption

            // Only one counter row is shown: upvotes when above zero, otherwise favourites. Both
            // visibilities are set in each branch so a recycled holder never shows both.
            if(repository.upvote>0L){
                containerView.findViewById<LinearLayout>(R.id.img_txt_upvote_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.img_txt_favorite_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.img_txt_upvote_count).text = NumberFormatter.formatNumber(repository.upvote)
            }else{
                containerView.findViewById<LinearLayout>(R.id.img_txt_favorite_ll).visibility = View.VISIBLE
                containerView.findViewById<LinearLayout>(R.id.img_txt_upvote_ll).visibility = View.GONE
                containerView.findViewById<AppCompatTextView>(R.id.img_txt_favorite_count).text = NumberFormatter.formatNumber(repository.favourites)
            }


            // The image is shown only when imageUrlApp is longer than one character; otherwise the
            // view is hidden.
            if(!repository.imageUrlApp.isNullOrEmpty()&&repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1){
                containerView.findViewById<AppCompatImageView>(R.id.img_txt_def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(containerView.findViewById<AppCompatImageView>(R.id.img_txt_def_image),repository.imageUrlApp,context)
            }else{
                containerView.findViewById<AppCompatImageView>(R.id.img_txt_def_image).visibility = View.GONE
            }
            try {
                // Reads the user's favourites from the local database during binding. Any
                // exception, such as missing user details, is only printed and binding goes on.
                if(AppDataBase.getAppDatabase(context).captionDao().getUserDetails().userFavourites
                                .any { it.captionId == repository.captionId })
                    containerView.findViewById<AppCompatImageView>(R.id.img_txt_favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favourite_red_icon))
                else
                    containerView.findViewById<AppCompatImageView>(R.id.img_txt_favorite_icon).setImageDrawable(ContextCompat.getDrawable(context.applicationContext, R.drawable.ic_favorite_))
            }catch (e:Exception){
                e.printStackTrace()
            }

            // bind user data
            if(repository.contributorLink=="demoaccount"){
                containerView.findViewById<AppCompatImageView>(R.id.img_txt_userDp).setImageDrawable(ContextCompat.getDrawable(context,R.drawable.caption_icon_round))
                containerView.findViewById<AppCompatTextView>(R.id.img_txt_contributorName).text = "@demoaccount"
            }else{
                val userIdentity = repository.contributorLink
                // Removes every "@" before adding one, so "@@name" and "name" both show as
                // "@name".
                containerView.findViewById<AppCompatTextView>(R.id.img_txt_contributorName).text = "@${userIdentity.replace("@","")}"


                // get user dp

                if(repository.contributorIdentity!=null){
                    val dp = repository.contributorIdentity
                    ImageLoadingHelper.loadRound(containerView.findViewById<AppCompatImageView>(R.id.img_txt_userDp),dp,context)

                    try {
                        // The status badge and moderator comment apply only to captions whose
                        // contributor matches the stored userGid of the local user.
                        if(repository.contributor==AppDataBase.getAppDatabase(context)
                                        .captionDao().getUserDetails().userGid){
                            when(repository.status){
                                "rejected" -> {
                                    // "NA" marks a caption with no comment, so the comment text is
                                    // shown only for any other value.
                                    if(!repository.comment.contentEquals("NA")){
                                        containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentText).visibility = View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentText).text = repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentStatus).setBackgroundColor(ContextCompat.getColor(context,R.color.rejected))
                                    // capitalize turns "rejected" into "Rejected" for the badge.
                                    containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentStatus).text = repository.status.capitalize()
                                }
                                "suspended" -> {
                                    // Suspended captions use the same rejected colour and layout
                                    // as rejected ones.
                                    if(!repository.comment.contentEquals("NA")){
                                        containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentText).visibility = View.VISIBLE
                                        containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentText).text = repository.comment
                                    }
                                    containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentStatus).visibility = View.VISIBLE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentStatus).setBackgroundColor(ContextCompat.getColor(context,R.color.rejected))
                                    containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentStatus).text = repository.status.capitalize()
                                }
                                else ->{
                                    containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentText).visibility = View.GONE
                                    containerView.findViewById<AppCompatTextView>(R.id.img_txt_commentStatus).visibility = View.GONE
                                }
                            }
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }

            }

            if(repository.contest!=null){
                containerView.findViewById<LinearLayout>(R.id.img_txt_contestBadge).visibility = View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.img_txt_contestName).text = repository.contest?.contestName

                // When the contest is not clickable, the badge shown just above is hidden again.
                if(isContestClickable){
                    containerView.findViewById<LinearLayout>(R.id.img_txt_contestBadge).setOnClickListener {
                        val intent = Intent(context, ContestDetailsActivity::class.java)
                        // The contest is passed to ContestDetailsActivity under the extra key
                        // "contest_id".
                        intent.putExtra("contest_id",repository.contest!!.contestId)
                        val t1: Pair<AppCompatTextView?, *> = Pair.create(containerView.findViewById<AppCompatTextView>(R.id.img_txt_contestName),"contestTitleTrans")
                        val t2: Pair<LinearLayout?, *> = Pair.create(containerView.findViewById<LinearLayout>(R.id.img_txt_contestBadge), context.resources.getString(R.string.contestBadgeTransition))
                        context.startActivity(intent)
                    }
                }else{
                    containerView.findViewById<LinearLayout>(R.id.img_txt_contestBadge).visibility = View.GONE
                }

                try {
                    // The post view is loaded only when the category is exactly "Image Contest"
                    // and imageUrlApp is not empty.
                    if (repository.contest!!.contestCategory == "Image Contest" && repository.imageUrlApp.isNotEmpty()) {
                        val postLinkArray = arrayListOf<String>()
                        postLinkArray.addAll(repository.imageUrlApp.replace("https://www.instagram.com/", "").split("/"))

                        containerView.findViewById<WebView>(R.id.img_txt_postView).visibility = View.VISIBLE
                        WebViewClientHelper.loadInstagramPost(postLinkArray[1], containerView.findViewById<WebView>(R.id.img_txt_postView), context)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }else{
                containerView.findViewById<LinearLayout>(R.id.img_txt_contestBadge).visibility = View.GONE
            }

            containerView.findViewById<AppCompatImageView>(R.id.img_txt_userDp).setOnClickListener {
                FirebaseAnalyticsHelper.logEvent("caption_author_${repository.contributorLink}", repository.contributorLink, "CaptionsAuthorProfile", context)
                if(repository.categoryName.isNullOrEmpty()){
                    // With no category, the literal text "categoryName" is logged as both value
                    // and name suffix, giving the event "caption_author_category_categoryName".
                    FirebaseAnalyticsHelper.logEvent("caption_author_category_${"categoryName"}", "categoryName", "CaptionsAuthorCategory", context)
                }else{
                    FirebaseAnalyticsHelper.logEvent("caption_author_category_${repository.categoryName}", repository.categoryName, "CaptionsAuthorCategory", context)
                }

                // The profile visit is scored before the profile is opened.
                CaptionScoreHandler.updateProfileVisitedScore(repository.captionId,context,repository.contributor,repository.id)

                // contributorLink must be non-null here, or the !! throws on click.
                Config.openInstagramProfile(context,repository.contributorLink!!)
            }

            //1. Set onclick listener for favourite button
            containerView.findViewById<LinearLayout>(R.id.img_txt_favorite_ll).setOnClickListener {
                // The same caption is passed as both repository and repeated.
                onFavouriteClick(context, this, repository, repository, it)
            }

            // set onclick listener for upvote button
            containerView.findViewById<LinearLayout>(R.id.img_txt_upvote_ll).setOnClickListener {
                onUpvoteClick(context, this, repository, repository, it)
            }

            // set copy click listener
            containerView.findViewById<AppCompatImageView>(R.id.img_txt_copy_icon).setOnClickListener {
                onCopyClick(repository, context, it)
            }

            // set onclick listener for user details
            containerView.findViewById<AppCompatTextView>(R.id.img_txt_contributorName).setOnClickListener {
                onContributorClick(holder = this, view = it)
            }

            // bind action when user click on the caption
            containerView.findViewById<AppCompatTextView>(R.id.img_txt_caption_desc).setOnClickListener {
                onCaptionClick(context, repository, this, it)
            }

            containerView.findViewById<AppCompatTextView>(R.id.img_txt_menuOptions).setOnClickListener {
                onMenuClick(context, this, repository, repository, captionCallback, it)
            }

            containerView.findViewById<AppCompatImageView>(R.id.img_txt_share).setOnClickListener {
                onShareClick(context, this, repository, it)
            }

            // The animation runs last, after every view and listener is bound.
            setAnimation(containerView,position)
        }
    }
}
