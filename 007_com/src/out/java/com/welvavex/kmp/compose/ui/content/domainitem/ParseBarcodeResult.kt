/*
 * Applies a scanned barcode string to the fields of a domain item form held by
 * DomainItemViewModel. The target field must be of barcode type and linked to an attribute
 * definition loaded from configDatabase, otherwise the scan is logged and dropped. When that
 * definition carries a parse regex, named groups from one match are written through updateField to
 * any attribute in the map whose group is present. Without a regex, the raw text, cut to the
 * definition's length, goes into the definition's own column. Empty scans and unrecognised
 * barcodes raise error snackbars, while null inputs are only logged.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.DatabaseUtil
import com.welvavex.data.repository.attributedefinition.toAttributeDefinitionData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.util.LogLevel
import com.welvavex.kmp.util.debug
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.isLoggable
import com.welvavex.kmp.util.removeUnderscores
import com.welvavex.kmp.util.warn
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

suspend fun DomainItemViewModel.parseBarcodeResult(
        domainItemAttributes: Map<String, AttributeUiState>?,
        barcodeColumnName: String?,
        scanResult: String?) {
    // A null column name or scan result ends the call with a warning only, and no snackbar is
    // shown.
    if (barcodeColumnName != null && scanResult != null) {
        info("Parsing barcode result for column: $barcodeColumnName with data: $scanResult")
        if (scanResult.isNotEmpty()) {
            var scanResultValue = scanResult
            val barcodeField = domainItemAttributes?.get(barcodeColumnName)
            val barcodeFieldType = barcodeField?.fieldType
            // This check also rejects a null map or a column missing from it, since the field type
            // is then null, so later code uses barcodeField and domainItemAttributes without null
            // checks.
            if (FieldType.FieldTypeBarcode != barcodeFieldType) {
                errorLog("Ignoring barcode result for non-barcode field $barcodeField of type $barcodeFieldType")
                return
            }
            // A null attributeDefinitionId or a lookup that finds no row both give null here and
            // stop processing below; the trailing lambda only logs.
            val barcodeFieldAttributeDefinition = barcodeField.attributeDefinitionId?.let {
                val attrDef = DatabaseUtil.safeExecuteAsOneOrNull(
                        configDatabase
                                .attributeDefinitionQueries
                                .findById(it)){
                    info("Attribute definition not found for id: ${barcodeField.attributeDefinitionId}, this could be an attachment so it's not linked to an attribute definition")
                }
                attrDef
            }?.toAttributeDefinitionData()
            if (barcodeFieldAttributeDefinition == null) {
                errorLog("Attribute definition not found for barcode field $barcodeField")
                return
            }
            val regex = barcodeFieldAttributeDefinition.parseValueRegexPattern
            if (regex != null) {
                if (isLoggable(LogLevel.DEBUG)) {
                    debug("Applying regular expression '${barcodeFieldAttributeDefinition.parseValueRegex}' to data '$scanResultValue'")
                }
                // find returns the first match anywhere in the text rather than requiring the
                // whole string to match.
                val match = regex.find(scanResultValue)
                if (match != null) {
                    // Named regex groups match the field names with underscores removed
                    domainItemAttributes.forEach {
                        // For example, key "lot_number" reads the regex group "lotnumber".
                        val attributeName = removeUnderscores(it.key)
                        val fieldName = it.key
                        val parsedValue: String? = try {
                            match.groups[attributeName]?.value?.trim()
                        } catch (ex: Throwable) {
                            errorLog("Error getting regex group for field '$fieldName'", ex)
                            null
                        }
                        // Absent or blank groups leave that field's current value untouched.
                        if (!parsedValue.isNullOrBlank()) {
                            if (isLoggable(LogLevel.DEBUG)) {
                                debug("Barcode regular expression matched '$fieldName' = '$parsedValue'")
                            }
                            updateField(fieldName, parsedValue)
                        }
                    }
                } else {
                    warn("Barcode not recognised. Regex: ${barcodeFieldAttributeDefinition.parseValueRegex} data: $scanResultValue")
                    showSnackBarMessage(text(SharedRes.strings.barcode_not_recognized), SnackbarType.ERROR)
                }
            } else {
                // For example, with length 8 a scan of "1234567890" is stored as "12345678".
                if (scanResultValue.length > barcodeFieldAttributeDefinition.length) {
                    info("Scanned data was longer than field max length, trimming: max: ${barcodeFieldAttributeDefinition.length} [$scanResultValue]")
                    scanResultValue = scanResultValue.substring(0, barcodeFieldAttributeDefinition.length.toInt())
                }
                // The value goes to the definition's columnName, which is not necessarily the
                // barcodeColumnName passed in.
                val fieldName = barcodeFieldAttributeDefinition.columnName
                updateField(fieldName, scanResultValue)
            }
        } else {
            // Reached only for an empty, non-null scan result.
            warn("No data returned by scanner (maybe user cancelled?).")
            showSnackBarMessage(
                    text(SharedRes.strings.no_data_returned_from_scan),
                    SnackbarType.ERROR
            )
        }
    } else {
        warn("Barcode column name $barcodeColumnName or scan result $scanResult is null")
    }
}
