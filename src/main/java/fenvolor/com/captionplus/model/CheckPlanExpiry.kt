/*
 * Describes the JSON reply of a plan-expiry check for Gson to fill: a success flag and message,
 * plus a list of purchase records, each with its full plan nested inside. Gson matches fields by
 * the SerializedName keys, not by the Kotlin property names.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

/**
 * Gson does not enforce Kotlin non-null types, so a key missing from the JSON leaves that property
 * null.
 */
data class CheckPlanExpiry(
    @SerializedName("details")
    val details: List<Detail>,
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
) {
    /**
     * One purchase record; the dates stay as raw strings, so any expiry comparison must parse them
     * first.
     */
    data class Detail(
        @SerializedName("end_date")
        val endDate: String,
        @SerializedName("_id")
        val id: String,
        @SerializedName("plan_oid")
        val planOid: PlanOid,
        @SerializedName("ProductID")
        val productID: String,
        @SerializedName("start_date")
        val startDate: String,
        @SerializedName("transaction_id")
        val transactionId: String,
        @SerializedName("user_oid")
        val userOid: String,
        @SerializedName("user_purchase_id")
        val userPurchaseId: String,
        @SerializedName("UserPurchase_status")
        val userPurchaseStatus: String,
        @SerializedName("__v")
        val v: Int
    ) {
        /**
         * The plan is embedded as a whole object. Its price stays a string, and Gson fills the
         * untyped properties list with maps, lists, strings or doubles.
         */
        data class PlanOid(
            @SerializedName("description")
            val description: String,
            @SerializedName("_id")
            val id: String,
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
            @SerializedName("price")
            val price: String,
            @SerializedName("price_currency_code")
            val priceCurrencyCode: String,
            @SerializedName("ProductID")
            val productID: String,
            @SerializedName("properties")
            val properties: List<Any>,
            @SerializedName("SKU")
            val sKU: String,
            @SerializedName("skuDetailsToken")
            val skuDetailsToken: String,
            @SerializedName("subscriptionPeriod")
            val subscriptionPeriod: String,
            @SerializedName("__v")
            val v: Int
        )
    }
}
