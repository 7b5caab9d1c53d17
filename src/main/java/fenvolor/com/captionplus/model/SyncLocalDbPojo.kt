/*
 * Groups three nullable lists (caption categories, hashtag categories and tools) with a non-null
 * callback and Context as one value.
 */
package fenvolor.com.captionplus.model

import android.content.Context
import fenvolor.com.captionplus.callbacks.SyncLocalDbCallback

data class SyncLocalDbPojo(
    val captionCategories:List<CaptionCategory>?,
    val hashtagCategories:List<HashtagCategory>?,
    val tools:List<ToolboxPojo.Toolbox>?,
    val callback:SyncLocalDbCallback,
    val context: Context
)
