/*
 * Reads and writes the server's notes table. Every select asks for the note columns plus the
 * linked transcription session, so a NoteDto arrives with its recording details filled in. Errors
 * from the client are thrown to the repository, which wraps them in runSafely.
 */
package com.almefen.flow.core.data.notes.network.api

import com.almefen.flow.core.data.notes.network.dto.NoteDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order

interface NotesApi {
    /** The user's notes, newest first. */
    suspend fun getByUserId(userId: String): List<NoteDto>
    /**
     * Null when no note has that id.
     */
    suspend fun get(id: String): NoteDto?
    suspend fun upsert(note: NoteDto)
    suspend fun delete(id: String)
}

/** The `notes` table, each note joined with its recording's `transcription_sessions` row. */
class SupabaseNotesApi(private val supabaseClient: SupabaseClient) : NotesApi {
    /**
     * Every note column, plus the row of transcription_sessions reached through the
     * transcription_session_id foreign key, limited to four columns. It decodes into
     * NoteDto.transcriptionSessions, and a note without a session gets null there.
     */
    private val columns = Columns.raw("*, transcription_sessions!transcription_session_id(id, audio_file_name, audio_file_path, audio_duration)")

    override suspend fun getByUserId(userId: String): List<NoteDto> =
        supabaseClient.from(TABLE).select(columns) {
            filter { NoteDto::userId eq userId }
            // The server sorts on the created_at column; the DTO only receives those values as
            // strings.
            order("created_at", Order.DESCENDING)
        }.decodeList()

    /**
     * decodeSingleOrNull gives null for zero rows, which the repository turns into DataNotFound.
     */
    override suspend fun get(id: String): NoteDto? =
        supabaseClient.from(TABLE).select(columns) { filter { NoteDto::id eq id } }.decodeSingleOrNull()

    /**
     * Creates the note, or replaces the row with the same id.
     */
    override suspend fun upsert(note: NoteDto) {
        supabaseClient.from(TABLE).upsert(note)
    }

    override suspend fun delete(id: String) {
        supabaseClient.from(TABLE).delete { filter { NoteDto::id eq id } }
    }

    private companion object {
        const val TABLE = "notes"
    }
}
