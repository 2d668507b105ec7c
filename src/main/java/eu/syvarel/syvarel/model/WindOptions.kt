/*
 * Holds wind settings as optional Double values, a terrain string, an optional daily flag and a
 * people count. It can flatten itself into a Parcel and can also produce a WindOptionsToSend with
 * the numbers cut to Int. Values are written and read in constructor order, so writeToParcel and
 * Creator must stay in step. Its Parcel layout stores Doubles, so it differs from the Int layout
 * of WindOptionsToSend, and a parcel from one class cannot be read by the other's Creator.
 */
package eu.syvarel.syvarel.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Wind options holding Double values; converted to [WindOptionsToSend] by [getOptionsToSend].
 */
class WindOptions(

        // every value has a default so the object can be created without arguments

        var evaluation: Double? = null,

        var vv: Double? = null,

        var windSpeed: Double? = null,

        var terrainType: Double? = null,

        var rp: Double? = null,

        var rh: Double? = null,

        var output: Double? = null,

        var terrainString: String? = null,

        var daily: Boolean? = null,

        var energyDemand: Double? = null,

        var numberOfPeople: Int = 2

): BaseOptions() {

    /**
     * Converts this object to one holding Int values instead of Double; null values stay null.
     */
    override fun getOptionsToSend(): BaseOptions {
        // Double.toInt drops the fraction toward zero, so 3.7 becomes 3 and -2.9 becomes -2. NaN
        // becomes 0, and values beyond the Int range clamp to Int.MAX_VALUE or Int.MIN_VALUE.
        // terrainString, daily and numberOfPeople pass through unchanged.
        return WindOptionsToSend(
                evaluation?.toInt(),
                vv?.toInt(),
                windSpeed?.toInt(),
                terrainType?.toInt(),
                rp?.toInt(),
                rh?.toInt(),
                output?.toInt(),
                terrainString,
                daily,
                energyDemand?.toInt(),
                numberOfPeople
        )
    }

    // each nullable value is preceded by a flag: 0 for null, 1 for present
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (evaluation == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(evaluation!!)
        }
        if (vv == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(vv!!)
        }
        if (windSpeed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(windSpeed!!)
        }
        if (terrainType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(terrainType!!)
        }
        if (rp == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(rp!!)
        }
        if (rh == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(rh!!)
        }
        if (output == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(output!!)
        }
        // terrainString carries its own null marker through writeString, so it needs no flag.
        parcel.writeString(terrainString)
        if (this.daily == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // A present daily takes two Ints: the presence flag, then 1 for true or 0 for false.
            parcel.writeInt(if (daily!!) 1 else 0)
        }
        if (this.energyDemand == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(energyDemand!!)
        }
        // numberOfPeople cannot be null, so it is written last with no flag.
        parcel.writeInt(numberOfPeople)
    }

    class Creator : Parcelable.Creator<WindOptions> {
        override fun createFromParcel(parcel: Parcel): WindOptions {
            // Arguments are evaluated left to right, matching the write order. The Boolean is
            // rebuilt as readInt() != 0, so any nonzero stored value reads as true.
            return WindOptions(
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<WindOptions?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<WindOptions> = Creator()
    }

}
