/*
 * Declares one suspending call that sends a chat-completion request and returns its decoded
 * response.
 */
package com.almefen.flow.core.data.audio.network.api

import com.almefen.flow.core.data.audio.network.dto.ChatCompletionRequest
import com.almefen.flow.core.data.audio.network.dto.ChatCompletionResponse

interface AITextApi {
    suspend fun createChatCompletion(request: ChatCompletionRequest): ChatCompletionResponse
}
