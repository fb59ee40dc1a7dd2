package com.welvavex.kmp.cityworks.api.models.costs.request

/**
 * The request costs use the same rate types as the inspection and work order costs.
 */
typealias EquipmentRateType = com.welvavex.kmp.cityworks.api.models.costs.inspection.EquipmentRateType
