/*
 * Builds HBInputLine from attribute sets made in code, then reads back its label, hint, text and
 * EditText input type. Each custom attribute is passed as an (attr, string) pair, so a test states
 * exactly which attributes are present and an omitted one shows the default. The last test types
 * into the inner EditText and checks both what getInputText returns and what the input listener
 * receives.
 */
package ai.homebase.common.cv

import ai.homebase.common.R
import android.app.Application
import android.text.InputType
import android.view.ContextThemeWrapper
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * HBInputLine is the text field of the password, email and resident edit screens: what those
 * screens send is what getInputText returns, and a password field must be masked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HBInputLineTest {

    /**
     * The view is built in a context themed with AppTheme, so its layout resolves attributes from
     * that theme.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    /**
     * Each pair adds one attribute with its string value; any attribute not passed is simply
     * absent, which is how the defaults are tested.
     */
    private fun inputLine(vararg attributes: Pair<Int, String>): HBInputLine {
        val builder = Robolectric.buildAttributeSet()
        attributes.forEach { (attr, value) -> builder.addAttribute(attr, value) }
        return HBInputLine(context, builder.build())
    }

    @Test
    fun attributesSetLabelHintTextAndMaskedPasswordField() {
        val line = inputLine(
            R.attr.hbLabel to "Current password",
            R.attr.hbHint to "Enter your password",
            R.attr.hbText to "secret12",
            R.attr.hbInputType to "password"
        )

        val editText = line.findViewById<EditText>(R.id.editTextInput)
        assertEquals("Current password", line.findViewById<TextView>(R.id.textViewLabel).text.toString())
        assertEquals("Enter your password", editText.hint.toString())
        assertEquals("secret12", line.getInputText())
        // hbInputType password maps to the text class with the password variation, which masks
        // what is typed.
        assertEquals(
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
            editText.inputType
        )
    }

    @Test
    fun withoutInputTypeAttributeTheFieldIsPlainText() {
        val line = inputLine(R.attr.hbLabel to "Title")

        assertEquals(InputType.TYPE_CLASS_TEXT, line.findViewById<EditText>(R.id.editTextInput).inputType)
        // With no hbText the returned text is empty, not null.
        assertEquals("", line.getInputText())
    }

    @Test
    fun typedTextIsReturnedAndReportedWholeToTheListener() {
        val line = inputLine(R.attr.hbInputType to "email")
        val reported = mutableListOf<String>()
        line.setInputListener { reported.add(it) }

        // A single setText produces a single report carrying the whole new text.
        line.findViewById<EditText>(R.id.editTextInput).setText("new@example.com")

        assertEquals("new@example.com", line.getInputText())
        assertEquals(listOf("new@example.com"), reported)
        assertEquals(
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            line.findViewById<EditText>(R.id.editTextInput).inputType
        )
    }
}
