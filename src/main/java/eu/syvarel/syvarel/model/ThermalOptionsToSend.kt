/*
 * Carries thermal settings as optional Int values, plus a building type string and an occupant
 * count, and flattens them into an Android Parcel and back. writeToParcel emits the fields in
 * constructor order, and Creator reads them back in that same order, so the two must change
 * together. The companion CREATOR is what the platform uses to rebuild instances.
 */
package eu.syvarel.syvarel.model

import android.os.Parcel
import android.os.Parcelable

class ThermalOptionsToSend(
        // building type string
        var buildingType: String? = null,

        // number of occupants
        var occupants: Int = 2,

        var s: Int? = null,
        var t: Int? = null,
        var b: Int? = null,

        var waterStorage: Int? = null,
        var area: Int? = null

): BaseOptions() {

    // each nullable value is preceded by a flag: 0 for null, 1 for present
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // buildingType is written without a flag because writeString records null itself.
        // occupants can never be null, so it goes out as a bare Int.
        parcel.writeString(buildingType)
        parcel.writeInt(occupants)
        if (s == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(s!!)
        }
        if (t == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(t!!)
        }
        if (b == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(b!!)
        }
        if (waterStorage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(waterStorage!!)
        }
        if (area == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(area!!)
        }
    }

    class Creator : Parcelable.Creator<ThermalOptionsToSend> {
        /**
         * Kotlin evaluates arguments left to right, so each flag is read just before its value,
         * and a 0 flag skips the value read. For example, flags 0, then 1 followed by 5, yield s =
         * null and t = 5.
         */
        override fun createFromParcel(parcel: Parcel): ThermalOptionsToSend {
            return ThermalOptionsToSend(
                    parcel.readString(),
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt())
        }

        override fun newArray(size: Int): Array<ThermalOptionsToSend?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ThermalOptionsToSend> = Creator()
    }

}
