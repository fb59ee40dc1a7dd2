/*
 * Drives an editor for threaded comments attached to a parent item, keeping all editor data in one
 * StateFlow of TypeViewCommentsState. UI events enter through onEvent: activation records the
 * parent context, add and reply build a fresh draft, a click opens an existing comment, field
 * changes re-filter and re-validate, and save or close hide the editor. New drafts pass through
 * default values, a temporary comment_id with an ADDED status, and then applyAllFilters against
 * the parent attributes stored at activation. buildCommentParentChildMap groups loaded comments
 * into top-level comments with their replies, and buildCommentAttributes stamps text, author,
 * date, visibility and status before a save.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.comments

import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.PreferenceType
import com.welvavex.data.Sequence
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.fromEpochMillisecondsToDateTimeString
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.TypeViewDisplayItemFactory
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.ValidationResult
import com.welvavex.kmp.compose.ui.content.domainitem.applyAllFilters
import com.welvavex.kmp.compose.ui.content.domainitem.applyFilter
import com.welvavex.kmp.compose.ui.content.domainitem.isAttributeFieldValid
import com.welvavex.kmp.util.ValueUtils
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.warn
import kotlin.time.Clock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.qualifier.named

/**
 * sequenceProvider is called once for every draft that gets a temporary comment_id. The default
 * reads Sequence.nextVal, and tests can pass a fixed supplier instead.
 */
