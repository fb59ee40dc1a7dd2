/*
 * Holds one cost commitment's details as decoded through kotlinx.serialization, with every value
 * kept as text and its items as a nested list of LineItem.
 */
package com.welvavex.kmp.ebuilder.api.models.costCommitment

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property reads the key given in its SerialName, so renaming a Kotlin property leaves the
 * wire format unchanged; since no property is nullable or has a default, decoding fails whenever
 * any of these keys is absent.
 */
@Serializable
data class CostCommitmentDetails(
    @SerialName("AmountRetain")
    val amountRetain: String,
    @SerialName("Items")
    val lineItems: List<LineItem>,
    @SerialName("Approved")
    val approved: String,
    @SerialName("CommitmentControl")
    val commitmentControl: String,
    @SerialName("CommitmentID")
    val id: String,
    @SerialName("CompanyNumber")
    val number: String,
    @SerialName("Company")
    val company: String,
    @SerialName("CommitmentType")
    val commitmentType: String,
    @SerialName("Contact")
    val contact: String,
    @SerialName("Created")
    val created: String,
    @SerialName("CurrentRetainageHeld")
    val currentRetainageHeld: String,
    @SerialName("CurrentValue")
    val currentValue: String,
    @SerialName("RetainageReleased")
    val retainageReleased: String,
    @SerialName("Status")
    val status: String,
    @SerialName("UnitCostOptions")
    val unitCostOptions: String
)
