/*
 * Declares every navigation destination as a serializable type, split into top-level Root entries,
 * screens under Main and a standalone Unknown. Destinations that carry enum choices store them as
 * plain name strings, and helper methods turn those strings back into enum constants by matching
 * the name.
 */
package com.almefen.flow.core.presentation.navigation

import kotlinx.serialization.Serializable

/**
 * Serializable graph and screen destinations.
 */
@Serializable
sealed interface Destination {

    /**
     * Root.Main and Root.Referral are separate types from the Main interface and Main.Referral,
     * even though their simple names match, so references must be qualified.
     */
    @Serializable
    sealed interface Root : Destination {

        @Serializable
        data object Splash : Root

        @Serializable
        data object Onboarding : Root

        @Serializable
        data object Referral : Root

        @Serializable
        data object Main : Root

        @Serializable
        data class Login(val url: String? = null) : Root
    }

    @Serializable
    sealed interface Main : Destination {

        @Serializable
        data object Home : Main

        @Serializable
        data object Dictionary : Main

        @Serializable
        data class Notes(val tab: String? = null) : Main {
            /**
             * The lookup compares names exactly and is case-sensitive, so a null tab or text such
             * as "quick" falls back to NotesTab.QUICK.
             */
            fun tabType(): NotesTab = NotesTab.entries.firstOrNull { it.name == tab } ?: NotesTab.QUICK

            companion object {
                /**
                 * Stores the enum constant's name so that tabType() resolves back to QUICK.
                 */
                fun quick() = Notes(NotesTab.QUICK.name)
            }
        }

        @Serializable
        data class Note(val noteId: String) : Main

        @Serializable
        data object CreateNote : Main

        @Serializable
        data class Recording(val title: String) : Main

        @Serializable
        data object Settings : Main

        @Serializable
        data object PlansAndBilling : Main

        @Serializable
        data object Referral : Main

        @Serializable
        data object Help : Main

        /**
         * Every field defaults to null, so Subscription() with no arguments is a valid
         * destination.
         */
        @Serializable
        data class Subscription(
            val paymentSessionId: String? = null,
            val providerId: String? = null,
            val view: String? = null,
            val entryReason: String? = null,
            val source: String? = null,
        ) : Main {
            /**
             * Unlike tabType(), an unmatched or null view yields null rather than a default.
             */
            fun viewType(): SubscriptionView? = SubscriptionView.entries.firstOrNull { it.name == view }

            fun entryReasonType(): SubscriptionEntryReason? =
                SubscriptionEntryReason.entries.firstOrNull { it.name == entryReason }

            /**
             * Returns source unchanged, with no enum lookup.
             */
            fun sourceType(): String? = source
        }

        @Serializable
        data object Style : Main

        @Serializable
        data class MeetingNote(val meetingNoteId: String) : Main

        @Serializable
        data object PermissionRecovery : Main

        @Serializable
        data object WarmSession : Main
    }

    /**
     * Unknown belongs to neither Root nor Main.
     */
    @Serializable
    data object Unknown : Destination
}
