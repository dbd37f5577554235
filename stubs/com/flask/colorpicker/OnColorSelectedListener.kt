// Stand-in for com.flask.colorpicker.OnColorSelectedListener of QuadFlask's colorpicker library
// (com.github.QuadFlask:colorpicker), which no registry serves here. Only what the app uses.
package com.flask.colorpicker

/**
 * Told the colour the user picked, as an ARGB int, when the finger leaves the picker.
 */
fun interface OnColorSelectedListener {
    fun onColorSelected(selectedColor: Int)
}
