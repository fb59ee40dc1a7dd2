package com.welvavex.data.repository.cityworks

import tables.cityworks.CWEntity

/** A maintenance back end entity type (an asset layer): its code and the field holding an asset's uid. */
data class CWEntityData(
    val code: String,
    val description: String? = null,
    val uidFieldName: String? = null,
    val layerName: String? = null,
)

fun CWEntity.toCWEntityData(): CWEntityData = CWEntityData(code, description, entityUidField, layerName)
