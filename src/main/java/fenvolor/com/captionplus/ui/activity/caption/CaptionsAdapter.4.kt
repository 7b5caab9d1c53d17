package fenvolor.com.captionplus.ui.activity.caption

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.ui.activity.completeContest.CompleteContestActivity
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.ItemAnimation
import fenvolor.com.captionplus.utils.Prefs

class CaptionsAdapter(private val context: FragmentActivity,
                      private val captionCallback: DeleteCaptionCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ImageTextCaptionViewHolder(override val containerView: View)
        : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        private var lastPosition = -1
        /**
         * Callers must check for API 21 or later before binding.
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        fun bindData(repository: CaptionData,
                     position: Int,
                     context: FragmentActivity,
                     isContestClickable: Boolean,
                     optionsCallback: DeleteCaptionCallback?) {

            val createdByName = containerView.findViewById<TextView>(R.id.createdByName)

            try {
                // A failure here, such as a null user name, is only printed and leaves the
                // previous text in place.
                createdByName.text = repository.userName.capitalize()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            setAnimation(containerView, position)
        }

        /**
         * lastPosition belongs to this holder, not the adapter, so a recycled holder bound to a
         * lower position than it last showed skips the animation.
         */
        private fun setAnimation(containerView: View, position: Int) {
            if (position > lastPosition) {
                // The row position is passed only when the "onAttach" preference is set; otherwise
                // -1 is passed in its place.
                ItemAnimation.animate(containerView, if (Prefs.getBoolean("onAttach", false)) position else -1, ItemAnimation.BOTTOM_UP)
                lastPosition = position
            }
        }

    }


    class CompleteCaptionContestViewHolder(override val containerView: View)
        : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        private var lastPosition = -1
        fun bindData(repository: CaptionData,
                     position: Int,
                     context: FragmentActivity,
                     isContestClickable: Boolean,
                     captionCallback: DeleteCaptionCallback) {


            containerView.findViewById<AppCompatTextView>(R.id.completeContestTitle).text = repository.caption
            // Stored in a shared global, so the most recently bound contest row overwrites the
            // position read elsewhere.
            Constants.POSITION_FOR_CAPTION_COMPLETION = position
            // Keep the text the user has already typed, otherwise start from the caption
            if (Constants.TEXT_FOR_CAPTION_COMPLETION.isNotEmpty()) {
                containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).setText(Constants.TEXT_FOR_CAPTION_COMPLETION)
            } else {
                containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).setText(repository.caption)
            }
            Log.d("Dp ", "insta adapter position" + Constants.POSITION_FOR_CAPTION_COMPLETION)
            Log.d("Dp ", "insta adapter text" + Constants.TEXT_FOR_CAPTION_COMPLETION)

            // Only URLs of two or more characters load the blurred image; otherwise the image
            // view's visibility is left as it was.
            if (repository.imageUrlApp != null && repository.imageUrlApp.isNotEmpty() && repository.imageUrlApp.length > 1) {
                containerView.findViewById<AppCompatImageView>(R.id.def_image).visibility = View.VISIBLE
                ImageLoadingHelper.loadImageWithBlurEffect(containerView.findViewById<AppCompatImageView>(R.id.def_image), repository.imageUrlApp, context)
            }

            try {
                // If user details cannot be read, the error is only printed and the name and
                // avatar keep their previous content.
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails
                containerView.findViewById<AppCompatTextView>(R.id.userName).setText(userDetails.userNameInsta)
                ImageLoadingHelper.loadRound(containerView.findViewById<AppCompatImageView>(R.id.completionAvatar), userDetails.userDp, context)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            containerView.findViewById<AppCompatTextView>(R.id.submitBtn).setOnClickListener(View.OnClickListener {
                val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // currentFocus may be null, and then a null window token is passed.
                if (imm.isAcceptingText) {
                    imm.hideSoftInputFromWindow(context.currentFocus?.windowToken, 0)
                }
                // Submit is made invisible and the progress bar shown before the request starts,
                // so an invisible button cannot take a second tap while it runs.
                containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.INVISIBLE
                containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility= View.VISIBLE
                // Language and subcategory are sent as empty strings, and the text of the userName
                // view goes in as instaLink. contestId is null when the item has no contest.
                submitContribution(context, repository.contest?.id,
                        containerView.findViewById<AppCompatEditText>(R.id.completeContestCaption).text.toString(),
                        "",
                        repository.categoryName,
                        "",
                        containerView.findViewById<AppCompatTextView>(R.id.userName).text.toString())
            })

            containerView.findViewById<AppCompatImageView>(R.id.arrow_go).setOnClickListener(
                    View.OnClickListener {
                        val intent1 = Intent(context, CompleteContestActivity::class.java)
                        intent1.putExtra("contest_id", repository.contest?.id)
                        intent1.putExtra("contest_body", repository.contest?.contestName)
                        context.startActivity(intent1)
                    })

            setAnimation(containerView, position)
        }
        private fun submitContribution(context: FragmentActivity, contestId: String?, caption: String, language: String, categoryName: String, subcategory: String, instaLink: String) {
            // GlobalScope belongs to no lifecycle, so the submission keeps running on the IO
            // dispatcher even after the screen closes.
            GlobalScope.launch(Dispatchers.IO) {
                submitContributionCoroutine(caption, this@CompleteCaptionContestViewHolder, context, categoryName, instaLink, contestId)
            }
        }


        /**
         * Reads the database on the calling thread and posts only the view updates to the UI
         * thread, so it can be called from a background thread.
         */
        fun setUserNameAndDp(context: FragmentActivity) {
            try {
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails

                context.runOnUiThread {
                    containerView.findViewById<AppCompatTextView>(R.id.userName).setText(userDetails.userNameInsta)
                    ImageLoadingHelper.loadRound(containerView.findViewById<AppCompatImageView>(R.id.completionAvatar), userDetails.userDp, context)
                    Log.d("Dp ", "insta " + userDetails.userNameInsta)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }


        // Animates each item only the first time it is shown
        private fun setAnimation(containerView: View, position: Int) {
            if (position > lastPosition) {
                ItemAnimation.animate(containerView, if (Prefs.getBoolean("onAttach", false)) position else -1, 5)
                lastPosition = position
            }
        }

    }
}
