package com.welvavex.kmp.scripting

import java.util.Collections

/** Host side for the engine tests: records log lines and serves one domain item and a cache. */
class RecordingCallback : ScriptCallbackInterface {
    /**
     * The list is wrapped by Collections.synchronizedList, so single adds from different threads
     * do not interleave. Iterating over it still needs a lock on the list.
     */
    val logs: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val cache = mutableMapOf<String, String>()

    override fun log(message: String) { logs += message }
    override fun getChildren(domainItemId: Long, includeUnsaved: Boolean, summary: Boolean, attributeDefinitionId: Long?): String? = null
    /**
     * Only id 7 finds an item. Any other id gives null, as an unknown item would.
     */
    override fun getDomainItem(domainItemId: Long): String? = if (domainItemId == 7L) """{"id":7,"name":"Valve"}""" else null
    override fun getParentDomainItems(domainItemId: Long, summary: Boolean): String? = null
    override fun getFormData(formType: String, formId: String): String? = null
    override fun executeRestRequest(url: String, headers: String, body: String, method: String): String? = null
    override fun getToken(): String? = null
    override fun getGlobalParameter(key: String): String? = null
    override fun getLinkedDomainItemsForDomainItem(key: Long): String = "[]"
    override fun project(geometry: String, outSRID: Int): String? = null
    override fun getChildDomainItemsForDomainItem(key: Long): String = "[]"
    override fun getFeatureDetail(featureUrl: String): String? = null
    override fun getReplicaItem(replicaItemUrl: String): String? = null
    override fun getUser(id: Long): String? = null
    override fun findReplicaItems(replicaItemQueryUrl: String, exact: Boolean): String? = null
    override fun cachePut(key: String, value: String) { cache[key] = value }
    override fun cacheGet(key: String): String? = cache[key]
    /**
     * Gives the removed value, or null when the key was never put.
     */
    override fun cacheRemove(key: String): String? = cache.remove(key)
    override fun triggerSync(taskSetName: String, foreground: Boolean): String? = null
    override fun getLastSyncDateMillis(): Long = 0L
    override fun sleep(millis: Long) = Thread.sleep(millis)
}
