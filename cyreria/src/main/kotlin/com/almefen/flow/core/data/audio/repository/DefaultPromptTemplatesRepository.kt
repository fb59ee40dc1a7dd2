/*
 * Prompt templates are read from the local database by processing context, so lookups need no
 * network. sync() copies the server's active templates into that database.
 */
package com.almefen.flow.core.data.audio.repository

import com.almefen.flow.core.data.audio.network.api.PromptTemplatesApi
import com.almefen.flow.core.data.audio.network.mapper.toDomain
import com.almefen.flow.core.data.audio.network.mapper.toEntity
import com.almefen.flow.core.data.database.dao.PromptTemplateDao
import com.almefen.flow.core.data.utils.runSafely
import com.almefen.flow.core.domain.audio.entities.PromptTemplate
import com.almefen.flow.core.domain.audio.enums.ProcessingContext
import com.almefen.flow.core.domain.audio.repository.PromptTemplatesRepository
import com.almefen.flow.core.domain.sync.Synchronizable
import com.almefen.flow.core.domain.values.Result

/**
 * Templates are read from the copy on this machine; [sync] refreshes it from the server.
 */
class DefaultPromptTemplatesRepository(
    private val promptTemplatesApi: PromptTemplatesApi,
    private val promptTemplatesDao: PromptTemplateDao,
) : PromptTemplatesRepository, Synchronizable {

    override suspend fun getTemplate(context: ProcessingContext): Result<PromptTemplate?> = runSafely {
        // Looked up by the enum constant's name; null when no template for it is stored yet.
        promptTemplatesDao.getByContext(context.name)?.toDomain()
    }

    override suspend fun sync(): Result<Unit> = runSafely {
        // Fetches the active templates, maps each one to an entity and upserts them all in one
        // call.
        promptTemplatesDao.upsertAll(promptTemplatesApi.getActive().map { it.toEntity() })
    }
}
