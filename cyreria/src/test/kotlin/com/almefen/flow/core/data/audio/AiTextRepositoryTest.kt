/*
 * Drives DefaultAITextRepository over the HTTP client that AudioDataModule builds, with a Ktor
 * MockEngine standing in for the network. The first test captures the outgoing request to check
 * the path, bearer header, model, JSON response format and message roles. It then returns a chat
 * reply whose content is itself a JSON string, and checks that this is parsed into an
 * EnhancedTranscription. The second test returns prose instead of JSON and expects a Failure
 * carrying UnknownError.
 */
package com.almefen.flow.core.data.audio

import com.almefen.flow.core.data.audio.di.AudioDataModule
import com.almefen.flow.core.data.audio.network.api.DefaultGroqTextApi
import com.almefen.flow.core.data.audio.network.api.GroqConfig
import com.almefen.flow.core.data.audio.repository.DefaultAITextRepository
import com.almefen.flow.core.domain.audio.entities.EnhancedTranscription
import com.almefen.flow.core.domain.audio.entities.PromptBundle
import com.almefen.flow.core.domain.audio.enums.ProcessingContext
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.UnknownError
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The AI enhancement repository through the Groq client that AudioDataModule builds. */
class AiTextRepositoryTest {
    /**
     * This one instance is handed to the client and to the repository, and is also used to read
     * back the captured request body.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false; encodeDefaults = true }
    /**
     * Port 1 is never contacted because the mock engine answers every request. The "/groq" path
     * prefix reappears in the expected request path.
     */
    private val config = GroqConfig(apiKey = "test-key", model = "test-model", baseUrl = "http://127.0.0.1:1/groq")
    private val prompts = PromptBundle(ProcessingContext.EMAIL, systemPrompt = "system", userPrompt = "hello world")

    /**
     * Builds the client through the production module function, so the test covers its base URL
     * and Authorization header setup rather than a hand-made client.
     */
    private fun repository(engine: MockEngine): DefaultAITextRepository {
        val client = AudioDataModule().groqHttpClient(engine, json, config)
        return DefaultAITextRepository(DefaultGroqTextApi(client, config), json)
    }

    @Test
    fun enhancementSendsTheChatRequestAndReadsTheJsonAnswer() = runBlocking<Unit> {
        var body = ""
        val engine = MockEngine { request ->
            assertEquals("/groq/openai/v1/chat/completions", request.url.encodedPath)
            assertEquals("Bearer test-key", request.headers[HttpHeaders.Authorization])
            body = request.body.toByteArray().decodeToString()
            // The answer is a JSON object escaped inside the message content string, so the
            // repository has to decode the content a second time to reach its two fields.
            val content = """{\"enhanced_text\":\"**Hello** world.\",\"plain_text\":\"Hello world.\"}"""
            respond(
                """{"choices":[{"message":{"role":"assistant","content":"$content"}}]}""",
                HttpStatusCode.OK,
                headersOf(HttpHeaders.ContentType, "application/json"),
            )
        }

        val result = repository(engine).enhanceText(prompts)

        // The context name "EMAIL" comes from the PromptBundle, not from the reply.
        assertEquals(Result.Success(EnhancedTranscription("**Hello** world.", "Hello world.", "EMAIL")), result)
        val sent = json.parseToJsonElement(body).jsonObject
        assertEquals("test-model", sent["model"]?.jsonPrimitive?.content)
        assertEquals("json_object", sent["response_format"]?.jsonObject?.get("type")?.jsonPrimitive?.content)
        // The system prompt must be sent before the user prompt.
        assertEquals(listOf("system", "user"), sent["messages"]!!.jsonArray.map { it.jsonObject["role"]!!.jsonPrimitive.content })
    }

    @Test
    fun anAnswerThatIsNotTheAskedJsonIsAFailure() = runBlocking<Unit> {
        val engine = MockEngine {
            respond(
                """{"choices":[{"message":{"role":"assistant","content":"sorry, no JSON"}}]}""",
                HttpStatusCode.OK,
                headersOf(HttpHeaders.ContentType, "application/json"),
            )
        }

        val result = repository(engine).enhanceText(prompts)

        // Content that is not the requested JSON comes back as a Failure with UnknownError rather
        // than as a thrown exception.
        assertIs<UnknownError>(assertIs<Result.Failure>(result).error)
    }
}
