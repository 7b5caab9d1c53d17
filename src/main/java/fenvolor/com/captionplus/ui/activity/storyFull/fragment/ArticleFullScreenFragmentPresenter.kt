/*
 * Shares a story through the Android send chooser after asking Firebase Dynamic Links to shorten a
 * long link built from the story's id and app image URL. The work is asynchronous, and the intent
 * is started from whichever listener fires. On success, the shared text is the title followed by
 * the short link. On failure, it is the title followed by a newline only.
 */
package fenvolor.com.captionplus.ui.activity.storyFull.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.firebase.DynamicLinkCreator
import fenvolor.com.captionplus.model.Story
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class ArticleFullScreenFragmentPresenter : BaseMvpPresenterImpl<ArticleFullScreenFragmentContract.View>(), ArticleFullScreenFragmentContract.Presenter {

    override fun createDynamicLink(activity: Activity, storyData: Story) {
        // buildShortDynamicLink runs in the background, so this method returns at once. The toast
        // and the send intent happen later, from a listener, using the Activity captured here.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLongLink(Uri.parse(DynamicLinkCreator().buildDynamicLink(storyData.storyId, storyData.imageUrlApp)))
            .buildShortDynamicLink()
            .addOnSuccessListener { result ->
            // Short link created
            val shortLink = result.shortLink
            CustomToast.getInstance().setCustomToast(activity, "Sharing...")
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            // The shared text is the title, a line break, then the short link, for example "Title"
            // followed by the link on the next line.
            sendIntent.putExtra(Intent.EXTRA_TEXT, storyData.storyTitle + "\n" + shortLink)
            sendIntent.type = "text/plain"
            activity.startActivity(sendIntent)

        }.addOnFailureListener {
            // Share the title alone when the short link could not be created
            CustomToast.getInstance().setCustomToast(activity, "Sharing...")
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            // The trailing newline is kept so this text has the same shape as the success text,
            // just without the link.
            sendIntent.putExtra(Intent.EXTRA_TEXT, storyData.storyTitle + "\n")
            sendIntent.type = "text/plain"
            activity.startActivity(sendIntent)
        }
    }


}
