/*
 * Implements the analytics interface behind one private enabled flag: identifyUser, screenView and
 * trackEvent return at once while it is false, and stopAnalytics turns it off.
 */
package com.welvavex.kmp.core.analytics

class DesktopAnalytics:AnalyticsInterface {
    private var enabled = false;
    override fun initializeAnalytics(configuration:Map<String,String>){
        val gainsightKey = configuration.get(GAINSIGHT_KEY)?:""
    }
    override fun identifyUser(properties:Map<String,Any?>){
        if(!enabled)return
    }
    override fun screenView(screen:ScreenName,properties:Map<String,Any?>){
        if(!enabled)return
    }
    override fun trackEvent(area:ProductArea,feature:ProductFeature,subfeature:SubFeature,properties:Map<String,Any?>){
        if(!enabled)return
    }

    /**
     * Returns early when already disabled, so calling stop twice changes nothing.
     */
    override fun stopAnalytics() {
        if(!enabled)return
        enabled=false

    }
}
