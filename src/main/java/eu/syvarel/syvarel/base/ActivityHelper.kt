/*
 * Keeps the current FragmentActivity between bind and unbind so subclasses can reach it, its
 * fragment manager and startActivity. While none is bound, each accessor yields null and
 * startActivity does nothing.
 */
package eu.syvarel.syvarel.base

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

abstract class ActivityHelper {

    private var mActivity: FragmentActivity? = null

    val activity: FragmentActivity?
        get() = mActivity

    val supportFragmentManager: FragmentManager?
        get() = mActivity?.supportFragmentManager

    open fun bind(activity: FragmentActivity?) {
        mActivity = activity
    }

    open fun unbind(activity: FragmentActivity?) {
        mActivity = null
    }

    fun startActivity(intent: Intent) {
        startActivity(intent, null)
    }

    private fun startActivity(intent: Intent, options: Bundle?) {
        mActivity?.startActivity(intent, options)
    }
}
