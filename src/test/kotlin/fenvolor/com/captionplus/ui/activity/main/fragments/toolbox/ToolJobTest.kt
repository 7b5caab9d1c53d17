package fenvolor.com.captionplus.ui.activity.main.fragments.toolbox

import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.activity.main.fragments.autoMagic.PickedImages
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Collections
import fenvolor.com.captionplus.ui.activity.main.returningLaunch

/**
 * Base of the creator-tool job tests: the Toolbox tab of a returning user's main screen, images
 * the tests make, answers to the image pickers the screens open, and the device's shared image
 * collection (MediaStore) the screens save into. Drawing and decoding are real (native graphics,
 * and the platform's MediaStore getBitmap), so saved images carry the pixels the screens drew.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PickedImages::class])
abstract class ToolJobTest : AppTest() {

    lateinit var gallery: Gallery

    @Before
    fun installGallery() {
        gallery = Gallery()
        // Each test gets app directories of its own; FileProvider keeps the roots it first read in a static cache.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /** The Toolbox tab of the main screen, as a returning user opens it. */
    fun openToolbox(): MainActivity {
        val main = returningLaunch()
        main.view<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.menu_toolbox
        waitFor("the tools") { main.view<RecyclerView>(R.id.toolboxList).count() > 0 }
        return main
    }

    /** The titles of the Toolbox tiles, in order. */
    fun MainActivity.toolTitles(): List<String> {
        val grid = view<RecyclerView>(R.id.toolboxList).layOut()
        return (0 until grid.count()).map {
            grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.toolboxTitle).text.toString()
        }
    }

    /** Taps the Toolbox tile titled [title]. */
    fun MainActivity.tapTool(title: String) {
        val grid = view<RecyclerView>(R.id.toolboxList)
        val row = toolTitles().indexOf(title)
        grid.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.toolboxBg).performClick()
        idle()
    }

    /** Opens the tool titled [title] from the Toolbox and returns its screen. */
    fun <A : Activity> openTool(title: String, screen: Class<A>): A {
        openToolbox().tapTool(title)
        return follow(screen)
    }

    /** An image file the test makes: [width] x [height], each pixel coloured by [colour]. */
    fun image(name: String, width: Int, height: Int, colour: (x: Int, y: Int) -> Int): Uri {
        val pixels = IntArray(width * height) { colour(it % width, it / width) }
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        val file = File(app.cacheDir, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Answers the image picker [this] screen opened for a result with the picked [uri]. */
    fun Activity.pick(uri: Uri) {
        val asked = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, asked.intent.action)
        assertEquals(Intent.ACTION_GET_CONTENT, (asked.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
        shadowOf(this).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    fun clipboardText(): String? =
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    /**
     * The device's shared image collection (MediaStore, content://media/...): what the screens
     * write into its entries, in the order they finish writing, and the names they give them.
     */
    class Gallery {
        class Entry : ByteArrayOutputStream() {
            @Volatile var done = false
            override fun close() { done = true }
        }

        private val entries = Collections.synchronizedList(ArrayList<Entry>())

        init {
            // Each screen's resolver numbers its entries from 1.
            for (id in 1L..40L) shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerOutputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)) { Entry().also { entries += it } }
        }

        /** The entries whose bytes are written. */
        fun saved(): List<Entry> = synchronized(entries) { entries.filter { it.done } }

        /** The saved images, decoded, in the order they were saved. */
        fun images(): List<Bitmap> = saved().map { it.toByteArray().let { b -> BitmapFactory.decodeByteArray(b, 0, b.size) } }

        /** The names the screens gave their entries, in order. */
        fun names(): List<String> = shadowOf(RuntimeEnvironment.getApplication().contentResolver).insertStatements
            .map { it.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) }
    }
}
