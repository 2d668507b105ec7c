/*
 * Compound button whose selected state switches both its background drawable and text colour; the
 * title and initial state come from FormButton XML attributes.
 */
package eu.syvarel.syvarel.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import eu.syvarel.syvarel.R

class FormButton(context: Context, attrs: AttributeSet?) :
    BaseFrameLayoutView(context, attrs) {

    override fun getLayout(): Int {
        return R.layout.form_button
    }

    /**
     * A missing selected attribute, or a null TypedArray, falls back to true, so the button starts
     * selected.
     */
    override fun initView(attrs: AttributeSet?) {
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.FormButton)
        // index 1: title text, index 0: initial selected state
        setText(typedArray?.getString(1))
        setSelected(typedArray?.getBoolean(0, true) ?: true)
        // recycling the TypedArray after initialize all the views
        typedArray?.recycle()
    }

    fun setText(value: String?) {
        // The null-safe lookup leaves the text unchanged if no textView exists.
        findViewById<TextView>(R.id.textView)?.text = value
    }

    /**
     * Keeps View's selected flag and applies the visuals: true gives button_form with white text,
     * false gives button_form_deselected with black text.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            findViewById<ConstraintLayout>(R.id.container)?.background =
                context.getDrawable(R.drawable.button_form)
            findViewById<TextView>(R.id.textView)?.setTextColor(context.getColor(R.color.white))
        } else {
            findViewById<ConstraintLayout>(R.id.container)?.background =
                context.getDrawable(R.drawable.button_form_deselected)
            findViewById<TextView>(R.id.textView)?.setTextColor(context.getColor(R.color.black))
        }
    }
}
