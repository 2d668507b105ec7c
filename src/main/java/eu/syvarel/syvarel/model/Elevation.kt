/*
 * Maps one JSON result that carries a nullable elevation number.
 */
package eu.syvarel.syvarel.model

import com.google.gson.annotations.SerializedName

class Elevation (
    @SerializedName("elevation") var elevation: Double?
)
