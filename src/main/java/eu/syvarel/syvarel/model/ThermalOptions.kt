/*
 * Holds solar thermal form inputs and produces a ThermalOptionsToSend whose measurement fields are
 * whole numbers. It shares the BaseOptions base and Parcelize handling with the solar grid
 * options.
 */
package eu.syvarel.syvarel.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Occupants default to two, and every other input starts null.
 */
@Parcelize
class ThermalOptions(
                     var buildingType: String? = null,
                     var occupants: Int = 2,
                     var s: Double? = null,
                     var t: Double? = null,
                     var b: Int? = null,
                     var waterStorage: Double? = null,
                     var area: Double? = null
): BaseOptions(), Parcelable {

    /**
     * s, t, waterStorage and area are truncated by toInt, so 150.8 becomes 150. Occupants and b
     * are already Int and pass through unchanged. The declared type is BaseOptions, so callers
     * need a cast to reach ThermalOptionsToSend fields.
     */
    override fun getOptionsToSend(): BaseOptions = ThermalOptionsToSend(buildingType = this.buildingType,
                                                                        occupants = this.occupants,
                                                                        s = this.s?.toInt(),
                                                                        t = this.t?.toInt(),
                                                                        b = this.b,
                                                                        waterStorage = this.waterStorage?.toInt(),
                                                                        area = this.area?.toInt())
}
