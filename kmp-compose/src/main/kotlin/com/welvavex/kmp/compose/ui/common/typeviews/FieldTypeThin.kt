/*
 * Lists the kinds of field, each tagged with two private flags: whether it may be shared and
 * whether it can be saved to the database. The second flag defaults to true, so only entries given
 * two arguments are marked unsavable. The companion holds two column-name constants, each equal to
 * its own name.
 */
package com.welvavex.kmp.compose.ui.common.typeviews

enum class FieldTypeThin(
    /**
     * If this field should be shared or not
     */
    private val isSharable: Boolean,
    /**
     * If this field can be saved to the database in any use case
     */
    private val isSerializable: Boolean = true
) {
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
     * Entries passing two false arguments are neither sharable nor savable; entries with one false
     * stay savable.
     */
    FieldTypePhotos(false, false),
    FieldTypeSignatures(false, false),
    FieldTypeTimestampSignature(false),
    FieldTypePositionMetaData(false),
    FieldTypeAssets(false),
    FieldTypeIntegerArray(false),
    FieldTypeStringArray(false),

    @Deprecated(message = "")
    FieldTypeChildWorkOrders(false, false),

    FieldTypeDomainItems(false, false),
    FieldTypeForms(false, false),
    FieldTypeIsolateNetwork(false),
    FieldTypeJson(true),

    FieldTypeFormList(false, false),
    FieldTypeWebView(false),

    FieldTypeRestService(false),

    FieldTypeJavaScript(false),

    FieldTypeHistoricFormList(false, false),

    FieldTypeTelogAlarms(false, false),

    FieldTypeTelogMeasurements(false, false),

    FieldTypeCityworksTasks(false, false),

    /**
     * Unknown is not sharable but stays savable through the default.
     */
    Unknown(false);

    companion object {

        const val _WINDOWS_BLANK_PADDING_COLUMN_NAME = "_WINDOWS_BLANK_PADDING_COLUMN_NAME"

        const val _CHILD_DOMAIN_ITEM_COLUMN_NAME_OLD_SERVERS = "_CHILD_DOMAIN_ITEM_COLUMN_NAME_OLD_SERVERS"
    }
}
