package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.domainitem.CardConfig
import com.welvavex.data.repository.domainitem.CardFooter
import com.welvavex.data.repository.domainitem.CardProperty
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemListItem

/**
 * Implementations must accept a null domain item or card config and still return content. The row
 * builder returns the row paired with its highlighted text, and the footer parser may return null.
 */
interface ConfigurableDomainItemHelperInterface {
    /**
     * Returns the Configurable Card Content of the domain item based on the provided CardConfig.
     */
    fun getCardConfigBodyContent(
        domainItem: DomainItemData?,
        cardConfig: CardConfig?,
        formDefinitionId: String,
    ): CardBodyContent

    /**
     * Builds the card row for the given property list of a domain item, together with its highlighted text.
     */
    fun applyDomainItemPropertyText(
        domainItem: DomainItemData?,
        formDefinitionId: String,
        classificationShortCode: String?,
        displayCode: String?,
        cardPropertyList: List<CardProperty>,
        highlightOne: Boolean,
    ): Pair<CardRow, HighlightedString>

    /**
     * Creates the [CardFooter] for the provided [DomainItemListItem].
     */
    fun parseCardFooter(domainItemListItem: DomainItemListItem): CardFooter?
}
