package com.almefen.flow.core.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The machine's analytics and crash-report choices: one row (key 0), kept when a user signs out.
 */
@Entity(tableName = "analytics_config")
data class AnalyticsConfigEntity(
    @PrimaryKey
    @ColumnInfo(name = "key")
    val key: Int = 0,
    @ColumnInfo(name = "analytics_enabled", defaultValue = "0")
    val analyticsEnabled: Boolean,
    @ColumnInfo(name = "crash_reporting_enabled", defaultValue = "0")
    val crashReportingEnabled: Boolean,
)
