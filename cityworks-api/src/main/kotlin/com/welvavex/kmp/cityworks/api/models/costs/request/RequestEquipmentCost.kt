package com.welvavex.kmp.cityworks.api.models.costs.request

import com.welvavex.kmp.cityworks.api.models.costs.CostUsage
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * RequestEquipmentCost represents the cost of equipment assigned to a work request.
 */
@Serializable
data class RequestEquipmentCost(

  @SerialName("AcctNum")
  var acctNum : String? = null,

  @SerialName("Cost")
  var cost : Double? = null,

  @SerialName("Description")
  var description : String? = null,

  @SerialName("DomainId")
  var domainId : Int? = null,

  @SerialName("EntityType")
  var entityType : String? = null,

  @SerialName("EntityUid")
  var entityUid : String? = null,

  @SerialName("EquipmentCostId")
  var equipmentCostId : Int? = null,

  /** Equipment Standard Id the cost applies to */
  @SerialName("EquipmentSid")
  var equipmentSid : Int? = null,

  @SerialName("OperatorId")
  var operatorId : Int? = null,

  @SerialName("EquipmentUid")
  var equipmentUid : String? = null,

  @SerialName("FinishDate")
  var finishDate : String? = null,

  @SerialName("HoursRequired")
  var hoursRequired : Double? = null,

  @SerialName("RequestId")
  var requestId : Int? = null,

  @SerialName("RateType")
  var rateType : EquipmentRateType? = null,

  @SerialName("ReserveTransId")
  var reserveTransId : Int? = null,

  @SerialName("Source")
  var source : String? = null,

  /** Beginning date from which the cost applies */
  @SerialName("StartDate")
  var startDate : String? = null,

  @SerialName("TransDate")
  var transDate : String? = null,

  @SerialName("UnitsRequired")
  var unitsRequired : Double? = null,

  @SerialName("UsageType")
  var usageType : CostUsage? = null)
