/*
 * Turns the text a script returns into a read-only result holding a status, an optional domain
 * item, alert texts, per-attribute values with validation and score, and an optional action. The
 * constructor is private, so instances come only from fromError and parseJson. parseJson parses
 * the text once and hands the pieces to private helpers: parseAction for the action, and
 * parseAttributes with parseJsonToAttributeValidation for attributes, recursing into arrays of
 * objects. Blank, non-object, malformed or unrecognised input becomes UNKNOWN rather than an
 * exception leaving the parser. The remaining members only read back from the stored fields,
 * mostly from the attributes map.
 */
package com.welvavex.kmp.scripting

import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Wrapper around script result data.
 */
class ScriptResult private constructor(
    val status: Status,
    val domainItemNode: JsonElement?,
    val alertTitle: String,
    val alertMessage: String,
    val alertConfirmButtonLabel: String,
    val alertCancelButtonLabel: String,
    val attributes: Map<String, AttributeValidation>?,
    val action: ScriptAction? = null
) {
    companion object {
        /**
         * isLenient lets the parser accept input that strict JSON rejects, such as unquoted
         * strings.
         */
        private val jsonParser = Json { 
            isLenient = true
            ignoreUnknownKeys = true
        }

        /**
         * Create error result.
         */
        fun fromError(error: String?): ScriptResult {
            // The message goes through a string template, so fromError(null) stores the text
            // "null" as the "error" attribute value, which errorMessage then returns.
            return ScriptResult(
                status = Status.ERROR,
                domainItemNode = null,
                alertTitle = "",
                alertMessage = "",
                alertConfirmButtonLabel = "",
                alertCancelButtonLabel = "",
                attributes = mapOf(
                    "error" to AttributeValidation(
                        validation = null,
                        value = JsonPrimitive("$error"),
                        score = null
                    )
                )
            )
        }

        /**
         * Parse JSON string into ScriptResult.
         */
        fun parseJson(json: String): ScriptResult {
            // The whole raw script output is logged on every call.
            info("Parsing script result: $json")
            
            // These inputs return UNKNOWN before any parsing, with null attributes and no "error"
            // entry. Padded text such as " null " is not matched here and is handled by the
            // non-object check below instead.
            if (json.isBlank() || json == "null" || json == "undefined") {
                info("Empty script result '$json'")
                return ScriptResult(
                    status = Status.UNKNOWN,
                    domainItemNode = null,
                    alertTitle = "",
                    alertMessage = "",
                    alertConfirmButtonLabel = "",
                    alertCancelButtonLabel = "",
                    attributes = null
                )
            }

            return try {
                val jsonNode = jsonParser.parseToJsonElement(json)
                // Top-level arrays, primitives and JsonNull end here as UNKNOWN without
                // attributes.
                if (jsonNode !is JsonObject) {
                    info("Script result is not a valid JSON object")
                    return ScriptResult(
                        status = Status.UNKNOWN,
                        domainItemNode = null,
                        alertTitle = "",
                        alertMessage = "",
                        alertConfirmButtonLabel = "",
                        alertCancelButtonLabel = "",
                        attributes = null
                    )
                }

                val domainItemNode = jsonNode["domainItem"]
                // jsonPrimitive throws when "result" is an object or array. The catch below turns
                // that into UNKNOWN with the exception message as the "error" attribute.
                val resultNode = jsonNode["result"]?.jsonPrimitive
                // Data may be an object ("data":{...}) or a plain string error ("data":"...")
                val dataNode = jsonNode["data"]
                // Attributes are read from data.attributes first, then from top-level "attributes"
                val dataObject = dataNode as? JsonObject
                // The fallback applies only when data.attributes is absent. A non-object
                // data.attributes, such as a string, still wins, and parseAttributes then returns
                // null.
                val attributesNode = dataObject?.get("attributes") ?: jsonNode["attributes"]
                // Error from data.error, or data itself when it is a plain string
                val dataNodeError: String? = when (dataNode) {
                    is JsonObject -> dataNode["error"]?.jsonPrimitive?.content
                    is JsonNull -> null
                    is kotlinx.serialization.json.JsonPrimitive -> dataNode.content
                    else -> null
                }
                // Extract action from top-level
                val actionNode = jsonNode["action"] as? JsonObject
                // Even a non-string action name, such as an object, does not stop the parse,
                // because parseAction catches its own failures and returns null.
                val action = actionNode?.let { parseAction(it) }

                if (resultNode == null || !resultNode.isString) {
                    info("Cannot parse script result 'result' = '$resultNode'")
                    // On this path the domain item is kept, but attributes, the data error and the
                    // action are not.
                    return ScriptResult(
                        status = Status.UNKNOWN,
                        domainItemNode = domainItemNode,
                        alertTitle = "",
                        alertMessage = "",
                        alertConfirmButtonLabel = "",
                        alertCancelButtonLabel = "",
                        attributes = null
                    )
                }

                // Matching is exact and case-sensitive, so "Success" maps to UNKNOWN. Unlike the
                // earlier UNKNOWN returns, that case still keeps attributes, the data error and
                // the action.
                val status = when (resultNode.content) {
                    "success" -> Status.SUCCESS
                    "fail" -> Status.FAIL
                    "error" -> Status.ERROR
                    "alert_user_with_prompt" -> Status.ALERT_USER_WITH_PROMPT
                    "alert_user_with_warning" -> Status.ALERT_USER_WITH_WARNING
                    else -> {
                        info("Unknown script result 'result' = '${resultNode.content}'")
                        Status.UNKNOWN
                    }
                }

                var alertTitle = ""
                var alertMessage = ""
                var alertConfirmButtonLabel = ""
                var alertCancelButtonLabel = ""

                // Alert texts are read from the top-level object, not from data, and only for the
                // two alert statuses. All other statuses keep empty strings.
                if (status == Status.ALERT_USER_WITH_WARNING || status == Status.ALERT_USER_WITH_PROMPT) {
                    alertTitle = getTextFromNode(jsonNode, "alert_title")
                    alertMessage = getTextFromNode(jsonNode, "alert_message")
                    alertConfirmButtonLabel = getTextFromNode(jsonNode, "alert_confirm_button_label")
                    alertCancelButtonLabel = getTextFromNode(jsonNode, "alert_cancel_button_label")
                }

                // Parse attributes — use the resolved attributesNode (supports both data.attributes and flat attributes)
                var attributes = parseAttributes(attributesNode)

                // Propagate the data error as an "error" attribute (unless already set)
                if (dataNodeError != null && attributes?.get("error") == null) {
                    // A copy is made so the map from parseAttributes is never changed in place. A
                    // null map becomes a new map holding only "error".
                    val mutable = attributes?.toMutableMap() ?: mutableMapOf()
                    mutable["error"] = AttributeValidation(
                        validation = null,
                        value = JsonPrimitive(dataNodeError),
                        score = null
                    )
                    attributes = mutable
                }

                ScriptResult(
                    status = status,
                    domainItemNode = domainItemNode,
                    alertTitle = alertTitle,
                    alertMessage = alertMessage,
                    alertConfirmButtonLabel = alertConfirmButtonLabel,
                    alertCancelButtonLabel = alertCancelButtonLabel,
                    attributes = attributes,
                    action = action
                )
            } catch (e: Exception) {
                // A null exception message is stored as the text "null".
                info("Script result '$json' parsing failed: ${e.message}")
                ScriptResult(
                    status = Status.UNKNOWN,
                    domainItemNode = null,
                    alertTitle = "",
                    alertMessage = "",
                    alertConfirmButtonLabel = "",
                    alertCancelButtonLabel = "",
                    attributes = mapOf(
                        "error" to AttributeValidation(
                            validation = null,
                            value = JsonPrimitive("${e.message}"),
                            score = null
                        )
                    )
                )
            }
        }

        /**
         * Both keys must be present, but data may be any element. An explicit "data": null is a
         * JsonNull, not a Kotlin null, so it passes the check.
         */
        private fun parseAction(actionNode: kotlinx.serialization.json.JsonObject): ScriptAction? {
            return try {
                val actionName = actionNode["name"]?.jsonPrimitive?.content
                val actionData = actionNode["data"]
                if (actionName != null && actionData != null) {
                    info("Extracted action: $actionName")
                    ScriptAction(actionName, actionData)
                } else {
                    info("Invalid action structure")
                    null
                }
            } catch (e: Exception) {
                errorLog("Failed to parse action", e)
                null
            }
        }

        private fun parseAttributes(attributesNode: JsonElement?): Map<String, AttributeValidation>? {
            // A missing, null, primitive or array node gives null.
            if (attributesNode !is JsonObject) return null

            val attributes = mutableMapOf<String, AttributeValidation>()

            for ((fieldName, fieldValue) in attributesNode) {
                attributes[fieldName] = parseJsonToAttributeValidation(fieldValue)
            }

            // An empty object also gives null, so callers never see an empty map.
            return if (attributes.isEmpty()) null else attributes
        }

        private fun parseJsonToAttributeValidation(fieldValue: JsonElement): AttributeValidation {
            // A JSON null value is a JsonPrimitive here, so "x": null is stored with value
            // JsonNull and does appear in data.
            return when (fieldValue) {
                is JsonPrimitive -> {
                    AttributeValidation(validation = null, value = fieldValue, score = null)
                }
                is JsonObject -> {
                    // Both level and message are required, or validation stays null. Level is
                    // upper-cased, so "info" maps to INFO, while any unknown text such as "debug"
                    // falls back to WARNING. A non-primitive level or message throws into
                    // parseJson's catch.
                    val validation = fieldValue["validation"]?.let { validationNode ->
                        if (validationNode is JsonObject) {
                            val level = validationNode["level"]?.jsonPrimitive?.content
                            val message = validationNode["message"]?.jsonPrimitive?.content
                            if (level != null && message != null) {
                                ValidationInfo(
                                    level = when (level.uppercase()) {
                                        "INFO" -> ValidationLevel.INFO
                                        "ERROR" -> ValidationLevel.ERROR
                                        "WARNING" -> ValidationLevel.WARNING
                                        else -> ValidationLevel.WARNING
                                    },
                                    message = message
                                )
                            } else null
                        } else null
                    }

                    // A missing "value" or "score" key leaves that field null.
                    val value = fieldValue["value"]
                    val score = fieldValue["score"]

                    AttributeValidation(
                        validation = validation,
                        value = value,
                        score = score
                    )
                }
                is JsonArray -> {
                    // Each object element is parsed as an attribute object and reduced to its values;
                    // other elements (strings, numbers, empty objects) are kept as they are
                    val arrayElements = fieldValue.jsonArray.map { element ->
                        when (val elementAttributes = parseAttributes(element)) {
                            // Elements that are not objects, and empty objects, stay unchanged.
                            // Nested arrays are not descended into, because parseAttributes
                            // returns null for them. For example, [{"a":{"value":1}},"x",{}]
                            // becomes [{"a":1},"x",{}].
                            null -> element
                            else -> JsonObject(elementAttributes.mapValues { it.value.value ?: JsonNull })
                        }
                    }
                    AttributeValidation(
                        validation = null,
                        value = JsonArray(arrayElements),
                        score = null
                    )
                }
            }
        }

        private fun getTextFromNode(jsonNode: JsonObject, property: String): String {
            // A missing key or empty text gives "". An object or array throws into parseJson's
            // catch. JsonNull's content is the text "null", so "alert_title": null yields "null".
            return jsonNode[property]?.jsonPrimitive?.content?.takeIf { it.isNotEmpty() } ?: ""
        }
    }

    enum class Status {
        SUCCESS,
        FAIL,
        ERROR,
        ALERT_USER_WITH_WARNING,
        ALERT_USER_WITH_PROMPT,
        UNKNOWN
    }

    /**
     * Check if any attributes have validation errors.
     */
    val hasAttributeErrors: Boolean
        get() = attributes?.values?.any { 
            // Only ERROR level counts. WARNING and INFO entries, or a null attributes map, give
            // false.
            it.validation?.level == ValidationLevel.ERROR 
        } ?: false

    /**
     * Status checks.
     */
    fun isSuccess(): Boolean = status == Status.SUCCESS

    fun isFail(): Boolean = status == Status.FAIL

    fun isAlertUserWithWarning(): Boolean = status == Status.ALERT_USER_WITH_WARNING

    fun isAlertUserWithPrompt(): Boolean = status == Status.ALERT_USER_WITH_PROMPT

    /**
     * Get data values as a map.
     */
    val data: Map<String, JsonElement> get() {
        // A new map is built on each read. Attributes whose value is null are left out, while
        // JsonNull values are kept.
        val data = mutableMapOf<String, JsonElement>()

        attributes?.forEach { (fieldName, attribute) ->
            attribute.value?.let { data[fieldName] = it }
        }

        return data
    }

    /**
     * Get scores for all attributes.
     */
    fun getScores(): Map<String, JsonElement> {
        // Built like data: only attributes with a non-null score appear, and a new map is returned
        // on each call.
        val scores = mutableMapOf<String, JsonElement>()

        attributes?.forEach { (fieldName, attribute) ->
            attribute.score?.let { scores[fieldName] = it }
        }

        return scores
    }

    /**
     * Safely get domain item status from parsed JSON.
     */
    fun getDomainItemStatusId(): Long? {
        // longOrNull also parses string content, so "domainItemStatus": 7 and "domainItemStatus":
        // "7" both give 7. A missing key, JsonNull, or a domain item that is not an object gives
        // null.
        return domainItemNode?.let { node ->
            if (node is JsonObject) {
                // An object or array domainItemStatus gives null. A number that is not an
                // integer, or text that is not one, gives null.
                (node["domainItemStatus"] as? JsonPrimitive)?.longOrNull
            } else null
        }
    }

    /**
     * Get error message if present.
     */
    val errorMessage: String? get() {
        // This gives null when the "error" attribute's value is an object or array, which can happen
        // when it comes from the attributes in the script output.
        return (attributes?.get("error")?.value as? JsonPrimitive)?.content
    }
}
