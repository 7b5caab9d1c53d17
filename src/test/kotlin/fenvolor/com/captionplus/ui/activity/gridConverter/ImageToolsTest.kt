/*
 * Exercises the grid maker and the square-post tool opened from the Toolbox, feeding them bitmaps
 * drawn in the test so every region has a known colour. pickGridImage paints one colour per grid
 * cell. chop then waits for the picture to be shown, grants the storage permission, presses chop
 * and waits for the expected number of tiles in the gallery helper from ToolJobTest. The
 * assertions sample each saved tile's centre pixel, so tile order, size and naming can be checked
 * without comparing whole images. The square-post test saves three times in a row, with a white, a
 * coloured and a blurred background, each time waiting for exactly one new gallery entry.
 */
package fenvolor.com.captionplus.ui.activity.gridConverter

import android.Manifest
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.main.fragments.toolbox.ToolJobTest
import fenvolor.com.captionplus.ui.activity.squarePost.SquarePostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The grid maker and the square post, from the Toolbox, with images the test makes. */
class ImageToolsTest : ToolJobTest() {

    /**
     * Cell colours in row-major order; nine entries cover a grid of at most 3 x 3.
     */
    private val colours = listOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.BLACK, Color.GRAY, Color.WHITE)

    /**
     * The centre pixel lies away from tile edges, so it shows the colour of the cell the tile came
     * from.
     */
    private fun Bitmap.centre() = getPixel(width / 2, height / 2)

    /** Picks an image in the grid maker that fills a [rows] x [cols] grid, one colour per cell. */
    private fun GridConverterActivity.pickGridImage(width: Int, height: Int, rows: Int, cols: Int) {
        view<View>(R.id.pickImage).performClick()
        // The cell index is row times cols plus column; for example, with width 300, height 200,
        // rows 2 and cols 3, pixel (150, 150) gives row 150*2/200 = 1 and column 150*3/300 = 1, so
        // index 4, CYAN.
        pick(image("grid", width, height) { x, y -> colours[(y * rows / height) * cols + x * cols / width] })
    }

    private fun GridConverterActivity.chop(tiles: Int): List<Bitmap> {
        // The first child of imageLayout is the ImageView that holds the picked picture, and
        // chopping waits until it has a drawable.
        waitFor("the picture in the grid") { (view<FrameLayout>(R.id.imageLayout).getChildAt(0) as ImageView).drawable != null }
        // The tiles are written to the gallery, so the storage write permission is granted before
        // the chop click.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        view<View>(R.id.chopImage).performClick()
        // Tiles are saved asynchronously, and the wait ends only when the gallery holds exactly
        // the expected count.
        waitFor("the tiles saved") { gallery.saved().size == tiles }
        return gallery.images()
    }

    @Test
    fun gridMakerSplitsTheImageIntoTheChosenGridAndSavesTheTilesInOrder() {
        val screen = openTool("Grid Maker", GridConverterActivity::class.java)
        val width = Resources.getSystem().displayMetrics.widthPixels
        // The image has 2 rows and 3 columns, is as wide as the display and two thirds as tall, so
        // each cell is a square a third of the width across.
        screen.pickGridImage(width, width * 2 / 3, 2, 3)
        // The dimen2 option is chosen, and the checks below require it to give six tiles named
        // grid3x2.
        screen.view<View>(R.id.dimen2).performClick()
        val tiles = screen.chop(6)
        // Centre colours must run RED, GREEN, BLUE, then YELLOW, CYAN, MAGENTA: the cells left to
        // right and top to bottom.
        assertEquals(colours.take(6), tiles.map { it.centre() })
        assertEquals(listOf(width / 3), tiles.map { it.width }.distinct())
        // File names end in _1.png to _6.png in save order, and the part after the first
        // underscore is grid3x2 in every name.
        assertEquals((1..6).map { "_$it.png" }, gallery.names().map { it.substring(it.lastIndexOf('_')) })
        assertEquals(listOf("grid3x2"), gallery.names().map { it.split('_')[1] }.distinct())
    }

    @Test
    fun rotatedImageIsSplitAsItIsShownUnderTheGrid() {
        val screen = openTool("Grid Maker", GridConverterActivity::class.java)
        val width = Resources.getSystem().displayMetrics.widthPixels
        screen.pickGridImage(width, width, 3, 3)
        // The rotation is applied before chopping, so the tiles must follow the rotated picture
        // rather than the one that was picked.
        shadowOf(screen).clickMenuItem(R.id.clockwise)
        // Turned a quarter clockwise, the left column shows, top to bottom, what was the bottom row.
        assertEquals(listOf(6, 3, 0, 7, 4, 1, 8, 5, 2).map { colours[it] }, screen.chop(9).map { it.centre() })
    }

    @Test
    fun squarePostFramesTheImageOnWhiteColourOrBlurAndSavesTheSquare() {
        val screen = openTool("Square Post", SquarePostActivity::class.java)
        screen.view<View>(R.id.pickImage).performClick()
        // A 400 x 200 image, red on its left half and blue on its right, so framing it in a square
        // leaves bands above and below it.
        screen.pick(image("wide", 400, 200) { x, _ -> if (x < 200) Color.RED else Color.BLUE })
        waitFor("the picture") { screen.view<ImageView>(R.id.imageView).drawable != null }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Saves once and returns the newest gallery image; counting from the size before the click
        // makes each of the three saves wait for its own file.
        fun save(): Bitmap {
            val before = gallery.saved().size
            screen.view<View>(R.id.downloadImage).performClick()
            waitFor("the square saved") { gallery.saved().size == before + 1 }
            return gallery.images().last()
        }

        // With the white letterbox, the square's corner is white while the points at a quarter and
        // three quarters of the width on the middle row still show the red and blue halves.
        screen.view<View>(R.id.letterboxEffect).performClick()
        val letterboxed = save()
        assertEquals(letterboxed.width, letterboxed.height)
        assertEquals(Color.WHITE, letterboxed.getPixel(2, 2))
        assertEquals(Color.RED, letterboxed.getPixel(letterboxed.width / 4, letterboxed.height / 2))
        assertEquals(Color.BLUE, letterboxed.getPixel(letterboxed.width * 3 / 4, letterboxed.height / 2))

        screen.view<View>(R.id.bgEffect).performClick()
        // The colour swatches are laid out so their view holders exist, and the one whose card
        // background is #F44336 is picked.
        val swatches = screen.view<RecyclerView>(R.id.colorOptions).layOut()
        val swatch = (0 until swatches.count()).mapNotNull { swatches.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<CardView>(R.id.colorView) }
            .first { it.cardBackgroundColor.defaultColor == Color.parseColor("#F44336") }
        swatch.performClick()
        val coloured = save()
        assertEquals(Color.parseColor("#F44336"), coloured.getPixel(2, 2))

        screen.view<View>(R.id.blurEffect).performClick()
        // The blurred background is drawn into bgImageView, and the wait ensures that view is laid
        // out before saving.
        waitFor("the blurred background shown") { screen.view<ImageView>(R.id.bgImageView).width > 0 }
        val blurred = save()
        // The blur leaves the corner non-white while the image itself still fills the middle row.
        assertNotEquals(Color.WHITE, blurred.getPixel(2, 2))
        assertEquals(Color.RED, blurred.getPixel(blurred.width / 4, blurred.height / 2))
    }
}
