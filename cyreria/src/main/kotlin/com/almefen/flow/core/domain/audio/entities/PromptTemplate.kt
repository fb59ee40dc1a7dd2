package com.almefen.flow.core.domain.audio.entities

import com.almefen.flow.core.domain.audio.enums.ProcessingContext

/** A stored system prompt for one processing context. */
data class PromptTemplate(
    val id: String,
    val context: ProcessingContext,
    val name: String,
    val description: String?,
    val systemPrompt: String,
    val isActive: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
)
