/*
 * Renders the comments attribute view with fixed sample data, one function for each mix of reply
 * and public/private settings. Every function follows the same path. It builds a list of parent
 * and child comments with the test data factories, and wraps that list with
 * createCommentsAttribute along with the flags under test. It then passes the result and a new
 * view model to TypeViewCommentsComposable.Content. The callbacks are empty lambdas, so nothing
 * done in a sample is written back into the state it shows. The functions share no state and may
 * be called in any order.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.comments

import androidx.compose.runtime.Composable
import com.welvavex.data.cache.ConfigCacheStub
import com.welvavex.data.repository.attributedefinition.ChildAttributeStatus
import com.welvavex.kmp.compose.ui.common.typeviews.comments.TypeViewCommentsTestData.createChildComment
import com.welvavex.kmp.compose.ui.common.typeviews.comments.TypeViewCommentsTestData.createCommentsAttribute
import com.welvavex.kmp.compose.ui.common.typeviews.comments.TypeViewCommentsTestData.createParentComment
import kotlin.time.Instant

/**
 * Each member builds its own data and view model, so a sample can be edited or removed without
 * affecting the others.
 */
object TypeViewCommentsPreviews {
    /**
     * Each call returns a new TypeViewCommentsViewModel over a new ConfigCacheStub, so no two
     * samples share view model state.
     */
    private fun createViewModel(): TypeViewCommentsViewModel = TypeViewCommentsViewModel(ConfigCacheStub())

    /**
     * The base case: an empty comment list with replies switched off, showing what Content draws
     * when there is nothing to list.
     */
    @Composable
    fun NoComments() {
        val attributeUiState = createCommentsAttribute(
            comments = emptyList(),
            allowReplies = false
        )

        // onCommentAdded and onCommentUpdated discard their arguments, so the list passed in stays
        // empty no matter what the rendered view emits.
        TypeViewCommentsComposable.Content(
            viewModel = createViewModel(),
            uiState = attributeUiState,
            onCommentAdded = {},
            onCommentUpdated = {}
        )
    }

    /**
     * One top-level comment marked visible to the customer, with replies switched off.
     */
    @Composable
    fun SingleComment() {
        val comments = listOf(
            createParentComment(
                id = 1L,
                content = "This is a sample comment about the work order.",
                author = "John Doe",
                createdDate = Instant.parse("2024-01-15T10:30:00Z"),
                visibleToCustomer = true
            )
        )
        // Only the comment list differs from NoComments, so comparing the two isolates the effect
        // of having a single entry.
        val attributeUiState = createCommentsAttribute(
            comments = comments,
            allowReplies = false
        )

        TypeViewCommentsComposable.Content(
            viewModel = createViewModel(),
            uiState = attributeUiState,
            onCommentAdded = {},
            onCommentUpdated = {}
        )
    }

    /**
     * Three top-level comments with ids 1 to 3 whose creation times rise with the id, and no
     * replies.
     */
    @Composable
    fun MultipleComments() {
        // Id 2 is the only entry with visibleToCustomer false. Id 3 is the only one given an
        // explicit status, ChildAttributeStatus.ADDED, while ids 1 and 2 take whatever status the
        // factory defaults to.
        val comments = listOf(
            createParentComment(
                id = 1L,
                content = "Initial inspection completed. Found minor issues.",
                author = "John Doe",
                createdDate = Instant.parse("2024-01-15T10:30:00Z"),
                visibleToCustomer = true
            ),
            createParentComment(
                id = 2L,
                content = "Follow-up required for electrical work.",
                author = "Jane Smith",
                createdDate = Instant.parse("2024-01-16T14:15:00Z"),
                visibleToCustomer = false
            ),
            createParentComment(
                id = 3L,
                content = "Work completed and verified.",
                author = "Bob Johnson",
                createdDate = Instant.parse("2024-01-17T09:00:00Z"),
                visibleToCustomer = true,
                status = ChildAttributeStatus.ADDED
            )
        )
        // Replies stay off here, so any difference from the reply samples below comes from the
        // flag rather than the data.
        val attributeUiState = createCommentsAttribute(
            comments = comments,
            allowReplies = false
        )

        TypeViewCommentsComposable.Content(
            viewModel = createViewModel(),
            uiState = attributeUiState,
            onCommentAdded = {},
            onCommentUpdated = {}
        )
    }

