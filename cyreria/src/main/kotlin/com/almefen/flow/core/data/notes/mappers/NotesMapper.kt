/*
 * Converts notes between the domain Note and the network NoteDto. Timestamps go to strings on the
 * way out and back through toTimeMillis on the way in.
 */
package com.almefen.flow.core.data.notes.mappers

import com.almefen.flow.core.data.notes.network.dto.NoteDto
import com.almefen.flow.core.domain.notes.entities.Note
import com.almefen.flow.core.domain.utils.toTimeMillis
import com.almefen.flow.core.domain.utils.toTimeString

fun Note.toData(): NoteDto{
    return NoteDto(
        id = id,
        transcriptionSessionId = transcriptionSessionId,
        userId = userId,
        title = title,
        content = content,
        summary = summary,
        tags = tags,
        category = category,
        isFavorite = isFavorite,
        isArchived = isArchived,
        createdAt = createdAt.toTimeString(),
        updatedAt = updatedAt.toTimeString()
    )
}

/**
 * The DTO's transcriptionSessions is the optional joined row that becomes the domain's partial
 * session.
 */
fun NoteDto.toDomain(): Note{
    return Note(
        id = id,
        userId = userId,
        title = title,
        content = content,
        summary = summary,
        tags = tags,
        category = category,
        isFavorite = isFavorite,
        isArchived = isArchived,
        createdAt = createdAt.toTimeMillis(),
        updatedAt = updatedAt.toTimeMillis(),
        transcriptionSessionId = transcriptionSessionId,
        transcriptionSession = transcriptionSessions?.let {
            // Only id, file name and path and duration are kept; with no joined session row, the field
            // stays null.
            Note.TranscriptionSession(
                id = it.id,
                audioFileName = it.audioFileName,
                audioFilePath = it.audioFilePath,
                audioDuration = it.audioDuration
            )
        }
    )
}
