/*
 * Holds the string keys that name story layouts and builds two catalogues, each pairing a key with
 * a preview image URL. Each StoryDesign is built positionally, key first and URL second, from the
 * constants declared above the two builder functions. The first sixteen keys make up the standard
 * catalogue. The ten keys declared after the blank line appear only in the smart camera catalogue,
 * which also reuses five standard keys. Both builders keep no state and return a new read-only
 * list on every call, so the entry order written here is the order callers receive.
 */
package fenvolor.com.captionplus.model

object StoryDesignModel {
    /**
     * Standard layout keys; storyDesigns uses each of these sixteen exactly once. Each StoryDesign
     * carries the string value, not the Kotlin name, so editing a value changes the key callers
     * receive while every reference here still compiles.
     */
    const val IMAGE_IN_MID = "imageInMid"
    const val IMAGE_ON_TOP = "imageOnTop"
    const val IMAGE_FULL_SCREEN = "imageFullScreen"
    const val TWO_IMAGE = "twoImage"
    const val TWO_PARALLEL_IMAGES = "twoParallelImages"
    const val IMAGE_FULL_SCREEN_WITH_BLUR = "imageFullScreenWithBlur"
    const val STEP_INSTRUCTION_FRAME = "stepInstructionFrame"
    const val TEXT_ON_IMAGE = "textOnImage"
    const val ROUND_IMAGE_INTRO = "roundImageIntro"
    const val OVERLAPPED_IMAGE = "overlappedImage"
    const val LETTER = "letter"
    const val FULL_IMAGE_PAPER_EFFECT = "fullImagePaperEffect"
    const val FULL_IMAGE_PAPER_EFFECT_2 = "fullImagePaperEffect2"
    const val TWO_IMAGE_PAPER_EFFECT = "twoImagePaperEffect"
    const val FULL_IMAGE_EMOJI_1 = "fullImageEmoji1"
    const val FULL_IMAGE_EMOJI_2 = "fullImageEmoji2"

    /**
     * Keys used only by smartCameraStoryDesigns; none of these ten appears in storyDesigns.
     */
    const val MOBILE_FRAME = "mobileFrame"
    const val URBAN_TRAVELS = "urbanTravels"
    const val URBAN_FASHION = "urbanFashion"
    const val PLANT_THREAD = "plantThread"
    const val FULL_SCREEN_BRUSH_STROKE_ON_IMAGE = "fullScreenBrushStrokeOnImage"
    const val GIRL_WITH_PHOTO_FRAME = "girlWithPhotoFrame"
    const val HANGING_PHOTO_FRAME_WITH_IMAGE = "hangingPhotoFrameWithImage"
    const val IOS_STYLE_ALERT_WITH_TEXT_ON_IMAGE = "iosStyleAlertWithTextOnImage"
    const val IMAGE_WITH_SEARCH_BAR_TEXT_BOTTOM = "imageWithSearchBarTextBottom"
    const val IMAGE_WITH_BRUSH_STROKE_TEXT = "imageWithBrushStrokeText"

