package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.*

/**
 * A sealed class representing different types of badges in the Modus components.
 * It defines the contract for badge types, including text color, background color,
 * and border stroke.
 *
 * @property textColor The color of the text displayed on the badge.
 * @property backgroundColor The background color of the badge.
 * @property borderStroke An optional border stroke to be applied to the badge. It defaults to null.
 */
sealed class ModusBadgeType(
    open val textColor: Color,
    open val backgroundColor: Color,
    val borderStroke: BorderStroke? = null
) {
    /**
     * Represents a badge type for indicating asset status.
     *
     * @property textColor The color of the text within the badge.
     * @property backgroundColor The default background color of the badge in light mode.
     * @property backgroundColorDark The background color of the badge when the UI is in dark mode.
     */

    sealed class AssetBadgeType(
        override val textColor: Color,
        override val backgroundColor: Color,
        val backgroundColorDark: Color,
    ) : ModusBadgeType(textColor, backgroundColor) {

        /**
         * Both asset types share assetBadgeText and differ only in their background pair. The
         * inherited backgroundColor holds the light value, so dark mode must read
         * backgroundColorDark instead. As data objects, each type is a single instance whose
         * toString is its name, and equality goes by type.
         */
        data object Default : AssetBadgeType(
            textColor = assetBadgeText,
            backgroundColor = assetBadgeDefaultBackgroundLight,
            backgroundColorDark = assetBadgeDefaultBackgroundDark
        )

        /**
         * Error swaps only the two backgrounds. Its text color stays the same as Default's.
         */
        data object Error : AssetBadgeType(
            textColor = assetBadgeText,
            backgroundColor = assetBadgeErrorBackgroundLight,
            backgroundColorDark = assetBadgeErrorBackgroundDark
        )
    }

    /**
     * Defines the different types of activity badges.
     * Each subtype represents a specific color style for the badge.
     */
    sealed class ActivityBadgeType(
        override val textColor: Color,
        override val backgroundColor: Color
    ) : ModusBadgeType(textColor, backgroundColor) {
        /**
         * Blue and Purple are the only activity types paired with activityBadgeTextLight. Every
         * other activity type uses activityBadgeTextDark, so a new color must pick one of the two.
         */
        data object Blue : ActivityBadgeType(
            textColor = activityBadgeTextLight,
            backgroundColor = activityBadgeBlue
        )

        /**
         * Green, Orange, Pink, PurpleLight and Turquoise all take activityBadgeTextDark.
         */
        data object Green : ActivityBadgeType(
            textColor = activityBadgeTextDark,
            backgroundColor = activityBadgeGreen
        )

        data object Orange : ActivityBadgeType(
            textColor = activityBadgeTextDark,
            backgroundColor = activityBadgeOrange
        )

        data object Pink : ActivityBadgeType(
            textColor = activityBadgeTextDark,
            backgroundColor = activityBadgePink
        )

        data object Purple : ActivityBadgeType(
            textColor = activityBadgeTextLight,
            backgroundColor = activityBadgePurple
        )

        /**
         * PurpleLight is its own object, not a variant of Purple. It takes the dark text color,
         * while Purple takes the light one.
         */
        data object PurpleLight : ActivityBadgeType(
            textColor = activityBadgeTextDark,
            backgroundColor = activityBadgePurpleLight
        )

        /**
         * No activity type sets a border, so borderStroke stays at the base default of null.
         */
        data object Turquoise : ActivityBadgeType(
            textColor = activityBadgeTextDark,
            backgroundColor = activityBadgeTurquoise
        )
    }

    /**
     * The states an activity can be in, each shown as an activity badge labelled with its [text]:
     * active or neutral, plain, enabled, selected or disabled (grey).
     */
    sealed class ModusStateBadgeType(
        textColor: Color,
        backgroundColor: Color,
        val text: String
    ) : ActivityBadgeType(textColor, backgroundColor) {
        data object Active : ModusStateBadgeType(statusBadgeTextLight, statusBadgeGreen, "Active")
        data object ActiveEnabled : ModusStateBadgeType(activityBadgeTextDark, activityBadgeGreen, "Active")
        data object ActiveSelected : ModusStateBadgeType(activityBadgeTextLight, activityBadgeBlue, "Active")
        data object ActiveDisabled : ModusStateBadgeType(statusBadgeText, statusBadgeBackground, "Active")
        data object Neutral : ModusStateBadgeType(statusBadgeText, statusBadgeBackground, "Neutral")
        data object NeutralEnabled : ModusStateBadgeType(activityBadgeTextDark, activityBadgePurpleLight, "Neutral")
        data object NeutralSelected : ModusStateBadgeType(activityBadgeTextLight, activityBadgeBlue, "Neutral")
        data object NeutralDisabled : ModusStateBadgeType(statusBadgeText, statusBadgeBackground.copy(alpha = 0.5f), "Neutral")
    }

    /**
     * A sealed class representing different types of status badges.
     */
    sealed class StatusBadgeType(
        override val textColor: Color,
        override val backgroundColor: Color
    ) : ModusBadgeType(textColor, backgroundColor) {

        /**
         * Default is the only status type using statusBadgeText and statusBadgeBackground. Neither
         * status type sets a border.
         */
        data object Default : StatusBadgeType(
            textColor = statusBadgeText,
            backgroundColor = statusBadgeBackground
        )

        /**
         * Green switches to statusBadgeTextLight rather than sharing Default's text color.
         */
        data object Green : StatusBadgeType(
            textColor = statusBadgeTextLight,
            backgroundColor = statusBadgeGreen
        )
    }

    /**
     * A sealed class representing the different types of priority badges.
     * Each badge has a text, a text color, and a background color.
     *
     * @property text The text to be displayed on the badge.
     * @property textColor The color of the text.
     * @property backgroundColor The background color of the badge.
     */
    sealed class PriorityBadgeType(
        open val text: String,
        override val textColor: Color,
        override val backgroundColor: Color
    ) : ModusBadgeType(textColor, backgroundColor) {
        /**
         * Represents an error priority badge.
         *
         * @property text The text content of the error badge.
         */
        class ErrorBadge(override val text: String) : PriorityBadgeType(
            text = text,
            textColor = priorityBadgeTextLight,
            backgroundColor = priorityBadgeErrorBackground
        )

        /**
         * Represents a warning priority badge.
         *
         * @property text The text content to be displayed on the badge.
         */
        class WarningBadge(override val text: String) : PriorityBadgeType(
            text = text,
            textColor = priorityBadgeTextDark,
            backgroundColor = priorityBadgeWarningBackground
        )

        /**
         * Represents a success priority badge.
         *
         * @property text The text content to be displayed on the badge.
         */
        class SuccessBadge(override val text: String) : PriorityBadgeType(
            text = text,
            textColor = priorityBadgeTextLight,
            backgroundColor = priorityBadgeSuccessBackground
        )

        /**
         * Represents a default priority badge.
         *
         * @property text The text content to be displayed on the badge.
         */
        class DefaultBadge(override val text: String) : PriorityBadgeType(
            text = text,
            textColor = priorityBadgeTextLight,
            backgroundColor = priorityBadgeDefaultBackground
        )

    }

    /**
     * Represents the local draft badge types.
     */
    sealed class LocalDraftBadgeType(
        override val textColor: Color,
        override val backgroundColor: Color
    ): ModusBadgeType(textColor, backgroundColor) {
        /**
         * Represents the dark variant of the local draft badge.
         * It defines the text color, background color, and border stroke.
         */
        data object Dark: ModusBadgeType(
            textColor = localDraftBadgeTextDark,
            backgroundColor = localDraftBadgeBackgroundDark,
            borderStroke = BorderStroke(1.dp, localDraftBadgeBorder)
        )
        /**
         * Represents the light variant of the local draft badge.
         * It defines the text color, background color, and border stroke.
         */
        data object Light:  ModusBadgeType(
            textColor = localDraftBadgeTextLight,
            backgroundColor = localDraftBadgeBackgroundLight,
            borderStroke = BorderStroke(1.dp, localDraftBadgeBorder)
        )
    }
}
