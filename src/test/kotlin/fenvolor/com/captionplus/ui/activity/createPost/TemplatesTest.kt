/*
 * Builds posts and stories from Toolbox templates and saves them, as a ToolJobTest. A design is
 * picked from DesignTemplatesDialog by adapter position, filled with a picked photo and a caption,
 * and downloaded through the menu. Each save is checked by bitmap size, a pixel's colour, its
 * Prefs click counter and its snackbar. The limit test sets each counter to its free limit so the
 * next download is refused with an InfoDialog. The last test round-trips the start Intent through
 * a Parcel so the CardItem extra is really marshalled.
 */
package fenvolor.com.captionplus.ui.activity.createPost

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.createStory.CreateStoryActivity
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.activity.main.fragments.toolbox.ToolJobTest
import fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager.CardItem
import fenvolor.com.captionplus.ui.dialogs.designTemplates.DesignTemplatesDialog
import fenvolor.com.captionplus.ui.dialogs.info.InfoDialog
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Creating a post and a story from a template, from the Toolbox; their download limits. */
class TemplatesTest : ToolJobTest() {

    /**
     * rgb(20, 90, 230) passes isPhoto(), since blue 230 is above 180 and red 20 is below 80.
     */
    private val photo = Color.rgb(20, 90, 230)

    /** Opens the tool's template sheet and taps the design at [position]. */
    private fun <A : FragmentActivity> MainActivity.design(tool: String, position: Int, screen: Class<A>): A {
        tapTool(tool)
        // Takes the last sheet, in case an earlier one is still attached.
        val sheet = supportFragmentManager.fragments.filterIsInstance<DesignTemplatesDialog>().last()
        val designs = sheet.requireView().findViewById<RecyclerView>(R.id.storyDesigns).layOut()
        designs.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return follow(screen)
    }

    /** Fills the design: the picked photo in its first image slot and the caption in [field]. */
    private fun FragmentActivity.fill(field: Int, caption: String) {
        // Grants the storage permissions before any picking or saving.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        view<View>(R.id.image_view_1).performClick()
        // A 60×60 image with every pixel in the photo colour.
        pick(image("photo", 60, 60) { _, _ -> photo })
        // The slot counts as filled once its drawable is a BitmapDrawable.
        waitFor("the photo in the design") { view<android.widget.ImageView>(R.id.image_view_1).drawable is android.graphics.drawable.BitmapDrawable }
        view<EditText>(field).performClick()
        view<EditText>(field).setText(caption)
    }

    /**
     * Returns the newest saved image only if the gallery grew. A refused download returns null.
     */
    private fun FragmentActivity.download(): Bitmap? {
        val before = gallery.saved().size
        shadowOf(this).clickMenuItem(R.id.menu_download)
        idle()
        return if (gallery.saved().size > before) gallery.images().last() else null
    }

    private fun Int.isPhoto() = Color.blue(this) > 180 && Color.red(this) < 80

    @Test
    fun postIsMadeFromATemplateAndSaved() {
        // Position 3 of the post sheet is the "fullImageIntro" design.
        val post = openToolbox().design("Create Post", 3, CreatePostActivity::class.java)
        assertEquals("fullImageIntro", post.intent.getStringExtra("design"))
        post.fill(R.id.edit_text_2, "Sunday pages.")
        val saved = post.download()!!
        assertEquals(listOf(1080, 1350), listOf(saved.width, saved.height))
        // x 40 is near the left edge and y 675 is half of 1350, so the photo must fill that part
        // of the saved image.
        assertTrue(saved.getPixel(40, 675).isPhoto())
        assertEquals("Sunday pages.", post.view<EditText>(R.id.edit_text_2).text.toString())
        // One download raises POST_CLICK_COUNT from 0 to 1.
        assertEquals(1, Prefs.getInt(Constants.POST_CLICK_COUNT, 0))

        assertEquals("Image saved", post.view<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        post.view<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val viewed = shadowOf(app).nextStartedActivity
        // The snackbar action views the saved image through its media URI.
        assertEquals(Intent.ACTION_VIEW, viewed.action)
        assertEquals("content://media/external/images/media/1", viewed.dataString)
    }

    @Test
    fun storyIsMadeFromATemplateAndSaved() {
        // Position 2 of the story sheet is the "imageFullScreen" design.
        val story = openToolbox().design("Create Story", 2, CreateStoryActivity::class.java)
        assertEquals("imageFullScreen", story.intent.getStringExtra("design"))
        story.fill(R.id.edit_text_1, "Monsoon window.")
        val saved = story.download()!!
        assertEquals(listOf(1080, 1920), listOf(saved.width, saved.height))
        // x 540 is half of 1080 and y 1800 is near the bottom of 1920.
        assertTrue(saved.getPixel(540, 1800).isPhoto())
        assertEquals(1, Prefs.getInt(Constants.STORY_CLICK_COUNT, 0))
        assertEquals("Image saved", story.view<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }

    @Test
    fun downloadsStopAtTheFreeLimitWithoutAPlan() {
        val main = openToolbox()
        // The limit applies only while these flags are on, so they are asserted first.
        assertTrue(Constants.SHOW_POST_REWARDED_AD && Constants.SHOW_STORY_REWARDED_AD)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val post = main.design("Create Post", 3, CreatePostActivity::class.java)
        // Starting the counter at the limit means one download is still allowed.
        Prefs.putInt(Constants.POST_CLICK_COUNT, Constants.POST_REWARDED_AD_COUNT)
        assertTrue(post.download() != null)
        assertEquals(null, post.download())
        // The counter ends at limit+1, so the refused download did not count.
        assertEquals(Constants.POST_REWARDED_AD_COUNT + 1, Prefs.getInt(Constants.POST_CLICK_COUNT, 0))
        assertEquals(1, post.supportFragmentManager.fragments.filterIsInstance<InfoDialog>().size)
        // The post screen is closed before the story design is opened from the same main screen.
        post.finish()

        val story = main.design("Create Story", 2, CreateStoryActivity::class.java)
        Prefs.putInt(Constants.STORY_CLICK_COUNT, Constants.STORY_REWARDED_AD_COUNT)
        assertTrue(story.download() != null)
        assertEquals(null, story.download())
        assertEquals(Constants.STORY_REWARDED_AD_COUNT + 1, Prefs.getInt(Constants.STORY_CLICK_COUNT, 0))
        assertEquals(1, story.supportFragmentManager.fragments.filterIsInstance<InfoDialog>().size)
    }

    @Test
    fun aStoryCardsCaptionReachesTheTemplateThroughTheMarshalledIntent() {
        val main = openToolbox()
        val card = CardItem("Rain on the window.", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        // Opens the story sheet with a CardItem, as a story card would.
        DesignTemplatesDialog.getInstance(DesignTemplatesDialog.STORY, null, card).show(main.supportFragmentManager, "")
        idle()
        val sheet = main.supportFragmentManager.fragments.filterIsInstance<DesignTemplatesDialog>().last()
        sheet.requireView().findViewById<RecyclerView>(R.id.storyDesigns).layOut().findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        // The system marshals the Intent that starts an activity.
        val parcel = Parcel.obtain()
        // Writes the start Intent into the Parcel and reads it back. setExtrasClassLoader lets the
        // CardItem extra be unparcelled in the test.
        shadowOf(app).nextStartedActivity.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val sent = Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(CardItem::class.java.classLoader) }
        val story = start(CreateStoryActivity::class.java, sent)
        // The card's caption must arrive in the design's first text field.
        assertEquals("Rain on the window.", story.view<EditText>(R.id.edit_text_1).text.toString())
    }
}
