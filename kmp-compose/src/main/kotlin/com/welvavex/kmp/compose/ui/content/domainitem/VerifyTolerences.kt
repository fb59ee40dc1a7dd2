/*
 * Checks the latest position fix against optional tilt and accuracy tolerances and reports whether
 * collection may go ahead. verifyTolerances drives the flow. checkTiltTolerance and checkAccuracy
 * each return ToleranceInfo records, where null means there is nothing to report. As a side
 * effect, both checks copy the tolerances and the out-of-tolerance flags onto the shared
 * PositionMetadataInstance. If any record reports itself invalid, canForceCollect decides whether
 * the user may override, buildErrorMessage turns the records into styled dialog text, and the
 * caller's callback receives both.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

import com.welvavex.data.repository.AccuracyTolerance
import com.welvavex.data.repository.FEET_PER_METRE
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.PositionMetadataInstance
import com.welvavex.data.repository.TiltTolerance
import com.welvavex.kmp.util.debug
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.warn
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Returns true when no record is invalid. Otherwise it calls onToleranceExceeded exactly once with
 * the override flag and the message, then returns false; the callback is never called on the true
 * path.
 */
fun verifyTolerances(
    positionMetaData: PositionMetaData,
    tiltTolerance: TiltTolerance?,
    accuracyTolerance: AccuracyTolerance?,
    onToleranceExceeded: (Boolean, AnnotatedString) -> Unit
): Boolean {
    val latestPosition: PositionMetadataInstance? = positionMetaData.latestPosition
    debug(
        "verifyTolerances : positionMetaData = $positionMetaData, tiltTolerance = $tiltTolerance, " +
        "accuracyTolerance = $accuracyTolerance, latestPosition = $latestPosition"
    )

    // Both checks always run, even when tilt already fails, so every tolerance and confirmed flag
    // is written to latestPosition and every failure appears in one message.
    val tiltToleranceInfo = checkTiltTolerance(latestPosition, tiltTolerance)
    val (horizontalAccuracyInfo, verticalAccuracyInfo) = checkAccuracy(accuracyTolerance, latestPosition)
    // Any non-null accuracy record counts as out of tolerance for the override decision, whatever
    // its isNotValid result.
    val accuracyOutOfTolerance = horizontalAccuracyInfo != null || verticalAccuracyInfo != null

    return if (
        tiltToleranceInfo?.isNotValid() == true ||
        horizontalAccuracyInfo?.isNotValid() == true ||
        verticalAccuracyInfo?.isNotValid() == true
    ) {
        val allowForceCollection = canForceCollect(tiltToleranceInfo, accuracyOutOfTolerance, tiltTolerance, accuracyTolerance)
        val formattedMessage = buildErrorMessage(allowForceCollection, horizontalAccuracyInfo, verticalAccuracyInfo, tiltToleranceInfo)
        onToleranceExceeded(allowForceCollection, formattedMessage)
        false
    } else {
        true
    }
}

private fun checkTiltTolerance(
    latestPosition: PositionMetadataInstance?,
    tiltTolerance: TiltTolerance?
): ToleranceInfo? {
    // With no position or no tilt tolerance there is no check, and nothing is written to the
    // position.
    if (latestPosition == null || tiltTolerance == null) return null
    // The tolerance is stored on the position before the outcome is decided, so it is recorded
    // even when the check passes.
    latestPosition.tiltTolerance = tiltTolerance.value
    latestPosition.tiltToleranceUnit = tiltTolerance.unit

    info("Tilt check: tilt=${latestPosition.tilt}, tol=${tiltTolerance.value} ${tiltTolerance.unit}, compensated=${latestPosition.tiltCompensatedPosition}")

    return when {
        // A compensated position is never judged on its tilt value. It still returns a record with
        // the tolerance text, which makes tiltToleranceInfo non-null for canForceCollect, but this
        // branch sets no out-of-tolerance flag.
        latestPosition.tiltCompensatedPosition -> {
            ToleranceInfo(
                toleranceValueWithUnit = tiltToleranceWithUnit(tiltTolerance.value, tiltTolerance.unit),
                showInvalidMessage = false
            )
        }
        // A missing tilt reading is treated as failing and asks for the invalid-value text in the
        // message.
        latestPosition.tilt == null -> {
            latestPosition.tiltOutOfToleranceConfirmed = true
            ToleranceInfo(
                toleranceValueWithUnit = tiltToleranceWithUnit(tiltTolerance.value, tiltTolerance.unit),
                showInvalidMessage = true,
                isTiltOutOfTolerance = true
            )
        }
        // Only the "degree" unit is compared, and other units with a tilt reading fall through to
        // null. The test is strict: with a tolerance of 5.0 degree, a tilt of 7.0 fails and a tilt
        // of 5.0 passes. The !! relies on the null branch above.
        tiltTolerance.unit == "degree" && latestPosition.tilt!! > tiltTolerance.value -> {
            latestPosition.tiltOutOfToleranceConfirmed = true
            ToleranceInfo(
                toleranceValueWithUnit = tiltToleranceWithUnit(tiltTolerance.value, tiltTolerance.unit),
                showInvalidMessage = false,
                isTiltOutOfTolerance = true
            )
        }
        else -> null
    }
}

