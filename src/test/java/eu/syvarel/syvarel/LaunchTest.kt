/*
 * Clicks each launcher button under Robolectric and checks which screen the started intent names.
 * It then builds that screen from the same intent and compares its title with the button's label.
 */
package eu.syvarel.syvarel

import android.view.View
import android.widget.TextView
import eu.syvarel.syvarel.activities.MainActivity
import eu.syvarel.syvarel.activities.OffGridActivity
import eu.syvarel.syvarel.activities.SolarActivity
import eu.syvarel.syvarel.activities.ThermalActivity
import eu.syvarel.syvarel.activities.WindActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start: the launcher opens each calculator, which comes up with its title. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherOpensEachCalculator() {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        listOf(R.id.solarButton to SolarActivity::class.java, R.id.offGridButton to OffGridActivity::class.java,
            R.id.windButton to WindActivity::class.java, R.id.thermalButton to ThermalActivity::class.java).forEach { (id, screen) ->
            launcher.findViewById<View>(id).performClick()
            // nextStartedActivity takes the intent off the queue, so each loop pass reads only the
            // intent its own click started.
            val intent = shadowOf(launcher).nextStartedActivity
            assertEquals(screen.name, intent.component?.className)
            val calculator = Robolectric.buildActivity(screen, intent).setup().get()
            // The button's label is the expected title, so changing either text alone breaks this
            // check.
            assertEquals((launcher.findViewById<View>(id) as TextView).text, calculator.text(R.id.titleTextView))
        }
    }
}
