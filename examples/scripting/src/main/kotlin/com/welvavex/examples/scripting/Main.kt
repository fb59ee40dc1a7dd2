/*
 * Runs a JavaScript form rule in a PlatformScriptEngine and prints what it decided. HostCallback
 * answers the functions the rule calls, serving fixed values and an in-memory cache. RULE is
 * wrapped together with a data script that defines `form`, then evaluated inside runBlocking. The
 * result's status, item status, attribute validations and action are read from the returned
 * object. With item 42 at pressure 31 and "minPressure" set to 40, the check 31 >= 40 fails, so
 * the rule takes its fail branch.
 */
package com.welvavex.examples.scripting

import com.welvavex.kmp.scripting.PlatformScriptEngine
import com.welvavex.kmp.scripting.ScriptCallbackInterface
import com.welvavex.kmp.scripting.ScriptWrapper
import com.welvavex.kmp.util.LogLevel
import com.welvavex.kmp.util.logLevelStateFlow
import kotlinx.coroutines.runBlocking

/** The host's side: the functions a form rule may call, answered from memory. */
class HostCallback : ScriptCallbackInterface {
    /**
     * The only item getDomainItem can find; any other id gives null.
     */
    private val domainItems = mapOf(42L to """{"id":42,"name":"Hydrant 42","pressure":31}""")
    /**
     * Backs cachePut, cacheGet and cacheRemove for the lifetime of this callback.
     */
    private val cache = mutableMapOf<String, String>()

    override fun log(message: String) = println("script: $message")
    /**
     * Lookups the example does not need return "[]" or null.
     */
    override fun getChildren(domainItemId: Long, includeUnsaved: Boolean, summary: Boolean, attributeDefinitionId: Long?): String? = "[]"
    override fun getDomainItem(domainItemId: Long): String? = domainItems[domainItemId]
    override fun getParentDomainItems(domainItemId: Long, summary: Boolean): String? = "[]"
    override fun getFormData(formType: String, formId: String): String? = null
    override fun executeRestRequest(url: String, headers: String, body: String, method: String): String? = null
    override fun getToken(): String? = null
    /**
     * Only "minPressure" is known; the rule turns "40" into a number with Number().
     */
    override fun getGlobalParameter(key: String): String? = if (key == "minPressure") "40" else null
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
     * Returns the removed value, or null if the key was absent.
     */
    override fun cacheRemove(key: String): String? = cache.remove(key)
    override fun triggerSync(taskSetName: String, foreground: Boolean): String? = null
    override fun getLastSyncDateMillis(): Long = 0L
    /**
     * Blocks the calling thread for the whole delay.
     */
    override fun sleep(millis: Long) = Thread.sleep(millis)
}

/** A form rule: checks the linked item's pressure against a global parameter. */
private val RULE = """
    javascript:
    const item = JSON.parse(UnityClient.getDomainItem(form.linkedDomainItemId));
    const min = Number(UnityClient.getGlobalParameter("minPressure"));
    log("checking " + item.name);
    if (item.pressure >= min) return { result: "success" };
    return {
        result: "fail",
        domainItem: { domainItemStatus: 3 },
        data: { attributes: {
            pressure: { value: item.pressure, validation: { level: "error", message: "Pressure below " + min } },
            inspector: form.user
        } },
        action: { name: "showMessage", data: { text: item.name + " needs service" } }
    };
""".trimIndent()

fun main() {
    // Switches off the GraalVM polyglot warning about running in interpreter-only mode; it is set
    // before the engine is created.
    System.setProperty("polyglot.engine.WarnInterpreterOnly", "false")
    // Keeps the library's logging at WARN and above.
    logLevelStateFlow.value = LogLevel.WARN
    val engine = PlatformScriptEngine()
    // Defines the `form` object that RULE reads: item 42 and the user "alice".
    val data = """var form = { linkedDomainItemId: 42, user: "alice" }"""
    // evalAsync is given runBlocking's scope, and runBlocking waits for its result.
    val result = runBlocking {
        engine.evalAsync(ScriptWrapper.wrapScriptAndScriptData(RULE, data), HostCallback(), this)
    } ?: error("no result")
    println("status: ${result.status}")
    println("domain item status: ${result.getDomainItemStatusId()}")
    println("data: ${result.data}")
    // Only attributes that carry a validation are printed; here pressure has level "error" and the
    // message "Pressure below 40".
    result.attributes?.forEach { (name, attribute) ->
        attribute.validation?.let { println("validation $name: ${it.level} ${it.message}") }
    }
    println("has attribute errors: ${result.hasAttributeErrors}")
    // The fail branch asks for "showMessage" with the text "Hydrant 42 needs service".
    println("action: ${result.action?.actionName} ${result.action?.data}")
}