    /**
     * Uses the same first two parents as MultipleComments but turns allowReplies on, with no child
     * entries yet.
     */
    @Composable
    fun RepliesEnabled() {
        val comments = listOf(
            createParentComment(
                id = 1L,
                content = "Initial inspection completed. Found minor issues.",
                author = "John Doe",
                createdDate = Instant.parse("2024-01-15T10:30:00Z"),
                visibleToCustomer = true
            ),
            createParentComment(
                id = 2L,
                content = "Follow-up required for electrical work.",
                author = "Jane Smith",
                createdDate = Instant.parse("2024-01-16T14:15:00Z"),
                visibleToCustomer = false
            )
        )
        // Setting allowReplies to true is the only change from the equivalent MultipleComments
        // data. This lets the reply controls be checked before any reply exists.
        val attributeUiState = createCommentsAttribute(
            comments = comments,
            allowReplies = true
        )

        TypeViewCommentsComposable.Content(
            viewModel = createViewModel(),
            uiState = attributeUiState,
            onCommentAdded = {},
            onCommentUpdated = {}
        )
    }

    /**
     * The first sample with a real thread: one parent and two replies.
     */
    @Composable
    fun RepliesEnabledHasReplies() {
        // Both createChildComment entries carry parentId 1, matching the id of the only parent.
        // The data therefore forms a single thread of two children, listed after the parent in
        // rising creation time.
        val comments = listOf(
            createParentComment(
                id = 1L,
                content = "Can someone check the status of this work order?",
                author = "John Doe",
                createdDate = Instant.parse("2024-01-15T10:30:00Z"),
                visibleToCustomer = true
            ),
            createChildComment(
                id = 2L,
                parentId = 1L,
                content = "I'll take a look at it this afternoon.",
                author = "Jane Smith",
                createdDate = Instant.parse("2024-01-15T11:00:00Z"),
                visibleToCustomer = true
            ),
            createChildComment(
                id = 3L,
                parentId = 1L,
                content = "Issue has been resolved.",
                author = "Bob Johnson",
                createdDate = Instant.parse("2024-01-15T14:30:00Z"),
                visibleToCustomer = true
            )
        )
        // allowReplies and allowPublicPrivateVisibility are both omitted here, so this sample
        // depends on the defaults declared by createCommentsAttribute.
        val attributeUiState = createCommentsAttribute(
            comments = comments
        )

        TypeViewCommentsComposable.Content(
            viewModel = createViewModel(),
            uiState = attributeUiState,
            onCommentAdded = {},
            onCommentUpdated = {}
        )
    }

