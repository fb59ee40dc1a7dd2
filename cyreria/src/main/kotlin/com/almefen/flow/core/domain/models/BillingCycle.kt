package com.almefen.flow.core.domain.models

/** Sent to the billing functions as the lower-case name, e.g. "monthly". */
enum class BillingCycle {
    MONTHLY,
    YEARLY,
}
