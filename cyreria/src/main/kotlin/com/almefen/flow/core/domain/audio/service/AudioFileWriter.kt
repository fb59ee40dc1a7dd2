package com.almefen.flow.core.domain.audio.service

/**
 * Writes a recording to an audio file. The name and path are null until a file was started.
 */
interface AudioFileWriter {
    val filePath: String?
    val fileName: String?

    /** Bytes written so far. */
    val fileSize: Long

    fun start()

    fun writeChunk(data: ByteArray)

    fun close()
}
