/*
 * Defines the Room row type for tools and the built-in tool lists the app starts with. The
 * companion's title constants fill the primary key of each Toolbox, so one title means one row in
 * the Tools table. getTools is the only non-private function here. It checks a flag in Constants
 * and returns one of two hard-coded lists that share their first nine entries and their order. The
 * lists differ only by the extra tool at the end, so positions 0 to 8 mean the same tool whichever
 * list is chosen.
 */
package fenvolor.com.captionplus.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.utils.Constants

/**
 * Has no properties or functions of its own; callers reach Toolbox through it as a nested type and
 * use the companion for the titles and getTools.
 */
class ToolboxPojo {
    /**
     * bgColor1, bgColor2 and icon hold Android resource ids (R.color, R.drawable), not colour
     * values. A null icon is allowed. clicks starts at 0 unless a value is given. Every built-in
     * entry passes the same colour id for bgColor1 and bgColor2. Every one of them is a caption
     * tool, the category the trending row reads.
     */
    @Entity(tableName = "Tools")
    data class Toolbox(
        @PrimaryKey
        @SerializedName("title") val title: String,
        @SerializedName("bgColor1") val bgColor1: Int,
        @SerializedName("bgColor2") val bgColor2: Int,
        @SerializedName("icon")val icon: Int? = null,
        @SerializedName("isActive")val isActive: Boolean,
        @SerializedName("clicks")val clicks: Int=0,
        val category: String = "caption-tools"
    )

