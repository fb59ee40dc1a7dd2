/*
 * Lists the contexts a transcription can be processed in, and its companion maps text onto them
 * and holds a fallback prompt. The prompt tells a language model to clean up raw speech-to-text
 * and reply with JSON holding enhanced_text and plain_text. It joins the global rules with the
 * general-context rules and an example.
 */
package com.almefen.flow.core.domain.audio.enums

/**
 * Represents the processing context for transcription processing
 */
enum class ProcessingContext {
    EMAIL,
    NOTE_TAKING,
    TASK,
    MEETING,
    CODE,
    GENERAL,
    GLOBAL,
    /**
     * The semicolon is required because the enum body goes on to declare members after its
     * entries.
     */
    ;

    companion object {
        /**
         * Matches a constant name while ignoring case, so "meeting" and "Meeting" both give
         * MEETING. An unknown or empty string gives null, and so does text with surrounding spaces
         * such as " email", since nothing is trimmed.
         */
        fun fromString(value: String): ProcessingContext? = entries.find { it.name.equals(value, true) }

        /**
         * A const val cannot call trimIndent, so this raw string keeps its leading indentation and
         * line breaks as written. Because the string is raw, the `\n` and `\"` inside stay literal
         * backslash sequences, which is what the prompt shows the model.
         */
        const val FALLBACK = """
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
}
