package com.welvavex.data.repository.util.operations

import com.welvavex.data.repository.util.OperationStatus
import com.welvavex.data.repository.util.OperationType
import java.util.UUID

/** A piece of work for the back end that the [com.welvavex.data.repository.util.WorkHandler] runs in turn. */
abstract class Operation(val type: OperationType) {
    val id: String = UUID.randomUUID().toString()

    @Volatile
    var status: OperationStatus = OperationStatus.QUEUED

    var attempts: Int = 0

    var lastError: String? = null
}

/** Uploads files into a document folder of the project. */
class FileUploadOperation : Operation(OperationType.FILE_UPLOAD) {
    var filePaths: List<String> = emptyList()
        private set
    var fileNames: List<String> = emptyList()
        private set
    var parentFolderId: String = ""
        private set
    var sizes: List<String> = emptyList()
        private set
    var description: String? = null
        private set
    var uploadTime: String = ""
        private set
    var isPartial: Boolean = false
        private set
    /** The document that the file is a new version of (a marked-up image), if any. */
    var entryId: String? = null
        private set
    var cloudPath: String = ""
        private set

    /** How many of the files are on the server already (a retry sends the rest). */
    @Volatile
    var uploadedCount: Int = 0

    /**
     * Several files, with sizes as text: parallel lists joined with "," (the base screens) or "|"
     * (when any of the three holds a "|").
     */
    fun populateProperties(
        paths: String,
        fileNames: String,
        currentFolderId: String,
        sizes: String,
        uploadTime: String,
        isPartial: Boolean = false,
    ) {
        val separator = if (listOf(paths, fileNames, sizes).any { "|" in it }) "|" else ","
        this.filePaths = paths.split(separator).map { it.trim() }.filter { it.isNotEmpty() }
        this.fileNames = fileNames.split(separator).map { it.trim() }.filter { it.isNotEmpty() }
        this.parentFolderId = currentFolderId
        this.sizes = sizes.split(separator).map { it.trim() }.filter { it.isNotEmpty() }
        this.uploadTime = uploadTime
        this.isPartial = isPartial
    }

    /** One file. */
    fun populateProperties(filePath: String, name: String, parentFolderId: String?, size: Long, description: String?) {
        this.filePaths = listOf(filePath)
        this.fileNames = listOf(name)
        this.parentFolderId = parentFolderId ?: ""
        this.sizes = listOf(size.toString())
        this.description = description
    }

    /** One file that replaces the document [entryId] (e.g. an image saved with its markup). */
    fun populateProperties(
        localPath: String,
        remoteFileName: String,
        cloudFolderId: String,
        entryId: String?,
        cloudPath: String,
        fileSize: String,
    ) {
        this.filePaths = listOf(localPath)
        this.fileNames = listOf(remoteFileName)
        this.parentFolderId = cloudFolderId
        this.entryId = entryId
        this.cloudPath = cloudPath
        this.sizes = listOf(fileSize)
    }
}

/** Downloads a document into a local file. */
class FileDownloadOperation : Operation(OperationType.FILE_DOWNLOAD) {
    var documentId: String = ""
        private set
    var targetPath: String = ""
        private set

    fun populateProperties(documentId: String, targetPath: String) {
        this.documentId = documentId
        this.targetPath = targetPath
    }
}

/** Submits a workflow instance (a record and the action taken on it) to the back end. */
class SubmitInstanceOperation : Operation(OperationType.SUBMIT_INSTANCE) {
    var domainItemInternalId: Long = -1
        private set
    var actionId: String = ""
        private set
    var userId: String = ""
        private set

    fun populateParameters(domainItemInternalId: Long, actionId: String, userId: String) {
        this.domainItemInternalId = domainItemInternalId
        this.actionId = actionId
        this.userId = userId
    }
}
