/*
 * Collects solar grid form inputs as doubles. When the options are to be sent, it converts them
 * into the whole-number SolarGridOptionsToSend. Parcelize lets both objects pass between Android
 * components, and the conversion only reads this object, leaving it unchanged.
 */
package eu.syvarel.syvarel.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Defaults are two people, an area that is neither flat nor entered manually, and null for every
 * other input.
 */
@Parcelize
class SolarGridOptions (var energyDemand: Double? = null,
                        var area: Double? = null,
                        var projectType: String? = null,
                        var sR: Double? = null,
                        var h: Double? = null,
                        var p: Double? = null,
                        var daily: Boolean? = null,
                        var isFlatArea: Boolean = false,
                        var numberOfPeople: Int = 2,
                        var areaManualInput: Boolean = false

): BaseOptions() , Parcelable {

    /**
     * Each Double is cut to Int by toInt, which truncates toward zero, so an area of 12.9 is sent
     * as 12 and -0.5 as 0. Null stays null through ?., and the non-Double fields are copied as
     * they are. The narrower return type gives callers SolarGridOptionsToSend without a cast.
     */
    override fun getOptionsToSend(): SolarGridOptionsToSend = SolarGridOptionsToSend(energyDemand = this.energyDemand?.toInt(),
                                                                          area = this.area?.toInt(),
                                                                          projectType = this.projectType,
                                                                          sR = this.sR?.toInt(),
                                                                          h = this.h?.toInt(),
                                                                          p = this.p?.toInt(),
                                                                          daily = this.daily,
                                                                          isFlatArea = this.isFlatArea,
                                                                          numberOfPeople = this.numberOfPeople,
                                                                          areaManualInput = this.areaManualInput)
}
