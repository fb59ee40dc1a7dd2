/*
 * Declares the host services a script can reach, and DesktopScriptBridge forwards each exported
 * call to the matching method here. Data comes back as nullable strings. namespace defaults to
 * UnityClient and is the binding name under which the executor exposes the bridge.
 */
package com.welvavex.kmp.scripting

/**
 * Interface defining callback methods available to scripts.
 */
interface ScriptCallbackInterface {
    fun log(message: String)

    /**
     * attributeDefinitionId may be null, and the bridge passes on whatever the script supplies
     * unchanged.
     */
    fun getChildren(
        domainItemId: Long,
        includeUnsaved: Boolean,
        summary: Boolean,
        attributeDefinitionId: Long?
    ): String?

    fun getDomainItem(domainItemId: Long): String?

    fun getParentDomainItems(domainItemId: Long, summary: Boolean = false): String?

    fun getFormData(formType: String, formId: String): String?

    fun executeRestRequest(url: String, headers: String, body: String, method: String): String?

    fun getToken(): String?

    fun getGlobalParameter(key: String): String?

    fun project(geometry: String, outSRID: Int): String?

    fun getFeatureDetail(featureUrl: String): String?

    fun getReplicaItem(replicaItemUrl: String): String?

    fun getUser(id: Long): String?

    fun findReplicaItems(replicaItemQueryUrl: String, exact: Boolean): String?

    fun cachePut(key: String, value: String)

    fun cacheGet(key: String): String?

    fun cacheRemove(key: String): String?

    fun triggerSync(taskSetName: String, foreground: Boolean): String?

    fun getLastSyncDateMillis(): Long
    
    /**
     * Name under which the bridge is exposed to scripts.
     */
    val namespace: String
        get() = "UnityClient"

    /**
     * Takes a duration in milliseconds and returns nothing, so any waiting happens inside the
     * implementation.
     */
    fun sleep(millis: Long)
}
