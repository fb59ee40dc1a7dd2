package com.welvavex.data.sync.cityworkssync

/** The classification short codes the configuration uses; [ALL] stands for every kind together. */
enum class ShortCodes(val shortCode: String) {
    ALL("ALL"),
    FORMS("FORMS"),
    WO("WO"),
    INSP("INSP"),
    SR("SR"),
    CASE("CASE"),
}

/** Where the records of a record type come from: a Cityworks activity kind, or the platform's own records ([DI]). */
enum class CityworksDomainItemSource {
    CITYWORKS_WORKORDER,
    CITYWORKS_INSPECTION,
    CITYWORKS_SERVICEREQUEST,
    CITYWORKS_CASE,
    CITYWORKS_CASE_VIOLATION,
    DI;

    companion object {
        /** The source named in a record type's configuration; null when it names none of them. */
        fun fromName(name: String?): CityworksDomainItemSource? = entries.firstOrNull { it.name == name }
    }
}

/** The `relateditemtype` of a form filled in for another record. */
const val FORMS_RELATED_ITEM_TYPE = "Forms"

/** The `relateditemtype` of a record added to a Cityworks case. */
const val CASE_RELATED_ITEM_TYPE = "Case"

/** Classification display codes that stand for more than one classification. */
enum class DisplayCode {
    /** Every classification together. */
    ALL;

    /** The classification id under which the code is listed. */
    fun displayCode(): String = ShortCodes.valueOf(name).shortCode
}

/** Prefix of the attribute columns that hold a link to another Cityworks record. */
private const val CITYWORKS_RELATED_PREFIX = "cw_related_"

/** True for a column that links a Cityworks record to another one (a case's violations, say). */
fun isCityworksRelatedAttributeColumnName(columnName: String?): Boolean =
    columnName?.startsWith(CITYWORKS_RELATED_PREFIX) == true

/** Work order columns that the screens address by name. */
@Suppress("EnumEntryName")
enum class WorkorderAllAttributes {
    material_storeroom_stock,
}
