// Stand-in for the Groq and OpenAI chat-completion APIs (/groq/openai/v1/chat/completions,
// /openai/v1/chat/completions, /v1/chat/completions). There is no model: the answer is the user's text,
// tidied (spaces collapsed, sentences capitalised and ended with a full stop). When the request asks for
// a JSON object, the answer fills the string fields of the JSON example that the system prompt shows
// with that text and leaves its lists empty.
package com.almefen.flow.stubs.hosts

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import java.time.Instant
import java.util.UUID

private fun chatError(status: HttpStatusCode, message: String, type: String) =
    HostError(status, jsonOf("error" to jsonOf("message" to message, "type" to type, "code" to null)))

fun Route.chatRoutes() {
    for (path in listOf("/groq/openai/v1/chat/completions", "/openai/v1/chat/completions", "/v1/chat/completions")) {
        post(path) { call.respondJson(complete(call)) }
    }
}

private suspend fun complete(call: ApplicationCall): JsonObject {
    val key = call.request.headers["Authorization"]?.removePrefix("Bearer ")?.trim()
    if (key.isNullOrEmpty()) throw chatError(HttpStatusCode.Unauthorized, "Invalid API Key", "invalid_request_error")
    val request = runCatching { hostJson.parseToJsonElement(call.receiveText()).jsonObject }.getOrNull()
        ?: throw chatError(HttpStatusCode.BadRequest, "The request body is not valid JSON", "invalid_request_error")
    val messages = request["messages"]?.jsonArray?.map { it.jsonObject }.orEmpty()
    val user = messages.lastOrNull { it.string("role") == "user" }?.string("content")
        ?: throw chatError(HttpStatusCode.BadRequest, "'messages' must contain a user message", "invalid_request_error")
    val system = messages.filter { it.string("role") == "system" }.mapNotNull { it.string("content") }.joinToString("\n")
    val wantsJson = (request["response_format"] as? JsonObject)?.string("type") == "json_object"
    val text = tidy(payloadOf(user))
    val content = if (wantsJson) {
        val shape = exampleObject(system) ?: jsonOf("text" to "")
        hostJson.encodeToString(JsonObject.serializer(), JsonObject(shape.mapValues { (_, v) ->
            when {
                v is JsonPrimitive && v.isString -> JsonPrimitive(text)
                v is JsonArray -> JsonArray(emptyList()) // nothing is picked out of the text without a model
                else -> v
            }
        }))
    } else text
    val promptTokens = messages.sumOf { (it.string("content") ?: "").split(Regex("\\s+")).size }
    val completionTokens = content.split(Regex("\\s+")).size
    return jsonOf(
        "id" to "chatcmpl-${UUID.randomUUID()}", "object" to "chat.completion", "created" to Instant.now().epochSecond,
        "model" to (request.string("model") ?: "local-stand-in"),
        "choices" to JsonArray(listOf(jsonOf(
            "index" to 0, "message" to jsonOf("role" to "assistant", "content" to content),
            "logprobs" to null, "finish_reason" to "stop",
        ))),
        "usage" to jsonOf("prompt_tokens" to promptTokens, "completion_tokens" to completionTokens,
            "total_tokens" to promptTokens + completionTokens),
    )
}

/**
 * The text to work on: a message shaped "lead-in:" / text / closing instruction gives its middle
 * paragraphs; any other message is taken whole.
 */
private fun payloadOf(message: String): String {
    val paragraphs = message.trim().split(Regex("\\n\\s*\\n")).map { it.trim() }
    if (paragraphs.size >= 3 && paragraphs.first().endsWith(":")) {
        return paragraphs.subList(1, paragraphs.size - 1).joinToString("\n\n")
    }
    return message.trim()
}

/** Collapses runs of spaces, capitalises each sentence and ends each paragraph with punctuation. */
fun tidy(text: String): String = text.split(Regex("\\n\\s*\\n")).joinToString("\n\n") { paragraph ->
    val words = paragraph.trim().replace(Regex("\\s+"), " ")
    if (words.isEmpty()) return@joinToString words
    val sentences = Regex("(?<=[.!?])\\s+").split(words).joinToString(" ") { it.replaceFirstChar(Char::uppercaseChar) }
    if (sentences.last() in ".!?") sentences else "$sentences."
}

/** The first JSON object written out in the prompt (often in a ```json block) that parses. */
private fun exampleObject(prompt: String): JsonObject? {
    var start = prompt.indexOf('{')
    while (start >= 0) {
        var depth = 0
        var quoted = false
        var escaped = false
        for (i in start until prompt.length) {
            val c = prompt[i]
            when {
                escaped -> escaped = false
                c == '\\' -> escaped = true
                c == '"' -> quoted = !quoted
                quoted -> Unit
                c == '{' -> depth++
                c == '}' -> if (--depth == 0) {
                    runCatching { hostJson.parseToJsonElement(prompt.substring(start, i + 1)).jsonObject }.getOrNull()
                        ?.let { return it }
                    break
                }
            }
        }
        start = prompt.indexOf('{', start + 1)
    }
    return null
}
