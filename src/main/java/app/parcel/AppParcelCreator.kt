/*
 * Rebuilds objects of thirteen fixed kinds, plus a fallback, from a Parcel. The constructor's type
 * number chooses the kind in both createFromParcel and newArray. Each branch reads fields in the
 * exact order and width the matching writer used, so changing the order on one side breaks the
 * other. Most branches read a plain sequential layout, while branches 8 and 12 walk the
 * SafeParcelReader header-and-field layout. Any type number outside 0 to 12 falls through to the
 * creator of ParcelImpl.
 */
package app.parcel

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.ParcelFileDescriptor
import android.os.Parcelable

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader

/**
 * One instance serves one kind, and type must be the number the writing side used;
 * createFromParcel and newArray must map each number to the same class.
 */
class AppParcelCreator(val type: Int) : Parcelable.Creator<Any> {
    override fun createFromParcel(parcel: Parcel): Any? = when (type) {
        0 -> {
            // All four fields (a string, two file descriptors, then a second string) are read
            // before anything is checked, so the parcel position moves past them even when the
            // result is null.
            val nativeHandle: String? = parcel.readString()
            val firstDescriptor: ParcelFileDescriptor? = ParcelFileDescriptor.CREATOR.createFromParcel(parcel)
            val secondDescriptor: ParcelFileDescriptor? = ParcelFileDescriptor.CREATOR.createFromParcel(parcel)
            val secondString: String? = parcel.readString()
            // If either descriptor is missing, the entry yields null rather than a partly built
            // object.
            if (firstDescriptor == null || secondDescriptor == null) {
                null
            } else {
                // detachFd hands the raw descriptor numbers to the new object, which owns them
                // from then on; the ParcelFileDescriptor wrappers no longer close them.
                com.tencent.mmkv.ParcelableMMKV(firstDescriptor.detachFd(), secondDescriptor.detachFd(), nativeHandle, secondString)
            }
        }
        1 -> com.github.mikephil.charting.data.Entry().apply {
            x = parcel.readFloat()
            y = parcel.readFloat()
            // An int of 1 means an attached parcelable follows; any other value leaves data unset
            // and reads nothing more.
            if (parcel.readInt() == 1) {
                data = parcel.readParcelable(Any::class.java.classLoader)
            }
        }
        2 -> com.google.firebase.perf.metrics.Counter(parcel)
        3 -> com.google.firebase.perf.metrics.Trace(parcel, false)
        4 -> com.google.firebase.perf.session.PerfSession(parcel)
        // The two longs are read in sequence, and Kotlin evaluates arguments left to right, so the
        // first long read becomes the first constructor argument.
        5 -> com.google.firebase.perf.util.Timer(parcel.readLong(), parcel.readLong())
        6 -> androidx.activity.result.ActivityResult.CREATOR.createFromParcel(parcel)
        7 -> androidx.activity.result.IntentSenderRequest.CREATOR.createFromParcel(parcel)
        8 -> {
            // validateObjectHeader returns the end offset of this object, and fields are read
            // until dataPosition reaches it.
            val validateObjectHeader: Int = SafeParcelReader.validateObjectHeader(parcel)
            var bundle: Bundle? = null
            while (parcel.dataPosition() < validateObjectHeader) {
                val readHeader: Int = SafeParcelReader.readHeader(parcel)
                // Only field id 2, the bundle, is kept; every other field is stepped over using
                // the size encoded in its header, so unrecognised fields do not shift later reads.
                if (SafeParcelReader.getFieldId(readHeader) != 2) {
                    SafeParcelReader.skipUnknownField(parcel, readHeader)
                } else {
                    bundle = SafeParcelReader.createBundle(parcel, readHeader)
                }
            }
            // Fails if the position does not land exactly on the end offset returned by
            // validateObjectHeader.
            SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader)
            // If no field 2 was present, the message is built with a null bundle.
            com.google.firebase.messaging.RemoteMessage(bundle)
        }
        9 -> {
            com.pelsavio.mpa.datacollect.battery.BatterySipperExtend().apply {
                // The name is mapped to codes 1 to 7, so "WIFI" becomes 4; a null string throws
                // from !!, and an unrecognised name throws IllegalArgumentException.
                type = parcel.readString()!!.let {
                    when (it) {
                        "IDLE" -> 1
                        "CELL" -> 2
                        "PHONE" -> 3
                        "WIFI" -> 4
                        "BLUETOOTH" -> 5
                        "SCREEN" -> 6
                        "APP" -> 7
                        else -> throw IllegalArgumentException("Cannot recoganize value $it")
                    }
                }
                // Booleans are stored as ints, and any nonzero value reads as true.
                isUserApp = parcel.readInt() != 0
                isRunning = parcel.readInt() != 0
                sipperName = parcel.readString()
                packageLabel = parcel.readString()
                versionName = parcel.readString()
                power2 = parcel.readDouble()
                usageTime = parcel.readLong()
            }
        }
        10 -> {
            // The flag is read first but passed last, so the read order follows the writer's
            // layout, not the constructor's parameter order.
            val flag = parcel.readInt() != 0
            val firstString = parcel.readString()
            val secondString = parcel.readString()
            com.pelsavio.tmmssuite.consumer.sss.SssDeepLinkData(
                firstString,
                secondString,
                flag
            )
        }
        11 -> {
            com.pelsavio.tmmssuite.consumer.mitarix.data.MitaRixCheckResult().apply {
                // Eighteen status ints are read in a fixed sequence; inserting or reordering one
                // shifts every later field.
                parentControlStatus = parcel.readInt()
                systemTunerStatus = parcel.readInt()
                rootStatus = parcel.readInt()
                lockScreenStatus = parcel.readInt()
                symeNixStatus = parcel.readInt()
                facebookPrivacyStatus = parcel.readInt()
                twitterPrivacyStatus = parcel.readInt()
                ldpStatus = parcel.readInt()
                ignoreBatteryPermissionStatus = parcel.readInt()
                unknownSourceStatus = parcel.readInt()
                evriVoStatus = parcel.readInt()
                drawOverPermissionStatus = parcel.readInt()
                realtimeScanStatus = parcel.readInt()
                wifiCheckerStatus = parcel.readInt()
                notificationPermissionStatus = parcel.readInt()
                usbDebugStatus = parcel.readInt()
                webGuardStatus = parcel.readInt()
                scanPermissionStatus = parcel.readInt()
            }
        }
        12 -> {
            // Uses the same header-driven layout as branch 8, but collects fields 1 to 6; any
            // absent field keeps its default of null, 0 or 0L.
            val validateObjectHeader: Int = SafeParcelReader.validateObjectHeader(parcel)
            var firstText: String? = null
            var secondText: String? = null
            var intValue: Int = 0
            var longValue: Long = 0L
            var bundle: Bundle? = null
            var uri: Uri? = null
            while (parcel.dataPosition() < validateObjectHeader) {
                val readHeader: Int = SafeParcelReader.readHeader(parcel)
                when (SafeParcelReader.getFieldId(readHeader)) {
                    1 -> {
                        firstText = SafeParcelReader.createString(parcel, readHeader)
                    }
                    2 -> {
                        secondText = SafeParcelReader.createString(parcel, readHeader)
                    }
                    3 -> {
                        intValue = SafeParcelReader.readInt(parcel, readHeader)
                    }
                    4 -> {
                        longValue = SafeParcelReader.readLong(parcel, readHeader)
                    }
                    5 -> {
                        bundle = SafeParcelReader.createBundle(parcel, readHeader)
                    }
                    6 -> {
                        // The Uri is read as a nested parcelable through Uri.CREATOR.
                        uri = SafeParcelReader.createParcelable(parcel, readHeader, Uri.CREATOR)
                    }
                    else -> SafeParcelReader.skipUnknownField(parcel, readHeader)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader)
            com.google.firebase.dynamiclinks.internal.DynamicLinkData(firstText, secondText, intValue, longValue, bundle, uri)
        }

        else -> androidx.versionedparcelable.ParcelImpl.CREATOR.createFromParcel(parcel)
    }

