/*
 * Checks that DatabaseHandler.addTilt writes a Tilt into the tilt table, reading the row back with
 * raw SQL.
 */
package eu.syvarel.syvarel

import eu.syvarel.syvarel.model.DatabaseHandler
import eu.syvarel.syvarel.model.Tilt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseHandlerTest {

    @Test
    fun addTiltStoresTheRow() {
        val handler = DatabaseHandler(RuntimeEnvironment.getApplication())
        val months = doubleArrayOf(3.4, 4.2, 5.3, 6.0, 6.5, 6.9, 7.1, 7.0, 6.3, 5.1, 3.8, 3.2)
        handler.addTilt(Tilt(7, 37.98, 23.73, months, 5.4))
        // The selected columns come back in the order of the expected list. The months array gives
        // jan = 3.4 (index 0), jun = 6.9 (index 5) and dec = 3.2 (index 11). use closes the
        // cursor.
        handler.readableDatabase.rawQuery("SELECT lat, lon, jan, jun, dec, ann FROM tilt WHERE id = ?", arrayOf("7")).use {
            assertTrue(it.moveToFirst())
            assertEquals(listOf(37.98, 23.73, 3.4, 6.9, 3.2, 5.4), (0..5).map { column -> it.getDouble(column) })
        }
    }
}
