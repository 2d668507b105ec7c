/*
 * Checks the solar grid calculator: power and area from the country demand, power from a typed
 * area, the 100 kW notice, daily units and how typed text is parsed.
 */
package eu.syvarel.syvarel

import android.view.View
import eu.syvarel.syvarel.activities.SolarActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SolarActivityTest {

    @Test
    fun computesPowerAndAreaForTheCountryDemand() {
        val solar = open(SolarActivity::class.java)
        assertEquals("2800W", solar.text(R.id.power))
        assertEquals("55m2", solar.hint(R.id.area))
        assertEquals("3300kWh/an", solar.hint(R.id.energy))
    }

    @Test
    fun areaGivesPowerRoundedDownTo50WithTheTiltFactorUnlessFlat() {
        val solar = open(SolarActivity::class.java)
        // 20 m² gives 1000W. Picking option 0 on textView7 changes that to 2300W, and the demand
        // hint follows to 2719.
        solar.enter(R.id.area, "20")
        assertEquals("1000W", solar.text(R.id.power))
        solar.pick(R.id.textView7, 0)
        assertEquals("2300W", solar.text(R.id.power))
        assertEquals("2719kWh/an", solar.hint(R.id.energy))
    }

    @Test
    fun powerOver100kWShowsTheLimitationNotice() {
        val solar = open(SolarActivity::class.java)
        solar.enter(R.id.area, "2000")
        // 100200W is just over 100 kW, which is enough to raise the notice.
        assertEquals("100200W", solar.text(R.id.power))
        assertEquals("System's power too high for the scope of ren app", latestDialogMessage())
    }

    @Test
    fun dailyDemandAndAreaAreInKWhPerDay() {
        val solar = open(SolarActivity::class.java)
        solar.pick(R.id.textView8, 0, 1)
        // 3300 kWh a year divided by 365 is about 9.04, shown as 9.
        assertEquals("9kWh/d", solar.hint(R.id.energy))
        assertEquals("2800W", solar.text(R.id.power))
        solar.enter(R.id.energy, "10")
        assertEquals("3100W", solar.text(R.id.power))
        assertEquals("10kWh/d", solar.hint(R.id.energy))
        solar.enter(R.id.area, "20")
        assertEquals("1000W", solar.text(R.id.power))
        assertEquals("3kWh/d", solar.hint(R.id.energy))
    }

    @Test
    fun unitsAreStrippedAndTextThatIsNoNumberIsIgnored() {
        val solar = open(SolarActivity::class.java)
        // "." alone is no number, so leaving the field keeps 2800W.
        solar.type(R.id.area, ".").clearFocus()
        assertEquals("2800W", solar.text(R.id.power))
        // 3650 kWh a year is 10 kWh a day, and it gives the same 3100W as typing 10 in daily mode,
        // so the unit text is stripped before parsing.
        solar.type(R.id.energy, "3650kWh/an")
        solar.findViewById<View>(R.id.residential).performClick()
        assertEquals("3100W", solar.text(R.id.power))
    }
}
