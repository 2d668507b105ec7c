/*
 * Opens one of four calculator screens, each from its own button on the main layout.
 */
package eu.syvarel.syvarel.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import eu.syvarel.syvarel.R

/**
 * Launcher: one button for each calculator screen.
 */
class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        // Each button id is paired with its screen; a button missing from the layout is skipped by
        // the safe call instead of failing.
        mapOf(R.id.solarButton to SolarActivity::class.java,
            R.id.offGridButton to OffGridActivity::class.java,
            R.id.windButton to WindActivity::class.java,
            R.id.thermalButton to ThermalActivity::class.java).forEach { (id, screen) ->
            findViewById<View>(id)?.setOnClickListener { startActivity(Intent(this, screen)) }
        }
    }
}
