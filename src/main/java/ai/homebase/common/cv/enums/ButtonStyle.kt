/*
 * Lists the named button styles; each constant carries no value of its own.
 */
package ai.homebase.common.cv.enums

enum class ButtonStyle {
    SOLID_RED,
    SOLID_BLUE,
    SOLID_DARK_BLUE,
    BORDER_RED,
    BORDER_BLUE,
    SOLID_BLUE_INACTIVE,
    SOLID_DARK_BLUE_INACTIVE,
    CLIMATE_ORANGE,
    CLIMATE_BLUE,
    WHITE,
    TRANSPARENT,
    NEUTRAL_RED_TEXT
}
