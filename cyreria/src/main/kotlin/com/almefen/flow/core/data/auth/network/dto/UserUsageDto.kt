package com.almefen.flow.core.data.auth.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of the `user_word_usage` table: the user's monthly and reward word quotas and use. */
@Serializable
data class UserUsageDto(
    @SerialName("user_id") val userId: String,
    @SerialName("monthly_word_quota") val monthlyWordQuota: Int,
    @SerialName("monthly_words_used") val monthlyWordsUsed: Int,
    @SerialName("reward_word_quota") val rewardWordQuota: Int = 0,
    @SerialName("reward_words_used") val rewardWordsUsed: Int = 0,
    @SerialName("cycle_start_date") val cycleStartDate: String,
)
