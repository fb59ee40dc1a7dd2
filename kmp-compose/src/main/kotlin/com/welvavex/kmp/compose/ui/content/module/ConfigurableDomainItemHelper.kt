/*
 * Builds the content of a domain item's list card from its card configuration: a footer of either
 * workflow actions or attachments, and a body of badge, title, subtitle and row sections.
 * getCardConfigBodyContent looks up the item's type and classification in the config cache. It
 * then hands each configured property list to applyDomainItemPropertyText, which turns every
 * property into a RowItem and joins their texts into one bullet-separated string. Each property's
 * column expression is resolved in stages: quoted literals and "+" concatenation, then "|"
 * alternatives, then custom field data from the item data helper, and finally a small set of
 * well-known item fields. After a value is resolved, special property keys and stylized properties
 * can replace the row item's text, colours and badge icon; the config database is read only for
 * category value colours.
 */
package com.welvavex.kmp.compose.ui.content.module

import kotlinx.coroutines.runBlocking
import androidx.compose.ui.graphics.Color
import com.welvavex.config.ConfigDatabase
import com.welvavex.data.DatabaseUtil
import com.welvavex.data.UserPrefUtils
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
import com.welvavex.data.sync.cityworkssync.CASE_RELATED_ITEM_TYPE
import com.welvavex.data.sync.cityworkssync.cases.CaseConfigurations
import com.welvavex.data.sync.cityworkssync.inspections.InspectionConfigurations
import com.welvavex.data.sync.cityworkssync.servicerequests.ServiceRequestConfigurations
import com.welvavex.data.sync.cityworkssync.workorders.WorkOrderConfigurations
import com.welvavex.data.sync.forms.SmartFormsConfigurations
import com.welvavex.di.DbClient
import com.welvavex.di.injectDB
import com.welvavex.kmp.compose.getColorInt
import com.welvavex.kmp.compose.theme.activityBadgePurpleLight
import com.welvavex.kmp.compose.theme.activityBadgeTextDark
import com.welvavex.kmp.compose.theme.classificationShortCodeToColor
import com.welvavex.kmp.compose.theme.classificationShortCodeToForegroundColor
import com.welvavex.kmp.compose.theme.linkBadgeChildBackground
import com.welvavex.kmp.compose.theme.linkBadgeParentBackground
import com.welvavex.kmp.compose.theme.linkBadgeText
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.util.Base64
import com.welvavex.kmp.util.debug
import com.welvavex.kmp.util.warn
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import tables.domain.DomainItemClassification
import tables.workflow.DomainItemType

/**
 * Turns card configuration plus item data into UI rows, using the data helper for field values,
 * the config cache for type and classification, the workflow repository for footer actions and
 * attachments, and user preferences for the "assigned to me" style badges.
 */
