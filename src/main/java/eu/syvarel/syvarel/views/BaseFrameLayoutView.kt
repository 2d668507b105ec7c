/*
 * Base for compound views whose constructors inflate the subclass layout into this FrameLayout,
 * then pass the XML attributes to initView.
 */
package eu.syvarel.syvarel.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

abstract class BaseFrameLayoutView : FrameLayout {

    /**
     * Delegates to the two-argument constructor, so setup runs once.
     */
    constructor(context: Context) : this(context, null) {

    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        onSetUp(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        onSetUp(context, attrs)
    }

    abstract fun getLayout(): Int
    abstract fun initView(attrs: AttributeSet?)

    /**
     * Runs inside the superclass constructor, before subclass property initializers.
     */
    private fun onSetUp(context: Context, attrs: AttributeSet?) {
        LayoutInflater
            .from(context)
            .inflate(getLayout(), this, true)
        initView(attrs)
    }
}
