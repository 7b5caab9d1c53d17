package fenvolor.com.captionplus.utils

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide's annotation processor generates GlideApp in this package from this module.
 */
@GlideModule
class CaptionPlusGlideModule : AppGlideModule()
