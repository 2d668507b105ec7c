/*
 * Compound button showing a title over one of two backgrounds, both read from MainButton XML
 * attributes during construction.
 */
package eu.syvarel.syvarel.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import eu.syvarel.syvarel.R

class MainButton(context: Context, attrs: AttributeSet?) :
    BaseFrameLayoutView(context, attrs) {

    override fun getLayout(): Int {
        return R.layout.main_button
    }

    /**
     * If the background attribute is absent, getBoolean returns true, so the main background is
     * used.
     */
    override fun initView(attrs: AttributeSet?) {
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.MainButton)
        // index 0: title text, index 1: main (true) or form (false) background
        setText(typedArray?.getString(0))
        setBackground(typedArray?.getBoolean(1, true) ?: true)
        // recycling the TypedArray after initialize all the views
        typedArray?.recycle()
    }

    /**
     * isMain true picks button_common; false picks button_form, the same drawable FormButton shows
     * when selected.
     */
    fun setBackground(isMain: Boolean) {
        findViewById<ConstraintLayout>(R.id.container)?.background = if (isMain)
            context.getDrawable(R.drawable.button_common) else context.getDrawable(R.drawable.button_form)
    }

    fun setText(value: String?) {
        findViewById<TextView>(R.id.textView)?.text = value
    }
}
