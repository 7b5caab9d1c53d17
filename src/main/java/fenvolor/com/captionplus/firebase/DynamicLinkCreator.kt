/*
 * Builds share URLs for stories, captions, contests and referral sharing, each naming this app's
 * package and carrying the target's id as the last path segment of the inner link. Every builder
 * overwrites the shared mdynamicLink field and returns it, so the field only ever holds the most
 * recently built string.
 */
package fenvolor.com.captionplus.firebase

import android.net.Uri

class DynamicLinkCreator {

    private var mdynamicLink: String? = null
    fun buildDynamicLink(storyId: String, imageUri: String): String {
        // Uri.encode keeps ":" and "/" but escapes other reserved characters, so an image URI such
        // as "a b&c" becomes "a%20b%26c" and cannot break the outer query string.
        mdynamicLink = "https://links-demo.example/?link=https://share-demo.example/article/"+ storyId +"&apn=fenvolor.com.captionplus&st=CaptionPlus&si="+ Uri.encode(imageUri, ":/") +"&utm_source=AndroidApp"
        return mdynamicLink as String
    }

    fun buildDynamicLinkForCaptions(captionId : String): String {
        mdynamicLink =  "https://links-demo.example/?link=https://share-demo.example/caption/"+captionId+"&apn=fenvolor.com.captionplus&st=CaptionPlus&utm_source=AndroidApp"
        return mdynamicLink as String
    }

    fun buildDynamicLinkForContest(contestId : String,imageUri: String): String {
        mdynamicLink = "https://links-demo.example/?link=https://share-demo.example/contest/"+contestId+"&apn=fenvolor.com.captionplus&st=CaptionPlus&si=${Uri.encode(imageUri, ":/")}&utm_source=AndroidApp"

        return mdynamicLink as String
    }

    fun buildDynamicLinkForAppSharing(referralId : String): String {
        mdynamicLink = "https://links-demo.example/?link=https://share-demo.example/appShare/$referralId&apn=fenvolor.com.captionplus&st=CaptionPlus&si=&utm_source=AndroidApp"
        return mdynamicLink as String
    }


}
