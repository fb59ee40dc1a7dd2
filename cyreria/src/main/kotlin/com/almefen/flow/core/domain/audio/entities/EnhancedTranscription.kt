package com.almefen.flow.core.domain.audio.entities

/**
 * The AI step's answer: [enhancedText] may hold Markdown, [plainText] is the same without it;
 * [context] names the ProcessingContext the prompt was built for.
 */
data class EnhancedTranscription(
    val enhancedText: String,
    val plainText: String,
    val context: String,
)
