/*
 * Keeps a local copy of the language list and serves reads from it. The copy is filled from the
 * server when it is empty, and refreshed by sync. A refresh never deletes rows: languages the
 * server no longer returns are kept with active set to false. getAll hides those rows.
 */
package com.almefen.flow.core.data.language.repositories

import com.almefen.flow.core.data.database.dao.LanguageDao
import com.almefen.flow.core.data.database.entity.LanguageEntity
import com.almefen.flow.core.data.language.network.LanguageApi
import com.almefen.flow.core.data.utils.runSafely
import com.almefen.flow.core.domain.language.model.Language
import com.almefen.flow.core.domain.language.repository.LanguageRepository
import com.almefen.flow.core.domain.sync.Synchronizable
import com.almefen.flow.core.domain.values.Result

/**
 * Languages come from the copy on this machine; when it is empty they are fetched first. [sync]
 * refreshes the copy from the server.
 */
class DefaultLanguageRepository(
    private val api: LanguageApi,
    private val languageDao: LanguageDao,
) : LanguageRepository, Synchronizable {
    /**
     * If the table is empty, it refreshes and reads again. If the server also returns nothing, the
     * result is a successful empty list. Inactive rows are filtered out before mapping, so callers
     * see active languages only.
     */
    override suspend fun getAll(): Result<List<Language>> = runSafely {
        languageDao.getAll().ifEmpty {
            refresh()
            languageDao.getAll()
        }.filter { it.active }.map { Language(code = it.code, name = it.name, flag = it.flag) }
    }

    override suspend fun sync(): Result<Unit> = runSafely { refresh() }

    private suspend fun refresh() {
        // The API returns active rows only, so every row in this list is active.
        val remote = api.getLanguages().map { LanguageEntity(it.code, it.name, it.flag, it.active) }
        val remoteCodes = remote.map { it.code }.toSet()
        // Example: local en, de and fr with a server answer of en and de gives a stale list of fr
        // with active set to false. Once filled, the table therefore never empties again, even
        // when every language is withdrawn.
        val stale = languageDao.getAll()
            .filter { it.code !in remoteCodes }
            .map { LanguageEntity(it.code, it.name, it.flag, false) }
        // A single upsert writes both lists; server rows overwrite the local name, flag and state.
        languageDao.upsertAll(remote + stale)
    }
}