class ConfigurableDomainItemHelper(
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val configCache: ConfigCacheInterface,
    private val workflowRepositoryInterface: WorkflowRepositoryInterface,
    private val credentials: CredentialsServiceInterface
) : ConfigurableDomainItemHelperInterface,
    DbClient {

    /**
     * Used only when styling a stylized property, to read the colour of a category value by id.
     */
    private val configDatabase: ConfigDatabase by injectDB()

    /**
     * The first three names are item property names read from the domain item, the SINGLE_FIELD
     * and installation_time names are card property keys that trigger special handling, and the
     * PREF names are user preference keys compared against item values.
     */
    companion object {
        private const val ASSIGNED_TO_CASE = "caseAssignedTo"
        private const val SUBMIT_TO_EMPLOYEE_SID = "submitToEmployeeSid"
        private const val SUBMIT_TO_SID = "submitToSid"
        private const val SINGLE_FIELD_CLASSIFICATION_LINK_TYPE = "single_field_classification_link_type"
        private const val SINGLE_FIELD_CLASSIFICATION_SHORT_CODE = "single_field_classification_short_code"
        private const val SINGLE_FIELD_IN_MY_COURT = "single_field_in_my_court"
        private const val SINGLE_FIELD_SUBMIT_TO_EMPLOYEE_SID = "single_field_submit_to_employee_sid"
        private const val SINGLE_FIELD_DATE_ONLY = "single_field_date_only"
        private const val SINGLE_FIELD_INSTALLATION_TIME = "installation_time"
        private const val RELATED_ITEM_TYPE_GEOSERVICES = "GeoServices"
        private const val PREF_CW_USER_ID = "pk_cw_user_id"
        private const val PREF_CW_EMPLOYEE_SID = "pk_cw_employee_sid"
    }

    /**
     * Walks the footer items in configured order and returns as soon as one is the actions key or
     * the attachments key, so a card footer holds only one of the two kinds and later footer items
     * are ignored. Returns null when there is no footer config or no item matches.
     */
    override fun parseCardFooter(
        domainItemListItem: DomainItemListItem
    ) : CardFooter? {
        domainItemListItem.cardConfig?.footer?.let { footerItems ->
            for (footerItem in footerItems) {
                val footerValue = footerItem.key
                if (footerValue == CARD_FOOTER_ITEM_ACTIONS_KEY) {
                    val domainItemTypeId = domainItemListItem.domainItemTypeId
                    val domainItem = domainItemListItem.domainItem
                    val actionList =
                        workflowRepositoryInterface.getActions(domainItemTypeId, domainItem?.domainitemstatus_id)
                    return CardFooter(
                        actionItems = actionList.filterNot {
                            it.id == CaseConfigurations.assetEditActionId ||
                                it.id == InspectionConfigurations.assetEditActionId ||
                                it.id == WorkOrderConfigurations.assetEditActionId ||
                                it.id == ServiceRequestConfigurations.assetEditActionId
                        }
                    )
                } else if (footerValue == CARD_FOOTER_ITEM_ATTACHMENTS_KEY) {
                    // The card is built outside a coroutine, so the attachment rows are read blocking.
                    val attachments = runBlocking {
                        workflowRepositoryInterface.getAttachmentListDisplayItems(domainItemListItem.id)
                    }
                    return CardFooter(attachmentItems = attachments)
                }
            }
        }
        return null
    }

    override fun getCardConfigBodyContent(
        domainItem: DomainItemData?,
        cardConfig: CardConfig?,
        formDefinitionId: String
    ): CardBodyContent {
        // Both lookups go through the config cache and yield null when the item, its type id or
        // its classification id is missing, which leaves shortCode and displayCode null too.
        val domainItemType: DomainItemType? =
            domainItem?.domainitemtype_id?.let { configCache.domainItemTypeCache[it] }
        val domainItemClassification: DomainItemClassification? =
            domainItemType?.domain_item_classification_id?.let { configCache.domainItemClassificationCache[it] }
        val domainItemShortCode = domainItemClassification?.shortCode
        // The display code falls back to the short code, so the classification badge still has
        // text when no display code is set.
        val displayCode = domainItemClassification?.displayCode ?: domainItemShortCode

        // Every section stays null when its part of the card config is absent. Only the CardRow of
        // the pair is kept here, so the highlight computed alongside it is dropped.
        val badges = cardConfig?.badges?.let { cardPropertyList ->
            applyDomainItemPropertyText(
                domainItem,
                formDefinitionId,
                domainItemShortCode,
                displayCode,
                cardPropertyList,
                true
            ).first
        }

        val titles = cardConfig?.title?.let { cardPropertyList ->
            if (domainItemClassification?.id == SmartFormsConfigurations.smartFormsClassificationId &&
                domainItem?.displayname != null
            ) {
                // The HighlightedString carries no highlight range here and only its raw string is
                // used for the row item.
                val title = HighlightedString(domainItem.displayname!!, 0, 0, null)
                CardRow(
                    persistentListOf(
                        RowItem(
                            displayName = title.rawString,
                        )
                    )
                )
            } else {
                applyDomainItemPropertyText(
                    domainItem,
                    formDefinitionId,
                    domainItemShortCode,
                    displayCode,
                    cardPropertyList,
                    true
                ).first
            }
        } ?: run {
            // without a configured title, GeoServices items show their display name
            if (domainItem?.relateditemtype == RELATED_ITEM_TYPE_GEOSERVICES &&
                domainItem?.displayname != null
            ) {
                val title = HighlightedString(domainItem.displayname!!, 0, 0, null)
                CardRow(
                    persistentListOf(
                        RowItem(
                            displayName = title.rawString,
                        )
                    )
                )
            } else {
                null
            }
        }

        val subtitles = cardConfig?.subtitle?.let { cardPropertyList ->
            applyDomainItemPropertyText(
                domainItem,
                formDefinitionId,
                domainItemShortCode,
                displayCode,
                cardPropertyList,
                true
            ).first
        }

        // Each configured row is a separate property list, so each yields its own CardRow; an
        // empty rows config gives an empty list, not null.
        val rows = cardConfig?.rows?.let { rawRowList ->
            val cardMultiRowList = mutableListOf<CardRow>()
            for (cardConfigRows in rawRowList) {
                cardMultiRowList.add(
                    applyDomainItemPropertyText(
                        domainItem,
                        formDefinitionId,
                        domainItemShortCode,
                        displayCode,
                        cardConfigRows,
                        true
                    ).first
                )
            }
            cardMultiRowList.toPersistentList()
        }

        return CardBodyContent(
            badges = badges,
            titles = titles,
            subtitles = subtitles,
            rows = rows
        )
    }

    /**
     * Builds one RowItem per card property and, in parallel, a single display string in which the
     * property texts are joined by " • ". The first property's text is marked as the highlighted
     * range. The CardRow holds the per-property items with any badge styling, while the
     * HighlightedString holds the flat text.
     */
    override fun applyDomainItemPropertyText(
        domainItem: DomainItemData?,
        formDefinitionId: String,
        classificationShortCode: String?,
        displayCode: String?,
        cardPropertyList: List<CardProperty>,
        highlightOne: Boolean
    ): Pair<CardRow, HighlightedString> {
        var displayString = StringBuilder()
        var addSeperator = false
        var needsHighlight = highlightOne
        var highlightStartIndex = 0
        var highlightEndIndex = 0
        var returnForegroundColor = ""
        val cardRowItems = mutableListOf<RowItem>()

        for ((index, cardProperty) in cardPropertyList.withIndex()) {
            var cardRowValueString = ""
            var rowItem = RowItem()
            // A property may list several value expressions, but each pass overwrites the text and
            // the row item's column and value, so only the last expression's result is kept.
            cardProperty.values?.forEach { columnName ->
                val propertyValueArray = DisplayFieldParser.matchPlusNotInQuotes.split(columnName).dropLastWhile {
                    it.isEmpty()
                }.toTypedArray()
                // Multi-part expressions skip processPropertyValue, so fallbackText,
                // alternateFallbackText and the "{" check apply only to single-part expressions.
                val columnValues = if (propertyValueArray.size > 1) {
                    replacePlaceholdersWithValues(
                        DisplayFieldParser.matchPlusNotInQuotes.split(columnName).dropLastWhile { it.isEmpty() }
                            .toTypedArray(),
                        domainItem,
                        formDefinitionId,
                        cardProperty
                    )
                } else {
                    processPropertyValue(
                        cardProperty,
                        parseColumnNameWithValue(columnName, domainItem, formDefinitionId, cardProperty)
                    )
                }
                cardRowValueString = columnValues.propertyStringValue
                rowItem = rowItem.copy(
                    columnName = columnName,
                    value = columnValues.customFieldData
                )
            }
            // The flag is set from the previous property's position, so a separator goes before
            // every property except the first. For example, properties "A", "B", "C" give "A • B •
            // C".
            if (addSeperator) {
                displayString.append(" \u2022 ") // added spaces for margin
            }
            addSeperator = index < cardPropertyList.lastIndex
            // only the first property of the row is highlighted
            if (needsHighlight) {
                if (displayString.isNotEmpty()) {
                    highlightStartIndex = displayString.length + 1
                }
                highlightEndIndex = cardRowValueString.length
            }
            needsHighlight = false
            displayString.append(cardRowValueString)
            rowItem = rowItem.copy(displayName = cardRowValueString)

            // These keys replace the resolved text with a fixed badge. When their condition does
            // not hold, the row item keeps the resolved text and default colours.
            val propertyKey = cardProperty.key
            if (propertyKey == SINGLE_FIELD_CLASSIFICATION_LINK_TYPE) {
                // A Parent link gets the parent background, while Child and Related share the
                // child background; any other link type leaves the row item unchanged.
                if (domainItem?.linkType == DomainItemRelationshipType.Parent) {
                    rowItem = rowItem.copy(
                        displayName = domainItem?.linkType?.name,
                        foregroundColor = linkBadgeText,
                        backgroundColor = linkBadgeParentBackground
                    )
                }else if(
                    domainItem?.linkType == DomainItemRelationshipType.Child ||
                    domainItem?.linkType == DomainItemRelationshipType.Related
                ){
                    rowItem = rowItem.copy(
                        displayName = domainItem?.linkType?.name,
                        foregroundColor = linkBadgeText,
                        backgroundColor = linkBadgeChildBackground
                    )
                }
            } else if (propertyKey == SINGLE_FIELD_CLASSIFICATION_SHORT_CODE) {
                rowItem = rowItem.copy(
                    displayName = displayCode,
                    foregroundColor = classificationShortCodeToForegroundColor(classificationShortCode),
                    backgroundColor = classificationShortCodeToColor(classificationShortCode)
                )
            } else if (propertyKey == SINGLE_FIELD_IN_MY_COURT) {
                // For case items the badge depends on whether the case's assigned-to value, as a
                // string, equals the stored user id preference. For other items it depends only on
                // requiresUserAction being true.
                if (domainItem?.relateditemtype == CASE_RELATED_ITEM_TYPE) {
                    if (domainItem?.get(ASSIGNED_TO_CASE)?.toString() ==
                        UserPrefUtils.getStringPref(PREF_CW_USER_ID)
                    ) {
                        rowItem = rowItem.copy(
                            displayName = text(SharedRes.strings.assigned_to_me),
                            foregroundColor = activityBadgeTextDark,
                            backgroundColor = activityBadgePurpleLight
                        )
                    }
                } else if (domainItem?.requiresUserAction == true) {
                    rowItem = rowItem.copy(
                        displayName = text(SharedRes.strings.badge_in_court),
                        foregroundColor = activityBadgeTextDark,
                        backgroundColor = activityBadgePurpleLight
                    )
                }
            } else if (propertyKey == SINGLE_FIELD_SUBMIT_TO_EMPLOYEE_SID) {
                // The submit-to employee sid is read first, with submitToSid as the alternative,
                // and the match is a string comparison with the stored employee sid preference.
                val sidValue =
                    domainItem?.get(SUBMIT_TO_EMPLOYEE_SID) ?: domainItem?.get(SUBMIT_TO_SID)
                if (sidValue != null && sidValue.toString() ==
                    UserPrefUtils.getStringPref(PREF_CW_EMPLOYEE_SID)
                ) {
                    rowItem = rowItem.copy(
                        displayName = text(SharedRes.strings.submitted_to_me),
                        foregroundColor = activityBadgeTextDark,
                        backgroundColor = activityBadgePurpleLight
                    )
                }
            }

            // Stylized styling is applied after the special keys, so its value, colour and icon
            // maps can override their badge text and colours.
            if (cardProperty is CardProperty.StylizedCardProperty) {
                rowItem = applyStylizedCardProperty(
                    cardProperty,
                    formDefinitionId,
                    domainItem,
                    rowItem
                )
            }
            cardRowItems.add(rowItem)
        }

        return Pair(
            CardRow(cardItems = cardRowItems),
            HighlightedString(
                rawString = displayString.toString(),
                startHighlight = highlightStartIndex,
                endHighlight = highlightEndIndex,
                textColor = returnForegroundColor
            )
        )
    }

    /**
     * Uses the labeled form only for exactly two parts whose first part is quoted, such as "'Due:
     * '+dueDate". Every other multi-part expression is concatenated part by part.
     */
    private fun replacePlaceholdersWithValues(
        parsedColumnName: Array<String>,
        domainItem: DomainItemData?,
        formDefinitionId: String,
        cardProperty: CardProperty
    ): ColumnValues {
        return if (parsedColumnName.size == 2 &&
            parsedColumnName[0].startsWith("'") &&
            parsedColumnName[0].endsWith("'")
        ) {
            processLabeledField(parsedColumnName, domainItem, formDefinitionId, cardProperty)
        } else {
            processStandardField(parsedColumnName, domainItem, formDefinitionId, cardProperty)
        }
    }

    /**
     * Handle field injection with label string prepend
     */
    private fun processLabeledField(
        parsedColumnName: Array<String>,
        domainItem: DomainItemData?,
        formDefinitionId: String,
        cardProperty: CardProperty
    ): ColumnValues {
        // All single quotes are removed, including any inside the label text.
        val label = parsedColumnName[0].replace("'", "")
        val columnValuesData = parseColumnNameWithValue(parsedColumnName[1], domainItem, formDefinitionId, cardProperty)
        val valueStr = columnValuesData?.propertyStringValue ?: ""

        // With hideIfValueEmpty set, a blank value suppresses the label as well, so no bare label
        // such as "Due: " is shown.
        val formattedValue = if (valueStr.isBlank() && cardProperty.hideIfValueEmpty == true) {
            ""
        } else {
            "$label$valueStr"
        }

        return ColumnValues(columnValuesData?.customFieldData, formattedValue)
    }

    /**
     * Handle standard field injection and string concatenation
     */
    private fun processStandardField(
        parsedColumnName: Array<String>,
        domainItem: DomainItemData?,
        formDefinitionId: String,
        cardProperty: CardProperty
    ): ColumnValues {
        // Quoted parts are copied as literal text and other parts are resolved. customFieldData
        // ends up as the result of the last resolved part, so it becomes null if that last part
        // fails to resolve, even when earlier parts resolved.
        val sb = StringBuilder()
        var customFieldData: CustomFieldData? = null

        for (column in parsedColumnName) {
            val valPart = if (column.startsWith("'") && column.endsWith("'")) {
                column.replace("'", "")
            } else {
                val columnValues = parseColumnNameWithValue(column, domainItem, formDefinitionId, cardProperty)
                customFieldData = columnValues?.customFieldData
                columnValues?.propertyStringValue ?: ""
            }
            sb.append(valPart)
        }
        // Trimming removes leading and trailing characters up to and including space, so a literal
        // with a trailing space next to an empty value leaves no gap.
        return ColumnValues(customFieldData, sb.toString().trim { it <= ' ' })
    }

    private fun parseColumnNameWithValue(
        concatenatedColumnName: String,
        domainItem: DomainItemData?,
        formDefinitionId: String,
        cardProperty: CardProperty
    ): ColumnValues? {
        // "|" separates alternatives that are tried in order; for "mobile|phone", phone is used
        // only when mobile yields no ColumnValues at all. An empty but found value still wins. A
        // string with no "|" gives a single alternative.
        val fallbackColumnNames = concatenatedColumnName.split("|")
        //Loop through ORed column names and return the first non-null value.
        for (columnName in fallbackColumnNames) {
            val columnValues = _parseColumnNameWithValue(columnName, domainItem, formDefinitionId, cardProperty)
            if (columnValues != null) {
                return columnValues
            }
        }
        return null
    }

    private fun _parseColumnNameWithValue(
        columnName: String,
        domainItem: DomainItemData?,
        formDefinitionId: String,
        cardProperty: CardProperty,
    ): ColumnValues? {
        // assetCount comes from the item itself rather than from custom fields, and it shows "0"
        // when the item or its count is null.
        if (columnName == "assetCount") {
            return ColumnValues(
                customFieldData = null,
                propertyStringValue = domainItem?.assetCount?.toString() ?: "0"
            )
        }
        // Splits on dots into at most three parts. Only "address" keeps its second segment:
        // "address.city.x" looks up "address.city", while "status.name" looks up just "status".
        val propertyValueArray = Regex("\\.").split(columnName, 3).toTypedArray()
        val domainItemPropertyColumnName = if ((propertyValueArray[0] == "address"
                    ) && propertyValueArray.size > 1
        ) {
            propertyValueArray[0] + "." + propertyValueArray[1]
        } else {
            propertyValueArray[0]
        }

        val customFieldData = domainItemDataHelper.getCustomFieldData(
            domainItemPropertyColumnName, formDefinitionId, domainItem
        )
        return if (customFieldData != null) {
            if (!cardProperty.key.isNullOrEmpty()) {
                // For the date-only key, a non-null value is formatted as a local date-time string
                // from its ISO 8601 text, with no custom field data attached. A null value falls
                // through to the normal display string.
                if (cardProperty.key == SINGLE_FIELD_DATE_ONLY) {
                    if (customFieldData.value != null) {
                        return ColumnValues(
                            customFieldData = null,
                            propertyStringValue = iso8601TimestampToLocalDateTimeString(
                                customFieldData.value.toString()
                            )
                        )
                    }
                }
            }
            var propertyStringValue =
                customFieldData.attributeDefinition.baseAbstractType.getBasicDisplayString(
                    customFieldData.attributeDefinition,
                    customFieldData.value
                )
            // The basic display string is computed first and then replaced, so for this key the
            // full display string is the one returned.
            if (cardProperty.key == SINGLE_FIELD_INSTALLATION_TIME) {
                // installation_time uses the full display string instead of the basic one
                propertyStringValue =
                    customFieldData.attributeDefinition.baseAbstractType.getDisplayString(
                        customFieldData.attributeDefinition,
                        customFieldData.value
                    )
            }
            // A found field with no display string yields an empty string, not null, so no "|"
            // alternative is tried after it.
            if (propertyStringValue == null) {
                debug("propertyStringValue is null for $domainItemPropertyColumnName")
                propertyStringValue = ""
            }
            ColumnValues(
                customFieldData = customFieldData,
                propertyStringValue = propertyStringValue
            )
        } else {
            // A missing custom field is logged and then looked up among the item's own fields; if
            // that also fails, null lets the caller try the next "|" alternative.
            warn("unable to find column to display on card: $domainItemPropertyColumnName")
            // with the above type of error, can't find data in custom field table, check
            // known fields for properties that are not stored as custom fields to see if
            // any of those correspond to the column name.
            getWellKnownPropertyFieldData(domainItemPropertyColumnName, domainItem)
        }
    }

    /**
     * Only internalId is recognised; every other name, and a null name, gives null.
     */
    private fun getWellKnownPropertyFieldData(
        columnName: String?,
        domainItem: DomainItemData?
    ): ColumnValues? {
        if (columnName == null) {
            return null
        }
        if (columnName == "internalId") {
            return ColumnValues(
                customFieldData = null,
                propertyStringValue = domainItem?.internalid?.toString() ?: ""
            )
        }
        return null
    }

    /**
     * Styles a row item from the stylized property's maps, keyed by the string form of the field
     * value. That key is the domain value's id when the column maps to one, or the raw field value
     * otherwise.
     */
    private fun applyStylizedCardProperty(
        stylizedCardProperty: CardProperty.StylizedCardProperty,
        formDefinitionId: String,
        domainItem: DomainItemData?,
        rowItem: RowItem
    ): RowItem {
        val domainValue: DomainValueData? = rowItem.value?.columnName?.let { columnName ->
            domainItem?.let { domainItemDataHelper.getProperty(it, columnName, formDefinitionId) }
        }

        // When neither value exists, the key is the text "null", since toString on null yields
        // that string.
        val valueId = (domainValue?.id ?: rowItem.value?.value).toString()
        // The display name and foreground colour fall back to the row item's current values when
        // the map has no entry for the key.
        return rowItem.copy(
            displayName = stylizedCardProperty.valueMap?.get(valueId) ?: rowItem.displayName,
            foregroundColor = stylizedCardProperty.foregroundColorMap?.get(valueId)?.let {
                Color(getColorInt(it))
            } ?: rowItem.foregroundColor,
            backgroundColor = domainValue?.categoryvalue?.let { categoryValueId ->
                DatabaseUtil.safeExecuteAsOneOrNull(
                    configDatabase.categoryValueQueries.findById(categoryValueId)
                )?.colour?.let { Color(getColorInt(it)) }
            } ?: (stylizedCardProperty.backgroundColorMap?.get(valueId)?.let {
                Color(getColorInt(it))
            } ?: rowItem.backgroundColor),
            badgeIcon = stylizedCardProperty.badgeIcon?.get(valueId)?.let {
                Base64.decode(it)
            }
        )
    }

    /**
     * Process the property value to determine if an empty string should be forced or not
     */
    private fun processPropertyValue(cardProperty: CardProperty, columnValues: ColumnValues?): ColumnValues {
        // A missing or empty value shows fallbackText. A value that still contains "{" is treated
        // as an unreplaced token and shows alternateFallbackText instead. Either fallback becomes
        // "" when it is not set.
        val finalString =
            when {
                columnValues == null -> cardProperty.fallbackText.orEmpty()

                columnValues.propertyStringValue.isEmpty() -> cardProperty.fallbackText.orEmpty()

                else -> {
                    val openBrace = columnValues.propertyStringValue.indexOf("{")
                    if (openBrace == -1) { // has no '{' from an unreplaced token
                        columnValues.propertyStringValue
                    } else {
                        cardProperty.alternateFallbackText.orEmpty()
                    }
                }
            }
        // Even a fallback text is blanked when it is blank and the property hides empty values.
        val result = finalString.takeIf { hideIfValueEmpty(cardProperty, it).not() } ?: ""
        return ColumnValues(columnValues?.customFieldData, result)
    }

    /**
     * True only when the property asks to hide empty values and the text is empty or whitespace.
     */
    private fun hideIfValueEmpty(cardProperty: CardProperty, value: String): Boolean = cardProperty.hideIfValueEmpty == true && value.isBlank()

    /**
     * Pairs the resolved field data, which is null for literals, well-known fields and formatted
     * dates, with the text shown on the card.
     */
    private data class ColumnValues(
        val customFieldData: CustomFieldData?,
        val propertyStringValue: String
    )
}
