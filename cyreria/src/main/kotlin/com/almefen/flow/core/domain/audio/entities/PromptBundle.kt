/*
 * Pairs a system prompt and a user prompt with their processing context.
 */
package com.almefen.flow.core.domain.audio.entities

import com.almefen.flow.core.domain.audio.enums.ProcessingContext

data class PromptBundle(
    val context: ProcessingContext,
    val systemPrompt: String,
    val userPrompt: String
)
