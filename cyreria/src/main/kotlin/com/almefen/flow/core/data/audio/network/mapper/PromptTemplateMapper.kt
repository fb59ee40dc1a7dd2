/*
 * Maps prompt template data between three shapes: the network DTO, the database entity and the
 * domain model. A DTO can become either an entity or a domain object, and an entity can become a
 * domain object. The entity keeps the context and both timestamps exactly as the DTO holds them.
 * Only the conversions to the domain model parse the context into a ProcessingContext and convert
 * timestamps with toTimeMillis.
 */
package com.almefen.flow.core.data.audio.network.mapper

import com.almefen.flow.core.data.audio.network.dto.PromptTemplateDto
import com.almefen.flow.core.data.database.entity.PromptTemplateEntity
import com.almefen.flow.core.domain.audio.entities.PromptTemplate
import com.almefen.flow.core.domain.audio.enums.ProcessingContext
import com.almefen.flow.core.domain.utils.toTimeMillis

/**
 * When ProcessingContext.fromString returns null for the context string, the template falls back
 * to GENERAL instead of failing the mapping.
 */
fun PromptTemplateDto.toDomain(): PromptTemplate {
    return PromptTemplate(
        id = this.id,
        context = ProcessingContext.fromString(this.context) ?: ProcessingContext.GENERAL,
        name = this.name,
        description = this.description,
        systemPrompt = this.systemPrompt,
        isActive = this.isActive,
        createdAt = this.createdAt.toTimeMillis(),
        updatedAt = this.updatedAt.toTimeMillis(),
    )
}

fun PromptTemplateDto.toEntity(): PromptTemplateEntity {
    return PromptTemplateEntity(
        id = this.id,
        context = this.context,
        name = this.name,
        description = this.description,
        systemPrompt = this.systemPrompt,
        isActive = this.isActive,
        createdAt = this.createdAt,
        updatedAt = this.updatedAt,
    )
}

/**
 * Uses the same GENERAL fallback and time conversion as the DTO version, so a cached template maps
 * to the same domain value as a freshly fetched one.
 */
fun PromptTemplateEntity.toDomain(): PromptTemplate {
    return PromptTemplate(
        id = this.id,
        context = ProcessingContext.fromString(this.context) ?: ProcessingContext.GENERAL,
        name = this.name,
        description = this.description,
        systemPrompt = this.systemPrompt,
        isActive = this.isActive,
        createdAt = this.createdAt.toTimeMillis(),
        updatedAt = this.updatedAt.toTimeMillis(),
    )
}
