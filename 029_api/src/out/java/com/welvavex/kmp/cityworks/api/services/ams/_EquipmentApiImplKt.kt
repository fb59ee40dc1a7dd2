/*
 * Extension giving a Ktorfit instance an EquipmentApi backed by _EquipmentApiImpl.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import de.jensklingenberg.ktorfit.Ktorfit

internal fun Ktorfit.createEquipmentApi(): EquipmentApi = _EquipmentApiImpl(this)