    /**
     * The string values are stored data, not just labels. As titles they become primary keys, so
     * editing one, even its case or spacing, gives a different key that no longer matches any row
     * saved under the old text.
     */
    companion object{
        /**
         * Index 0 in both lists. As a const val, each title is inlined into calling code at
         * compile time.
         */
        const val CREATE_STORY = "Create Story"
        /**
         * Index 1 in both lists.
         */
        const val CREATE_POST = "Create Post"
        /**
         * Index 2 in both lists.
         */
        const val STORY_IDEAS = "Story Ideas"
        /**
         * Index 3 in both lists; its colour id is reused by the FEED_PREVIEW entry.
         */
        const val CREATIVE_FONTS = "Creative Fonts"
        /**
         * Index 4 in both lists.
         */
        const val GRID_MAKER = "Grid Maker"
        /**
         * Index 5 in both lists.
         */
        const val SQUARE_POST = "Square Post"
        /**
         * Index 6 in both lists.
         */
        const val SPACE_ADDER = "Space Adder"
        /**
         * Index 7 in both lists.
         */
        const val HD_DP_VIEWER = "HD DP Viewer"
        /**
         * Index 8, the last entry when the feed preview flag is off.
         */
        const val SMART_CAMERA = "Smart Camera"
        /**
         * Among the built-ins it appears only in getFeedPreviewTools, at index 9. It is therefore
         * a built-in tool only when SHOW_FEED_PREVIEW_TOOL is true.
         */
        const val FEED_PREVIEW = "Feed Preview"
        /**
         * Returns 10 tools when Constants.SHOW_FEED_PREVIEW_TOOL is true and 9 otherwise. Code
         * that reads by position gets the same tool at indexes 0 to 8 either way; only index 9
         * depends on the flag. Each call builds new Toolbox objects, and since every field is a
         * val, callers cannot alter the shared definitions through a returned entry.
         */
        fun getTools():List<Toolbox> {

            // Nothing but this flag affects the choice. The flag is read on each call, so two
            // calls can return different lists only if its value can change between them.
            if (Constants.SHOW_FEED_PREVIEW_TOOL){
                // Ten entries, with FEED_PREVIEW last.
                return getFeedPreviewTools()
            }else{
                // Nine entries; a lookup of FEED_PREVIEW by title in this list finds nothing.
                return getDefaultTools()
            }

        }
        /**
         * Nine tools in a fixed order, all active. SMART_CAMERA uses the bg_dp_viewer colour id.
         * getFeedPreviewTools repeats each of these entries, so a change here must also be made
         * there.
         */
        private fun getDefaultTools(): List<Toolbox> = listOf(
            Toolbox(
                title = CREATE_STORY,
                bgColor1 = R.color.bg_create_story,
                bgColor2 = R.color.bg_create_story,
                icon = R.drawable.ic_create_story,
                isActive = true
            ),
            Toolbox(
                title = CREATE_POST,
                bgColor1 = R.color.bg_create_post,
                bgColor2 = R.color.bg_create_post,
                icon = R.drawable.ic_create_post,
                isActive = true
            ),
            Toolbox(
                title = STORY_IDEAS,
                bgColor1 = R.color.bg_story_ideas,
                bgColor2 = R.color.bg_story_ideas,
                icon = R.drawable.ic_story_ideas,
                isActive = true
            ),
            Toolbox(
                title = CREATIVE_FONTS,
                bgColor1 = R.color.bg_creative_font,
                bgColor2 = R.color.bg_creative_font,
                icon = R.drawable.ic_creative_font,
                isActive = true
            ),
            Toolbox(
                title = GRID_MAKER,
                bgColor1 = R.color.bg_grid,
                bgColor2 = R.color.bg_grid,
                icon = R.drawable.ic_baseline_grid,

                isActive = true
            ),
            Toolbox(
                title = SQUARE_POST,
                bgColor1 = R.color.bg_square_post,
                bgColor2 = R.color.bg_square_post,
                icon = R.drawable.ic_no_crop,
                isActive = true
            ),
            Toolbox(
                title = SPACE_ADDER,
                bgColor1 = R.color.bg_space_adder,
                bgColor2 = R.color.bg_space_adder,
                icon = R.drawable.ic_space_adder,
                isActive = true
            ),
            Toolbox(
                title = HD_DP_VIEWER,
                bgColor1 = R.color.bg_dp_viewer,
                bgColor2 = R.color.bg_dp_viewer,
                icon = R.drawable.ic_profile_inactive,
                isActive = true
            ),
            Toolbox(
                title = SMART_CAMERA,
                bgColor1 = R.color.bg_dp_viewer,
                bgColor2 = R.color.bg_dp_viewer,
                icon = R.drawable.ic_photo_camera_white,
                isActive = true
            )
        )
        /**
         * The same nine entries as getDefaultTools, in the same order, with FEED_PREVIEW added
         * last at index 9. It reuses the creative-font colour id but has its own grid icon.
         */
        private fun getFeedPreviewTools(): List<Toolbox> = listOf(
            Toolbox(
                title = CREATE_STORY,
                bgColor1 = R.color.bg_create_story,
                bgColor2 = R.color.bg_create_story,
                icon = R.drawable.ic_create_story,
                isActive = true
            ),
            Toolbox(
                title = CREATE_POST,
                bgColor1 = R.color.bg_create_post,
                bgColor2 = R.color.bg_create_post,
                icon = R.drawable.ic_create_post,
                isActive = true
            ),
            Toolbox(
                title = STORY_IDEAS,
                bgColor1 = R.color.bg_story_ideas,
                bgColor2 = R.color.bg_story_ideas,
                icon = R.drawable.ic_story_ideas,
                isActive = true
            ),
            Toolbox(
                title = CREATIVE_FONTS,
                bgColor1 = R.color.bg_creative_font,
                bgColor2 = R.color.bg_creative_font,
                icon = R.drawable.ic_creative_font,
                isActive = true
            ),
            Toolbox(
                title = GRID_MAKER,
                bgColor1 = R.color.bg_grid,
                bgColor2 = R.color.bg_grid,
                icon = R.drawable.ic_baseline_grid,

                isActive = true
            ),
            Toolbox(
                title = SQUARE_POST,
                bgColor1 = R.color.bg_square_post,
                bgColor2 = R.color.bg_square_post,
                icon = R.drawable.ic_no_crop,
                isActive = true
            ),
            Toolbox(
                title = SPACE_ADDER,
                bgColor1 = R.color.bg_space_adder,
                bgColor2 = R.color.bg_space_adder,
                icon = R.drawable.ic_space_adder,
                isActive = true
            ),
            Toolbox(
                title = HD_DP_VIEWER,
                bgColor1 = R.color.bg_dp_viewer,
                bgColor2 = R.color.bg_dp_viewer,
                icon = R.drawable.ic_profile_inactive,
                isActive = true
            ),
            Toolbox(
                title = SMART_CAMERA,
                bgColor1 = R.color.bg_dp_viewer,
                bgColor2 = R.color.bg_dp_viewer,
                icon = R.drawable.ic_photo_camera_white,
                isActive = true
            ),
            Toolbox(
                title = FEED_PREVIEW,
                bgColor1 = R.color.bg_creative_font,
                bgColor2 = R.color.bg_creative_font,
                icon = R.drawable.ic_baseline_grid_on_24,
                isActive = true
            )
        )
    }
}
