/*
 * Builds the text, colours and badges for a domain item card from a card configuration, and picks
 * the card's footer. getCardConfigBodyContent looks up the item's type and classification in the
 * config cache, then sends each configured section (badges, title, subtitle and every row) through
 * applyDomainItemPropertyText. That method resolves each property's column expressions through
 * replacePlaceholdersWithValues, parseColumnNameWithValue and _parseColumnNameWithValue into
 * display strings. It then applies the fixed badge keys and any stylized value or colour maps.
 * parseCardFooter works on its own, reading workflow actions or attachments for the first footer
 * key it recognises.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.ui.graphics.Color

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.DatabaseUtil
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.CARD_FOOTER_ITEM_ACTIONS_KEY
import com.welvavex.data.repository.domainitem.CARD_FOOTER_ITEM_ATTACHMENTS_KEY
import com.welvavex.data.repository.domainitem.CardConfig
import com.welvavex.data.repository.domainitem.CardFooter
import com.welvavex.data.repository.domainitem.CardProperty
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DisplayFieldParser
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.domainitem.DomainItemRelationshipType
import com.welvavex.data.repository.domainitem.DomainValueData
import com.welvavex.data.repository.util.iso8601TimestampToLocalDateTimeString
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.cityworkssync.cases.CaseConfigurations
import com.welvavex.data.sync.cityworkssync.inspections.InspectionConfigurations
import com.welvavex.data.sync.cityworkssync.servicerequests.ServiceRequestConfigurations
import com.welvavex.data.sync.cityworkssync.workorders.WorkOrderConfigurations
import com.welvavex.di.Computed
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.getColorInt
import com.welvavex.kmp.compose.theme.activityBadgePurpleLight
import com.welvavex.kmp.compose.theme.activityBadgeTextDark
import com.welvavex.kmp.compose.theme.activityBadgeTextLight
import com.welvavex.kmp.compose.theme.classificationShortCodeToColor
import com.welvavex.kmp.compose.theme.classificationShortCodeToForegroundColor
import com.welvavex.kmp.compose.theme.linkBadgeChildBackground
import com.welvavex.kmp.compose.theme.linkBadgeParentBackground
import com.welvavex.kmp.compose.theme.linkBadgeText
import com.welvavex.kmp.compose.theme.myCourtBadgeBackgroundColor
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.util.Base64
import com.welvavex.kmp.util.debug
import com.welvavex.kmp.util.warn
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList

import tables.classification.CategoryValue
import tables.domain.DomainItemClassification
import tables.workflow.DomainItemType

/**
 * Holds no mutable state of its own, so its methods can be called in any order. Custom field
 * values come from domainItemDataHelper, type and classification records from configCache, footer
 * data from workflowRepositoryInterface, and the current user's employee SID from credentials.
 */
