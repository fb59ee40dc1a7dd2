/*
 * Declares one suspending call that turns a PromptBundle into a Result whose success value may be
 * null.
 */
package com.almefen.flow.core.domain.audio.repository

import com.almefen.flow.core.domain.audio.entities.EnhancedTranscription
import com.almefen.flow.core.domain.audio.entities.PromptBundle
import com.almefen.flow.core.domain.values.Result

interface AITextRepository {
    suspend fun enhanceText(
        prompts: PromptBundle
    ): Result<EnhancedTranscription?>

}
