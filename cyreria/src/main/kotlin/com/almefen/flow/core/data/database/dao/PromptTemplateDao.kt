package com.almefen.flow.core.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.almefen.flow.core.data.database.entity.PromptTemplateEntity

@Dao
interface PromptTemplateDao {
    @Upsert
    suspend fun upsertAll(templates: List<PromptTemplateEntity>)

    /** The active template of a context, matched without regard to case; null when none. */
    @Query("SELECT * FROM prompt_templates WHERE LOWER(context) = LOWER(:context) AND is_active = 1 ORDER BY updated_at DESC LIMIT 1")
    suspend fun getByContext(context: String): PromptTemplateEntity?

    @Query("DELETE FROM prompt_templates")
    suspend fun clearAll()
}
