/*
 * Top-level app areas passed as trackEvent's first argument.
 */
package com.welvavex.kmp.core.analytics

enum class ProductArea {
    Projects,
    Documents,
    ActivityList,
    ActivityDetails,
    Sync,
    Map,
    Settings,
    GainSight
}
