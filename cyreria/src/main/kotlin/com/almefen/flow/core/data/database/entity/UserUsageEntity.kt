package com.almefen.flow.core.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Cached snapshot of the user's word-quota counters.
 */
@Entity(tableName = "user_usage")
data class UserUsageEntity(
    @PrimaryKey
    @ColumnInfo(name = "user_id")
    val userId: String,

    @ColumnInfo(name = "monthly_word_quota")
    val monthlyWordQuota: Int,

    @ColumnInfo(name = "monthly_words_used")
    val monthlyWordsUsed: Int,

    @ColumnInfo(name = "reward_word_quota")
    val rewardWordQuota: Int,

    @ColumnInfo(name = "reward_words_used")
    val rewardWordsUsed: Int,

    @ColumnInfo(name = "cycle_start_date")
    val cycleStartDate: String
)
