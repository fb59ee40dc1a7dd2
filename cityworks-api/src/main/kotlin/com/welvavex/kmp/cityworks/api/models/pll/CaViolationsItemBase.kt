/*
 * Holds one case violation record as nullable, mutable properties that kotlinx.serialization maps
 * to and from JSON; any key missing from the input leaves its property null.
 */
package com.welvavex.kmp.cityworks.api.models.pll

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * The class is open, so it can be subclassed. JsonNames adds keys accepted only when decoding, so
 * "Issuedby" and "IssuedBy" both fill issuedBy. Dates stay as raw, unparsed strings.
 */
@Serializable
open class CaViolationsItemBase(
    @JsonNames("CaFeeId")
    var caFeeId : Long? = null,
    
    @JsonNames("CaObjectId")
    var caObjectId : Long? = null,
    
    @JsonNames("CaTaskId")
    var caTaskId : Long? = null,
    
    @JsonNames("CaViolationId")
    var caViolationId : Long? = null,
    
    @JsonNames("CompletedBy")
    var completedBy : Long? = null,
    
    @JsonNames("CreatedBy")
    var createdBy : Long? = null,
    
    @JsonNames("DateCompleted")
    var dateCompleted : String? = null,
    
    @JsonNames("DateCreated")
    var dateCreated : String? = null,
    
    @JsonNames("DateIssued")
    var dateIssued : String? = null,
    
    @JsonNames("DateModified")
    var dateModified : String? = null,
    
    @JsonNames("Issuedby", "IssuedBy")
    var issuedBy : Long? = null,
    
    @JsonNames("ModifiedBy")
    var modifiedBy : Long? = null,
    
    @JsonNames("RemedialText")
    var remedialText : String? = null,
    
    @JsonNames("ViolationId")
    var violationId : Long? = null,
    
    @JsonNames("ViolationText")
    var violationText : String? = null
    
)
