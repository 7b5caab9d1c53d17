/*
 * Describes the JSON reply to a purchase-creation request, read by Gson through the SerializedName
 * keys: a success flag and message wrap one Details record, which embeds the whole PlanOid object
 * rather than only its id. Gson fills fields by reflection, so a key missing from the reply leaves
 * that property null even though Kotlin declares it non-null.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class CreateUserPurchase(
    @SerializedName("details")
    val details: Details,
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
) {
    /**
     * Dates and prices are kept as raw strings; nothing here parses or validates them.
     */
    data class Details(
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
         * Because properties is List<Any>, Gson gives it no element type and builds each entry in
         * generic form, such as a map, string or double.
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
