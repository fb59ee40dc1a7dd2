/*
 * Defines the kinds of form field as enum entries, each carrying a private sharable flag and a
 * serializable flag. The serializable flag defaults to true and is set through the two-argument
 * constructor. The companion object also holds two column-name constants.
 */
package com.welvavex.kmp.compose.ui.common.typeviews

/**
 * Enum containing all different types of data type columns found in a TAP form
 */
enum class FieldTypeThin(private val isSharable: Boolean) {
    FieldTypeString(true),
    CODED_VALUE(true),
    FieldTypeBoolean(true),
    FieldTypeInteger(true),
    FieldTypeUser(true),
    FieldTypeDouble(true),
    FieldTypeBarcode(false),
    FieldTypeDate(true),
    FieldTypeGeometry(false),
    FieldTypeAltitude(false),
    FieldTypeHorizontalAccuracy(false),
    FieldTypeVerticalAccuracy(false),
    FieldTypeSignature(false),
    /**
     * Two arguments route through the secondary constructor, so this entry is both non-sharable
     * and non-serializable.
     */
    FieldTypePhotos(false, false),
    FieldTypeSignatures(false, false),
    FieldTypeTimestampSignature(false),
    FieldTypePositionMetaData(false),
    FieldTypeAssets(false),
    FieldTypeIntegerArray(false),
    FieldTypeStringArray(false),
    @Deprecated ("")
    FieldTypeChildWorkOrders(false, false),
    FieldTypeDomainItems(false, false),
    FieldTypeForms(false, false),
    FieldTypeIsolateNetwork(false),
    FieldTypeJson(true),
    FieldTypeFormList(false, false),
    FieldTypeWebView(false),
    FieldTypeJavaScript(false),
    FieldTypeHistoricFormList(false, false),
    FieldTypeTelogAlarms(false, false),
    FieldTypeTelogMeasurements(false, false),
    FieldTypeCityworksTasks(false, false),
    Unknown(false);

    /**
     * This initializer runs during the primary constructor, before the secondary constructor's
     * body. One-argument entries keep true; two-argument entries then overwrite it.
     */
    private var isSerializable = true
    constructor(sharable: Boolean, serializable: Boolean) : this(sharable) {
        isSerializable = serializable
    }

    /**
     * These are column-name strings, not enum entries, so they add no values to the enum.
     */
    companion object {
        /** Child domain item column name used by old servers. */
        const val _CHILD_DOMAIN_ITEM_COLUMN_NAME_OLD_SERVERS = "_CHILD_DOMAIN_ITEM_COLUMN_NAME_OLD_SERVERS"

        //Blank padding column name used by Windows
        const val _WINDOWS_BLANK_PADDING_COLUMN_NAME = "_WINDOWS_BLANK_PADDING_COLUMN_NAME"
    }
}
