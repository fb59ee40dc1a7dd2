package com.welvavex.kmp.scripting

import com.welvavex.kmp.util.info
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlinx.coroutines.isActive
import org.graalvm.polyglot.HostAccess

/**
 * Bridge between JavaScript and Kotlin callback for desktop
 */
class DesktopScriptBridge(
    private val continuation: Continuation<ScriptResult>,
    private val callback: ScriptCallbackInterface,
    private val onCompletion: () -> Unit
) {
    @HostAccess.Export
    fun callback(result: String) {
        info("DesktopScriptBridge.callback called with result: $result")
        continuation.resumeWith(Result.success(ScriptResult.parseJson(result)))
    }

    @HostAccess.Export
    fun complete(result: String) {
        info("DesktopScriptBridge.complete called with result: $result")

        // complete resumes only while the waiting coroutine's Job is active, so a caller that was
        // cancelled or has finished gets no value. A context with no Job counts as active.
        if (continuation.context.isActive) {
            continuation.resumeWith(Result.success(ScriptResult.parseJson(result)))
        }
    }

    @HostAccess.Export
    fun failure(error: String?) {
        info("DesktopScriptBridge.failure called with error: $error")

        // A script error is passed as a successful Result that holds ScriptResult.fromError, so
        // the waiting coroutine gets a value and not an exception. error may be null.
        continuation.resumeWith(Result.success(ScriptResult.fromError(error)))
    }


    @HostAccess.Export
    fun log(message: String) {
        return callback.log(message)
    }

    /**
     * Retrieves the child domain items for a given parent ID.
     *
     * @param domainItemId The unique identifier of the parent domain item.
     * @param includeUnsaved Whether unsaved items are included.
     * @param summary Whether a summary is requested.
     * @param attributeDefinitionId Optional attribute definition filter.
     * @return the child domain items as a string, or `null`.
     */
    @HostAccess.Export
    fun getChildren(domainItemId: Long, includeUnsaved: Boolean, summary: Boolean, attributeDefinitionId: Long?): String? {
        return callback.getChildren(domainItemId, includeUnsaved, summary, attributeDefinitionId)
    }

    /**
     * Retrieves a specific domain item by its ID.
     *
     * @param domainItemId The unique identifier of the domain item to retrieve.
     * @return the domain item as a string, or `null`.
     */
    @HostAccess.Export
    fun getDomainItem(domainItemId: Long): String? {
        return callback.getDomainItem(domainItemId)
    }

    /**
     * The script must pass summary itself. The false default on ScriptCallbackInterface applies
     * only to Kotlin callers.
     */
    @HostAccess.Export
    fun getParentDomainItems(domainItemId: Long, summary: Boolean): String? {
        return callback.getParentDomainItems(domainItemId, summary)
    }

    @HostAccess.Export
    fun getFormData(formType: String, formId: String): String? {
        return callback.getFormData(formType, formId)
    }

    @HostAccess.Export
    fun executeRestRequest(url: String, headers: String, body: String, method: String): String? {
        return callback.executeRestRequest(url, headers, body, method)
    }

    /**
     * Unlike most lookups here, this and getChildDomainItemsForDomainItem return a non-null
     * String.
     */
    @HostAccess.Export
    fun getLinkedDomainItemsForDomainItem(key: Long): String {
        return callback.getLinkedDomainItemsForDomainItem(key)
    }

    @HostAccess.Export
    fun getChildDomainItemsForDomainItem(key: Long): String {
        return callback.getChildDomainItemsForDomainItem(key)
    }

    /**
     * Get the token
     *
     */
    @HostAccess.Export
    fun getToken(): String? {
        return callback.getToken()
    }

    /**
     * Get a global parameter
     *
     * @param key
     * @return the parameter value or null
     */
    @HostAccess.Export
    fun getGlobalParameter(key: String): String? {
        return callback.getGlobalParameter(key)
    }

    /**
     * Transform a single geometry.
     *
     * @param geometry
     * @param outSRID
     * @return the transformed geometry
     */
    @HostAccess.Export
    fun project(geometry: String, outSRID: Int): String? {
        return callback.project(geometry, outSRID)
    }

    /**
     * Get feature detail from the provided url string
     *
     * @param featureUrl
     * @return the feature detail
     */
    @HostAccess.Export
    fun getFeatureDetail(featureUrl: String): String? {
        return callback.getFeatureDetail(featureUrl)
    }

    @HostAccess.Export
    fun getReplicaItem(replicaItemUrl: String): String? {
        return callback.getReplicaItem(replicaItemUrl)
    }

    @HostAccess.Export
    fun getUser(id: Long): String? {
        return callback.getUser(id)
    }

    @HostAccess.Export
    fun findReplicaItems(replicaItemQueryUrl: String, exact: Boolean): String? {
        return callback.findReplicaItems(replicaItemQueryUrl, exact)
    }

    /**
     * Put the respective value into the local cache
     *
     * @param key
     * @param value
     */
    @HostAccess.Export
    fun cachePut(key: String, value: String) {
        callback.cachePut(key, value)
    }

    /**
     * Get the value corresponding to the key from the local cache.
     *
     * @param key
     * @return the cached value
     */
    @HostAccess.Export
    fun cacheGet(key: String): String? {
        return callback.cacheGet(key)
    }

    /**
     * Remove the key-value pair from the local cache
     *
     * @param key
     * @return
     */
    @HostAccess.Export
    fun cacheRemove(key: String): String? {
        return callback.cacheRemove(key)
    }

    /**
     * Triggers a sync for the given task set
     *
     * @param taskSetName
     * @param foreground
     * @return
     */
    @HostAccess.Export
    fun triggerSync(taskSetName: String, foreground: Boolean): String? {
        return callback.triggerSync(taskSetName, foreground)
    }

    @HostAccess.Export
    fun getLastSyncDateMillis(): Long {
        return callback.getLastSyncDateMillis()
    }

    /**
     * This runs synchronously, so the calling script does not go on until callback.sleep returns.
     */
    @HostAccess.Export
    fun sleep(millis: Long) {
        callback.sleep(millis)
    }
}
