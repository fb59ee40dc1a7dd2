package com.welvavex.kmp.scripting

/**
 * Interface for handling JavaScript callbacks in a platform-agnostic way.
 */
 interface ScriptCallbackInterface {

    /**
     * Implementations get this fixed name unless they override the getter. The getter returns the
     * literal on every access and has no backing field.
     */
    val namespace: String
        get() = "UnityClient"

    /**
     * DesktopScriptBridge forwards script calls here with the arguments unchanged. Methods that
     * return String? can answer with null, and the bridge hands that back to the script as it is.
     */
    fun log(message: String)

    /**
     * Retrieves the child domain items for a given parent ID.
     *
     * @param domainItemId The unique identifier of the parent domain item.
     * @param includeUnsaved Whether unsaved items are included.
     * @param summary Whether a summary is requested.
     * @return the child domain items as a string, or `null`.
     */
     fun getChildren(domainItemId: Long, includeUnsaved: Boolean, summary: Boolean, attributeDefinitionId: Long?): String?

    /**
     * Retrieves a specific domain item by its ID.
     *
     * @param domainItemId The unique identifier of the domain item to retrieve.
     * @return the domain item as a string, or `null`.
     */
     fun getDomainItem(domainItemId: Long): String?

     fun getParentDomainItems(domainItemId: Long, summary: Boolean = false): String?

     fun getFormData(formType: String, formId: String): String?

     fun executeRestRequest(url: String, headers: String, body: String, method: String): String?

    /**
     * Get the token
     *
     */
     fun getToken(): String?

    /**
     * Get a global parameter
     *
     * @param key
     * @return the parameter value or null
     */
     fun getGlobalParameter(key: String): String?

     fun getLinkedDomainItemsForDomainItem(key: Long): String

    /**
     * Transform a single geometry.
     *
     * @param geometry
     * @param outSRID
     * @return the transformed geometry
     */
     fun project(geometry: String, outSRID: Int): String?

     fun getChildDomainItemsForDomainItem(key: Long): String

    /**
     * Get feature detail from the provided url string
     *
     * @param featureUrl
     * @return the feature detail
     */
     fun getFeatureDetail(featureUrl: String): String?

     fun getReplicaItem(replicaItemUrl: String): String?

     fun getUser(id: Long): String?

     fun findReplicaItems(replicaItemQueryUrl: String, exact: Boolean): String?

    /**
     * Put the respective value into the local cache
     *
     * @param key
     * @param value
     */
     fun cachePut(key: String, value: String)

    /**
     * Get the value corresponding to the key from the local cache.
     *
     * @param key
     * @return the cached value
     */
     fun cacheGet(key: String): String?

    /**
     * Remove the key-value pair from the local cache
     *
     * @param key
     * @return
     */
     fun cacheRemove(key: String): String?

    /**
     * Triggers a sync for the given task set
     *
     * @param taskSetName
     * @param foreground
     * @return
     */
     fun triggerSync(taskSetName: String, foreground: Boolean): String?

     fun getLastSyncDateMillis(): Long

     /**
      * DesktopScriptBridge.sleep calls this synchronously, so the script stays blocked for as long
      * as this takes.
      */
     fun sleep(millis: Long)

}
