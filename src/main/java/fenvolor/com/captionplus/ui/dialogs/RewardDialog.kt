/*
 * Shows a reward confirmation dialog whose image and message depend on a reward type name passed
 * through getInstance. The name is stored as a string argument and compared in onViewCreated
 * against RewardType enum names. The button only dismisses the dialog.
 */
package fenvolor.com.captionplus.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import fenvolor.com.captionplus.R

class RewardDialog : DialogFragment() {

    companion object {

        /**
         * The type string must equal a RewardType name, such as FONT_COPY_REWARD, for the dialog's
         * content to change.
         */
        fun getInstance(type: String): RewardDialog {
            return RewardDialog().also {
                val bundle = Bundle()
                bundle.putString("type", type)
                it.arguments = bundle
            }
        }

    }

    /**
     * Only the names of these constants are used, as values of the type argument.
     */
    enum class RewardType {
        CAPTION_COPY_REWARD,
        FONT_COPY_REWARD,
        STORY_DOWNLOAD_REWARD,
        POST_DOWNLOAD_REWARD,
        HASHTAG_COPY_REWARD
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_reward, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments give null and a missing key gives an empty string; neither matches any
        // branch.
        val type = arguments?.getString("type", "")

        // Unmatched types, including CAPTION_COPY_REWARD, keep the image and text from
        // dialog_reward.
        when {
            type == RewardType.FONT_COPY_REWARD.name -> {
                // All four branches set the same drawable and differ only in message text.
                requireView().findViewById<AppCompatImageView>(R.id.imageView).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_rate_us))
                requireView().findViewById<AppCompatTextView>(R.id.messageText).text = "Now you can copy more stylish fonts and use them anywhere you want."
            }
            type == RewardType.STORY_DOWNLOAD_REWARD.name -> {
                requireView().findViewById<AppCompatImageView>(R.id.imageView).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_rate_us))
                requireView().findViewById<AppCompatTextView>(R.id.messageText).text = "Story download has been unlocked for you. Enjoy!"
            }
            type == RewardType.POST_DOWNLOAD_REWARD.name -> {
                requireView().findViewById<AppCompatImageView>(R.id.imageView).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_rate_us))
                requireView().findViewById<AppCompatTextView>(R.id.messageText).text = "Post download has been unlocked for you. Enjoy!"
            }
            type == RewardType.HASHTAG_COPY_REWARD.name -> {
                requireView().findViewById<AppCompatImageView>(R.id.imageView).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_rate_us))
                requireView().findViewById<AppCompatTextView>(R.id.messageText).text = "You may now copy and use the best hashtags for your Instagram and Facebook posts!"
            }
        }

        // The button has no other action; the dialog closes without reporting anything back to the
        // caller.
        requireView().findViewById<AppCompatButton>(R.id.button).setOnClickListener { dismiss() }
    }

}
