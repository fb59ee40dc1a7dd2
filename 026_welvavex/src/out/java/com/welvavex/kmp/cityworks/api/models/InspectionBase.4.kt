package com.welvavex.kmp.cityworks.api.models

import com.welvavex.kmp.cityworks.api.models.workorder.templates.RepeatFromDate
import com.welvavex.kmp.cityworks.api.models.workorder.templates.RepeatIntervalUnit
import com.welvavex.kmp.cityworks.api.models.workorder.templates.RepeatType
import kotlinx.serialization.Serializable

// Equality and hashing for these fields come from the data class declaration.
@Serializable
internal data class InspectionBase(
    val actFinishDate: String?,                                 //	Date(OUT) Actual finish date of the inspection.
    val cancel: Boolean?,                                       //	boolean (OUT) Returns true if the inspection is in a cancelled status, otherwise false.
    val cancelledBy: String?,                                   //	String (OUT) Name of employee who cancelled the inspection.
    val cancelledBySid: Int?,                                   //	Number (OUT) System ID of employee who cancelled the inspection.
    val cancelReason: String?,                                  //	String (IN/OUT) Reason the inspection is cancelled.
    val closedBy: String?,                                      //	String (OUT) Name of employee who closed the inspection.
    val closedBySid: Int?,                                      //	Number (OUT) System Id of employee who closed the inspection.
    val closeSR: Boolean?,                                      //	Boolean (IN/OUT) 	Returns true if the associated request is closed when the inspection is closed.
    val condRating: Double?,                                    //	Number (IN/OUT) Rating of the condition.
    val condScore: Int?,                                        //	Number (IN/OUT) Quality score.
    val createdByCycle: Boolean?,                               //	Boolean (OUT) Returns true if the inspection was generated based on a cycle.
    val cycleFrom: RepeatFromDate?,                             //	String (OUT) From Date field used for cycle based creation.
    val cycleIntervalNum: Int?,                                 //	Number (OUT) Interval number used for cycle based creation.
    val cycleIntervalUnit: RepeatIntervalUnit?,                 //	String (OUT) Unit used for cycle based creation.
    val cycleType: RepeatType?,                                 //	String (OUT) Repeat type used for cycle based creation.
    val dateCancelled: String?,                                 //	Date(OUT) Date the inspection was cancelled.
    val dateClosed: String?,                                    //	Date (OUT) Date the inspection was closed.
    val dateSubmitTo: String?,                                  //	Date (OUT) Date the inspection was submitted to group.
    val district: String?,                                      //	String (IN/OUT) District code used for grouping work orders.
    val domainId: Int?,                                         //	Number (IN/OUT) Domain the inspection was created in.
    val effort: Double?,                                        //	Number (OUT) Effort dollar amount of the inspection.
    val entitySid: Int?,                                        //	Number (IN/OUT) System ID of the entity.
    val entityType: String?,                                    //	String (IN/OUT) Entity type for the entity associated with this inspection.
    val entityUid: String?,                                     //	String (IN/OUT) Unique ID of the entity.
    val facility_Id: String?,                                   //	String (IN/OUT) Facility id for the entity.
    val featureId: Int?,                                        //	Number (IN/OUT) System Id of the feature.
    val featureType: String?,                                   //	String (IN/OUT) Feature type for the feature associated with this inspection.
    val featureUid: String?,                                    //	String (IN/OUT) Unique ID of the feature.
    val foremanRecomnd: String?,                                //	String (IN/OUT) Foreman's recommendation.
    val fromDate: String?,                                      //	Date (OUT) Original from date assigned to this work order. This is the date this work order should have been completed.
    val initiateDate: String?,                                  //	Date (IN/OUT) Date the inspection was initiated.
    val initiatedBy: String?,                                   //	String (IN/OUT) Name of employee who initiated the inspection.
    val initiatedByApp: String?,                                //	String (IN/OUT) Application that initiated the inspection.
    val initiatedBySid: Int?,                                   //	Number (IN/OUT) System Id of employee who initiated the inspection.
    var inspDate: String?,                                      //	Date (IN/OUT) Date of the inspection.
    val inspectedBy: String?,                                   //	String (OUT) Name of employee who inspected the inspection.
    val inspectedBySid: Int?,                                   //	Number (OUT) System ID of employee who inspected the inspection.
    val inspectionId: Int?,                                     //	Number (IN/OUT) System Id of the inspection.
    val inspTemplateId: Int?,                                   //	Number (IN) Template Id of the inspection template.
    val inspTemplateName: String?,                              //	String (IN/OUT) Name of the inspection template.
    val inspX: Double?,                                         //	Number (IN/OUT) X coordinate.
    val inspY: Double?,                                         //	Number (IN/OUT) Y coordinate.
    val inspZ: Double?,                                         //	Number (IN/OUT) Z coordinate.
    val isClosed: Boolean?,                                     //	boolean (OUT)Returns true if inspection is in a closed status.
    val level_Id: String?,                                     //	String (IN/OUT) Level ID.
    val location: String?,                                      //	String (IN/OUT) Place to go to perform the inspection.
    val mapPage: String?,                                       //	String (IN/OUT) Map page code used for grouping work orders.
    val metadata: String?,                                      //	String (OUT) Returns the metadata for possible inspection changes that were not in the entity.
    val observationSum: String?,                                //	String (IN/OUT) Observation sum of the inspection.
    val parentInspId: Int?,                                     //	Number (IN) System Id of the parent inspection.
    val priority: String?,                                      //	String (IN/OUT) Priority code.
    val prjFinishDate: String?,                                 //	Date (OUT) Project finish date of the inspection.
    val prjStartDate: String?,                                  //	Date (OUT) Project start date of the inspection.
    val projectPhaseId: Int?,                                   //	Number (IN/OUT) System ID of the project phase of the inspection.
    val projectSid: Int?,                                       //	Number (IN/OUT) System ID of the project of the inspection.
    val repairsMade: String?,                                   //	String (IN/OUT) Repair code.
    val requestId: Int?,                                        //	Number (IN) System Id of the request.
    val resolution: String?,                                    //	String (IN/OUT) Request activity description or its status where applicable.
    val shop: String?,                                          //	String (IN/OUT) Shop where the inspection is performed.
    val status: String?,                                        //	String (IN/OUT) Status of the inspection.
    val streetName: String?,                                    //	String (IN/OUT) Nearest street name where the inspection is located.
    val submitTo: String?,                                      //	String (IN/OUT) Group name of the group the inspection is for.
    val submitToEmployeeSid: Int?,                              //	Number (IN/OUT) System Id of employee where inspection is for.
    val submitToName: String?,                                  //	String (IN/OUT) Name of employee where inspection is for.
    val submitToSid: Int?,                                      //	Number (IN/OUT) System ID of group where the inspection is for.
    val tileNo: String?,                                        //	String (IN/OUT) Tile page area code used for grouping work orders.
    val updateMap: Boolean?,                                    //	Boolean (IN) Synch the inspection x,y with the map point.
    val workOrderId: String?,                                   //	String (IN/OUT) Work order id created for the inspection.


    val date1: String?,                                         //	Date (IN/OUT) Custom date field.
    val date2: String?,                                         //	Date (IN/OUT) Custom date field.
    val date3: String?,                                         //	Date (IN/OUT) Custom date field.
    val date4: String?,                                         //	Date (IN/OUT) Custom date field.
    val date5: String?,                                         //	Date (IN/OUT) Custom date field.

    val num1: Double?,                                          //	Number (IN/OUT) Custom number field.
    val num2: Double?,                                          //	Number (IN/OUT) Custom number field.
    val num3: Double?,                                          //	Number (IN/OUT) Custom number field.
    val num4: Double?,                                          //	Number (IN/OUT) Custom number field.
    val num5: Double?,                                          //	Number (IN/OUT) Custom number field.


    val text1: String?,                                         //	String (IN/OUT) Custom text field.
    val text2: String?,                                         //	String (IN/OUT) Custom text field.
    val text3: String?,                                         //	String (IN/OUT) Custom text field.
    val text4: String?,                                         //	String (IN/OUT) Custom text field.
    val text5: String?,                                         //	String (IN/OUT) Custom text field.
    val text6: String?,                                         //	String (IN/OUT) Custom text field.
    val text7: String?,                                         //	String (IN/OUT) Custom text field.
    val text8: String?,                                         //	String (IN/OUT) Custom text field.
    val text9: String?,                                         //	String (IN/OUT) Custom text field.
    val text10: String?,                                        //	String (IN/OUT) Custom text field.

)