private fun checkAccuracy(accuracyTolerance: AccuracyTolerance?, latestPosition: PositionMetadataInstance?): Pair<ToleranceInfo?, ToleranceInfo?> {
    if (accuracyTolerance == null || latestPosition == null) return null to null

    latestPosition.horizontalAccuracyTolerance = accuracyTolerance.horizontal
    latestPosition.verticalAccuracyTolerance = accuracyTolerance.vertical
    latestPosition.accuracyToleranceUnit = accuracyTolerance.unit

    info("Accuracy check: horizontalAccuracy=${latestPosition.horizontalAccuracy}, verticalAccuracy=${latestPosition.verticalAccuracy}, tolerance=$accuracyTolerance")

    // For an unrecognised unit the tolerances are already written onto the position, but no
    // records come back, so accuracy cannot block collection.
    if (accuracyTolerance.unit != "meter" && accuracyTolerance.unit != "foot") {
        warn("Unrecognised accuracy tolerance unit: ${accuracyTolerance.unit}")
        return null to null
    }

    val horizontalInfo = when {
        // NaN is handled like a missing reading. This branch applies even when no horizontal
        // tolerance is set; the record then has a null toleranceValueWithUnit, so
        // buildErrorMessage leaves it out of the value list but still shows the invalid text.
        latestPosition.horizontalAccuracy == null || latestPosition.horizontalAccuracy!!.isNaN() -> {
            latestPosition.horizontalAccuracyOutOfToleranceConfirmed = true
            ToleranceInfo(
                toleranceValueWithUnit = accuracyTolerance.horizontal?.let { accuracyToleranceWithUnit(it, accuracyTolerance.unit) },
                showInvalidMessage = true,
                isHorizontalAccuracyOutOfTolerance = true
            )
        }
        (latestPosition.horizontalAccuracy == null || latestPosition.horizontalAccuracy!!.isNaN())
            && accuracyTolerance.horizontal != null -> {
            latestPosition.horizontalAccuracyOutOfToleranceConfirmed = true
            ToleranceInfo(
                toleranceValueWithUnit = accuracyTolerance.horizontal?.let { accuracyToleranceWithUnit(it, accuracyTolerance.unit) },
                showInvalidMessage = true,
                isHorizontalAccuracyOutOfTolerance = true
            )
        }
        // Only the tolerance is converted to metres; the reported accuracy is compared to it as
        // is. With a tolerance of 2.0 meter, an accuracy of 2.5 fails and 2.0 passes. A valid
        // reading with no horizontal tolerance gives null.
        latestPosition.horizontalAccuracy != null && accuracyTolerance.horizontal != null -> {
            val toleranceInMetres = accuracyTolerance.horizontal!!.toMeters(accuracyTolerance.unit)
            if (latestPosition.horizontalAccuracy!! > toleranceInMetres) {
                latestPosition.horizontalAccuracyOutOfToleranceConfirmed = true
                ToleranceInfo(
                    toleranceValueWithUnit = accuracyTolerance.horizontal?.let { accuracyToleranceWithUnit(it, accuracyTolerance.unit) },
                    showInvalidMessage = false,
                    isHorizontalAccuracyOutOfTolerance = true
                )
            } else null
        }
        else -> null
    }

    val verticalInfo = when {
        // Vertical follows the same rules as horizontal: a missing or NaN reading fails with the
        // invalid text, whether or not a vertical tolerance is set.
        latestPosition.verticalAccuracy == null || latestPosition.verticalAccuracy!!.isNaN() -> {
            latestPosition.verticalAccuracyOutOfToleranceConfirmed = true
            ToleranceInfo(
                toleranceValueWithUnit = accuracyTolerance.vertical?.let { accuracyToleranceWithUnit(it, accuracyTolerance.unit) },
                showInvalidMessage = true,
                isVerticalAccuracyOutOfTolerance = true
            )
        }
        (latestPosition.verticalAccuracy == null || latestPosition.verticalAccuracy!!.isNaN())
            && accuracyTolerance.vertical != null -> {
            latestPosition.verticalAccuracyOutOfToleranceConfirmed = true
            ToleranceInfo(
                toleranceValueWithUnit = accuracyTolerance.vertical?.let { accuracyToleranceWithUnit(it, accuracyTolerance.unit) },
                showInvalidMessage = true,
                isVerticalAccuracyOutOfTolerance = true
            )
        }
        latestPosition.verticalAccuracy != null && accuracyTolerance.vertical != null -> {
            // Same conversion as horizontal, for example a 3.0 meter tolerance stays 3.0, while a
            // "foot" tolerance is divided by FEET_PER_METRE.
            val verticalToleranceInMetres = accuracyTolerance.vertical!!.toMeters(accuracyTolerance.unit)
            if (latestPosition.verticalAccuracy!! > verticalToleranceInMetres) {
                latestPosition.verticalAccuracyOutOfToleranceConfirmed = true
                ToleranceInfo(
                    toleranceValueWithUnit = accuracyTolerance.vertical?.let { accuracyToleranceWithUnit(it, accuracyTolerance.unit) },
                    showInvalidMessage = false,
                    isVerticalAccuracyOutOfTolerance = true
                )
            } else null
        }
        else -> null
    }

    return horizontalInfo to verticalInfo
}

