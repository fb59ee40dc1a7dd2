package com.welvavex.kmp.scripting

import com.welvavex.kmp.util.info
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Represents the result of executing a script.
 * Strongly typed wrapper around the JSON result of the script.
 * 
 * Expected JSON structure:
 * {
 *     "domainItem": { ... },
 *     "data": {
 *         "attributes": {
 *             "fieldname": { "value": ..., "score": ..., "validation": {...} }
 *         }
 *     },
 *     "result": "success" | "fail" | "error" | "alert_user_with_warning" | "alert_user_with_prompt" | "unknown"
 * }
 */
class ScriptResult private constructor(
    val status: Status,
    val domainItemNode: JsonElement?,
    val alertTitle: String,
    val alertMessage: String,
    val alertConfirmButtonLabel: String,
    val alertCancelButtonLabel: String,
    val attributes: Map<String, AttributeValidation>?
) {
    /**
     * Script execution result status.
     */
    enum class Status {
        SUCCESS, FAIL, ERROR, ALERT_USER_WITH_WARNING, ALERT_USER_WITH_PROMPT, UNKNOWN
    }

    /**
     * Returns true if the script executed successfully.
     */
    fun isSuccess(): Boolean = status == Status.SUCCESS

    /**
     * Returns true if the script failed validation.
     */
    fun isFail(): Boolean = status == Status.FAIL

    /**
     * Returns true if the script wants to alert the user with a warning.
     */
    fun isAlertUserWithWarning(): Boolean = status == Status.ALERT_USER_WITH_WARNING

    /**
     * Returns true if the script wants to alert the user with prompt.
     */
    fun isAlertUserWithPrompt(): Boolean = status == Status.ALERT_USER_WITH_PROMPT

    /**
     * Checks if there are any attribute level validation errors.
     */
    val hasAttributeErrors: Boolean
        get() = attributes?.values?.any { it.validation?.level == ValidationLevel.ERROR } ?: false

    /**
     * Gets a map of all attribute values (the raw 'value' field).
     */
    fun getData(): Map<String, JsonElement> {
        val data = mutableMapOf<String, JsonElement>()
        // Attributes without a value are left out. With no attributes the map is empty, never
        // null.
        attributes?.forEach { (fieldName, attributeValidation) ->
            attributeValidation.value?.let { data[fieldName] = it }
        }
        return data
    }

    /**
     * Gets a map of all attribute scores.
     */
    fun getScores(): Map<String, JsonElement> {
        val scores = mutableMapOf<String, JsonElement>()
        // Attributes without a score are left out. With no attributes the map is empty, never
        // null.
        attributes?.forEach { (fieldName, attributeValidation) ->
            attributeValidation.score?.let { scores[fieldName] = it }
        }
        return scores
    }

    /**
     * Returns the domainItemStatus ID from the domainItem node, if present.
     */
    fun getDomainItemStatusId(): Long? {
        // Returns null when "domainItemStatus" is missing, JSON null, an object or array, or not
        // an integer.
        return ((domainItemNode as? JsonObject)?.get("domainItemStatus") as? JsonPrimitive)?.longOrNull
    }

    /**
     * Gets the error message from the attributes if present.
     * Checks for an "error" field in the attributes map.
     * 
     * @return The error message string, or null if no error field exists.
     */
    fun getErrorMessage(): String? {
        return (attributes?.get("error")?.value as? JsonPrimitive)?.content
    }

    companion object {
        private val jsonParser = Json { 
            isLenient = true
            ignoreUnknownKeys = true
        }

        /**
         * Creates a ScriptResult from an error message.
         */
        fun fromError(error: String?): ScriptResult {
            return ScriptResult(
                status = Status.ERROR,
                domainItemNode = null,
                alertTitle = "",
                alertMessage = "",
                alertConfirmButtonLabel = "",
                alertCancelButtonLabel = "",
                attributes = mapOf(
                    "error" to AttributeValidation(value = JsonPrimitive("$error"), score = null, validation = null)
                )
            )
        }

        /**
         * Parses the JSON result from the script execution.
         */
        fun parseJson(json: String): ScriptResult {
            info("Parsing script result: $json")

            // The literal texts "null" and "undefined" count as empty, like a blank string. The
            // result is UNKNOWN with no attributes, so getErrorMessage() returns null.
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

            try {
                val jsonNode = jsonParser.parseToJsonElement(json)
                // Valid JSON that is an array or scalar also gives UNKNOWN, with no error
                // attribute.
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
                // Parse result string
                val resultNode = jsonNode["result"]?.jsonPrimitive

                // Parse attributes
                val dataNode = jsonNode["data"]
                // "data.attributes" wins; the top-level "attributes" is used only when the former
                // is absent.
                var attributesNode = (dataNode as? JsonObject)?.get("attributes")
                if (attributesNode == null) {
                    attributesNode = jsonNode["attributes"]
                }

                // Read before "result" is checked, so a non-primitive data.error throws and the
                // result becomes UNKNOWN even when "result" is valid. A primitive "data" (as in
                // {result: "error", data: e.message}) is itself taken as the error text.
                val dataNodeError: String? = when (dataNode) {
                    is JsonObject -> dataNode.get("error")?.jsonPrimitive?.content
                    is JsonNull -> null
                    is JsonPrimitive -> dataNode.content
                    else -> null
                }

                // A missing or non-string "result" (e.g. 1 or true) gives UNKNOWN and keeps
                // domainItemNode, but drops all attributes, including any error from "data". A
                // "result" object throws in jsonPrimitive and ends in the catch below.
                if (resultNode == null || !resultNode.isString) {
                    info("Cannot parse script result 'result' = '$resultNode'")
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

                // Matching is case-sensitive, so "Success" gives UNKNOWN, unlike validation
                // levels, which are upper-cased first.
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

                // Alert texts are read only for the two alert statuses; for every other status
                // they stay "".
                if (status == Status.ALERT_USER_WITH_WARNING || status == Status.ALERT_USER_WITH_PROMPT) {
                    alertTitle = getTextFromNode(jsonNode, "alert_title")
                    alertMessage = getTextFromNode(jsonNode, "alert_message")
                    alertConfirmButtonLabel = getTextFromNode(jsonNode, "alert_confirm_button_label")
                    alertCancelButtonLabel = getTextFromNode(jsonNode, "alert_cancel_button_label")
                }

                var attributes = parseAttributes(attributesNode)
                // An error given in 'data' is added as the "error" attribute unless one already exists
                if (dataNodeError != null && attributes?.get("error") == null) {
                    val mutableAttributes = attributes?.toMutableMap() ?: mutableMapOf()
                    mutableAttributes["error"] = AttributeValidation(value = JsonPrimitive(dataNodeError), score = null, validation = null)
                    attributes = mutableAttributes
                }

                return ScriptResult(
                    status = status,
                    domainItemNode = domainItemNode,
                    alertTitle = alertTitle,
                    alertMessage = alertMessage,
                    alertConfirmButtonLabel = alertConfirmButtonLabel,
                    alertCancelButtonLabel = alertCancelButtonLabel,
                    attributes = attributes
                )
            } catch (e: Exception) {
                info("Script result '$json' parsing failed: ${e.message}")
                // Any parsing or shape failure ends here as UNKNOWN with the exception message as
                // the "error" attribute, so getErrorMessage() reports it. A null message becomes
                // the text "null".
                return ScriptResult(
                    status = Status.UNKNOWN,
                    domainItemNode = null,
                    alertTitle = "",
                    alertMessage = "",
                    alertConfirmButtonLabel = "",
                    alertCancelButtonLabel = "",
                    attributes = mapOf(
                        "error" to AttributeValidation(value = JsonPrimitive("${e.message}"), score = null, validation = null)
                    )
                )
            }
        }

        private fun parseAttributes(attributesNode: JsonElement?): Map<String, AttributeValidation>? {
            if (attributesNode !is JsonObject) return null

            val attributes = mutableMapOf<String, AttributeValidation>()

            attributesNode.forEach { (fieldName, fieldValue) ->
                if (fieldValue is JsonPrimitive) {
                    // A bare primitive such as "name": "x" becomes a value with no score and no
                    // validation.
                    attributes[fieldName] = AttributeValidation(value = fieldValue, score = null, validation = null)
                    return@forEach
                }

                // Arrays and other non-object values are skipped without notice.
                if (fieldValue !is JsonObject) return@forEach

                var validation: ValidationInfo? = null
                val validationNode = fieldValue["validation"]
                if (validationNode is JsonObject) {
                    // jsonPrimitive throws if "level" or "message" is an object, which fails the
                    // whole parse.
                    val levelStr = validationNode["level"]?.jsonPrimitive?.content
                    val message = validationNode["message"]?.jsonPrimitive?.content

                    // Validation is kept only when both level and message are present. Level
                    // matching ignores case, and an unrecognised level falls back to WARNING.
                    if (levelStr != null && message != null) {
                        val level = when (levelStr.uppercase()) {
                            "ERROR" -> ValidationLevel.ERROR
                            "WARNING" -> ValidationLevel.WARNING
                            "INFO" -> ValidationLevel.INFO
                            else -> ValidationLevel.WARNING
                        }
                        validation = ValidationInfo(level = level, message = message)
                    }
                }

                // Value and score are kept as JsonElement so that any type of value
                // (number, string, boolean) is supported
                val value = fieldValue["value"]
                val score = fieldValue["score"]

                // The field is recorded even when "value" and "score" are both absent; they are
                // then null.
                attributes[fieldName] = AttributeValidation(value = value, score = score, validation = validation)
            }

            // An object with no usable fields yields null rather than an empty map, so
            // hasAttributeErrors is false.
            return if (attributes.isEmpty()) null else attributes
        }

        private fun getTextFromNode(jsonNode: JsonObject, property: String): String {
            val value = jsonNode[property]?.jsonPrimitive?.content
            // A missing or empty property becomes "". An object value throws and is caught by
            // parseJson.
            return if (!value.isNullOrEmpty()) value else ""
        }
    }
}
