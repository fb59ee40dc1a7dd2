/*
 * Maps integer codes to workflow cost integration kinds. Serialization goes through a custom
 * serializer, and fromInt turns a raw number back into a kind.
 */
package com.welvavex.kmp.ebuilder.api.models.workflow

import com.welvavex.kmp.ebuilder.api.deserializers.CostIntegrationTypeSerializer
import kotlinx.serialization.Serializable

@Serializable(with = CostIntegrationTypeSerializer::class)
enum class CostIntegrationType(val value: Int) {
    None(0),
    BudgetChange(2),
    Commitment(3),
    CommitmentChange(4),
    CommitmentInvoice(5),
    GeneralInvoice(6),
    ActualCosts(7),
    DynamicBudgetLineItems(8),
    DynamicCommitmentLineItems(9),
    DynamicGrids(10),
    MasterCommitment(11),
    MasterCommitmentChange(12),
    MasterInvoice(13),
    AccountFunding(14),
    DynamicMasterCommitmentLineItems(15),

    NoCost(-1);

    companion object {
        fun fromInt(value: Int): CostIntegrationType {
            // Searches the entries one by one, so an unmatched code such as 1 yields NoCost, not
            // None.
            return CostIntegrationType.entries.find { it.value == value } ?: NoCost
        }
    }
}
