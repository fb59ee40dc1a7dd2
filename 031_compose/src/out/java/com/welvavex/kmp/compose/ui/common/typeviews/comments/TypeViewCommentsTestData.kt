package com.welvavex.kmp.compose.ui.common.typeviews.comments

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.attributedefinition.ChildAttributeStatus
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.StringUtils
import kotlin.time.Instant

/**
 * Test data factory methods for creating mock AttributeUiState objects for comment testing.
 * Provides reusable test data for TypeViewComments tests.
 */
object TypeViewCommentsTestData {
    /**
     * The counter lives on the shared object, so it keeps growing across every factory call in the
     * same process. Tests should not rely on a specific id value, only on ids being distinct.
     */
    private var lastSequentialId = 0
    /**
     * Returns the current counter before incrementing it, so no two attributes built here share an
     * attributeDefinitionId.
     */
    private fun nextSequentialIdAsString(): String {
        val idStr = StringUtils.getStringOrDefault(lastSequentialId)
        lastSequentialId += 1
        return idStr
    }

    /**
     * Creates a mock AttributeUiState for the Comments attribute itself.
     * 
     * @param value List of comment maps (each map contains comment child attributes)
     * @param columnName Column name for the attribute
     * @param commentRepliesEnabled Whether comment replies are enabled
     * @param commentPublicPrivateEnabled Whether comments can be marked public or private
     * @return AttributeUiState for FieldTypeComments
     */
    fun createCommentsAttribute(
        value: List<Map<String, AttributeUiState>>,
        columnName: String = "comments_json",
        commentRepliesEnabled: Boolean = true,
        commentPublicPrivateEnabled: Boolean = false
    ): AttributeUiState {
        // The single header is COMMENTS_COMMENT, the same column createComment stores the comment
        // text under. This keeps the header matched to each comment map's text entry.
        return AttributeUiState(
            fieldType = FieldType.FieldTypeComments,
            columnName = columnName,
            aliasName = "Comments",
            editable = true,
            attributeDefinitionId = nextSequentialIdAsString(),
            value = value,
            visible = true,
            config = AttributeDefinitionData.Config(
                headers = listOf(COMMENTS_COMMENT),
                commentPublicPrivateEnabled = commentPublicPrivateEnabled,
                commentRepliesEnabled = commentRepliesEnabled
            )
        )
    }

    /**
     * Creates a mock AttributeUiState for a new comment (all fields as individual attributes).
     * 
     * @param commentText Comment text
     * @param authorName Author name (will be set for new comments)
     * @param isPublic Whether comment is public or private
     * @return Map<String, AttributeUiState> where keys are column names
     */
    fun createNewComment(
        commentText: String = "",
        authorName: String = "Current User",
        isPublic: Boolean = true
    ): Map<String, AttributeUiState> {
        // A null id and a null date together with ADDED describe a comment that has not been saved
        // yet.
        return createComment(
            commentId = null, // New comment, no ID yet
            parentCommentId = null,
            commentText = commentText,
            authorName = authorName,
            dateCreated = null,
            isPublic = isPublic,
            status = ChildAttributeStatus.ADDED
        )
    }

    /**
     * Creates a mock AttributeUiState for a parent comment.
     * 
     * @param commentId Comment ID
     * @param commentText Comment text
     * @param authorName Author name
     * @param dateCreated Date created (defaults to "2024-01-15T10:30:00Z")
     * @param isPublic Whether comment is public or private
     * @param status Status of the attribute (defaults to SYNCED)
     * @return Map<String, AttributeUiState> where keys are column names
     */
    fun createParentComment(
        commentId: Long,
        commentText: String,
        authorName: String = "John Doe",
        dateCreated: Instant = Instant.parse("2024-01-15T10:30:00Z"),
        isPublic: Boolean = true,
        status: ChildAttributeStatus = ChildAttributeStatus.SYNCED
    ): Map<String, AttributeUiState> {
        return createComment(
            commentId = commentId,
            parentCommentId = null, // Parent comments have no parent
            commentText = commentText,
            authorName = authorName,
            dateCreated = dateCreated,
            isPublic = isPublic,
            status = status
        )
    }

