package com.welvavex.kmp.compose.ui.content.module

import kotlinx.collections.immutable.ImmutableList

/**
 * Struct which stores exactly what would be displayed within a Card.
 * The details to understand:
 * - Each display line can be made up of 1 to N sub piece of text;
 *   expressed with Rows.
 * - Lines can be identified:
 *   - Badges
 *   - Titles
 *   - Subtitles
 *   - Properties: the remaining rows of the card.
 */
class CardBodyContent(
    val badges: CardRow?,
    val titles: CardRow?,
    val subtitles: CardRow?,
    val rows: ImmutableList<CardRow>?,
) {
    /** Badges, titles and subtitles that are present, followed by all rows. */
    fun toPropertiesList(): List<CardRow> = listOfNotNull(badges, titles, subtitles) + (rows?.filter { true } ?: emptyList())
}
