/*
 * Builds a PromptBundle for a transcription by first detecting its processing context and then
 * assembling a system prompt and a user prompt. invoke drives the flow: getSystemPrompt joins the
 * GLOBAL template with the template for the detected context, and getUserPrompt wraps the raw text
 * in a fixed instruction. If either template comes back null, the whole system prompt is replaced
 * by the built-in fallback text. A failure from context detection is returned at once, before any
 * repository read.
 */
package com.almefen.flow.core.domain.audio.usecase

import com.almefen.flow.core.domain.audio.entities.PromptBundle
import com.almefen.flow.core.domain.audio.entities.PromptTemplate
import com.almefen.flow.core.domain.audio.enums.ProcessingContext
import com.almefen.flow.core.domain.audio.repository.PromptTemplatesRepository
import com.almefen.flow.core.domain.values.Result
import com.almefen.flow.core.domain.values.zip

/**
 * Generates optimized prompts for AI processing based on detected context
 */
class GeneratePromptUseCase(
    private val promptsRepository: PromptTemplatesRepository,
    private val contextDetectionUseCase: ContextDetectionUseCase
) {

    /**
     * Context detection must run first because its value chooses the context template and is
     * stored in the resulting bundle.
     */
    suspend operator fun invoke(transcription: String): Result<PromptBundle> {
        // Detect context first
        val contextResult = contextDetectionUseCase(transcription)
        // A failed detection is returned unchanged, so neither the repository nor the user prompt
        // is touched.
        val context = when (contextResult) {
            is Result.Success -> contextResult.data
            is Result.Failure -> return contextResult
        }

        // Build layered prompts
        val systemPromptResult = getSystemPrompt(context)
        // getUserPrompt always returns Success, so whether the bundle is built rests on the system
        // prompt result.
        val userPromptResult = getUserPrompt(transcription)

        // The bundle is built from the pair that zip produces, together with the detected context.
        return systemPromptResult
            .zip(userPromptResult)
            .map { (system, user) -> PromptBundle(context, system, user) }
    }

    /**
     * Combines Layer 1 (Global) and Layer 2 (Context-specific) prompts
     */
    private suspend fun getSystemPrompt(context: ProcessingContext): Result<String> {
        // The two templates are fetched one after the other. If the detected context is GLOBAL,
        // the same template is requested twice and joined to itself.
        val globalResult = promptsRepository.getTemplate(ProcessingContext.GLOBAL)
        val contextResult = promptsRepository.getTemplate(context)

        // The fallback replaces the whole system prompt, not just the missing layer. For example,
        // if the global template is present but the context template is null, the global text is
        // dropped too. When both are present, the result is the global systemPrompt, a blank line,
        // then the context systemPrompt.
        return globalResult
            .zip(contextResult)
            .map { (globalTemplate, contextTemplate) ->
                globalTemplate?.let { global ->
                    contextTemplate?.let { ctx ->
                        // Layer 1 (Global) + Layer 2 (Context-specific)
                        listOf(
                            global.systemPrompt,
                            "\n\n",
                            ctx.systemPrompt
                        ).joinToString("")
                    } ?: getDefaultFallbackPrompt()
                } ?: getDefaultFallbackPrompt()
            }
    }

    /**
     * Builds the user prompt with the transcription
     */
    private fun getUserPrompt(transcription: String): Result<String> {
        // The transcription is interpolated before trimIndent runs. A multi-line transcription
        // whose lines have less leading whitespace therefore lowers the common indent, and the
        // fixed lines keep part of their indentation.
        val prompt = """
                Enhance this voice transcription:
                
                $transcription
                
                Return the enhanced content as JSON.
        """.trimIndent()

        // Wrapped in Success only so it can be zipped with the system prompt result.
        return Result.Success(prompt)
    }

    /**
     * Fallback prompt if the global or context template is missing
     */
    private fun getDefaultFallbackPrompt(): String =
        """
            # GLOBAL SYSTEM PROMPT

            You are a Voice Transcription Enhancer. Process raw speech-to-text and return clean, formatted JSON.
            
            ## GLOBAL RULES
            
            1. **Fix transcription errors**: grammar, punctuation, homophones, capitalization
            2. **Remove meta-instructions**: "write an email about", "take a note", etc.
            3. **Preserve meaning**: never add fictitious information
            4. **Math & formulas**: When detecting mathematical expressions:
                - Convert spoken math to proper notation: "x squared plus two x" → "x² + 2x"
                - Use standard symbols: "divided by" → "÷" or "/", "times" → "×" or "*"
                - Preserve equation structure: "equals" → "="
                - For complex formulas, use clear notation without LaTeX unless requested
            5. **Keep concise**: Avoid verbose content to prevent token limits
            
            ## OUTPUT FORMAT
            
            Return ONLY valid JSON (no code fences, no extra text):
            
            ```json
            {
              "enhanced_text": "cleaned and formatted transcription",
              "plain_text": "same content without any markdown formatting"
            }
            ```
            
            **Critical**:
            - Start response with `{` and end with `}`
            - Properly escape strings (use `\n` for newlines, `\"` for quotes)
            - Always complete the full JSON structure
            - Both fields must be present and non-empty
            
            # GENERAL CONTEXT PROMPT

            You are enhancing a general transcription.
            
            ## GENERAL-SPECIFIC RULES
            
            1. **Natural flow**: Organize into clear paragraphs
            2. **Punctuation**: Add proper punctuation and capitalization
            3. **Structure**: Use line breaks between distinct thoughts
            4. **Simplicity**: No fancy formatting, just clean text
            5. **Preserve intent**: Keep the original purpose clear
            
            ## Example
            
            Input: "i think we should consider expanding to the asian market there's a lot of potential there but we need to do proper research first"
            
            Output:
            ```json
            {
              "enhanced_text": "I think we should consider expanding to the Asian market. There's a lot of potential there, but we need to do proper research first.",
              "plain_text": "I think we should consider expanding to the Asian market. There's a lot of potential there, but we need to do proper research first."
            }
            ```
        """
}
