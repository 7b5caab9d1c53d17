/*
 * Describes one contest that Gson parses from JSON, including its nested winners list, and the
 * Serializable marker lets an instance pass through Java serialization.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Java serialization of an instance succeeds only when every Winner in winners is serializable
 * too, and instructions and instructionImg read the contest_instructions keys.
 */
data class Contest(
    @SerializedName("_id")
    val id: String,
    @SerializedName("contest_id")
    val contestId: String,
    @SerializedName("contest_name")
    val contestName: String,
    @SerializedName("contest_body")
    val contestBody: String,
    @SerializedName("contest_img_app")
    val contestImgApp: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("contest_category")
    val contestCategory: String,
    @SerializedName("winners")
    val winners: List<Winner>,
    @SerializedName("contest_instructions")
    val instructions: String,
    @SerializedName("contest_instructions_img")
    val instructionImg: String
):Serializable
