/*
 * Holds the query parameter key naming a deep link's type.
 */
package com.almefen.flow.core.domain.deeplinks

const val TYPE_PARAM_KEY = "type"
