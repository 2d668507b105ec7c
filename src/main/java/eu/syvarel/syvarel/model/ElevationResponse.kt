/*
 * Wraps the JSON "results" array of elevation entries, which may be null.
 */
package eu.syvarel.syvarel.model

import com.google.gson.annotations.SerializedName

class ElevationResponse (
    @SerializedName("results") var results: MutableList<Elevation>?
)
