/*
 * Provides the composable lambdas used to draw loading states in a lazy grid: a placeholder card
 * and a progress row. shimmerItemLambda wraps shimmerColumnLambda in a ModusCard whose no-op click
 * handler is remembered across recompositions. It ignores its Int index, so every placeholder slot
 * shows the same skeleton. Keeping the lambdas as vals on an object means one instance of each is
 * reused wherever they are passed.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.modus.ModusCard
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.utils.shimmerEffect

/**
 * This class contains Composable lambda functions used for DomainItemListView
 */
public object ComposableSingletonsDomainItemListViewKt {

    /**
     * Lambda function that creates a shimmering effect in shape of a column with multiple shimmering boxes
     */
    internal val shimmerColumnLambda: @Composable () -> Unit =
        {
            Column(horizontalAlignment = Alignment.Start) {
                // Height is set before padding, so padding sits inside the 45dp and the shimmer
                // fills only the rest: 45 − 5 − 1 = 39dp tall, inset 16dp on each side.
                Box(
                    Modifier
                        .height(45.dp)
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 5.dp, end = 16.dp, bottom = 1.dp)
                        .shimmerEffect(),
                )
                // The 1dp bottom padding above and 1dp top padding here leave a 2dp gap between
                // the blocks. The shimmer area is 100 − 1 − 8 = 91dp.
                Box(
                    Modifier
                        .height(100.dp)
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 1.dp, end = 16.dp, bottom = 8.dp)
                        .shimmerEffect(),
                )
                // Separates the body placeholders from the footer placeholder.
                HorizontalDivider(color = ModusTheme.colors.outline)
                // The footer shimmer is 56 − 8 − 8 = 40dp tall.
                Box(
                    Modifier
                        .height(56.dp)
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .shimmerEffect(),
                )
            }
        }

    /**
     * Lambda function that creates a card with a shimmering placeholder for a list item
     */
    internal val shimmerItemLambda: @Composable LazyGridItemScope.(Int) -> Unit =
        {
            ModusCard(
                onClick = remember { {} },
                testTag = "DomainItemShimmerListItemContainerTag",
                content = shimmerColumnLambda,
            )
        }

    /**
     * Lambda function that creates a progress item in list
     */
    internal val progressItemLambda: @Composable LazyGridItemScope.() -> Unit =
        {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The 16dp padding inside the 56dp box leaves a 24dp-tall area for the centered
                // spinner.
                CircularProgressIndicator()
            }
        }
}
