/*
 * Pairs one story caption with the URL of its image.
 */
package fenvolor.com.captionplus.model

data class StoryIdeas(
    val storyCaption: String,
    val image: String,
)
