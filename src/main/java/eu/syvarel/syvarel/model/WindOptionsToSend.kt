/*
 * Holds the wind settings as optional Int values alongside a terrain string, an optional daily
 * flag and a people count, in the form that WindOptions.getOptionsToSend produces, and moves them
 * through an Android Parcel. writeToParcel and Creator walk the fields in constructor order, and
 * each must mirror the other. Because the numbers are written as Int rather than Double, this
 * layout differs from the one WindOptions uses.
 */
package eu.syvarel.syvarel.model

import android.os.Parcel
import android.os.Parcelable

class WindOptionsToSend(

        // every value has a default so the object can be created without arguments

        var evaluation: Int? = null,

        var vv: Int? = null,

        var windSpeed: Int? = null,

        var terrainType: Int? = null,

        var rp: Int? = null,

        var rh: Int? = null,

        var output: Int? = null,

        var terrainString: String? = null,

        var daily: Boolean? = null,

        var energyDemand: Int? = null,

        var numberOfPeople: Int = 2

): BaseOptions() {

    // each nullable value is preceded by a flag: 0 for null, 1 for present
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (evaluation == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(evaluation!!)
        }
        if (vv == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(vv!!)
        }
        if (windSpeed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(windSpeed!!)
        }
        if (terrainType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(terrainType!!)
        }
        if (rp == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(rp!!)
        }
        if (rh == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(rh!!)
        }
        if (output == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(output!!)
        }
        // No flag precedes terrainString, since writeString records null itself and readString
        // returns it.
        parcel.writeString(terrainString)
        if (this.daily == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The Boolean is stored as 1 or 0 after its presence flag. For example, daily = false
            // writes 1 then 0, while daily = null writes just 0.
            parcel.writeInt(if (daily!!) 1 else 0)
        }
        if (this.energyDemand == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(energyDemand!!)
        }
        // Written last without a flag because the field cannot be null. On read, the stored value
        // is used, not the constructor default.
        parcel.writeInt(numberOfPeople)
    }

    class Creator : Parcelable.Creator<WindOptionsToSend> {
        override fun createFromParcel(parcel: Parcel): WindOptionsToSend {
            // Reads follow the write order because arguments are evaluated left to right. Any
            // nonzero stored Boolean value is read back as true.
            return WindOptionsToSend(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<WindOptionsToSend?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<WindOptionsToSend> = Creator()
    }

}
