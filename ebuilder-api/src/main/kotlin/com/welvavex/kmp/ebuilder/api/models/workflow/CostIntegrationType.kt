package com.welvavex.kmp.ebuilder.api.models.workflow

import com.welvavex.kmp.ebuilder.api.deserializers.CostIntegrationTypeSerializer
import kotlinx.serialization.Serializable

/**
 * The type of workflow that is integrated to cost.
 *
 * @param value The int value corresponding to the enum.
 */
@Serializable(with = CostIntegrationTypeSerializer::class)
enum class CostIntegrationType(val value: Int) {
    /**
     * There is no integration with cost.
     */
    None(0),
    /**
     * Budget change
     */
    BudgetChange(2),
    /**
     * Commitment
     */
    Commitment(3),
    /**
     * Commitment Change
     */
    CommitmentChange(4),
    /**
     * Commitment Invoice
     */
    CommitmentInvoice(5),
    /**
     * General Invoice
     */
    GeneralInvoice(6),
    /**
     * Actual costs
     */
    ActualCosts(7),
    /**
     * Dynamic Budget Line Items
     */
    DynamicBudgetLineItems(8),
    /**
     * Dynamic Commitment Line Items
     */
    DynamicCommitmentLineItems(9),
    /**
     * Dynamic Grids
     */
    DynamicGrids(10),
    /**
     * Master Commitment
     */
    MasterCommitment(11),
    /**
     * Master Commitment Change
     */
    MasterCommitmentChange(12),
    /**
     * Master Invoice
     */
    MasterInvoice(13),
    /**
     * Account Funding
     */
    AccountFunding(14),
    /**
     * Dynamic Master Commitment line items
     */
    DynamicMasterCommitmentLineItems(15),
    /**
     * Unknown type see [value].
     */
    NoCost(-1);

    companion object {
        /**
         * Converts an integer value to the corresponding CostIntegrationType.
         *
         * @param value The integer value representing a CostIntegrationType.
         * @return The CostIntegrationType corresponding to the given integer value, or [NoCost] if none matches.
         */
        fun fromInt(value: Int): CostIntegrationType {
            // Values the enum does not list fall back to NoCost instead of throwing, so fromInt(1)
            // returns NoCost while fromInt(7) returns ActualCosts. An input of -1 also gives
            // NoCost, so a NoCost result does not show which integer arrived. The scan returns the
            // first match, so every entry must keep a distinct value.
            return CostIntegrationType.entries.find { it.value == value } ?: NoCost
        }
    }
}
