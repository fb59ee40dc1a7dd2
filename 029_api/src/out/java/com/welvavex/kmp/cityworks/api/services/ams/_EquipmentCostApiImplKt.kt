/*
 * Extension building an EquipmentCostApi from this Ktorfit instance via _EquipmentCostApiImpl.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit

internal fun Ktorfit.createEquipmentCostApi(): EquipmentCostApi = _EquipmentCostApiImpl(this)
