/*
 * Robolectric tests of the wind screen, with its elevation requests answered by a MockWebServer on
 * this machine. The LocalServer rule points the service's system property at that server and runs
 * IO work at once, so answers land before assertions. Every request is answered with an elevation
 * of 70 m, using the status held in elevationStatus. The tests change pickers or the energy field
 * and read the yearly output and the turbines-needed text.
 */
package eu.syvarel.syvarel

import eu.syvarel.syvarel.activities.WindActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The elevation service is answered on this machine, at 70 m. */
@RunWith(RobolectricTestRunner::class)
class WindActivityTest {

    @get:Rule
    val local = LocalServer("syvarel.elevation.url")
    private val server get() = local.server
    /**
     * This is read on each dispatch, so changing it mid-test affects only later requests.
     */
    private var elevationStatus = 200

    @Before
    fun answerElevation() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setResponseCode(elevationStatus).setBody("""{"results":[{"elevation":70}]}""")
        }
    }

    @Test
    fun showsTheYearlyOutputAndTurbinesNeeded() {
        val wind = open(WindActivity::class.java)
        // The first request is the lookup for ATHENS at 37.98,23.73, with the comma
        // percent-encoded as %2C.
        assertEquals("/json?locations=37.98%2C23.73&key=YOUR_API_KEY", server.takeRequest().path)
        assertEquals("1150 kWh", wind.text(R.id.output))
        assertEquals("3", wind.text(R.id.wt_needed))
    }

    @Test
    fun turbineCountBranchesFollowTheTurbineAndTerrain() {
        val wind = open(WindActivity::class.java)
        // Picking turbine item 1 gives 8450 kWh, which brings a hint instead of a turbine count.
        wind.pick(R.id.turbine, 1)
        assertEquals("8450 kWh", wind.text(R.id.output))
        assertEquals("Use a smaller WT or PV", wind.text(R.id.wt_needed))
        // Going back to turbine 0 and choosing terrain item 1 drops the output to 750 kWh and
        // opens the power notice.
        wind.pick(R.id.turbine, 0)
        wind.pick(R.id.terrainType, 1)
        assertEquals("750 kWh", wind.text(R.id.output))
        assertEquals("Use a larger WT", wind.text(R.id.wt_needed))
        assertEquals("System's power too high for the scope of ren app", latestDialogMessage())
    }

    @Test
    fun aFailedElevationLeavesTheViewUnchanged() {
        val wind = open(WindActivity::class.java)
        // The status is set only after opening, so only the request that follows the pick fails.
        // Both texts keep the values from the first answer.
        elevationStatus = 500
        wind.pick(R.id.turbine, 1)
        assertEquals("1150 kWh", wind.text(R.id.output))
        assertEquals("3", wind.text(R.id.wt_needed))
    }

    @Test
    fun dailyDemandIsComparedWithTheYearlyOutput() {
        val wind = open(WindActivity::class.java)
        // Item 0 is chosen in the first picker and item 1 in the picker that opens next.
        wind.pick(R.id.textView8, 0, 1)
        wind.enter(R.id.energy, "10")
        // This runs the main-looper work queued by the entry before the views are read.
        idle()
        assertEquals("10kWh/d", wind.hint(R.id.energy))
        assertEquals("3", wind.text(R.id.wt_needed))
    }

    @Test
    fun aPlaceWithoutWindDataShowsNoOutput() {
        // Boston replaces the default ATHENS, and both texts stay empty.
        val wind = open(WindActivity::class.java, place("Boston", "United States", "US", 42.36, -71.06))
        assertEquals("", wind.text(R.id.output))
        assertEquals("", wind.text(R.id.wt_needed))
    }
}
