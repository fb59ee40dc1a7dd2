/*
 * Records one payment by a user: the amount in a currency, a status, an optional description and
 * the creation time.
 */
package com.almefen.flow.core.domain.models

data class PaymentHistory(
    val id: String,
    val userId: String,
    val amount: Double,
    val currency: String,
    val status: String,
    val description: String?,
    val createdAt: Long,
)
