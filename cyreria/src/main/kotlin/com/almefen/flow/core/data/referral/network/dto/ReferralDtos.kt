package com.almefen.flow.core.data.referral.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of `referral_codes`: the code a user hands out. */
@Serializable
data class ReferralCodeDto(
    @SerialName("user_id") val userId: String,
    val code: String,
)

/** A row of `referrals`: someone who signed up with the code of [referrerId]. */
@Serializable
data class ReferralDto(
    val id: String,
    @SerialName("referrer_id") val referrerId: String,
    @SerialName("referred_user_id") val referredUserId: String,
    @SerialName("referred_email") val referredEmail: String? = null,
    @SerialName("reward_words") val rewardWords: Int = 0,
    @SerialName("created_at") val createdAt: String,
)

/** A row of `referral_skips`: a user who chose not to enter a code. */
@Serializable
data class ReferralSkipDto(
    @SerialName("user_id") val userId: String,
)
