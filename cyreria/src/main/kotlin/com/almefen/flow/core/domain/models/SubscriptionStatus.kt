/*
 * Lists the subscription states; CheckMeetingRecordingLimitUseCase treats ACTIVE and PAST_DUE as
 * paid.
 */
package com.almefen.flow.core.domain.models

enum class SubscriptionStatus {
    ACTIVE,
    PAST_DUE,
    CANCELED,
    INACTIVE,
}
