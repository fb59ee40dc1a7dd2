package com.almefen.flow.core.domain.auth.entities

/**
 * A user's word allowance for the current cycle: the monthly quota plus words earned through
 * referrals, and how many of each are used.
 */
data class UserUsage(
    val userId: String,
    val monthlyWordQuota: Int,
    val monthlyWordsUsed: Int,
    val rewardWordQuota: Int,
    val rewardWordsUsed: Int,
    val cycleStartDate: String,
) {
    val remainingWords: Int
        get() = (monthlyWordQuota - monthlyWordsUsed).coerceAtLeast(0) +
            (rewardWordQuota - rewardWordsUsed).coerceAtLeast(0)
}
