/*
 * Turns a LocalDate into a display label. A date equal to today in the given time zone gets the
 * localized Today string, the day before gets the Yesterday string, and any other date gets an
 * English month name with day and year. rememberFriendlyDate computes today and the classification
 * inside remember, and formatFriendlyDate does the comparison.
 */
package com.almefen.flow.ui.foundation.text

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.today
import com.almefen.flow.ui.foundation.resources.yesterday
import kotlin.time.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime
import org.jetbrains.compose.resources.stringResource

@Composable
public fun rememberFriendlyDate(
  localDate: LocalDate,
  timeZone: TimeZone = TimeZone.currentSystemDefault(),
): String {
  // today is keyed only on the time zone, so it keeps its first value while this composition stays
  // alive, even after midnight passes.
  val today =
    remember(timeZone) {
      Clock.System.now()
        .toLocalDateTime(timeZone)
        .date
    }
  val type =
    remember(localDate, today) {
      localDate.formatFriendlyDate(today = today)
    }
  return when (type) {
    FriendlyDateType.Today -> stringResource(Res.string.today)
    FriendlyDateType.Yesterday -> stringResource(Res.string.yesterday)
    is FriendlyDateType.Custom -> type.formatted
  }
}

private sealed interface FriendlyDateType {
  object Today : FriendlyDateType

  object Yesterday : FriendlyDateType

  data class Custom(val formatted: String) : FriendlyDateType
}

private fun LocalDate.formatFriendlyDate(today: LocalDate): FriendlyDateType {
  val yesterday = today.minus(DatePeriod(days = 1))
  return when {
    this == today -> FriendlyDateType.Today
    this == yesterday -> FriendlyDateType.Yesterday
    else -> {
      // For example, MARCH is lowercased and its first character titlecased, giving "March". This
      // text does not come from resources.
      val month = month.name.lowercase().replaceFirstChar { it.titlecase() }
      FriendlyDateType.Custom("$month $day, $year")
    }
  }
}
