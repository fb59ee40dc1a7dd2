package com.welvavex.data.sync.forms

/** The classification of smart forms (forms filled in for another record). */
object SmartFormsConfigurations {
    const val smartFormsClassificationId = "CLS-FORMS"
}
