/*
 * Holds one contest record that Gson reads from JSON, with each key mapped by SerializedName.
 * Serializable allows Java serialization.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ContestData(

        @SerializedName("_id")
        val id: String,
        @SerializedName("contest_id")
        val contestId: String,
        @SerializedName("contest_name")
        val contestName: String,
        @SerializedName("contest_category")
        val contestCategory: String
):Serializable
