/*
 * Three text weights, each mapped to an integer 0 through 2.
 */
package ai.homebase.common.cv.enums

enum class TextStyle(val value: Int) {
    Normal(0),
    Medium(1),
    Bold(2)
}
