/*
 * Wraps each of the indices 0 through 5 in its own padded Box and renders it with
 * TypeViewStringComposable inside a white Column that scrolls vertically.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.textinput.string.TypeViewStringComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

import kotlinx.collections.immutable.toPersistentList

// Six sample string fields in a scrolling column; every even row carries a colour value.
internal val lambda_1: @Composable () -> Unit = {
  Column(
      modifier = Modifier
          .background(Color.White)
          .verticalScroll(rememberScrollState()),
  ) {
    (0..5).toList().forEach {
      // Each item gets 10dp above and below, so neighbouring fields end up 20dp apart.
      Box(modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp)) {
        // The index fills both the column name and the label, so index 3 gives "column_name_3" and
        // "Test Label 3"; indices 0, 2 and 4 get the colour string, while odd ones get an empty
        // string.
        val viewState = AttributeUiState(
            FieldType.FieldTypeString,
            "column_name_$it",
            "Test Label $it",
            true,
            color = if (it % 2 == 0) "#fDD000" else "",
            isVisible = true,
            pickListValues = emptyList<Nothing>().toPersistentList(),
            maxLength = 50L,
        )
        // Both positional lambdas are empty, so the callbacks they fill do nothing here.
        TypeViewStringComposable(
            viewState,
            {},
            {},
        )
      }
    }
  }
}
