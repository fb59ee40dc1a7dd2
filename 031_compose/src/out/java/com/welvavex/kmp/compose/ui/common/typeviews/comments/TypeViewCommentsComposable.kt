/*
 * Renders a comment attribute as a list of cards, each showing a comment and its replies, along
 * with an add-comment header and a bottom-sheet editor. Content collects the view model's state,
 * starts loading when the column changes, and groups the attribute's value into parents with
 * replies through buildCommentParentChildMap. Each CommentCard chooses either the summary-field
 * layout (CommentCardContent) or the fallback layout. Both the Add button and the reply buttons
 * use one shared sheet state. CommentAddContainer shows the editor only while the view model
 * reports it visible. A successful save appends the new comment map to the attribute value through
 * onValueChanged.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.comments

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusBadge
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.borderStrokeNormalColor
import com.welvavex.kmp.compose.theme.imageVectorFillColorGray
import com.welvavex.kmp.compose.theme.warningBadgeBackground
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.isUseMetricValue
import com.welvavex.kmp.compose.ui.screens.domainItemTypeId
import com.welvavex.kmp.compose.ui.screens.parentAttributes
import com.welvavex.kmp.compose.ui.screens.parentItemId
import com.welvavex.kmp.util.StringUtils
import com.welvavex.kmp.util.ValueUtils
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import kotlinx.coroutines.launch

object TypeViewCommentsComposable {

    @Composable
    fun Content(
        viewModel: TypeViewCommentsViewModel,
        attributeUiState: AttributeUiState,
        onUiEvent: (AttributeEditorUiEvent) -> Unit,
        onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
    ) {
        // Collected state drives recomposition, so when editorVisible or editorAttributes change,
        // the editor below appears or disappears.
        val state by viewModel.state.collectAsState()
        // These locals are read during composition because the LaunchedEffect body below cannot
        // read them itself, so their current values are captured and passed into loadComments.
        val domainItemTypeId = domainItemTypeId.current
        val parentAttributes = parentAttributes.current

        // Keyed only on columnName, so the load runs once per column and is cancelled and
        // restarted when the column changes, not on every recomposition.
        LaunchedEffect(attributeUiState.columnName) {
            loadComments(viewModel, attributeUiState, domainItemTypeId, parentAttributes)
        }

        val commentsDisplayItem = createCommentsDisplayItem(attributeUiState)
        // A read-only view never shows the error background, even when showError is set.
        val isError = commentsDisplayItem.showError && !commentsDisplayItem.isReadOnlyView

        val focusRequester = remember { FocusRequester() }
        // confirmValueChange rejects SheetValue.Hidden, so the user cannot swipe or tap the sheet
        // away. The lambda is remembered so the same instance is passed on every recomposition.
        val hiddenDisallowed = rememberModalBottomSheetState(
            skipPartiallyExpanded = true,
            confirmValueChange = remember { { value: SheetValue -> value != SheetValue.Hidden } }
        )
        val scope = rememberCoroutineScope()
        // Rebuilt on each recomposition from the current attribute value. Each map value pairs a
        // parent comment with its replies.
        val commentsMap = viewModel.buildCommentParentChildMap(commentsDisplayItem.value)
        // An empty parentItemId turns off the type-view chrome: no header row, no add button, and
        // no white or error background.
        val isTypeView = parentItemId.current.isNotEmpty()

        Column(
            modifier = Modifier
                .then(
                    if (isTypeView) Modifier.background(if (isError) ModusTheme.colors.errorContainer else Color.White) else Modifier
                )
                .padding(horizontal = 16.dp)
                .focusRequester(focusRequester)
                .focusable()
                .kmpTestTag("typeViewCommentsContainer"),
        ) {
            // The header holds the field label and, unless it is turned off, the Add button.
            if (isTypeView) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Clicking the label moves focus to this container. That works because
                    // focusRequester is attached before focusable() on the same modifier chain.
                    FieldLabel(
                        label = commentsDisplayItem.label,
                        testTag = "typeViewCommentsLabel",
                        mandatory = commentsDisplayItem.mandatory,
                        enableClick = commentsDisplayItem.isReadOnlyView.not(),
                    ){
                        focusRequester.requestFocus()
                    }
                    Spacer(Modifier.weight(1f))
                    // Comparing with != false keeps the button visible when config is null or the
                    // flag is unset. Only an explicit false hides it.
                    if (attributeUiState.config?.isAddButtonVisible != false) {
                        ModusButton(
                            text = text(SharedRes.strings.add),
                            icon = SharedRes.images.multi_attribute_list_add,
                            size = ButtonSize.X_SMALL,
                            type = ButtonType.PILL,
                            onClick = {
                                val template = attributeUiState.newValueTemplate as Map<*, *>?
                                if (template != null) {
                                    scope.launch {
                                        addNewValueComment(
                                            viewModel,
                                            attributeUiState,
                                            onUiEvent,
                                            hiddenDisallowed
                                        )
                                    }
                                }
                            }
                        )
                    }
                }
            }
            // Cards stack with 8dp between them. The test tag includes the column name, so several
            // comment attributes on one screen can be told apart.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .kmpTestTag("commentsListContainer-${attributeUiState.columnName}"),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // No key() wraps each card, so remembered per-card state such as the replies view
                // follows the card's position in this loop.
                commentsMap.values.forEach { commentWithReplies ->
                    val parentComment = commentWithReplies.comment
                    val replies = commentWithReplies.replies

                    CommentCard(
                        viewModel = viewModel,
                        commentMap = parentComment,
                        childCommentsList = replies,
                        summaryDisplayFields = attributeUiState.config?.summaryDisplayFields,
                        commentPublicPrivateEnabled = commentsDisplayItem.commentPublicPrivateEnabled,
                        commentRepliesEnabled = attributeUiState.config?.commentRepliesEnabled != false,
                        onReply = {
                            val template =
                                attributeUiState.newValueTemplate as? Map<String, AttributeUiState>
                            if (template != null) {
                                scope.launch {
                                    addReply(
                                        viewModel,
                                        parentComment,
                                        template,
                                        onUiEvent,
                                        hiddenDisallowed
                                    )
                                }
                            }
                        }
                    )
                }
            }
            // Both conditions must hold; an open flag without editor attributes renders nothing.
            if (state.editorVisible && state.editorAttributes != null) {
                CommentAddContainer(
                    viewModel = viewModel,
                    attributeUiState = attributeUiState,
                    bottomSheetState = hiddenDisallowed,
                    onSave = { newCommentMap ->
                        val isAnyInvalid = viewModel.validateAndUpdateAttributes(newCommentMap)

                        if (isAnyInvalid.not()) {
                            // Works on a copy of the current list, so the displayed value is not
                            // changed in place. The new comment goes at the end, and the whole
                            // list is sent as the new attribute value.
                            val currentComments = commentsDisplayItem.value.toMutableList()
                            currentComments.add(newCommentMap)
                            onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(commentsDisplayItem.attributeColumnName, currentComments))
                            // The editor is dismissed only after the value change is emitted, and
                            // only on a valid save.
                            scope.launch {
                                dismissCommentEditor(
                                    hiddenDisallowed,
                                    viewModel
                                )
                            }
                        }
                    },
                    onClose = {
                        scope.launch {
                            // Closing without saving goes through closeCommentEditor, while a
                            // successful save uses dismissCommentEditor instead.
                            closeCommentEditor(
                                hiddenDisallowed,
                                viewModel
                            )
                        }
                    }
                )
            }
        }
    }

    @Composable
    private fun CommentAddContainer(
        viewModel: TypeViewCommentsViewModel,
        attributeUiState: AttributeUiState,
        bottomSheetState: SheetState,
        onSave: (Map<String, AttributeUiState>) -> Unit,
        onClose: () -> Unit,
    ) {
        val state by viewModel.state.collectAsState()
        val editorAttributes = state.editorAttributes
        // A reply is recognised by a non-null parent_comment_id value in the editor attributes. A
        // new top-level comment has none.
        val parentCommentId = editorAttributes?.get("parent_comment_id")?.value
        val isReply = parentCommentId != null
        val authorName = StringUtils.getStringOrDefault(state.parentCommentAuthorName)

        val sheetTitle = if (isReply) {
            // The reply title is built with the parent's author name, passed through
            // StringUtils.getStringOrDefault.
            text(SharedRes.strings.comments_reply_to, authorName)
        } else {
            text(SharedRes.strings.add_comment)
        }

        // With no config, the public/private toggle is hidden.
        val showPublicPrivateToggle = attributeUiState.config?.commentPublicPrivateEnabled ?: false
        // For a reply, the value comes from the editor's is_public attribute; a missing or
        // non-Boolean value falls back to ValueUtils.getBooleanOrDefault. A top-level comment
        // always passes true.
        val lockedState = if (isReply) {
            ValueUtils.getBooleanOrDefault(state.editorAttributes?.get("is_public")?.value as? Boolean)
        } else {
            true
        }

        // Arguments are positional: sheet state, title, toggle visibility, a fixed false,
        // lockedState, isReply, the close callback, then the save callback that receives the
        // chosen visibility and the typed text.
        TypeViewCommentsAddSheet.CommentsSheet(
            bottomSheetState,
            sheetTitle,
            showPublicPrivateToggle,
            false,
            lockedState,
            isReply,
            onClose,
            remember(attributeUiState, viewModel, onSave) {
                { isPublicState: Boolean, newCommentTxt: String ->

                    val editorTemplate =
                        (attributeUiState.newValueTemplate as? Map<String, AttributeUiState>) ?: mapOf()
                    // The first summary display field is treated as the column that holds the
                    // comment text. It is null when config or its list is absent or empty, and it
                    // is passed to buildSaveAttributes as is.
                    val firstSummaryDisplayField =
                        attributeUiState.config?.summaryDisplayFields?.firstOrNull()

                    val saveAttributes = viewModel.buildSaveAttributes(
                        isPublic = isPublicState,
                        commentTxt = newCommentTxt,
                        commentTextColumnName = firstSummaryDisplayField,
                        template = editorTemplate
                    )
                    // The built map goes to onSave, which validates it and appends it to the list
                    // in Content.
                    onSave(saveAttributes)
                }
            }
        )
    }

    @Composable
    private fun CommentCard(
        viewModel: TypeViewCommentsViewModel,
        commentMap: Map<String, AttributeUiState>,
        childCommentsList: List<Map<String, AttributeUiState>>,
        summaryDisplayFields: List<String>?,
        commentPublicPrivateEnabled: Boolean,
        commentRepliesEnabled: Boolean,
        onReply: () -> Unit,
        modifier: Modifier = Modifier,
    ) {
        Card(
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = ModusTheme.colors.surface),
            border = BorderStroke(1.dp, color = borderStrokeNormalColor),
            elevation = CardDefaults.cardElevation(3.dp)
        ) {
            // Without summary fields the card uses the fallback layout, which shows no replies,
            // badge or reply button.
            if (!summaryDisplayFields.isNullOrEmpty()) {
                CommentCardContent(
                    viewModel,
                    commentMap,
                    childCommentsList,
                    summaryDisplayFields,
                    commentPublicPrivateEnabled,
                    commentRepliesEnabled,
                    onReply
                )
            } else {
                // The fallback ignores childCommentsList and the reply flags entirely.
                CommentCardContentFallback(viewModel, commentMap)
            }
        }
    }

    @Composable
    private fun CommentCardContent(
        viewModel: TypeViewCommentsViewModel,
        commentMap: Map<String, AttributeUiState>,
        childCommentsList: List<Map<String, AttributeUiState>>,
        summaryDisplayFields: List<String>,
        commentPublicPrivateEnabled: Boolean,
        commentRepliesEnabled: Boolean,
        onReply : () -> Unit
    ) {
        // rememberSaveable keeps the replies view choice across recreation. Each card starts in
        // PARTIAL.
        var repliesViewState by rememberSaveable { mutableStateOf(RepliesViewState.PARTIAL) }

        // Example with 5 replies: PARTIAL shows 3, EXPANDED shows 5, COLLAPSED shows 0.
        val visibleCount = when (repliesViewState) {
            RepliesViewState.EXPANDED -> childCommentsList.size
            RepliesViewState.COLLAPSED -> 0
            RepliesViewState.PARTIAL -> DEFAULT_VISIBLE_REPLIES
        }
        // take never exceeds the list size, so 2 replies in PARTIAL still show just 2.
        val visibleChildrenReplies = childCommentsList.take(visibleCount)

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
        ) {
            val showMetric = isUseMetricValue.current

            // first() cannot throw here, because CommentCard calls this only for a non-empty list.
            val commentTextColumnName = summaryDisplayFields.first()
            CommentItem(
                viewModel = viewModel,
                commentMap = commentMap,
                commentTextColumnName = commentTextColumnName,
                commentPublicPrivateEnabled = commentPublicPrivateEnabled,
            )

            // Every field after the first becomes an extra line under the comment. Fields whose
            // summary text is blank are skipped.
            for (field in summaryDisplayFields.drop(1)) {
                val summaryText = viewModel.getSummaryTextForField(
                    columnName = field,
                    item = commentMap,
                    showColName = false,
                    showItemTypeName = true,
                    isUseMetric = showMetric
                )
                if (summaryText.isBlank()) continue

                ModusText(
                    text = summaryText,
                    style = ModusTheme.typography.body,
                    modifier = Modifier.padding(top = 4.dp),
                    color = ModusTheme.colors.onSurface
                )
            }

            if (commentRepliesEnabled){
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    RoundedImageButton(
                        modifier = Modifier.kmpTestTag("CommentReply-Button"),
                        painter = painterResource(SharedRes.images.reply),
                        sizeDp = 32.dp,
                        contentDescription = "Comment Reply",
                        onClick = {
                            onReply()
                        }
                    )
                }
            }
            // The divider and reply area are drawn only when replies exist.
            if (childCommentsList.isNullOrEmpty().not()) {
                CommentDivider(modifier = Modifier.padding(top = 8.dp))
                // True whenever there are more replies than DEFAULT_VISIBLE_REPLIES, whatever the
                // current view state. It decides whether the toggle row is shown. Example: 4
                // replies gives true, 3 gives false.
                val isExpanded = childCommentsList.size > DEFAULT_VISIBLE_REPLIES
                // When collapsed with the toggle shown, this list is empty, so the top divider is
                // followed directly by the toggle row.
                visibleChildrenReplies.forEachIndexed { index, reply ->
                    val isLast = index == visibleChildrenReplies.lastIndex
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 32.dp, top = 8.dp, bottom = if (isLast && !isExpanded) 0.dp else 8.dp)
                    ) {
                        CommentItem(viewModel, reply, commentTextColumnName, commentPublicPrivateEnabled)
                    }
                    // Returning from the lambda skips only the trailing divider of the last reply.
                    // When a toggle row follows, a divider is still drawn to separate it.
                    if (isLast && !isExpanded) return@forEachIndexed
                    CommentDivider()
                }

                if (isExpanded) {
                    // Toggle button for child comments
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The cycle is PARTIAL to EXPANDED, then alternating between
                                // EXPANDED and COLLAPSED. PARTIAL is never reached again after the
                                // first tap.
                                repliesViewState =
                                    when (repliesViewState) {
                                        RepliesViewState.EXPANDED -> RepliesViewState.COLLAPSED
                                        RepliesViewState.COLLAPSED -> RepliesViewState.EXPANDED
                                        RepliesViewState.PARTIAL -> RepliesViewState.EXPANDED
                                    }
                            }
                            .padding(top = 12.dp, bottom = 4.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        val replyText=SharedRes.strings.comments_view_replies
                        val hideRepliesText = SharedRes.strings.comments_hide_replies
                        val viewRepliesText = SharedRes.strings.comments_view_more_replies
                        ModusText(
                            text = when (repliesViewState) {
                                RepliesViewState.EXPANDED -> text(hideRepliesText)
                                // Collapsed shows the total number of replies.
                                RepliesViewState.COLLAPSED -> text(replyText, childCommentsList.size)
                                // Partial shows how many replies are hidden. Example: 5 replies
                                // gives 5 - 3 = 2. The count is always positive, because this row
                                // appears only with more than 3 replies.
                                RepliesViewState.PARTIAL -> text(viewRepliesText,
                                    childCommentsList.size - 3
                                )
                            },
                            style = ModusTheme.typography.smallText1,
                            color = ModusTheme.colors.primary
                        )
                        // The arrow points up only when expanded. Both partial and collapsed show
                        // the down arrow.
                        Icon(
                            imageVector = if (repliesViewState == RepliesViewState.EXPANDED)
                                Icons.Default.KeyboardArrowUp
                            else
                                Icons.Default.KeyboardArrowDown,
                            contentDescription = "View/Hide replies",
                            modifier = Modifier
                                .padding(start = 8.dp)
                                .size(18.dp),
                            tint = ModusTheme.colors.primary
                        )
                    }
                }
            }
        }
    }

    @Composable
    private fun CommentCardContentFallback(
        viewModel: TypeViewCommentsViewModel,
        commentMap: Map<String, AttributeUiState>,
        modifier: Modifier = Modifier,
    ) {
        val showMetric = isUseMetricValue.current

        // filterValues keeps the source map's iteration order, so "first" below means the first
        // visible attribute in the comment map.
        val visibleElements = commentMap.filterValues { it.visible }
        // A comment with no visible attributes renders nothing inside its card.
        if (visibleElements.isEmpty()) return

        Column(
            modifier = modifier.padding(16.dp)
        ) {
            // The first visible attribute is shown as a heading that includes its column name.
            val firstColumn = visibleElements.keys.first()
            ModusText(
                text = viewModel.getSummaryTextForField(
                    columnName = firstColumn,
                    item = visibleElements,
                    showColName = true,
                    isUseMetric = showMetric
                ),
                style = ModusTheme.typography.h6,
                color = ModusTheme.colors.onSurface
            )

            val columnsList = visibleElements.keys
            // At most three more lines follow the heading. Example: 6 visible keys give i = 1..3;
            // 2 keys give only i = 1; 1 key gives none.
            for (i in 1 until columnsList.size.coerceAtMost(4)) {
                // elementAt walks the key set from the start each time. That stays cheap because i
                // never exceeds 3.
                val columnName = columnsList.elementAt(i)
                ModusText(
                    text = viewModel.getSummaryTextForField(
                        columnName = columnName,
                        item = visibleElements,
                        showColName = false,
                        isUseMetric = showMetric
                    ),
                    style = ModusTheme.typography.body,
                    modifier = Modifier.padding(top = 4.dp),
                    color = ModusTheme.colors.onSurface
                )
            }
        }
    }

    @Composable
    private fun CommentDivider(modifier: Modifier = Modifier) {
        HorizontalDivider(
            modifier = modifier,
            thickness = Dp.Hairline,
            color = ModusTheme.colors.modusDividerColor
        )
    }

    @Composable
    private fun CommentItem(
        viewModel: TypeViewCommentsViewModel,
        commentMap: Map<String, AttributeUiState>,
        commentTextColumnName: String,
        commentPublicPrivateEnabled: Boolean,
        modifier: Modifier = Modifier,
    ) {
        val showMetric = isUseMetricValue.current
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The badge is shown only when public/private is enabled. Public uses gray with white
            // text; private uses the warning background with black text.
            if (commentPublicPrivateEnabled) {
                // A missing or non-Boolean is_public value falls back to
                // ValueUtils.getBooleanOrDefault.
                val isPublic = ValueUtils.getBooleanOrDefault(commentMap["is_public"]?.value as? Boolean)

                val bgColor = if (isPublic) {
                    imageVectorFillColorGray
                } else {
                    warningBadgeBackground
                }

                val fgColor = if (isPublic) {
                    Color.White
                } else {
                    Color.Black
                }
                ModusBadge(
                    text = if (isPublic) text(SharedRes.strings.comments_public) else text(SharedRes.strings.comments_private),
                    modifier = Modifier.background(
                        bgColor,
                        shape = ModusTheme.shapes.badge
                    ),
                    color = fgColor
                )
            }
            // Author
            ModusText(
                text = viewModel.getSummaryTextForField(
                    "author_name",
                    commentMap,
                    showColName = true,
                    showItemTypeName = true,
                    isUseMetric = showMetric
                ),
                style = ModusTheme.typography.h6.copy(fontWeight = FontWeight.Bold),
                color = ModusTheme.colors.onSurfaceVariant
            )
            // Content
            ModusText(
                text = viewModel.getSummaryTextForField(
                    commentTextColumnName,
                    commentMap,
                    showColName = true,
                    showItemTypeName = true,
                    isUseMetric = showMetric
                ),
                style = ModusTheme.typography.h5,
                color = ModusTheme.colors.onSurface
            )
            // Date
            ModusText(
                text = viewModel.getSummaryTextForField(
                    "date_created",
                    commentMap,
                    showColName = true,
                    showItemTypeName = true,
                    isUseMetric = showMetric
                ),
                style = ModusTheme.typography.body,
                color = ModusTheme.colors.onSurface
            )
        }
    }

    /**
     * PARTIAL is the starting state only. The toggle moves between EXPANDED and COLLAPSED after
     * the first tap.
     */
    private enum class RepliesViewState{
        PARTIAL,
        COLLAPSED,
        EXPANDED
    }

    /**
     * Sets both how many replies PARTIAL shows and how many replies must be exceeded before the
     * toggle row appears. The hidden-count text uses a literal 3, which matches this value.
     */
    private const val DEFAULT_VISIBLE_REPLIES = 3
}
