/*
 * Lists the colour schemes that HBPillButton.setPillStyle can apply.
 */
package ai.homebase.common.cv

enum class PillStyle {
    Light,
    Dark,
    Error
}
