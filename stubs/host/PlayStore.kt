/*
 * Stand-in for the Play Store's in-app billing service (tests and the start command only): the
 * service the real billing library 4.0.0 binds (action com.android.vending.billing.InAppBillingService.BIND,
 * package com.android.vending), answering the library's IInAppBillingService calls over a Binder
 * at API version 3: isBillingSupported, getSkuDetails, getBuyIntent. Its catalogue is the stand-in
 * server's plan rows, the ones read_plan serves: an active plan is a product with the plan's name,
 * price, period and description. It holds no purchases and takes no payment: the buy intent opens
 * its purchase sheet, which can only be cancelled, so every purchase flow ends USER_CANCELED.
 * install() registers it with Robolectric, as a device has the Play Store installed.
 */
package standin.host

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import standin.server.n
import standin.server.s

object PlayStore {
    const val PACKAGE = "com.android.vending"
    const val BIND = "com.android.vending.billing.InAppBillingService.BIND"

    /** Installs the store's package with its billing service, and answers a bind to it with the service. */
    fun install(app: Application) {
        val service = ComponentName(PACKAGE, InAppBillingService::class.java.name)
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter(BIND))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(BIND).setPackage(PACKAGE).setComponent(service), service, InAppBillingService(app))
    }
}

/** The store's IInAppBillingService, read and answered as its AIDL stub does. */
class InAppBillingService(private val context: Context) : Binder() {

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code !in IS_BILLING_SUPPORTED..GET_BUY_INTENT) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(DESCRIPTOR)
        val api = data.readInt()
        val caller = data.readString()!!
        reply!!.writeNoException()
        when (code) {
            IS_BILLING_SUPPORTED -> reply.writeInt(if (api == API && data.readString() in listOf(SUBS, INAPP)) OK else BILLING_UNAVAILABLE)
            GET_SKU_DETAILS -> {
                val type = data.readString()
                val skus = data.readTypedObject(Bundle.CREATOR)?.getStringArrayList("ITEM_ID_LIST")
                reply.writeTypedObject(answer(if (skus == null) DEVELOPER_ERROR else OK).apply {
                    putStringArrayList("DETAILS_LIST", ArrayList(skus.orEmpty().mapNotNull { product(it, type) }.map { details(it, caller) }))
                }, 0)
            }
            else -> {
                val product = product(data.readString(), data.readString())
                reply.writeTypedObject(if (product == null) answer(ITEM_UNAVAILABLE) else answer(OK).apply {
                    val sheet = Intent(context, PurchaseSheet::class.java).putExtra("details", details(product, caller))
                    putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, sheet, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
                }, 0)
            }
        }
        return true
    }

    private fun answer(code: Int) = Bundle().apply { putInt("RESPONSE_CODE", code) }

    /** The plan row sold as [sku] with [type]: an active plan, a "subs" product if it is a subscription. */
    private fun product(sku: String?, type: String?) = StandInServer.rows("plans").firstOrNull {
        it.s("ProductID") == sku && it.s("plan_status") == "active" && type == (if (it.s("plan_nature") == "subscription") SUBS else INAPP)
    }

    /** The product's details as the store sends them; its title names the caller's app, as on a device. */
    private fun details(plan: JsonObject, caller: String): String {
        val app = context.packageManager.let { it.getApplicationLabel(it.getApplicationInfo(caller, 0)) }
        return JSONObject().put("productId", plan.s("ProductID"))
            .put("type", if (plan.s("plan_nature") == "subscription") SUBS else INAPP)
            .put("title", "${plan.s("plan_name")} ($app)").put("name", plan.s("plan_name"))
            .put("description", plan.s("description")).put("price", plan.s("price"))
            .put("price_amount_micros", plan.n("plan_charge") * 1_000_000).put("price_currency_code", plan.s("price_currency_code"))
            .put("subscriptionPeriod", plan.s("subscriptionPeriod")).toString()
    }

    companion object {
        const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"
        const val API = 3
        const val IS_BILLING_SUPPORTED = 1
        const val GET_SKU_DETAILS = 2
        const val GET_BUY_INTENT = 3
        const val SUBS = "subs"
        const val INAPP = "inapp"
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
    }
}

/**
 * The store's purchase sheet: the product, its price and period. No payment method is set up
 * here, so it offers only Cancel; leaving it in any way answers USER_CANCELED.
 */
class PurchaseSheet : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val product = JSONObject(intent.getStringExtra("details")!!)
        setResult(RESULT_CANCELED, Intent().putExtra("RESPONSE_CODE", InAppBillingService.USER_CANCELED))
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply {
                id = android.R.id.text1
                text = listOf(product.getString("title"), product.getString("price") + " / " + product.getString("subscriptionPeriod"),
                    product.getString("description"), "No payment method is set up on this device.").joinToString("\n")
            })
            addView(Button(context).apply { id = android.R.id.button2; text = "Cancel"; setOnClickListener { finish() } })
        })
    }
}
