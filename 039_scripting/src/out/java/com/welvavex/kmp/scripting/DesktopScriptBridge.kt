/*
 * Exposes host methods to GraalVM JavaScript guest code, which reaches them through the name from
 * callback.namespace that DesktopScriptExecutor binds. Three methods end a run: they build a
 * ScriptResult, either from a JSON string or from an error, and resume the waiting coroutine with
 * it. The other methods pass their arguments straight to the ScriptCallbackInterface and return
 * its value unchanged. Each instance serves one job and its continuation.
 */
package com.welvavex.kmp.scripting

import com.welvavex.kmp.util.info
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.isActive
import org.graalvm.polyglot.HostAccess

/**
 * Desktop implementation of script bridge - contains the actual bridge implementation.
 */
@Suppress("unused")
class DesktopScriptBridge(
    private val continuation: Continuation<ScriptResult>,
    private val callback: ScriptCallbackInterface,
    private val onCompletion: () -> Unit
) {
    /**
     * Resumes the continuation with the parsed result without first checking whether its coroutine
     * is still active, unlike complete.
     */
    @HostAccess.Export
    fun callback(result: String) {
        info("DesktopScriptBridge.callback called with result: $result")
        val scriptResult = ScriptResult.parseJson(result)
        continuation.resume(scriptResult)
    }

    /**
     * Works like callback but is guarded, so the result is parsed and delivered only while the
     * continuation's context is active.
     */
    @HostAccess.Export
    fun complete(result: String) {
        info("DesktopScriptBridge.complete called with result: $result")
        // isActive reads the context's Job, and a context with no Job counts as active, so the
        // result is still delivered in that case.
        if (continuation.context.isActive) {
            val scriptResult = ScriptResult.parseJson(result)
            continuation.resume(scriptResult)
        }
    }

    /**
     * Turns a guest-side error, which may be null, into an error ScriptResult through fromError
     * and resumes the waiting coroutine with it.
     */
    @HostAccess.Export
    fun failure(error: String?) {
        info("DesktopScriptBridge.failure called with error: $error")
        val scriptResult = ScriptResult.fromError(error)
        continuation.resume(scriptResult)
    }

    /**
     * From here down, each method passes its arguments straight to the callback and returns the
     * callback's value unchanged.
     */
    @HostAccess.Export
    fun log(message: String) {
        callback.log(message)
    }

    @HostAccess.Export
    fun getChildren(
        domainItemId: Long,
        includeUnsaved: Boolean,
        summary: Boolean,
        attributeDefinitionId: Long?
    ): String? = callback.getChildren(domainItemId, includeUnsaved, summary, attributeDefinitionId)

    @HostAccess.Export
    fun getDomainItem(domainItemId: Long): String? = callback.getDomainItem(domainItemId)

    @HostAccess.Export
    fun getParentDomainItems(domainItemId: Long, summary: Boolean): String? = callback.getParentDomainItems(domainItemId, summary)

    @HostAccess.Export
    fun getFormData(formType: String, formId: String): String? = callback.getFormData(formType, formId)

    /**
     * Headers and body arrive as single strings, and the callback implementation decides how to
     * read them.
     */
    @HostAccess.Export
    fun executeRestRequest(url: String, headers: String, body: String, method: String): String? {
        return callback.executeRestRequest(url, headers, body, method)
    }

    @HostAccess.Export
    fun getToken(): String? = callback.getToken()

    @HostAccess.Export
    fun getGlobalParameter(key: String): String? = callback.getGlobalParameter(key)

    @HostAccess.Export
    fun project(geometry: String, outSRID: Int): String? = callback.project(geometry, outSRID)

    @HostAccess.Export
    fun getFeatureDetail(featureUrl: String): String? = callback.getFeatureDetail(featureUrl)

    @HostAccess.Export
    fun getReplicaItem(replicaItemUrl: String): String? = callback.getReplicaItem(replicaItemUrl)

    @HostAccess.Export
    fun getUser(id: Long): String? = callback.getUser(id)

    @HostAccess.Export
    fun findReplicaItems(replicaItemQueryUrl: String, exact: Boolean): String? = callback.findReplicaItems(replicaItemQueryUrl, exact)

    @HostAccess.Export
    fun cachePut(key: String, value: String) = callback.cachePut(key, value)

    @HostAccess.Export
    fun cacheGet(key: String): String? = callback.cacheGet(key)

    @HostAccess.Export
    fun cacheRemove(key: String): String? = callback.cacheRemove(key)

    @HostAccess.Export
    fun triggerSync(taskSetName: String, foreground: Boolean): String? = callback.triggerSync(taskSetName, foreground)

    @HostAccess.Export
    fun getLastSyncDateMillis(): Long = callback.getLastSyncDateMillis()

    /**
     * Runs on the thread that is evaluating the script, which waits until the callback returns.
     */
    @HostAccess.Export
    fun sleep(millis: Long) = callback.sleep(millis)
}