    /**
     * Creates a mock AttributeUiState for a child comment (reply).
     * 
     * @param commentId Comment ID
     * @param parentCommentId Parent comment ID
     * @param commentText Comment text
     * @param authorName Author name
     * @param dateCreated Date created
     * @param isPublic Whether comment is public or private
     * @param status Status of the attribute (defaults to SYNCED)
     * @return Map<String, AttributeUiState> where keys are column names
     */
    fun createChildComment(
        commentId: Long,
        parentCommentId: Long,
        commentText: String,
        authorName: String = "Jane Smith",
        dateCreated: Instant = Instant.parse("2024-01-15T11:00:00Z"),
        isPublic: Boolean = true,
        status: ChildAttributeStatus = ChildAttributeStatus.SYNCED
    ): Map<String, AttributeUiState> {
        return createComment(
            commentId = commentId,
            parentCommentId = parentCommentId,
            commentText = commentText,
            authorName = authorName,
            dateCreated = dateCreated,
            isPublic = isPublic,
            status = status
        )
    }

    /**
     * Helper method to create a comment AttributeUiState (one per child column).
     * Creates all comment child attributes including _status.
     */
    private fun createComment(
        commentId: Long?,
        parentCommentId: Long?,
        commentText: String,
        authorName: String,
        dateCreated: Instant?,
        isPublic: Boolean,
        status: ChildAttributeStatus
    ): Map<String, AttributeUiState> {
        // comment_id and parent_comment_id are hidden. A null parent_comment_id marks a top-level
        // comment, and a non-null one marks a reply to that id.
        val commentIdState = createAttributeUiState(
            columnName = "comment_id",
            fieldType = FieldType.FieldTypeInteger,
            value = commentId,
            visible = false
        )
        val parentCommentIdState = createAttributeUiState(
            columnName = "parent_comment_id",
            fieldType = FieldType.FieldTypeInteger,
            value = parentCommentId,
            visible = false
        )
        val commentTextState = createAttributeUiState(
            columnName = COMMENTS_COMMENT,
            fieldType = FieldType.FieldTypeString,
            value = commentText
        )
        // Author and creation date are not editable, while text and is_public keep the editable
        // default of true.
        val authorNameState = createAttributeUiState(
            columnName = "author_name",
            fieldType = FieldType.FieldTypeString,
            value = authorName,
            editable = false
        )
        val dateCreatedState = createAttributeUiState(
            columnName = "date_created",
            fieldType = FieldType.FieldTypeDate,
            value = dateCreated,
            editable = false
        )
        val isPublicState = createAttributeUiState(
            columnName = "is_public",
            fieldType = FieldType.FieldTypeBoolean,
            value = isPublic
        )
        // Status is stored as the enum name string under the hidden "_status" column, not as the
        // enum itself.
        val statusState = createAttributeUiState(
            columnName = "_status",
            fieldType = FieldType.FieldTypeString,
            value = status.name,
            visible = false
        )
        // Keys are taken from each state's own columnName, so a map key always equals its state's
        // columnName. The seven column names are distinct, so no entry is overwritten.
        return mapOf(
            commentIdState.columnName to commentIdState,
            parentCommentIdState.columnName to parentCommentIdState,
            commentTextState.columnName to commentTextState,
            authorNameState.columnName to authorNameState,
            dateCreatedState.columnName to dateCreatedState,
            isPublicState.columnName to isPublicState,
            statusState.columnName to statusState
        )
    }

    /**
     * Creates a simple AttributeUiState for use in comment maps.
     */
    private fun createAttributeUiState(
        columnName: String,
        fieldType: FieldType = FieldType.FieldTypeString,
        value: Any? = null,
        visible: Boolean = true,
        editable: Boolean = true
    ): AttributeUiState {
        // aliasName reuses columnName, so child attributes display their raw column name. Each
        // call takes a fresh id from the shared counter.
        return AttributeUiState(
            fieldType = fieldType,
            columnName = columnName,
            aliasName = columnName,
            attributeDefinitionId = nextSequentialIdAsString(),
            value = value,
            visible = visible,
            editable = editable
        )
    }

    /**
     * Used both as the Comments config header and as the key of the comment text column, so both
     * places change together.
     */
    const val COMMENTS_COMMENT = "comments_comment"
}
