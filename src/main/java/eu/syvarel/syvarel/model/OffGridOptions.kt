package eu.syvarel.syvarel.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Off-grid options: the solar grid fields plus days of autonomy, system voltage (energy) and the
 * battery capacity computed from them. numberOfPeople defaults to 2.
 */
@Parcelize
class OffGridOptions(var energyDemand: Double? = null,
                     var area: Double? = null,
                     var projectType: String? = null,
                     var SR: Double? = null,
                     var h: Double? = null,
                     var p: Double? = null,
                     var daily: Boolean? = null,
                     var isFlatArea: Boolean = false,
                     var numberOfPeople: Int = 2,
                     var areaManualInput: Boolean = false,
                     var days: Double? = null,
                     var energy: Double? = null,
                     var battery: Double? = null

) : BaseOptions(), Parcelable
