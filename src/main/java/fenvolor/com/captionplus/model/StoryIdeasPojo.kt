/*
 * Supplies a fixed, in-code list of caption and image pairs, with no network or storage access.
 * The class has no fields, so any instance gives the same result.
 */
package fenvolor.com.captionplus.model

class StoryIdeasPojo {
    /**
     * Builds seven StoryIdeas on every call, with image file numbers falling from 9 to 3 in list
     * order. Captions and URLs are hard-coded, so changing them means editing this list.
     */
    fun storyIdeas(): List<StoryIdeas> {
        return listOf(
            StoryIdeas(
                storyCaption = "I put the “Pro” in procrastinate.",
                image = "https://cdn.example/story/9.webp",
            ),
            StoryIdeas(
                storyCaption = "Friday, my second favorite F word.",
                image = "https://cdn.example/story/8.webp",
            ),
            StoryIdeas(
                storyCaption = "When nothing goes right, go left.",
                image = "https://cdn.example/story/7.webp",
            ),
            StoryIdeas(
                storyCaption = "Sure, I do marathons. On Netflix.",
                image = "https://cdn.example/story/6.webp",
            ),
            StoryIdeas(
                storyCaption = "Do I run? Yes.. Out of time, patients and money.",
                image = "https://cdn.example/story/5.webp",
            ),
            StoryIdeas(
                storyCaption = "I like hashtags, because they look like waffles.",
                image = "https://cdn.example/story/4.webp",
            ),
            StoryIdeas(
                storyCaption = "ETC. End of Thinking Capacity.",
                image = "https://cdn.example/story/3.webp",
            ),
        )
    }
}
