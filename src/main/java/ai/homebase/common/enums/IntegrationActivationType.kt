/*
 * Integration kinds; the constructor string is not kept as a property.
 */
package ai.homebase.common.enums

enum class IntegrationActivationType(strId: String) {
    Walmart("Walmart"),
    Unknown("")
}
