/*
 * Checks GeneratePromptUseCase, which detects a context from the text with ContextDetectionUseCase
 * and builds a system prompt from stored template layers. It also checks the detector on its own.
 * Templates holds a template only for the contexts it is given, and any other context reads as
 * null, so each test picks which layers exist.
 */
package com.almefen.flow.core.domain.audio

import com.almefen.flow.core.domain.audio.entities.PromptTemplate
import com.almefen.flow.core.domain.audio.enums.ProcessingContext
import com.almefen.flow.core.domain.audio.repository.PromptTemplatesRepository
import com.almefen.flow.core.domain.audio.usecase.ContextDetectionUseCase
import com.almefen.flow.core.domain.audio.usecase.GeneratePromptUseCase
import com.almefen.flow.core.domain.values.Result
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class PromptGenerationTest {
    private class Templates(vararg contexts: ProcessingContext) : PromptTemplatesRepository {
        /**
         * Each template's prompt is "prompt for " plus the context name, so the test can see which
         * layers were joined and in what order.
         */
        private val templates = contexts.associateWith { context ->
            PromptTemplate("id-$context", context, "$context", null, "prompt for $context", true, 0, 0)
        }

        override suspend fun getTemplate(context: ProcessingContext): Result<PromptTemplate?> =
            Result.Success(templates[context])
    }

    private val detect = ContextDetectionUseCase()

    @Test
    fun `the system prompt is the global layer then the detected context's layer`() = runBlocking {
        // Templates exist for GLOBAL and EMAIL only.
        val generate = GeneratePromptUseCase(Templates(ProcessingContext.GLOBAL, ProcessingContext.EMAIL), detect)

        val bundle = (generate("write an email to Tom, dear Tom") as Result.Success).data

        assertEquals(ProcessingContext.EMAIL, bundle.context)
        // The global layer comes first, then the context layer, with a blank line between them.
        assertEquals("prompt for GLOBAL\n\nprompt for EMAIL", bundle.systemPrompt)
        // The dictated text is placed inside the user prompt.
        assertTrue("write an email to Tom, dear Tom" in bundle.userPrompt)
    }

    @Test
    fun `a missing layer gives the built-in fallback prompt`() = runBlocking {
        // Only the GLOBAL layer exists; "buy milk" is detected as GENERAL, which has no template,
        // and the system prompt then contains the built-in heading.
        val generate = GeneratePromptUseCase(Templates(ProcessingContext.GLOBAL), detect)

        val bundle = (generate("buy milk") as Result.Success).data

        assertEquals(ProcessingContext.GENERAL, bundle.context)
        assertTrue(bundle.systemPrompt.contains("# GLOBAL SYSTEM PROMPT"))
    }

    @Test
    fun `context follows the first matching cue, whole words only`() {
        // The text holds both a meeting cue and "remind me", and MEETING wins.
        assertEquals(Result.Success(ProcessingContext.MEETING), detect("Agenda for the meeting: remind me of the budget"))
        assertEquals(Result.Success(ProcessingContext.TASK), detect("Remind me to call the bank"))
        assertEquals(Result.Success(ProcessingContext.CODE), detect("rename the variable count"))
        // "emails" is not taken as the whole word "email", so no cue matches and GENERAL is
        // returned.
        assertEquals(Result.Success(ProcessingContext.GENERAL), detect("the weather is lovely; emails aside"))
    }
}