    /**
     * Returns a null-filled array typed to the class that createFromParcel builds for the same
     * type number.
     */
    override fun newArray(size: Int): Array<out Any?> = when (type) {
        0 -> arrayOfNulls<com.tencent.mmkv.ParcelableMMKV>(size)
        1 -> arrayOfNulls<com.github.mikephil.charting.data.Entry>(size)
        2 -> arrayOfNulls<com.google.firebase.perf.metrics.Counter>(size)
        3 -> arrayOfNulls<com.google.firebase.perf.metrics.Trace>(size)
        4 -> arrayOfNulls<com.google.firebase.perf.session.PerfSession>(size)
        5 -> arrayOfNulls<com.google.firebase.perf.util.Timer>(size)
        6 -> arrayOfNulls<androidx.activity.result.ActivityResult>(size)
        7 -> arrayOfNulls<androidx.activity.result.IntentSenderRequest>(size)
        8 -> arrayOfNulls<com.google.firebase.messaging.RemoteMessage>(size)
        9 -> arrayOfNulls<com.pelsavio.mpa.datacollect.battery.BatterySipperExtend>(size)
        10 -> arrayOfNulls<com.pelsavio.tmmssuite.consumer.sss.SssDeepLinkData>(size)
        11 -> arrayOfNulls<com.pelsavio.tmmssuite.consumer.mitarix.data.MitaRixCheckResult>(size)
        12 -> arrayOfNulls<com.google.firebase.dynamiclinks.internal.DynamicLinkData>(size)
        else -> arrayOfNulls<androidx.versionedparcelable.ParcelImpl>(size)
    }
}