class ConfigurableDomainItemHelper(
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val configCache: ConfigCacheInterface,
    private val workflowRepositoryInterface: WorkflowRepositoryInterface,
    private val credentials: CredentialsServiceInterface
) :
    ConfigurableDomainItemHelperInterface,
    DbClient
{
    // Resolved lazily from the session scope
    private val configDatabase: ConfigDatabase by Computed {
        // Used only by applyStylizedCardProperty, and only when a resolved domain value carries a
        // category value id, to read that category value's colour.
        getKoin().getScope("SESSION_SCOPE").get<ConfigDatabase>()
    }

    // Returns a CardBodyContent whose four parts are each null when the card configuration, or
    // that part of it, is null, except for the GeoServices title fallback.
    override fun getCardConfigBodyContent(
        domainItem: DomainItemData?,
        cardConfig: CardConfig?,
        formDefinitionId: String
    ): CardBodyContent {
        // A null domain item, type id or cache miss leaves the classification null, so the short
        // code and colours below are worked out from null.
        val configType: DomainItemType? =
            domainItem?.domainitemtype_id?.let { configCache.domainItemTypeCache.get(it) }
        val classification: DomainItemClassification? =
            configType?.domain_item_classification_id?.let { configCache.domainItemClassificationCache.get(it) }

        // The short code drives the badge colours, while the classification's displayCode, when
        // present, is the text shown; otherwise the short code is shown as well.
        val displayCode = classification?.shortCode
        // Only the CardRow half of the returned pair is kept; the highlighted string is discarded
        // for every section here.
        val badgesText = cardConfig?.badges?.let {
            applyDomainItemPropertyText(
                domainItem = domainItem,
                formDefinitionId = formDefinitionId,
                classificationShortCode = displayCode,
                displayCode = classification?.displayCode ?: displayCode,
                cardPropertyList = it,
                highlightOne = true
            ).first
        }
        val titleText =
            cardConfig?.title?.let {
                applyDomainItemPropertyText(
                    domainItem = domainItem,
                    formDefinitionId = formDefinitionId,
                    classificationShortCode = displayCode,
                    displayCode = classification?.displayCode ?: displayCode,
                    cardPropertyList = it,
                    highlightOne = true
                ).first
            } ?: run {
                // With no configured title, only items whose relateditemtype is "GeoServices" and
                // that have a display name get a title: a single row item holding that name, with
                // no colours.
                val itemDisplayName = domainItem?.displayname
                if (domainItem?.relateditemtype == "GeoServices" && itemDisplayName != null) {
                    HighlightedString(itemDisplayName, 0, 0, null).let { RowItem(displayName = it.rawString) }
                        .let { CardRow(persistentListOf(it)) }
                } else {
                    null
                }
            }

        val subTitleText =
            cardConfig?.subtitle?.let {
                applyDomainItemPropertyText(
                    domainItem = domainItem,
                    formDefinitionId = formDefinitionId,
                    classificationShortCode = displayCode,
                    displayCode = classification?.displayCode ?: displayCode,
                    cardPropertyList = it,
                    highlightOne = true
                ).first
            }
        // Each configured row is a list of properties and becomes its own CardRow, in the
        // configured order.
        val rowTexts: PersistentList<CardRow>? =
            cardConfig?.rows?.let { cardConfigRows ->
                cardConfigRows.map {
                    applyDomainItemPropertyText(
                        domainItem = domainItem,
                        formDefinitionId = formDefinitionId,
                        classificationShortCode = displayCode,
                        displayCode = classification?.displayCode ?: displayCode,
                        cardPropertyList = it,
                        highlightOne = true
                    ).first
                }.toPersistentList()

            }

        return CardBodyContent(
            badges = badgesText,
            title = titleText,
            subtitle = subTitleText,
            rows = rowTexts
        )
    }

    // Joins the properties into one separator-delimited string and also returns one RowItem per
    // property. The highlight marks the first property's text when highlightOne is true. Example:
    // properties resolving to "A1" and "B" give "A1" + separator + "B" with start 0 and end 2.
    override fun applyDomainItemPropertyText(
        domainItem: DomainItemData?,
        formDefinitionId: String,
        classificationShortCode: String?,
        displayCode: String?,
        cardPropertyList: List<CardProperty>,
        highlightOne: Boolean
    ): Pair<CardRow, HighlightedString> {
        // Set after each property to whether another follows, so the separator goes only between
        // properties and never after the last one.
        var needsSeparator = false
        var firstPropertyHighlighted = highlightOne
        var startIndex = 0
        var endIndex = 0
        val propertyColor = ""
        val separator = " \u2022 "
        val propertyText = StringBuilder()
        val listItems = mutableListOf<RowItem>()
        val listIterator = cardPropertyList.listIterator()
        while (listIterator.hasNext()) {

            // When a property has several values, each column overwrites rowItem's value, name and
            // inlineText, so only the last column's result is kept; with no values the text is
            // empty.
            var rowItem = RowItem()
            val cardProperty = listIterator.next()
            val applicableColumns = cardProperty.values
            var inlineText = ""
            val applicableColumnsIterator = applicableColumns?.listIterator()
            while (applicableColumnsIterator != null && applicableColumnsIterator.hasNext()) {

                val column = applicableColumnsIterator.next()

                // Split on '+' separators that are not inside quotes
                val stringToParse = DisplayFieldParser.matchPlusNotInQuotes.split(column, 0)
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                // More than one part means a concatenation such as a quoted literal joined to a
                // field name; a single part is looked up directly and may still carry '|'
                // fallbacks.
                if (stringToParse.size > 1) {
                    val parsedColumnValues = replacePlaceholdersWithValues(
                        stringToParse,
                        domainItem,
                        formDefinitionId,
                        cardProperty
                    )
                    // The concatenated text is used as is, even when empty; fallback text is
                    // applied only on the single-column path.
                    rowItem = rowItem.copy(value = parsedColumnValues.customFieldData)
                    inlineText =
                        parsedColumnValues.propertyStringValue
                } else {
                    val parsedValues = parseColumnNameWithValue(
                        column,
                        domainItem,
                        formDefinitionId,
                        cardProperty
                    )
                    rowItem = rowItem.copy(value = parsedValues?.customFieldData)
                    val propertyStringValue = parsedValues?.propertyStringValue
                    inlineText =
                        if (null == parsedValues || parsedValues.propertyStringValue.isEmpty()) {
                            // A column that resolves to nothing, or to an empty string, shows the
                            // property's fallbackText, or an empty string when none is set.
                            cardProperty.fallbackText ?: ""
                        } else {
                            // A value that still contains an unresolved '{' placeholder uses the alternate fallback text
                            if (propertyStringValue?.indexOfFirst { it == '{' } == -1) {
                                propertyStringValue
                            } else {
                                cardProperty.alternateFallbackText ?: ""
                            }
                        }
                }
                // Records the raw column expression; applyStylizedCardProperty reads the column
                // name of the resolved value instead, not this field.
                rowItem = rowItem.copy(columnName = column)
            }
            if (needsSeparator) {
                propertyText.append(separator)
            }
            needsSeparator = listIterator.hasNext()

            // Only the first property is measured. At that point the text is still empty, so
            // startIndex stays 0 and endIndex is the first property's length.
            if (firstPropertyHighlighted) {
                if (!propertyText.toString().isEmpty()) {
                    startIndex = propertyText.length + 1
                }
                endIndex = inlineText.length

                firstPropertyHighlighted = false
            }
            propertyText.append(inlineText)

            // The plain text is set first so the special keys below and the stylized maps can
            // replace it.
            rowItem = rowItem.copy(displayName = inlineText)

            // Each special key overrides the display name and colours. Link types other than
            // Parent, Child or Related, and a null link type, leave the row as plain text.
            if (cardProperty.key == "single_field_classification_link_type") {
                (domainItem?.linkType)?.let { relationship ->
                    if (relationship == DomainItemRelationshipType.Parent) {
                        rowItem = rowItem.copy(
                            displayName = domainItem.linkType?.name,
                            foregroundColor = linkBadgeText,
                            backgroundColor = linkBadgeParentBackground
                        )
                    } else if (relationship == DomainItemRelationshipType.Child || relationship == DomainItemRelationshipType.Related) {
                        rowItem = rowItem.copy(
                            displayName = domainItem.linkType?.name,
                            foregroundColor = linkBadgeText,
                            backgroundColor = linkBadgeChildBackground
                        )
                    }
                }
            } else if (cardProperty.key == "single_field_classification_short_code") {
                // The shown text is the classification display code, while both colours are chosen
                // from the short code.
                rowItem = rowItem.copy(
                    displayName = displayCode,
                    foregroundColor = classificationShortCodeToForegroundColor(classificationShortCode),
                    backgroundColor = classificationShortCodeToColor(classificationShortCode)
                )
            } else if (cardProperty.key == "single_field_in_my_court") {
                // The "in my court" badge appears only when requiresUserAction is exactly true;
                // false or null leaves the row unchanged.
                if (domainItem?.requiresUserAction == true) {
                    rowItem = rowItem.copy(
                        displayName = SharedRes.strings.badge_in_court.text(),
                        foregroundColor = activityBadgeTextLight,
                        backgroundColor = myCourtBadgeBackgroundColor
                    )
                }
            } else if (cardProperty.key == "single_field_submit_to_employee_sid") {
                // submitToEmployeeSid takes precedence, and submitToSid is read only when the
                // first is null. Both are compared as strings with the signed-in user's employee
                // SID.
                val submitToEmployeeSid =
                    domainItem?.get("submitToEmployeeSid") ?: domainItem?.get("submitToSid")
                if (submitToEmployeeSid != null && submitToEmployeeSid.toString() == credentials.getCityworksEmployeeSid()) {
                    rowItem = rowItem.copy(
                        displayName = SharedRes.strings.assigned_to_me.text(),
                        foregroundColor = activityBadgeTextDark,
                        backgroundColor = activityBadgePurpleLight
                    )
                }
            }

            // Stylizing runs after the special keys, so its value and colour maps can override the
            // badge text and colours set above.
            if (cardProperty is CardProperty.StylizedCardProperty) {
                rowItem = this.applyStylizedCardProperty(
                    cardProperty,
                    formDefinitionId,
                    domainItem,
                    rowItem
                )
            }

            listItems.add(rowItem)
        }
        val cardRow = CardRow(
            listItems
        )

        return Pair(
            cardRow,
            HighlightedString(
                propertyText.toString(),
                startIndex,
                endIndex,
                propertyColor
            )
        )
    }

    /**
     * Parses column names and retrieves their associated values from literals or custom field data.
     *
     * Column name parts can include a literal value by enclosing it in single quotes.
     * Placeholders not enclosed in quotes will be replaced with their corresponding values
     * from domain item data or custom field definitions. The joined result is trimmed.
     */
    private fun replacePlaceholdersWithValues(
        columnNameParts: Array<String>,
        domainItem: DomainItemData?,
        formDefinitionId: String,
        cardProperty: CardProperty
    ): ColumnValues {
        // Every non-literal part overwrites this, so the result carries the custom field data of
        // the last looked-up part, which may be null.
        var customFieldData: CustomFieldData? = null
        var valueString = StringBuilder()
        for (part in columnNameParts) {
            // A part wrapped in single quotes is copied as literal text with every quote character
            // removed. For example "'WO-'" contributes "WO-".
            if (part.startsWith("'") && part.endsWith("'")) {
                valueString.append(part.replace("'", ""))
            } else {
                val propertyFieldData = parseColumnNameWithValue(
                    part, domainItem, formDefinitionId, cardProperty
                )
                customFieldData = propertyFieldData?.customFieldData
                // A part that resolves to nothing adds nothing. Parts are joined with no spaces,
                // and only the ends of the whole string are trimmed.
                valueString.append(propertyFieldData?.propertyStringValue ?: "")
            }
        }

        return ColumnValues(customFieldData, valueString.trim().toString())
    }

    /**
     * This method parses the column names into the API JSON object names that we need to pull data from.
     *
     * Uses "|" separated fallbacks; the first one that resolves is returned.
     */
    private fun parseColumnNameWithValue(
        column: String,
        domainItem: DomainItemData?,
        formDefinitionId: String,
        cardProperty: CardProperty
    ): ColumnValues? {
        // Example: "a|b" tries "a" first and returns it whenever the lookup gives a non-null
        // result, even an empty string; "b" is tried only when "a" returns null.
        val fallbackColumns = column.split("|")

        for (fallbackColumn in fallbackColumns) {
            val parsedValue = _parseColumnNameWithValue(
                fallbackColumn, domainItem, formDefinitionId, cardProperty
            )
            if (parsedValue != null) {
                return parsedValue
            }
        }

        return null
    }

    /**
     * Parses a single column name to extract and return its associated value.
     *
     * The column name is expected to be in the format "tableName.columnName" or "<computed_property>".
     * Only the first dotted segment is used (the first two for "address"),
     * then the custom field data for that name is fetched.
     */
    private fun _parseColumnNameWithValue(
        column: String,
        domainItem: DomainItemData?,
        formDefinitionId: String,
        cardProperty: CardProperty
    ): ColumnValues? {
        // assetCount is answered from the domain item itself and never reaches the custom field
        // lookup; a missing count shows as "0".
        if (column == "assetCount") {
            return ColumnValues(null, domainItem?.assetCount?.toString() ?: "0")
        }
        var tableName: String
        // With limit 3, "address.city.extra" yields a table name of "address.city", while
        // "owner.name" yields just "owner".
        val columnNameParts =
            column.split(
                "\\.".toRegex(),
                limit = 3
            ).toTypedArray()
        tableName = if (columnNameParts[0] == "address" && columnNameParts.size > 1) {
            columnNameParts[0] + "." + columnNameParts[1]
        } else {
            columnNameParts[0]
        }
        val customFieldData =
            domainItemDataHelper.getCustomFieldData(tableName, formDefinitionId, domainItem)
        // Returns null, which lets the caller try the next '|' fallback, only when neither a
        // custom field nor a well-known property matches.
        return if (customFieldData == null) {
            warn("unable to find column to display on card: $tableName")
            // it may be a non-attribute field with some known properties, this is by no means exhaustive.
            getWellKnownPropertyFieldData(tableName, domainItem)
        } else {
            // Date-only properties with a value are converted from an ISO 8601 timestamp, and the
            // custom field data is dropped from the result, so stylizing cannot look up this
            // value.
            if (!cardProperty.key.isNullOrEmpty() && cardProperty.key == "single_field_date_only" && customFieldData.value != null) {
                ColumnValues(
                    null,
                    customFieldData.value.toString().iso8601TimestampToLocalDateTimeString()
                )
            } else {
                var propertyStringValue = customFieldData.attributeDefinition.baseAbstractType
                    .getBasicDisplayString(customFieldData.attributeDefinition, customFieldData.value)

                // installation_time replaces the basic display string with the attribute type's
                // full display string.
                if (cardProperty.key == "installation_time")
                    propertyStringValue = customFieldData.attributeDefinition.baseAbstractType.getDisplayString(customFieldData.attributeDefinition, customFieldData.value)
                // A null display string becomes empty, which the caller treats as missing and
                // replaces with the fallback text.
                if (propertyStringValue == null) {
                    debug("propertyStringValue is null for $tableName")
                    propertyStringValue = ""
                }

                ColumnValues(customFieldData, propertyStringValue)

            }
        }
    }

    private fun getWellKnownPropertyFieldData(
        column: String?,
        domainItem: DomainItemData?
    ): ColumnValues? {
        // Only internalId is recognised; any other name, or null, gives null.
        return when (column) {
            null -> null
            "internalId" -> ColumnValues(null, domainItem?.internalid?.toString() ?: "")
            else -> null
        }
    }

    // Takes the RowItem built so far and returns a copy with the property's schema maps applied.
    // All maps are keyed by the id of the underlying value.
    private fun applyStylizedCardProperty(
        stylizedCardProperty: CardProperty.StylizedCardProperty,
        formDefinitionId: String,
        domainItem: DomainItemData?,
        rowItem: RowItem
    ): RowItem {
        // Work backwards from display value to underlying property
        val domainValue: DomainValueData? = rowItem.value?.columnName?.let { propertyString ->
            domainItem?.let { it1 ->
                domainItemDataHelper.getProperty(it1, propertyString, formDefinitionId)
            }
        }
        // Uses the looked-up domain value's id when there is one, otherwise the raw custom field
        // value. A null on both sides gives the string "null" as the key.
        val propertyId = (domainValue?.id ?: rowItem.value?.value).toString()

        // Pull out all the values from the schema
        val displayName = stylizedCardProperty.valueMap?.get(propertyId)
        val foregroundColor =
            stylizedCardProperty.foregroundColorMap?.get(propertyId)?.let { Color(it.getColorInt()) }
        // A category value colour on the domain value takes precedence over the property's
        // backgroundColorMap.
        val classificationBackgroundColor =
            domainValue?.categoryvalue?.let { categoryValueId ->
                val categoryValue: CategoryValue? = DatabaseUtil.safeExecuteAsOneOrNull(
                    configDatabase.categoryValueQueries.findById(categoryValueId)
                )
                categoryValue?.colour?.let { Color(it.getColorInt()) }
            }
        val backgroundColor =
            classificationBackgroundColor
                ?: stylizedCardProperty.backgroundColorMap?.get(propertyId)?.let { Color(it.getColorInt()) }

        // The badge icon is stored as Base64 in the map. Unlike the other fields, it replaces any
        // earlier icon with null when the map has no entry.
        val badgeIcon =
            stylizedCardProperty.badgeIcon?.get(propertyId)?.let { Base64.decode(it) }
        return rowItem.copy(
            displayName = displayName ?: rowItem.displayName,
            foregroundColor = foregroundColor ?: rowItem.foregroundColor,
            backgroundColor = backgroundColor ?: rowItem.backgroundColor,
            badgeIcon = badgeIcon
        )
    }

    // Walks the footer items in order and returns on the first one whose key is the actions or
    // attachments key; other keys are skipped, and the result is null when none matches.
    override  fun parseCardFooter(domainItemListItem: DomainItemListItem): CardFooter? {
        domainItemListItem.cardConfig?.footer?.forEach { footerItem ->
            when (footerItem.key) {
                CARD_FOOTER_ITEM_ACTIONS_KEY -> {
                    // Actions are read for the item's type and current status, excluding the asset
                    // edit action of each of the four workflow configurations.
                    val actions = workflowRepositoryInterface.getActions(
                        domainItemListItem.domainItemTypeId,
                        domainItemListItem.domainItem?.domainitemstatus_id
                    ).filterNot { action ->
                        action.id == CaseConfigurations.assetEditActionId ||
                        action.id == InspectionConfigurations.assetEditActionId ||
                        action.id == WorkOrderConfigurations.assetEditActionId ||
                        action.id == ServiceRequestConfigurations.assetEditActionId
                    }
                    return CardFooter(actions = actions)
                }
                CARD_FOOTER_ITEM_ATTACHMENTS_KEY -> {
                    val attachments = workflowRepositoryInterface.getAttachmentListDisplayItems(
                        domainItemListItem.id
                    )
                    return CardFooter(attachments = attachments)
                }
            }
        }
        return null
    }

    // Pairs the custom field data a display string came from, when there is one, with the string
    // itself, which is never null.
    private data class ColumnValues(
        val customFieldData: CustomFieldData?,
        val propertyStringValue: String
    )
}
