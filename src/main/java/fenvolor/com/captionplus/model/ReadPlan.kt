/*
 * Gson maps a plan-list JSON reply onto these classes: the outer object holds the success flag and
 * message, and each element of its details array becomes one Detail.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class ReadPlan(
    @SerializedName("details")
    val details: List<Detail>,
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
) {
    data class Detail(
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
