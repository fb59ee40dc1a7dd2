/*
 * Lays out a chat-style page as a centred column no wider than 560dp: a header slot, a scrolling
 * list of messages filling the remaining height, and an actions slot below it.
 */
package com.almefen.flow.ui.features.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almefen.flow.core.presentation.features.chat.ChatMessage
import com.almefen.flow.ui.foundation.theme.AppTheme

/** The chat-style page of onboarding: header on top, the messages, the step's actions below. */
@Composable
fun ChatMessageLayout(
    messages: List<ChatMessage>,
    header: @Composable () -> Unit,
    actions: @Composable () -> Unit,
) {
    // Hoisted here so the LaunchedEffect below can drive the scrolling of the LazyColumn it is
    // passed to.
    val listState = rememberLazyListState()
    // A new message scrolls the list to it.
    LaunchedEffect(messages.size) {
        // Keyed on the count, so replacing a message without changing the count does not scroll;
        // the empty check avoids scrolling to index -1.
        if (messages.isNotEmpty()) listState.animateScrollToItem(messages.lastIndex)
    }
    Surface(modifier = Modifier.fillMaxSize(), color = AppTheme.colorScheme.background) {
        Box(contentAlignment = Alignment.TopCenter) {
            Column(
                modifier = Modifier.widthIn(max = 560.dp).fillMaxSize().padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                header()
                // weight(1f) gives the list all the height left after header and actions, so the
                // actions stay visible and the list scrolls instead of pushing them off.
                LazyColumn(
                    state = listState,
                    modifier = Modifier.weight(1f).fillMaxWidth().padding(vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    items(messages) { message -> ChatMessageItem(message) }
                }
                actions()
            }
        }
    }
}
