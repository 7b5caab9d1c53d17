/*
 * Holds a transaction-validation response read from JSON, with each snake_case key mapped to a
 * Kotlin property through @SerializedName.
 */
package fenvolor.com.captionplus.model

import com.google.gson.annotations.SerializedName

data class ValidateTransaction(
    @SerializedName("details")
    val details: List<Detail>,
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
) {
    /**
     * One entry of the details list; the amount is an Int, while the expiry stays a raw String.
     */
    data class Detail(
        @SerializedName("transaction_amount")
        val transactionAmount: Int,
        @SerializedName("transaction_description")
        val transactionDescription: String,
        @SerializedName("transaction_expiry")
        val transactionExpiry: String,
        @SerializedName("transaction_type")
        val transactionType: String
    )
}
