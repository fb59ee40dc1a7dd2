package com.welvavex.kmp.core.analytics

/**
 * Platform-neutral analytics contract. Property maps allow null values, so implementations must
 * accept them.
 */
interface AnalyticsInterface {
    fun initializeAnalytics(configuration:Map<String,String>)
    fun identifyUser(properties:Map<String,Any?>)
    fun screenView(screen:ScreenName,properties:Map<String,Any?>)
    /**
     * subfeature cannot be null; an event without one gets SubFeature.None.
     */
    fun trackEvent(area:ProductArea,feature:ProductFeature,subfeature:SubFeature = SubFeature.None,properties:Map<String,Any?> = emptyMap())
    fun stopAnalytics()

}
