package com.welvavex.kmp.ebuilder.api.models.workflow

import com.welvavex.kmp.ebuilder.api.deserializers.FieldTypeSerializer
import kotlinx.serialization.Serializable

/**
 * This enum represents the different field types that can be used in a process definition field.
 * 0  - String
 * 1  - Text
 * 2  - Integer
 * 3  - Decimal
 * 4  - Select
 * 5  - Multi-Select
 * 6  - Radio List
 * 7  - Check
 * 8  - Account Project
 * 9  - Account User
 * 10 - Role User
 * 11 - Role Project User
 * 12 - Project User
 * 13 - Company
 * 14 - Project Company
 * 15 - File
 * 16 - Process Lookup
 * 17 - Date
 * 18 - DateTime
 * 19 - Time
 * 20 - Description
 * 21 - Folder
 * 22 - QIM Location
 * 23 - Currency
 * 24 - Rich Text
 * 25 - Cost Line Item
 * 26 - Link
 */
@Serializable(with = FieldTypeSerializer::class)
enum class FieldType {
    STRING,
    TEXT,
    INTEGER,
    DECIMAL,
    SELECT,
    MULTI_SELECT,
    RADIO_LIST,
    CHECK,
    PROJECT,
    ACCOUNT_USER,
    ROLE_USER,
    ROLE_PROJECT_USER,
    PROJECT_USER,
    COMPANY,
    PROJECT_COMPANY,
    FILE,
    PROCESS_LOOKUP,
    DATE,
    DATETIME,
    TIME,
    DESCRIPTION,
    FOLDER,
    QIMLOCATION,
    CURRENCY,
    RICHTEXT,
    COST_LINE_ITEMS,
    LINK;

    /**
     * The ordinal is the numeric code, so entries must keep this order; inserting or reordering
     * one shifts every later code.
     */
    fun toInt() = this.ordinal

    companion object {
        /**
         * Matches the exact constant name, case included, so "string" gives null.
         */
        fun fieldTypeFromString(string: String): FieldType? {
            return try {
                FieldType.valueOf(string)
            } catch (e: IllegalArgumentException) {
                null
            }
        }

        /**
         * Returns null for any value outside 0 to 26, such as -1 or 27.
         */
        fun fromInt(value: Int): FieldType? = 
            try { FieldType.entries.first { it.toInt() == value } } catch (e: NoSuchElementException) { null }
    }
}
