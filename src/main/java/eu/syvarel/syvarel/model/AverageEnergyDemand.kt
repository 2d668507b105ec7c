/*
 * Holds the Gson-mapped list of tariff codes, each paired with its daily consumption, which is
 * kept as text.
 */
package eu.syvarel.syvarel.model

import com.google.gson.annotations.SerializedName

class AverageEnergyDemand {
    class EnergyDemands(
        @SerializedName("oficial_tariff_codes")
        var energyDemands : List<EnergyDemand> ? = null
    )

    class EnergyDemand(
        @SerializedName("tar_code")
        var regionCode : String ? = null,
        @SerializedName("daily_consumption")
        var value : String ? = null
    )
}
