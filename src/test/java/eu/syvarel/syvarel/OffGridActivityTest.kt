/*
 * Checks the off-grid calculator's derived values: power from demand, the voltage band chosen for
 * that power, battery capacity, the 10 kW notice and the switch to daily units. Each test starts
 * from a screen made by open and changes one input at a time.
 */
package eu.syvarel.syvarel

import android.view.View
import eu.syvarel.syvarel.activities.OffGridActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OffGridActivityTest {

    @Test
    fun computesPowerVoltageAndBattery() {
        val offGrid = open(OffGridActivity::class.java)
        // Defaults: 2850W, the highest voltage band and 343Ah.
        assertEquals("2850W", offGrid.text(R.id.power))
        assertTrue(offGrid.selected(R.id.energyThird))
        assertEquals("343Ah", offGrid.text(R.id.battery))
    }

    @Test
    fun powerRoundsUpWithAHalfStepAndPicksTheVoltageBand() {
        val offGrid = open(OffGridActivity::class.java)
        // 400 gives 400W and the first band; 1500 gives 1300W and the second band. The selected
        // band follows the computed power.
        offGrid.enter(R.id.energy, "400")
        assertEquals("400W", offGrid.text(R.id.power))
        assertEquals(listOf(true, false, false), listOf(R.id.energyFirst, R.id.energySecond, R.id.energyThird).map { offGrid.selected(it) })
        offGrid.enter(R.id.energy, "1500")
        assertEquals("1300W", offGrid.text(R.id.power))
        assertEquals(listOf(false, true, false), listOf(R.id.energyFirst, R.id.energySecond, R.id.energyThird).map { offGrid.selected(it) })
    }

    @Test
    fun batteryFollowsTheDaysAndEmptiesWithoutThem() {
        val offGrid = open(OffGridActivity::class.java)
        offGrid.findViewById<View>(R.id.one).performClick()
        assertEquals("114Ah", offGrid.text(R.id.battery))
        // A second click on the same days button clears the choice. The battery text then empties
        // and the quotation button is hidden.
        offGrid.findViewById<View>(R.id.one).performClick()
        assertEquals("", offGrid.text(R.id.battery))
        assertEquals(View.GONE, offGrid.findViewById<View>(R.id.requestQuatation).visibility)
    }

    @Test
    fun powerOver10kWShowsTheLimitationNotice() {
        val offGrid = open(OffGridActivity::class.java)
        // 20000 passes the off-grid limit of 10 kW; the solar screen allows up to 100 kW before
        // the same notice.
        offGrid.enter(R.id.energy, "20000")
        assertEquals("System's power too high for the scope of ren app", latestDialogMessage())
    }

    @Test
    fun dailyDemandAndAreaAreInKWhPerDay() {
        val offGrid = open(OffGridActivity::class.java)
        offGrid.pick(R.id.textView8, 0, 1)
        // Only the unit changes, so the power stays 2850W.
        assertEquals("9kWh/d", offGrid.hint(R.id.energy))
        assertEquals("2850W", offGrid.text(R.id.power))
        offGrid.enter(R.id.energy, "10")
        // 10 kWh a day gives 3150W here, where the solar screen gives 3100W for the same demand.
        assertEquals("3150W", offGrid.text(R.id.power))
        offGrid.enter(R.id.area, "20")
        assertEquals("3kWh/d", offGrid.hint(R.id.energy))
    }
}
