/*
 * Refrigerator navigation reuses every device navigation action without adding its own.
 */
package ai.homebase.iot.navigators

interface RefrigeratorNav : DeviceNav
