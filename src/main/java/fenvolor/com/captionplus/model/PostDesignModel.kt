/*
 * Supplies a fixed catalogue of eight post designs, each pairing one of the name constants below
 * with a preview image URL. postDesigns builds a new list on each call.
 */
package fenvolor.com.captionplus.model

object PostDesignModel {
    /**
     * List order is the order shown, not the numbering of the preview files: image 8 sits third,
     * between images 2 and 3.
     */
    fun postDesigns(): List<PostDesign> = listOf(
        PostDesign(
            TWO_IMAGES_WITH_LABEL,
            "https://media-bucket.example/postpreview/1.jpg"
        ),
        PostDesign(
            WINNER_SHOUTOUT,
            "https://media-bucket.example/postpreview/2.jpg"
        ),
        PostDesign(
            FULL_IMAGE_WITH_BOUNDARY,
            "https://media-bucket.example/postpreview/8.jpg"
        ),
        PostDesign(
            FULL_IMAGE_INTRO,
            "https://media-bucket.example/postpreview/3.jpg"
        ),
        PostDesign(
            HALF_IMAGE_SHOP,
            "https://media-bucket.example/postpreview/4.jpg"
        ),
        PostDesign(
            FOUR_IMAGE_COLLECTION,
            "https://media-bucket.example/postpreview/5.jpg"
        ),
        PostDesign(
            FOOD_POST_1,
            "https://media-bucket.example/postpreview/6.jpg"
        ),
        PostDesign(
            PHOTOGRAPHY_FRAME_1,
            "https://media-bucket.example/postpreview/7.jpg"
        )
    )

    /**
     * These names are compile-time constants, so Kotlin lets them appear in when branches and
     * annotations.
     */
    const val TWO_IMAGES_WITH_LABEL = "twoImagesWithLabel"
    const val WINNER_SHOUTOUT = "winnerShoutout"
    const val FULL_IMAGE_WITH_BOUNDARY = "fullImageWithBoundary"
    const val FULL_IMAGE_INTRO = "fullImageIntro"
    const val HALF_IMAGE_SHOP = "halfImageShop"
    const val FOUR_IMAGE_COLLECTION = "fourImageCollection"
    const val FOOD_POST_1 = "foodPost1"
    const val PHOTOGRAPHY_FRAME_1 = "photographyFrame1"
}
