package com.welvavex.data

import tables.cityworks.CWCaseMapLogic
import tables.cityworks.CWMapLogic

/** Whether a case may be created where it is, and why not. */
data class MapLogicResult(val allow: Boolean, val userMessage: String = "")

/**
 * Cityworks map logic: a business case may require its location to lie on a feature of some entity types
 * (rule "REQUIRED") or forbid it (rule "PROHIBITED"). The rules come with the work configuration
 * (tables CWMapLogic and CWCaseMapLogic).
 */
object MapLogicHelper {
    const val REQUIRED = "REQUIRED"
    const val PROHIBITED = "PROHIBITED"

    fun hasRulesForBusCaseId(busCaseId: Long, caseMapLogicRules: List<CWCaseMapLogic>): Boolean =
        caseMapLogicRules.any { it.bus_case_id == busCaseId }

    private fun rulesOf(busCaseId: Long, caseMapLogicRules: List<CWCaseMapLogic>, mapLogicRules: List<CWMapLogic>): List<CWMapLogic> {
        val ids = caseMapLogicRules.filter { it.bus_case_id == busCaseId }.map { it.map_logic_id }.toSet()
        return mapLogicRules.filter { it.map_logic_id in ids }
    }

    /** The entity types whose features the case's rules look at. */
    fun getEntityTypesForBusCaseId(busCaseId: Long, caseMapLogicRules: List<CWCaseMapLogic>, mapLogicRules: List<CWMapLogic>): Set<String> =
        rulesOf(busCaseId, caseMapLogicRules, mapLogicRules).map { it.entity_type }.toSet()

    /** The entity types that no map layer was found for. */
    fun findMissingEntityTypes(entityTypes: Collection<String>, layerFound: Set<String>): Set<String> =
        entityTypes.filterNot { it in layerFound }.toSet()

    /**
     * Applies the case's rules to [assetsAtMap] (entity type to the features found at the case's location):
     * every REQUIRED type needs a feature there and no PROHIBITED type may have one. The first broken rule's
     * message (or a sentence naming its entity type) explains a refusal.
     */
    fun canCreateCase(
        busCaseId: Long,
        caseMapLogicRules: List<CWCaseMapLogic>,
        mapLogicRules: List<CWMapLogic>,
        assetsAtMap: Map<String, List<Any>>,
    ): MapLogicResult {
        rulesOf(busCaseId, caseMapLogicRules, mapLogicRules).sortedBy { it.map_logic_id }.forEach { rule ->
            val found = assetsAtMap[rule.entity_type].orEmpty().isNotEmpty()
            when (rule.rule.uppercase()) {
                REQUIRED -> if (!found) {
                    return MapLogicResult(false, rule.message ?: "The case must be located on a ${rule.entity_type}.")
                }
                PROHIBITED -> if (found) {
                    return MapLogicResult(false, rule.message ?: "The case cannot be located on a ${rule.entity_type}.")
                }
            }
        }
        return MapLogicResult(true)
    }
}