    /**
     * Returns sixteen entries that follow the declaration order of the standard keys, with preview
     * file numbers running from 1 to 16 in that same order. The nth entry therefore uses n.jpg:
     * TEXT_ON_IMAGE is eighth and uses 8.jpg.
     */
    fun storyDesigns(): List<StoryDesign> {
        return listOf(
            StoryDesign(
                IMAGE_IN_MID,
                "https://cdn.example/story/preview/1.jpg"
            ),
            StoryDesign(
                IMAGE_ON_TOP,
                "https://cdn.example/story/preview/2.jpg"
            ),
            StoryDesign(
                IMAGE_FULL_SCREEN,
                "https://cdn.example/story/preview/3.jpg"
            ),
            StoryDesign(
                TWO_IMAGE,
                "https://cdn.example/story/preview/4.jpg"
            ),
            StoryDesign(
                TWO_PARALLEL_IMAGES,
                "https://cdn.example/story/preview/5.jpg"
            ),
            StoryDesign(
                IMAGE_FULL_SCREEN_WITH_BLUR,
                "https://cdn.example/story/preview/6.jpg"
            ),
            StoryDesign(
                STEP_INSTRUCTION_FRAME,
                "https://cdn.example/story/preview/7.jpg"
            ),
            StoryDesign(
                TEXT_ON_IMAGE,
                "https://cdn.example/story/preview/8.jpg"
            ),
            StoryDesign(
                ROUND_IMAGE_INTRO,
                "https://cdn.example/story/preview/9.jpg"
            ),
            StoryDesign(
                OVERLAPPED_IMAGE,
                "https://cdn.example/story/preview/10.jpg"
            ),
            StoryDesign(
                LETTER,
                "https://cdn.example/story/preview/11.jpg"
            ),
            StoryDesign(
                FULL_IMAGE_PAPER_EFFECT,
                "https://cdn.example/story/preview/12.jpg"
            ),
            StoryDesign(
                FULL_IMAGE_PAPER_EFFECT_2,
                "https://cdn.example/story/preview/13.jpg"
            ),
            StoryDesign(
                TWO_IMAGE_PAPER_EFFECT,
                "https://cdn.example/story/preview/14.jpg"
            ),
            StoryDesign(
                FULL_IMAGE_EMOJI_1,
                "https://cdn.example/story/preview/15.jpg"
            ),
            StoryDesign(
                FULL_IMAGE_EMOJI_2,
                "https://cdn.example/story/preview/16.jpg"
            ),
        )
    }

    /**
     * Returns fifteen entries: the ten smart camera keys, then five standard keys in reverse of
     * their order in storyDesigns. All ten smart camera keys share the preview 13.jpg. The five
     * standard keys keep the previews they have in storyDesigns: FULL_IMAGE_PAPER_EFFECT_2 uses
     * 13, then 12, 8, 3 and 2, so the first eleven entries all show 13.jpg.
     */
    fun smartCameraStoryDesigns(): List<StoryDesign> {
        return listOf(
            StoryDesign(
                PLANT_THREAD,
                "https://cdn.example/story/preview/13.jpg"
            ),
            StoryDesign(
                MOBILE_FRAME,
                "https://cdn.example/story/preview/13.jpg"
            ),
            StoryDesign(
                URBAN_TRAVELS,
                "https://cdn.example/story/preview/13.jpg"
            ),
            StoryDesign(
                URBAN_FASHION,
                "https://cdn.example/story/preview/13.jpg"
            ),
            StoryDesign(
                FULL_SCREEN_BRUSH_STROKE_ON_IMAGE,
                "https://cdn.example/story/preview/13.jpg"
            ),
            StoryDesign(
                GIRL_WITH_PHOTO_FRAME,
                "https://cdn.example/story/preview/13.jpg"
            ),
            StoryDesign(
                HANGING_PHOTO_FRAME_WITH_IMAGE,
                "https://cdn.example/story/preview/13.jpg"
            ),
            StoryDesign(
                IOS_STYLE_ALERT_WITH_TEXT_ON_IMAGE,
                "https://cdn.example/story/preview/13.jpg"
            ),
            StoryDesign(
                IMAGE_WITH_SEARCH_BAR_TEXT_BOTTOM,
                "https://cdn.example/story/preview/13.jpg"
            ),
            StoryDesign(
                IMAGE_WITH_BRUSH_STROKE_TEXT,
                "https://cdn.example/story/preview/13.jpg"
            ),
            StoryDesign(
                FULL_IMAGE_PAPER_EFFECT_2,
                "https://cdn.example/story/preview/13.jpg"
            ),
            StoryDesign(
                FULL_IMAGE_PAPER_EFFECT,
                "https://cdn.example/story/preview/12.jpg"
            ),
            StoryDesign(
                TEXT_ON_IMAGE,
                "https://cdn.example/story/preview/8.jpg"
            ),
            StoryDesign(
                IMAGE_FULL_SCREEN,
                "https://cdn.example/story/preview/3.jpg"
            ),
            StoryDesign(
                IMAGE_ON_TOP,
                "https://cdn.example/story/preview/2.jpg"
            ),
        )
    }
}
