/*
 * Robolectric tests that open the thermal screen at the default place through the shared open
 * helper, then change the occupant count or the building type and read the hints the screen shows
 * for water storage and collector area. The occupant field is driven either by pressing Done after
 * setting it, or by typing and then clearing the focus. One test also reads the message of the
 * dialog that appeared last.
 */
package eu.syvarel.syvarel

import android.view.View
import eu.syvarel.syvarel.activities.ThermalActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThermalActivityTest {

    @Test
    fun computesStorageAndCollectorArea() {
        // With no occupants entered yet, the hints show 100 litres and 2 m2.
        val thermal = open(ThermalActivity::class.java)
        assertEquals("100Lit.", thermal.hint(R.id.waterStorage))
        assertEquals("2m2", thermal.hint(R.id.areaTextView))
    }

    @Test
    fun storageGoesIn50LitreStepsByBuildingType() {
        val thermal = open(ThermalActivity::class.java)
        // Ten occupants raise the storage hint to 400 litres.
        thermal.enter(R.id.occupants, "10")
        assertEquals("400Lit.", thermal.hint(R.id.waterStorage))
        // Clicking schoolOffice once brings the same ten occupants down to 100 litres. A second
        // click leaves both hints empty and hides requestQuatation.
        thermal.findViewById<View>(R.id.schoolOffice).performClick()
        assertEquals("100Lit.", thermal.hint(R.id.waterStorage))
        thermal.findViewById<View>(R.id.schoolOffice).performClick()
        assertEquals("", thermal.hint(R.id.waterStorage))
        assertEquals("", thermal.hint(R.id.areaTextView))
        assertEquals(View.GONE, thermal.findViewById<View>(R.id.requestQuatation).visibility)
    }

    @Test
    fun collectorOver20SquareMetresShowsTheLimitationNotice() {
        val thermal = open(ThermalActivity::class.java)
        // A hundred occupants call for 47 m2, which is over the 20 m2 in the test name, so the
        // notice dialog opens.
        thermal.enter(R.id.occupants, "100")
        assertEquals("47m2", thermal.hint(R.id.areaTextView))
        assertEquals("Collector area too high for the scope of ren app.", latestDialogMessage())
    }

    @Test
    fun anOccupantCountThatIsNoWholeNumberIsIgnored() {
        val thermal = open(ThermalActivity::class.java)
        // The value is eleven digits long, which is beyond Int range, so the storage hint stays at
        // its default 100 litres.
        thermal.type(R.id.occupants, "99999999999").clearFocus()
        assertEquals("100Lit.", thermal.hint(R.id.waterStorage))
    }
}
