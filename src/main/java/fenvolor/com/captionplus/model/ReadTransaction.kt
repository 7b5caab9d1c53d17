/*
 * Gson maps the JSON body of a transaction read response onto these classes: a success flag and
 * message wrap a list of transaction details. Each detail carries its plan and its user as full
 * nested objects under the plan_oid and user_oid keys, not as bare ids. Timestamps are kept as raw
 * strings and are not parsed here.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these classes by reflection rather than through the Kotlin constructor, so a key
 * missing from the JSON leaves its property null at runtime even though the declared type is
 * non-null.
 */
data class ReadTransaction(
    @SerializedName("details")
    val details: List<Detail>,
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
) {
    /**
     * transaction_amount and __v bind to Int, so a JSON number with a fractional part, such as
     * 99.5, makes Gson throw during parsing instead of rounding.
     */
    data class Detail(
        @SerializedName("created_at")
        val createdAt: String,
        @SerializedName("_id")
        val id: String,
        @SerializedName("payment_id")
        val paymentId: String,
        @SerializedName("plan_oid")
        val planOid: PlanOid,
        @SerializedName("transaction_amount")
        val transactionAmount: Int,
        @SerializedName("transaction_date")
        val transactionDate: String,
        @SerializedName("transaction_description")
        val transactionDescription: String,
        @SerializedName("transaction_expiry")
        val transactionExpiry: String,
        @SerializedName("transaction_id")
        val transactionId: String,
        @SerializedName("transaction_status")
        val transactionStatus: String,
        @SerializedName("updated_at")
        val updatedAt: String,
        @SerializedName("user_oid")
        val userOid: UserOid,
        @SerializedName("__v")
        val v: Int
    ) {
        /**
         * Filled from the object nested under plan_oid; the plan's _id lands in id and its plan_id
         * key in planId, which are two separate fields.
         */
        data class PlanOid(
            @SerializedName("created_at")
            val createdAt: String,
            @SerializedName("_id")
            val id: String,
            @SerializedName("installments")
            val installments: Int,
            @SerializedName("plan_charge")
            val planCharge: Int,
            @SerializedName("plan_expiry")
            val planExpiry: Int,
            @SerializedName("plan_for")
            val planFor: String,
            @SerializedName("plan_id")
            val planId: String,
            @SerializedName("plan_name")
            val planName: String,
            @SerializedName("plan_nature")
            val planNature: String,
            @SerializedName("plan_status")
            val planStatus: String,
            @SerializedName("plan_type")
            val planType: String,
            @SerializedName("updated_at")
            val updatedAt: String,
            @SerializedName("__v")
            val v: Int
        )

        /**
         * The List<Any> fields give no element type to Gson, so a JSON string becomes String, any
         * number becomes Double and an object becomes a LinkedTreeMap; readers must cast each
         * element.
         */
        data class UserOid(
            @SerializedName("_id")
            val id: String,
            @SerializedName("user_dp")
            val userDp: String,
            @SerializedName("user_favourites")
            val userFavourites: List<Any>,
            @SerializedName("user_id")
            val userId: String,
            @SerializedName("user_interests")
            val userInterests: List<Any>,
            @SerializedName("user_lang")
            val userLang: List<Any>,
            @SerializedName("user_status")
            val userStatus: String,
            @SerializedName("user_type")
            val userType: String,
            @SerializedName("user_UpVotes")
            val userUpVotes: List<Any>,
            @SerializedName("__v")
            val v: Int,
            @SerializedName("verified")
            val verified: Boolean
        )
    }
}
