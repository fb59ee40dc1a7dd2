package com.almefen.flow.core.domain.analytics.repository

/**
 * Whether usage analytics may be sent from this installation.
 */
interface AnalyticsConfigRepository {
    fun isAnalyticsEnabled(): Boolean
}