class TypeViewCommentsViewModel(
    private val configCache: ConfigCacheInterface,
    currentUserNameProvider: (() -> String)? = null,
    private val sequenceProvider: () -> Long = { Sequence.nextVal }
) : ViewModel(), KoinComponent {

    // When no provider is passed, the fallback lambda asks Koin for the USER preferences and reads
    // the login name again on every call, so a changed preference is seen by the next draft.
    private val currentUserNameProvider: () -> String = currentUserNameProvider ?: {
        val prefUtils: PrefUtilsInterface = this.get(qualifier = named(PreferenceType.USER))
        prefUtils.getStringPref("pk_cw_employee_login_name")
    }

    // Every handler replaces this state with copy or update. The UI only sees the read-only state
    // exposed below.
    private val _state = MutableStateFlow(TypeViewCommentsState())
    val state: StateFlow<TypeViewCommentsState> = _state.asStateFlow()

    // Set by OnActivate and read by each applyAllFilters call. Before activation the handlers fall
    // back to an empty map.
    private var parentAttributes: Map<String, AttributeUiState>? = null
    private var parentDomainItemTypeId: String? = null

    // Returns an empty map while no editor draft exists, so callers such as buildSaveAttributes
    // need no null check.
    val editorAttributesValue: Map<String, AttributeUiState>
        get() = state.value.editorAttributes ?: emptyMap()

    // handleEditorSave returns whether a field is invalid, and this dispatcher drops that result.
    // Callers only see the outcome through state.
    fun onEvent(event: TypeViewCommentsEvent) {
        when (event) {
            is TypeViewCommentsEvent.OnActivate -> handleActivate(event)
            is TypeViewCommentsEvent.OnAddButtonClick -> handleAddButtonClick(event)
            is TypeViewCommentsEvent.OnCommentClick -> handleCommentClick(event)
            is TypeViewCommentsEvent.OnCommentReply -> handleCommentReply(event)
            is TypeViewCommentsEvent.OnEditorFieldChange -> handleEditorFieldChange(event)
            is TypeViewCommentsEvent.OnEditorSave -> handleEditorSave(event)
            is TypeViewCommentsEvent.OnEditorClose -> handleEditorClose()
        }
    }

    // Example: items A(comment_id 1), B(comment_id 2, parent 1) and C(comment_id 3, parent 9). The
    // result has key 1 holding A with reply B, and key 3 holding C with no replies, because parent
    // 9 is absent.
    fun buildCommentParentChildMap(items: List<Map<String, AttributeUiState>>): Map<Long, CommentWithReplies> {
        // Group child comments by their parent, insertion-ordered
        val commentAndChildComments: MutableMap<Long, MutableList<Map<String, AttributeUiState>>> = mutableMapOf()
        // Filled in step with commentAndChildComments, so every key in that map also has its
        // comment here.
        val parentComments: MutableMap<Long, Map<String, AttributeUiState>> = mutableMapOf()

        // Separate parent comments (top-level)
        items.filter { item ->
            ValueUtils.getLongOrNull(item["parent_comment_id"]?.value) == null
        }.forEach { parent ->
            val parentId = ValueUtils.getLongOrNull(parent["comment_id"]?.value)
            // A top-level item without a readable comment_id is dropped from the result.
            if (parentId != null) {
                // Mark this map entry as a parent comment
                parentComments[parentId] = parent
                // The empty reply list is also the marker the second pass checks to decide whether
                // a reply's parent is known.
                commentAndChildComments[parentId] = mutableListOf()
            }
        }

        // Assign child comments to their parents
        items.forEach { item ->
            val parentId = ValueUtils.getLongOrNull(item["parent_comment_id"]?.value)
            // Top-level items have a null parent id, so only replies are handled in this pass.
            if (parentId != null) {
                // The check depends on input order. An orphan promoted below only collects replies
                // that come after it in items, and earlier replies to it are promoted to top level
                // themselves.
                if (commentAndChildComments.containsKey(parentId)) {
                    // The parent comment is available so this is a valid reply
                    commentAndChildComments[parentId]?.add(item)
                } else {
                    // The parent comment is missing so instead we will show this as a comment
                    val currentCommentId = ValueUtils.getLongOrNull(item["comment_id"]?.value)
                    // An orphan without its own comment_id is dropped.
                    if (currentCommentId != null) {
                        parentComments[currentCommentId] = item
                        commentAndChildComments[currentCommentId] = mutableListOf()
                    }
                }
            }
        }

        // Sort parents by most-recent-ID-first, then sort their respective replies similarly
        return commentAndChildComments.entries
            .sortedWith(ValueUtils.mostRecentIdFirstComparator { it.key })
            .associate { entry ->
                val key = entry.key
                // The empty-map fallback only satisfies the nullable lookup, since both maps
                // receive the same keys.
                val firstItem = parentComments[key] ?: emptyMap()
                val sortedReplies = entry.value
                    .sortedWith(ValueUtils.mostRecentIdFirstComparator { item -> ValueUtils.getLongOrNull(item["comment_id"]?.value) })
                key to CommentWithReplies(firstItem, sortedReplies)
            }
    }

    // No commentId is passed, so the temporary comment_id assigned when the draft was opened is
    // kept.
    fun buildSaveAttributes(isPublic: Boolean, commentText: String, commentTextColumnName: String?, template: Map<String, AttributeUiState>): Map<String, AttributeUiState> {
        val baseAttributes = editorAttributesValue
        return buildCommentAttributes(baseAttributes, isPublic, commentText, commentTextColumnName, template, currentUserNameProvider())
    }

    fun getSummaryTextForField(
        columnName: String,
        displayItem: Map<String, AttributeUiState>,
        title: Boolean,
        blankIfNoValue: Boolean = false,
        isUseMetric: Boolean = false,
    ): String {
        // Both failure paths log a warning and return an empty string rather than throwing.
        val attribute = displayItem[columnName]
        var textResult = ""
        if (attribute != null) {
            val displayAttribute: BaseTypeDisplayItem? = TypeViewDisplayItemFactory.CreateDisplayItem(attribute, isUseMetric)
            if (displayAttribute != null) {
                // blankIfNoValue is checked before title, so an attribute with blank value text
                // yields "" in either mode.
                if (blankIfNoValue && displayAttribute.valueDisplayText.isBlank()) {
                    textResult = ""
                } else if (title) {
                    textResult = displayAttribute.valueDisplayText
                } else {
                    textResult = displayAttribute.cardDisplayText
                }
            } else {
                warn("TypeViewCommentsViewModel failed to create summary text for attribute columnName: [${attribute.columnName}] attribute type: [${attribute.fieldType}] attribute id: [${attribute.attributeDefinitionId}]")
            }
        } else {
            warn("TypeViewCommentsViewModel failed to find attribute to create summary text for attribute columnName: [$columnName]")
        }
        return textResult
    }

    // Does nothing while no editor is open, or when the filtered map no longer contains the field.
    fun updateField(name: String, newValue: Any?) {
        val currentState = _state.value
        val lastEditorAttributes = currentState.editorAttributes ?: return

        // applyFilter receives the old map plus the new value, so dependent attributes are
        // re-filtered before validation.
        val attributeFilteredMap = applyFilter(configCache, lastEditorAttributes, newValue, name)

        val attributeToUpdate = attributeFilteredMap[name] ?: return

        val finalMap = attributeFilteredMap.toMutableMap()

        // Validation runs against finalMap, which still holds the old value for this field, with
        // only the candidate attribute carrying newValue.
        val tempAttrForValidation = attributeToUpdate.copy(value = newValue)
        val validationOutcome = finalMap.isAttributeFieldValid(tempAttrForValidation)

        val errorMessage = (validationOutcome as? ValidationResult.Invalid)?.errorMessage

        finalMap[name] = attributeToUpdate.copy(
            value = newValue,
            errorMessage = errorMessage
        )

        // A draft marked ADDED keeps that status through edits. Any other existing status becomes
        // EDITED, and maps without _status are left alone.
        val currentStatusAttr = finalMap["_status"]
        if (currentStatusAttr != null) {
            val newStatus = if (currentStatusAttr.value == "ADDED") {
                currentStatusAttr
            } else {
                currentStatusAttr.copy(value = "EDITED")
            }
            finalMap["_status"] = newStatus
        }

        _state.update {
            it.copy(
                editorAttributes = finalMap.toMap()
            )
        }
    }

    // Every attribute is checked against the whole incoming map, and valid ones get their
    // errorMessage cleared. The result is true when at least one field is invalid.
    fun validateAndUpdateAttributes(newValue: Map<String, AttributeUiState>): Boolean {
        var invalidFieldExists = false
        val validatedMap = newValue.mapValues { entry ->
            val validationOutcome = newValue.isAttributeFieldValid(entry.value)
            // isValid holds true when the outcome is Invalid, and the error message is taken from
            // that case.
            val isValid = validationOutcome is ValidationResult.Invalid
            if (isValid) {
                invalidFieldExists = true
            }
            val errorMessage = if (isValid) (validationOutcome as ValidationResult.Invalid).errorMessage else null
            entry.value.copy(errorMessage = errorMessage)
        }

        _state.update {
            it.copy(editorAttributes = validatedMap)
        }
        return invalidFieldExists
    }

    // Must come before add, reply or click events, because those filter drafts against
    // parentAttributes.
    private fun handleActivate(event: TypeViewCommentsEvent.OnActivate) {
        this.parentDomainItemTypeId = event.parentDomainItemTypeId
        this.parentAttributes = event.parentAttributes
        _state.update { it.copy(activeColumnName = event.attributeUiState.columnName) }
    }

    // Order matters here: defaults first, then the temporary id and ADDED status, then filtering,
    // so the filters see the final draft.
    private fun handleAddButtonClick(event: TypeViewCommentsEvent.OnAddButtonClick) {
        val defaultedMap = updateDefaultValues(event.newValueTemplate)
        val finalMapToShow = assignTemporaryIdAndStatus(defaultedMap)

        // Add and reply pass true as the last filter argument, while opening an existing comment
        // passes false.
        val attributeFilteredMap = applyAllFilters(configCache, parentAttributes ?: emptyMap(), finalMapToShow, true)
        _state.update {
            it.copy(
                editorAttributes = attributeFilteredMap,
                canEdit = true,
                editIndex = -1, // For "add" mode
                isEditorVisible = true,
                replyToAuthorName = null
            )
        }
    }

    // Stale errors and dirty flags are cleared in both branches, so an earlier failed edit does
    // not show again.
    private fun handleCommentClick(event: TypeViewCommentsEvent.OnCommentClick) {
        val copiedComment = if (event.canEdit) {
            event.comment.mapValues { it.value.copy(errorMessage = null, isDirty = false) }
        } else {
            // Read-only comments have their editing flags cleared
            event.comment.mapValues {
                // Read-only comments also lose isEditable and isEnabled on every attribute, while
                // canEdit in state reflects the same flag.
                it.value.copy(isEditable = false, isEnabled = false, errorMessage = null, isDirty = false)
            }
        }
        val attributeFilteredMap = applyAllFilters(configCache, parentAttributes ?: emptyMap(), copiedComment, false)

        _state.update {
            it.copy(
                editorAttributes = attributeFilteredMap,
                canEdit = event.canEdit,
                editIndex = event.index,
                isEditorVisible = true,
                replyToAuthorName = null
            )
        }
    }

    // The reply copies the parent's comment_id into parent_comment_id, uses the current user as
    // author, and inherits the parent's is_public value. That value is null when the parent has no
    // is_public attribute.
    private fun handleCommentReply(event: TypeViewCommentsEvent.OnCommentReply) {
        val parentId = event.parentComment["comment_id"]?.value
        val commentIsPublic = event.parentComment["is_public"]?.value
        val parentAuthorName = event.parentComment["author_name"]?.value as? String

        val currentMap = event.newValueTemplate.toMutableMap()

        val parentCommentIdAttr = currentMap["parent_comment_id"] ?: event.newValueTemplate["parent_comment_id"]
        if (parentCommentIdAttr != null) {
            currentMap["parent_comment_id"] = parentCommentIdAttr.copy(value = parentId)
        } else {
            // When the template lacks the column, a hidden, non-editable integer attribute is
            // created so the link to the parent is still saved.
            currentMap["parent_comment_id"] = AttributeUiState(
                fieldType = FieldType.FieldTypeInteger,
                columnName = "parent_comment_id",
                attributeDefinitionId = "parent_comment_id",
                isEditable = false,
                isEnabled = false,
                value = parentId,
                isVisible = false
            )
        }

        // Unlike parent_comment_id, author_name and is_public are only set when the template
        // already has them.
        val authorNameAttr = currentMap["author_name"] ?: event.newValueTemplate["author_name"]
        if (authorNameAttr != null) {
            currentMap["author_name"] = authorNameAttr.copy(value = currentUserNameProvider())
        }

        val isPublicAttr = currentMap["is_public"] ?: event.newValueTemplate["is_public"]
        if (isPublicAttr != null) {
            currentMap["is_public"] = isPublicAttr.copy(value = commentIsPublic)
        }

        val defaultedMap = updateDefaultValues(currentMap)
        val finalMap = assignTemporaryIdAndStatus(defaultedMap)

        val attributeFilteredMap = applyAllFilters(configCache, parentAttributes ?: emptyMap(), finalMap, true)
        // editIndex -1 marks a new draft, the same as the add path. replyToAuthorName lets the UI
        // show whom the reply answers.
        _state.update {
            it.copy(
                editorAttributes = attributeFilteredMap,
                canEdit = true,
                editIndex = -1,
                isEditorVisible = true,
                replyToAuthorName = parentAuthorName
            )
        }
    }

    // Only hides the editor. editorAttributes stays in state until the next add, reply or click
    // replaces it.
    private fun handleEditorClose() {
        _state.update { it.copy(isEditorVisible = false, editIndex = -1) }
    }

    private fun handleEditorFieldChange(event: TypeViewCommentsEvent.OnEditorFieldChange) {
        updateField(event.name, event.newValue)
    }

    // Returns true and changes nothing when no draft exists. The editor only closes when
    // validation finds no invalid field.
    private fun handleEditorSave(event: TypeViewCommentsEvent.OnEditorSave): Boolean {
        val currentState = _state.value
        val attrs = currentState.editorAttributes ?: return true

        val invalidFieldExists = validateAndUpdateAttributes(attrs)
        if (!invalidFieldExists) {
            _state.update { it.copy(isEditorVisible = false, editIndex = -1) }
        }
        return invalidFieldExists
    }

    // Every call draws a new id from sequenceProvider, so each opened draft gets its own temporary
    // comment_id.
    private fun assignTemporaryIdAndStatus(attributes: Map<String, AttributeUiState>): Map<String, AttributeUiState> {
        val mutableAttrs = attributes.toMutableMap()

        // Set temporary comment_id
        val existingCommentId = mutableAttrs["comment_id"]
        // A missing comment_id is created as a hidden field, but a missing _status is not added.
        if (existingCommentId != null) {
            mutableAttrs["comment_id"] = existingCommentId.copy(value = sequenceProvider())
        } else {
            mutableAttrs["comment_id"] = AttributeUiState(
                fieldType = FieldType.FieldTypeInteger,
                columnName = "comment_id",
                attributeDefinitionId = "comment_id",
                isEditable = false,
                isEnabled = false,
                value = sequenceProvider(),
                isVisible = false
            )
        }

        // Set _status to ADDED
        val existingStatus = mutableAttrs["_status"]
        if (existingStatus != null) {
            mutableAttrs["_status"] = existingStatus.copy(value = "ADDED")
        }

        return mutableAttrs
    }

    // Only the _status column receives a default, ADDED. A null definition or any other column is
    // returned unchanged.
    private fun setDefaultValueForComment(attributeUiState: AttributeUiState, attribute: AttributeDefinitionData?): AttributeUiState {
        if (attribute?.columnName == "_status")
        {
            return attributeUiState.copy(value = "ADDED")
        }

        return attributeUiState
    }

    // The definitions are found through the first attribute: its definition's parentId names a
    // helper definition, and that helper's children, keyed by columnName, supply a definition for
    // each column.
    private fun updateDefaultValues(attributesMap: Map<String, AttributeUiState>): Map<String, AttributeUiState> {
        info("Applying Default Values for Comments")

        if (attributesMap.isEmpty())
            return attributesMap

        // Get the comment parent definition
        val attributeDefinitionDataByIdCache = configCache.attributeDefinitionDataByIdCache
        // The first entry's attributeDefinitionId must be non-null, otherwise the !! below throws.
        val key = attributesMap.entries.first().value.attributeDefinitionId
        val attributeDictionaryData = attributeDefinitionDataByIdCache[key!!] as AttributeDefinitionData?

        // Get the comment helper parent, we need the children from there
        val commentsHelperParent = attributeDictionaryData?.parentId ?: "-1"
        // If any lookup in the chain misses, the accessor is null and every attribute passes
        // through unchanged.
        val commentsHelperAttribute = configCache.attributeDefinitionDataByIdCache[commentsHelperParent] as AttributeDefinitionData?
        val commentsHelperAccessor = commentsHelperAttribute?.children?.associateBy { it.columnName }

        return attributesMap.mapValues { (_, attribute) ->
            // Child is the definitions for this column
            val child = commentsHelperAccessor?.get(attribute.columnName)
            setDefaultValueForComment(attribute, child)
        }
    }

    companion object {
        /**
         * Builds the attribute map for saving a comment, applying template defaults and user-provided values.
         *
         * @param baseAttributes The current editor attributes to copy from
         * @param isPublic Whether the comment is public
         * @param commentText The comment text to set
         * @param commentTextColumnName The column name for the comment text
         * @param template The template UiState map for default attributes
         * @param currentUserName The name of the current user
         * @param commentId The comment ID to use; if null, the comment ID is left unchanged
         * @return A new attribute map with all values properly set for saving
         */
        fun buildCommentAttributes(
            baseAttributes: Map<String, AttributeUiState>,
            isPublic: Boolean,
            commentText: String,
            commentTextColumnName: String?,
            template: Map<String, AttributeUiState>,
            currentUserName: String,
            commentId: Long? = null
        ): Map<String, AttributeUiState> {
            // Each field is looked up in baseAttributes first and then in template. A field
            // missing from both is skipped rather than created.
            val mutable = baseAttributes.toMutableMap()

            // Set comment text
            commentTextColumnName?.let { columnName ->
                val attr = mutable[columnName] ?: template[columnName]
                // A null commentTextColumnName skips the text entirely.
                if (attr != null) {
                    mutable[columnName] = attr.copy(value = commentText)
                }
            }

            // Set author name
            val authorAttr = mutable["author_name"] ?: template["author_name"]
            if (authorAttr != null) {
                mutable["author_name"] = authorAttr.copy(value = currentUserName)
            }

            // Set date created to today
            val localDateString = fromEpochMillisecondsToDateTimeString(Clock.System.now().toEpochMilliseconds())
            val dateAttr = mutable["date_created"] ?: template["date_created"]
            if (dateAttr != null) {
                mutable["date_created"] = dateAttr.copy(value = localDateString)
            }

            // Set is_public
            val publicAttr = mutable["is_public"] ?: template["is_public"]
            if (publicAttr != null) {
                mutable["is_public"] = publicAttr.copy(value = isPublic)
            }

            // Set _status to ADDED
            val statusAttr = mutable["_status"] ?: template["_status"]
            // The status becomes ADDED whatever value the editor held, including EDITED.
            if (statusAttr != null) {
                mutable["_status"] = statusAttr.copy(value = "ADDED")
            }

            // Set comment_id if provided
            if (commentId != null) {
                val commentIdAttr = mutable["comment_id"] ?: template["comment_id"]
                if (commentIdAttr != null) {
                    mutable["comment_id"] = commentIdAttr.copy(value = commentId)
                }
            }

            return mutable
        }
    }

}
