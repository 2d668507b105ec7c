package eu.syvarel.syvarel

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
        assertEquals("100200W", solar.text(R.id.power))
        assertEquals("System's power too high for the scope of ren app", latestDialogMessage())
    }
}