    /**
     * A longer version of RepliesEnabledHasReplies: one parent followed by five replies.
     */
    @Composable
    fun ManyRepliesExpandable() {
        // Ids 2 to 6 all carry parentId 1 and visibleToCustomer true, so the only thing varied is
        // the length of the thread. The replies are ordered by rising creation time.
        val comments = listOf(
            createParentComment(
                id = 1L,
                content = "What's the status of the electrical inspection?",
                author = "John Doe",
                createdDate = Instant.parse("2024-01-15T09:00:00Z"),
                visibleToCustomer = true
            ),
            createChildComment(
                id = 2L,
                parentId = 1L,
                content = "Scheduled for tomorrow morning.",
                author = "Jane Smith",
                createdDate = Instant.parse("2024-01-15T09:30:00Z"),
                visibleToCustomer = true
            ),
            createChildComment(
                id = 3L,
                parentId = 1L,
                content = "I'll be on site to assist.",
                author = "Bob Johnson",
                createdDate = Instant.parse("2024-01-15T10:00:00Z"),
                visibleToCustomer = true
            ),
            createChildComment(
                id = 4L,
                parentId = 1L,
                content = "Make sure to check the panel in the basement.",
                author = "Alice Williams",
                createdDate = Instant.parse("2024-01-15T10:30:00Z"),
                visibleToCustomer = true
            ),
            createChildComment(
                id = 5L,
                parentId = 1L,
                content = "Inspection completed. All clear!",
                author = "Jane Smith",
                createdDate = Instant.parse("2024-01-16T11:00:00Z"),
                visibleToCustomer = true
            ),
            createChildComment(
                id = 6L,
                parentId = 1L,
                content = "Great work team!",
                author = "John Doe",
                createdDate = Instant.parse("2024-01-16T11:30:00Z"),
                visibleToCustomer = true
            )
        )
        // As in RepliesEnabledHasReplies, both flags come from the factory defaults.
        val attributeUiState = createCommentsAttribute(
            comments = comments
        )

        TypeViewCommentsComposable.Content(
            viewModel = createViewModel(),
            uiState = attributeUiState,
            onCommentAdded = {},
            onCommentUpdated = {}
        )
    }

    /**
     * Same thread shape as ManyRepliesExpandable, one parent with five replies, but with mixed
     * visibility among the replies.
     */
    @Composable
    fun ManyRepliesWithBadges() {
        // Replies 3 and 5 have visibleToCustomer false and replies 2, 4 and 6 have true. That
        // leaves three of the five replies customer-visible, with the hidden ones placed between
        // visible ones rather than at the ends.
        val comments = listOf(
            createParentComment(
                id = 1L,
                content = "What's the status of the electrical inspection?",
                author = "John Doe",
                createdDate = Instant.parse("2024-01-15T09:00:00Z"),
                visibleToCustomer = true
            ),
            createChildComment(
                id = 2L,
                parentId = 1L,
                content = "Scheduled for tomorrow morning.",
                author = "Jane Smith",
                createdDate = Instant.parse("2024-01-15T09:30:00Z"),
                visibleToCustomer = true
            ),
            createChildComment(
                id = 3L,
                parentId = 1L,
                content = "Internal note: Budget approval pending.",
                author = "Bob Johnson",
                createdDate = Instant.parse("2024-01-15T10:00:00Z"),
                visibleToCustomer = false
            ),
            createChildComment(
                id = 4L,
                parentId = 1L,
                content = "Make sure to check the panel in the basement.",
                author = "Alice Williams",
                createdDate = Instant.parse("2024-01-15T10:30:00Z"),
                visibleToCustomer = true
            ),
            createChildComment(
                id = 5L,
                parentId = 1L,
                content = "Confidential: Safety concerns noted.",
                author = "Jane Smith",
                createdDate = Instant.parse("2024-01-16T11:00:00Z"),
                visibleToCustomer = false
            ),
            createChildComment(
                id = 6L,
                parentId = 1L,
                content = "Inspection completed. All clear!",
                author = "John Doe",
                createdDate = Instant.parse("2024-01-16T11:30:00Z"),
                visibleToCustomer = true
            )
        )
        // Only allowPublicPrivateVisibility is set. allowReplies falls back to the factory
        // default, unlike the later samples that set both flags explicitly.
        val attributeUiState = createCommentsAttribute(
            comments = comments,
            allowPublicPrivateVisibility = true
        )

        TypeViewCommentsComposable.Content(
            viewModel = createViewModel(),
            uiState = attributeUiState,
            onCommentAdded = {},
            onCommentUpdated = {}
        )
    }