private fun canForceCollect(
    tiltToleranceInfo: ToleranceInfo?,
    accuracyOutOfTolerance: Boolean,
    tiltTolerance: TiltTolerance?,
    accuracyTolerance: AccuracyTolerance?
): Boolean = when {
    // When both kinds are reported, an override needs both tolerances to allow it. A null
    // tolerance counts as not allowing.
    tiltToleranceInfo != null && accuracyOutOfTolerance ->
        tiltTolerance?.allowForceCollection == true && accuracyTolerance?.allowForceCollection == true
    // Only tilt is reported, so only the tilt tolerance decides.
    tiltToleranceInfo != null -> tiltTolerance?.allowForceCollection == true
    else -> accuracyTolerance?.allowForceCollection == true
}

private fun buildErrorMessage(
    allowForceCollection: Boolean,
    horizontalAccuracyInfo: ToleranceInfo?,
    verticalAccuracyInfo: ToleranceInfo?,
    tiltToleranceInfo: ToleranceInfo?
): AnnotatedString {
    // The headline depends on the override decision, so the user is told whether forcing is
    // offered.
    val message = if (allowForceCollection) {
        text(SharedRes.strings.force_collect_dialog_message)
    } else {
        text(SharedRes.strings.unable_to_collect_dialog_message)
    }

    return buildAnnotatedString {
        append(message)
        append("\n\n")

        // Lines are listed in the order horizontal, vertical, tilt. Missing records and records
        // with a null value text are skipped.
        listOf(
            horizontalAccuracyInfo?.let { text(SharedRes.strings.horizontal_tolerance) to it.toleranceValueWithUnit },
            verticalAccuracyInfo?.let { text(SharedRes.strings.vertical_tolerance) to it.toleranceValueWithUnit },
            tiltToleranceInfo?.let { text(SharedRes.strings.tilt_tolerance) to it.toleranceValueWithUnit }
        ).filterNotNull().forEach { (title, value) ->
            value?.let {
                // Only the title and its colon are bold; the value that follows is plain.
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("$title: ") }
                append(it)
                append("\n")
            }
        }

        // A blank line separates the value list from the invalid-reading notes below.
        append("\n")

        // The invalid notes are appended in the order tilt, horizontal, vertical, with no
        // separator between them.
        tiltToleranceInfo?.let { info ->
            if (info.showInvalidMessage) {
                append(text(SharedRes.strings.tilt_value_invalid))
            }
        }

        horizontalAccuracyInfo?.let { info ->
            if (info.showInvalidMessage) {
                append(text(SharedRes.strings.horizontal_accuracy_invalid))
            }
        }

        verticalAccuracyInfo?.let { info ->
            if (info.showInvalidMessage) {
                append(text(SharedRes.strings.vertical_accuracy_invalid))
            }
        }
    }
}

// Converts from US survey feet to metres when the unit is "foot"
private fun Double.toMeters(unit: String): Double = if (unit == "foot") this / FEET_PER_METRE else this

/**
 * value.toString() is used as is, so a tolerance of 2.0 is shown as "2.0" next to the unit's
 * display name.
 */
private fun accuracyToleranceWithUnit(value: Double, unit: String) =
    text(SharedRes.strings.tolerance_value, value.toString(), AccuracyTolerance.getUnitDisplayName(unit))

/**
 * Builds the same tolerance text as accuracyToleranceWithUnit, but takes the unit's display name
 * from TiltTolerance.
 */
private fun tiltToleranceWithUnit(value: Double, unit: String) =
    text(SharedRes.strings.tolerance_value, value.toString(), TiltTolerance.getUnitDisplayName(unit))
