/*
 * Round-trips each calculator's options through a Parcel and checks every field, then does the
 * same for the getOptionsToSend() form. The expected sent values show decimals dropped toward
 * zero, not rounded: 70.6 becomes 70, 5.9 becomes 5 and 3300.9 becomes 3300. Nulls and flags pass
 * through unchanged.
 */
package eu.syvarel.syvarel

import android.os.Parcel
import android.os.Parcelable
import eu.syvarel.syvarel.model.SolarGridOptions
import eu.syvarel.syvarel.model.SolarGridOptionsToSend
import eu.syvarel.syvarel.model.ThermalOptions
import eu.syvarel.syvarel.model.ThermalOptionsToSend
import eu.syvarel.syvarel.model.WindOptions
import eu.syvarel.syvarel.model.WindOptionsToSend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Options go through a Parcel unchanged, and their getOptionsToSend() form keeps whole numbers. */
@RunWith(RobolectricTestRunner::class)
class OptionsParcelTest {

    /**
     * Writes the value with its class name, then rewinds to position 0 so reading starts at that
     * record. It reads with the test class loader so the app's class can be found, and recycles
     * the parcel only after the read.
     */
    private fun <T : Parcelable> roundTrip(value: T): T {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(value, 0)
        parcel.setDataPosition(0)
        return parcel.readParcelable<T>(javaClass.classLoader)!!.also { parcel.recycle() }
    }

    @Test
    fun windOptions() {
        val wind = roundTrip(WindOptions(evaluation = 70.6, windSpeed = 5.9, rp = 8.0, terrainString = "City", daily = false,
            energyDemand = 3300.8, numberOfPeople = 4))
        // vv is never set, so it must stay null through the parcel rather than come back as zero.
        assertEquals(listOf(70.6, null, 5.9, 8.0, "City", false, 3300.8, 4),
            listOf(wind.evaluation, wind.vv, wind.windSpeed, wind.rp, wind.terrainString, wind.daily, wind.energyDemand, wind.numberOfPeople))
        val sent = roundTrip(wind.getOptionsToSend() as WindOptionsToSend)
        assertEquals(listOf(70, null, 5, 8, "City", false, 3300, 4),
            listOf(sent.evaluation, sent.vv, sent.windSpeed, sent.rp, sent.terrainString, sent.daily, sent.energyDemand, sent.numberOfPeople))
    }

    @Test
    fun thermalOptions() {
        // Positional constructor, with area passed as null.
        val thermal = roundTrip(ThermalOptions("House/Hotel", 3, 4.5, 18.5, 30, 150.0, null))
        assertEquals(listOf("House/Hotel", 3, 4.5, 18.5, 30, 150.0, null),
            listOf(thermal.buildingType, thermal.occupants, thermal.s, thermal.t, thermal.b, thermal.waterStorage, thermal.area))
        val sent = roundTrip(thermal.getOptionsToSend() as ThermalOptionsToSend)
        // 4.5 becomes 4 and 18.5 becomes 18: even halves drop their fraction.
        assertEquals(listOf("House/Hotel", 3, 4, 18, 30, 150, null),
            listOf(sent.buildingType, sent.occupants, sent.s, sent.t, sent.b, sent.waterStorage, sent.area))
    }

    @Test
    fun solarGridOptions() {
        val solar = roundTrip(SolarGridOptions(energyDemand = 3300.9, sR = 5.4, p = 2800.0, daily = true, isFlatArea = true, numberOfPeople = 3))
        assertEquals(listOf(3300.9, null, 5.4, 2800.0, true, true, 3),
            listOf(solar.energyDemand, solar.area, solar.sR, solar.p, solar.daily, solar.isFlatArea, solar.numberOfPeople))
        // The solar form is already typed SolarGridOptionsToSend, so no cast is needed here,
        // unlike the wind and thermal forms.
        val sent: SolarGridOptionsToSend = roundTrip(solar.getOptionsToSend())
        assertEquals(listOf(3300, null, 5, 2800, true, true, 3),
            listOf(sent.energyDemand, sent.area, sent.sR, sent.p, sent.daily, sent.isFlatArea, sent.numberOfPeople))
    }
}
