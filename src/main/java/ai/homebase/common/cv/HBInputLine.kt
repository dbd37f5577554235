package ai.homebase.common.cv

import ai.homebase.common.R

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

/**
 *  Input line.
 *  A label above a single-line text field.
 *
 *  Usage:
 *  <ai.homebase.common.cv.HBInputLine
 *      android:layout_width="match_parent"
 *      android:layout_height="wrap_content"
 *      app:hbLabel="@string/email_address"
 *      app:hbHint="@string/enter_email_address"
 *      app:hbInputType="email" />
 */
class HBInputLine @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The keyboard and masking of the field; value is the hbInputType attribute's value.
     */
    enum class InputType(val value: Int, val androidType: Int) {
        Text(0, android.text.InputType.TYPE_CLASS_TEXT),
        Email(1, android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
        Phone(2, android.text.InputType.TYPE_CLASS_PHONE),
        Password(3, android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD),
        Number(4, android.text.InputType.TYPE_CLASS_NUMBER);

        companion object {
            fun fromValue(value: Int) = values().firstOrNull { it.value == value } ?: Text
        }
    }

    private var inputListener: ((String) -> Unit)? = null

    init {
        addView(LayoutInflater.from(context).inflate(R.layout.cv_hb_input_line, this, false))
        attrs?.let { init(it) }
        // Reports every change of the text, including ones made through setInputText.
        findViewById<EditText>(R.id.editTextInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                inputListener?.invoke(s?.toString() ?: "")
            }
        })
    }

    /**
     * Reads the label, hint, initial text and input type. Missing attributes keep the layout's
     * values; the input type defaults to Text.
     */
    fun init(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HBInputLine)

        if (typedArray.hasValue(R.styleable.HBInputLine_hbLabel)) {
            setLabel(typedArray.getString(R.styleable.HBInputLine_hbLabel) ?: "")
        }
        if (typedArray.hasValue(R.styleable.HBInputLine_hbHint)) {
            setInputHint(typedArray.getString(R.styleable.HBInputLine_hbHint) ?: "")
        }
        if (typedArray.hasValue(R.styleable.HBInputLine_hbText)) {
            setInputText(typedArray.getString(R.styleable.HBInputLine_hbText))
        }
        setInputType(InputType.fromValue(typedArray.getInt(R.styleable.HBInputLine_hbInputType, InputType.Text.value)))

        typedArray.recycle()
    }

    fun getInputText(): String {
        return findViewById<EditText>(R.id.editTextInput).text.toString()
    }

    /**
     * Null empties the field.
     */
    fun setInputText(text: String?) {
        findViewById<EditText>(R.id.editTextInput).setText(text ?: "")
    }

    fun setLabel(label: String) {
        findViewById<TextView>(R.id.textViewLabel).text = label
    }

    fun setInputHint(hint: String) {
        findViewById<EditText>(R.id.editTextInput).hint = hint
    }

    fun setInputType(type: InputType) {
        findViewById<EditText>(R.id.editTextInput).inputType = type.androidType
    }

    /**
     * The listener gets the whole text after each change.
     */
    fun setInputListener(listener: (String) -> Unit) {
        inputListener = listener
    }
}
