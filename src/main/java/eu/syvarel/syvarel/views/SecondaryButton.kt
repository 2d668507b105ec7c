/*
 * Icon-and-text button built directly on FrameLayout rather than BaseFrameLayoutView, so it
 * inflates secondary_button itself. Construction reads six SecondaryButton attributes and routes
 * each through a public setter, which callers can also use later to change the text, colours,
 * icon, background and icon visibility.
 */
package eu.syvarel.syvarel.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import eu.syvarel.syvarel.R

class SecondaryButton : FrameLayout {

    /**
     * Each constructor calls init once; this one passes null attributes, so every default below
     * applies.
     */
    constructor(context: Context)
            : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?)
            : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    fun init(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.secondary_button, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SecondaryButton)
        // indices: 0 root background, 1 icon, 2 icon tint, 3 text, 4 text color, 5 show icon
        setButtonTextValue(typedArray.getString(3))
        // Unset colours default to black text and transparent tint; an unset icon or background is
        // null, which clears what the layout set.
        setButtonTextColor(typedArray.getColor(4,resources.getColor(R.color.black)))
        setIcon(typedArray.getDrawable(1))
        setIconTintColor(typedArray.getColor(2,resources.getColor(android.R.color.transparent)))
        setRootViewBackground(typedArray.getDrawable(0))
        // showIcon defaults to true, so the icon stays visible unless the attribute says false.
        showIcon(typedArray.getBoolean(5,true))
        typedArray.recycle()
    }


    fun setButtonTextValue(value:String?){
        findViewById<TextView>(R.id.btnText)?.setText(value)
    }

    fun setButtonTextValue(value:Int){
        findViewById<TextView>(R.id.btnText)?.setText(value)
    }

    /**
     * Parses strings such as "#FF0000" via Color.parseColor; unlike most setters here, the !!
     * requires btnText to exist.
     */
    fun setButtonTextColor(color:String){
        findViewById<TextView>(R.id.btnText)!!.setTextColor(Color.parseColor(color))
    }

    fun setButtonTextColor(color:Int){
        findViewById<TextView>(R.id.btnText)!!.setTextColor(color)
    }

    fun setIcon(drawable: Drawable?){
        findViewById<ImageView>(R.id.btnIcon)?.setImageDrawable(drawable)
    }

    /**
     * A null colour leaves the existing filter untouched.
     */
    fun setIconTintColor(color:Int?){
        color?.let {
        findViewById<ImageView>(R.id.btnIcon)?.setColorFilter(it)
        }
    }

    fun setRootViewBackground(drawable: Drawable?){
        findViewById<ConstraintLayout>(R.id.btnRootView)?.background = drawable
    }

    /**
     * Both null and false hide the icon with GONE, removing its layout space.
     */
    fun showIcon(show:Boolean?){
        if(show==true){
            findViewById<ImageView>(R.id.btnIcon)?.visibility = View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.btnIcon)?.visibility = View.GONE
        }
    }
}
