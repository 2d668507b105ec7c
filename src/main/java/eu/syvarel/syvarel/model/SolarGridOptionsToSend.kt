/*
 * Carries the solar grid inputs in the whole-number form built by
 * SolarGridOptions.getOptionsToSend, with matching names and defaults, so it can be parcelled or
 * sent.
 */
package eu.syvarel.syvarel.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Fields remain mutable after conversion.
 */
@Parcelize
class SolarGridOptionsToSend (var energyDemand: Int? = null,
                        var area: Int? = null,
                        var projectType: String? = null,
                        var sR: Int? = null,
                        var h: Int? = null,
                        var p: Int? = null,
                        var daily: Boolean? = null,
                        var isFlatArea: Boolean = false,
                        var numberOfPeople: Int = 2,
                        var areaManualInput: Boolean = false


): BaseOptions() , Parcelable