    /**
     * Two top-level comments, one with visibleToCustomer true and one with false, with
     * public/private visibility on and replies off.
     */
    @Composable
    fun PublicPrivateEnabled() {
        val comments = listOf(
            createParentComment(
                id = 1L,
                content = "Public update: Work is progressing well.",
                author = "John Doe",
                createdDate = Instant.parse("2024-01-15T10:30:00Z"),
                visibleToCustomer = true
            ),
            createParentComment(
                id = 2L,
                content = "Internal note: Budget concerns need to be addressed.",
                author = "Jane Smith",
                createdDate = Instant.parse("2024-01-16T14:15:00Z"),
                visibleToCustomer = false
            )
        )
        // Setting allowReplies to false explicitly keeps this sample's result independent of the
        // factory default for that flag.
        val attributeUiState = createCommentsAttribute(
            comments = comments,
            allowReplies = false,
            allowPublicPrivateVisibility = true
        )

        // The shared no-op callbacks mean toggling or editing in this sample does not change the
        // visibility values passed in above.
        TypeViewCommentsComposable.Content(
            viewModel = createViewModel(),
            uiState = attributeUiState,
            onCommentAdded = {},
            onCommentUpdated = {}
        )
    }

    /**
     * The same two parents as PublicPrivateEnabled with both flags on, and still no replies.
     */
    @Composable
    fun RepliesAndPublicPrivateEnabled() {
        val comments = listOf(
            createParentComment(
                id = 1L,
                content = "Public update: Work is progressing well.",
                author = "John Doe",
                createdDate = Instant.parse("2024-01-15T10:30:00Z"),
                visibleToCustomer = true
            ),
            createParentComment(
                id = 2L,
                content = "Internal note: Budget concerns need to be addressed.",
                author = "Jane Smith",
                createdDate = Instant.parse("2024-01-16T14:15:00Z"),
                visibleToCustomer = false
            )
        )
        // The comment data matches PublicPrivateEnabled exactly. Any difference between the two
        // renders therefore comes from allowReplies being true.
        val attributeUiState = createCommentsAttribute(
            comments = comments,
            allowReplies = true,
            allowPublicPrivateVisibility = true
        )

        // A new view model is built again here instead of reusing one from another sample, as in
        // every function.
        TypeViewCommentsComposable.Content(
            viewModel = createViewModel(),
            uiState = attributeUiState,
            onCommentAdded = {},
            onCommentUpdated = {}
        )
    }

    /**
     * Combines both flags with a partial thread: one parent has a reply and the other has none.
     */
    @Composable
    fun RepliesAndPublicPrivateEnabledHasReplies() {
        // The list order is parent 1, its reply 2, then parent 3. The reply sits between the two
        // parents instead of at the end, and parent 3 has no entry pointing at it.
        val comments = listOf(
            createParentComment(
                id = 1L,
                content = "Public update: Work is progressing well.",
                author = "John Doe",
                createdDate = Instant.parse("2024-01-15T10:30:00Z"),
                visibleToCustomer = true
            ),
            createChildComment(
                id = 2L,
                parentId = 1L,
                content = "Thanks for the update!",
                author = "Jane Smith",
                createdDate = Instant.parse("2024-01-15T11:00:00Z"),
                visibleToCustomer = true
            ),
            createParentComment(
                id = 3L,
                content = "Internal note: Budget concerns need to be addressed.",
                author = "Bob Johnson",
                createdDate = Instant.parse("2024-01-16T14:15:00Z"),
                visibleToCustomer = false
            )
        )
        // Both flags are set explicitly, so the sample does not rely on any factory default.
        val attributeUiState = createCommentsAttribute(
            comments = comments,
            allowReplies = true,
            allowPublicPrivateVisibility = true
        )

        // Like every sample, the result is a pure function of the data above. The empty callbacks
        // leave uiState unchanged after each interaction.
        TypeViewCommentsComposable.Content(
            viewModel = createViewModel(),
            uiState = attributeUiState,
            onCommentAdded = {},
            onCommentUpdated = {}
        )
    }
}
