package fenvolor.com.captionplus.model

/**
 * Every counter starts at zero and captionId starts empty. As a plain class, instances compare by
 * identity, not by field values.
 */
class CaptionScoreData {
    var id: Long = 0
    var captionId: String = ""
    var Altered:Int=0
    var Whatsapped:Int=0
    var Copied:Int=0
    var Shared:Int=0
    var DownVote:Int=0
    var UpVote:Int=0
    var ProfileVisited:Int=0
    var Bookmarked:Int=0
    var UnBookmarked:Int =0
}
