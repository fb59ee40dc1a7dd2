/*
 * Wraps a Supabase client for subscription data. Plans, the current user's subscription and
 * payment history are read straight from Postgrest tables, while checkout and subscription changes
 * are sent as JSON to edge functions whose text replies are decoded with the injected Json.
 * User-scoped calls take the user id from the session held by the client's auth module, so a user
 * must be signed in first. Without one, getUserSubscription returns null, but getPaymentHistory
 * and updateUsageStats throw IllegalStateException.
 */
package com.almefen.flow.core.data.subscription.network.api

import com.almefen.flow.core.data.subscription.network.dto.CheckoutSessionDto
import com.almefen.flow.core.data.subscription.network.dto.ManageSubscriptionResponseDto
import com.almefen.flow.core.data.subscription.network.dto.PaymentHistoryDto
import com.almefen.flow.core.data.subscription.network.dto.SubscriptionPlanDto
import com.almefen.flow.core.data.subscription.network.dto.UsageStatsDto
import com.almefen.flow.core.data.subscription.network.dto.UserSubscriptionDto
import com.almefen.flow.core.domain.models.BillingCycle
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.time.Clock

class SubscriptionApi(
    private val supabaseClient: SupabaseClient,
    private val json: Json
) {
    suspend fun getAvailablePlans(): List<SubscriptionPlanDto> {
        return supabaseClient.from("subscription_plans")
            .select(columns = Columns.ALL) {
                filter {
                    // Only plans whose active flag is true come back; if none are active the
                    // result is an empty list, not an error.
                    SubscriptionPlanDto::isActive eq true
                }
            }
            .decodeList<SubscriptionPlanDto>()
    }

    /**
     * Null covers three cases: no signed-in user, no row for that user, or any exception during
     * the query or decoding, which is printed and swallowed.
     */
    suspend fun getUserSubscription(): UserSubscriptionDto? {
        val user = supabaseClient.auth.currentUserOrNull()
        if (user == null) {
            println("❌ No authenticated user found")
            return null
        }
        println("✅ User authenticated: ${user.id}")

        return try {
            supabaseClient.from("user_subscriptions")
                .select(columns = Columns.ALL) {
                    filter {
                        UserSubscriptionDto::userId eq user.id
                    }
                }
                .decodeList<UserSubscriptionDto>()
                .firstOrNull()
        }catch (e: Exception){
            println("❌ Exception in getUserSubscription: ${e.message}")
            println("🔍 Exception type: ${e::class.simpleName}")
            e.printStackTrace()
            null
        }
    }

    suspend fun createCheckoutSession(
        planId: String,
        billingCycle: BillingCycle,
        successUrl: String,
        cancelUrl: String
    ): CheckoutSessionDto {
        val requestBody = buildJsonObject {
            put("planId", planId)
            // The enum name is lowercased, so a constant named MONTHLY would be sent as "monthly";
            // changePlan encodes the cycle the same way.
            put("billingCycle", billingCycle.name.lowercase())
            put("successUrl", successUrl)
            put("cancelUrl", cancelUrl)
        }
        println("Alex createCheckoutSession requestBody $requestBody")
        val response = supabaseClient.functions.invoke(
            function = "create-checkout-session",
            body = requestBody
        )

        // The reply is read as text so it can be printed before decoding; a body that does not fit
        // CheckoutSessionDto makes decodeFromString throw.
        val responseBody = response.bodyAsText()
        println("Alex createCheckoutSession response: $responseBody")
        return json.decodeFromString<CheckoutSessionDto>(responseBody)
    }

    /**
     * Cancel, reactivate and change-plan all call the same manage-subscription function and differ
     * only in the action field; each returns the message field of the decoded reply.
     */
    suspend fun cancelSubscription(): String {
        val requestBody = buildJsonObject {
            put("action", "cancel")
        }

        val response = supabaseClient.functions.invoke(
            function = "manage-subscription",
            body = requestBody
        )

        val responseBody = response.bodyAsText()
        val result = json.decodeFromString<ManageSubscriptionResponseDto>(responseBody)
        return result.message
    }

    suspend fun reactivateSubscription(): String {
        val requestBody = buildJsonObject {
            put("action", "reactivate")
        }

        val response = supabaseClient.functions.invoke(
            function = "manage-subscription",
            body = requestBody
        )

        val responseBody = response.bodyAsText()
        val result = json.decodeFromString<ManageSubscriptionResponseDto>(responseBody)
        return result.message
    }

    suspend fun changePlan(planId: String, billingCycle: BillingCycle): String {
        val requestBody = buildJsonObject {
            put("action", "change_plan")
            put("planId", planId)
            put("billingCycle", billingCycle.name.lowercase())
        }

        val response = supabaseClient.functions.invoke(
            function = "manage-subscription",
            body = requestBody
        )

        val responseBody = response.bodyAsText()
        val result = json.decodeFromString<ManageSubscriptionResponseDto>(responseBody)
        return result.message
    }

    suspend fun getPaymentHistory(): List<PaymentHistoryDto> {
        // Unlike getUserSubscription, a missing session throws here instead of yielding null or an
        // empty list.
        val user = supabaseClient.auth.currentUserOrNull() ?: throw IllegalStateException("User not authenticated")

        // Returns every payment row for the user, with no ordering or paging applied.
        return supabaseClient.from("payment_history")
            .select(columns = Columns.ALL) {
                filter {
                    PaymentHistoryDto::userId eq user.id
                }
            }
            .decodeList<PaymentHistoryDto>()
    }

    /**
     * The given values overwrite the stored counters rather than adding to them, so callers must
     * pass running totals. The update also stamps lastUsageUpdate with the current time.
     */
    suspend fun updateUsageStats(transcriptionsUsed: Int, minutesUsed: Double) {
        val user = supabaseClient.auth.currentUserOrNull() ?: throw IllegalStateException("User not authenticated")

        supabaseClient.from("user_subscriptions")
            .update(
                UsageStatsDto(
                    transcriptionsUsed = transcriptionsUsed,
                    minutesUsed = minutesUsed,
                    lastUsageUpdate = getCurrentTimestamp()
                )
            ) {
                filter {
                    // The filter matches on user id alone, so every subscription row for that user
                    // is updated.
                    UserSubscriptionDto::userId eq user.id
                }
            }
    }

    // Epoch seconds as a string
    private fun getCurrentTimestamp(): String {
        // Fractions of a second are dropped, so an instant at 1700000000.9 seconds is stored as
        // "1700000000".
        return Clock.System.now().epochSeconds.toString()
    }
}
