/*
 * Reads JSON through the Gson from RetroService.provideGson and checks the typed results. These
 * cover server date strings, booleans sent as numbers or strings, the Device deserializer choosing
 * a subclass from device_type_id and label, and the User deserializer choosing typedUser from
 * user_type. Small private holder classes, Flags and DeviceList, give Gson targets for the flag
 * and list cases. User JSON comes from TestUsers.
 */
package ai.homebase.common.Network

import ai.homebase.common.TestApplication
import ai.homebase.common.model.Admin
import ai.homebase.common.model.AirConditioner
import ai.homebase.common.model.Device
import ai.homebase.common.model.Dishwasher
import ai.homebase.common.model.Dryer
import ai.homebase.common.model.Lock
import ai.homebase.common.model.Tenant
import ai.homebase.common.model.Thermostat
import ai.homebase.common.model.User
import ai.homebase.common.model.Washer
import ai.homebase.common.model.apiAccessToken

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

import java.util.Calendar
import java.util.Date

/**
 * Every response of the app is read through RetroService.provideGson(): server dates, booleans
 * sent as 0/1, and the Device and User deserializers that pick the model class the screens cast to.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApplication::class)
class RetroServiceGsonTest {

    /**
     * One Gson instance from the app's own set-up serves every test.
     */
    private val gson = RetroService.provideGson()

    /**
     * All parameters have defaults, so Kotlin gives the class a no-argument constructor, and a
     * flag missing from the JSON stays false.
     */
    private class Flags(val on: Boolean = false, val shared: Boolean = false)

    /**
     * Only the type id and label vary. The id and name are fixed, and the name is read back as
     * Front door.
     */
    private fun device(typeId: Int, label: String = "device"): Device? =
        gson.fromJson("""{"id": "d1", "device_type_id": $typeId, "label": "$label", "name": "Front door"}""", Device::class.java)

    @Test
    fun serverDatesAreRead() {
        // The string has the form year-month-day hour:minute:second. Each field is checked through
        // a Calendar in the default time zone.
        val date = gson.fromJson("\"2020-03-05 14:07:09\"", Date::class.java)
        val calendar = Calendar.getInstance().apply { time = date }
        assertEquals(2020, calendar.get(Calendar.YEAR))
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH))
        assertEquals(5, calendar.get(Calendar.DAY_OF_MONTH))
        assertEquals(14, calendar.get(Calendar.HOUR_OF_DAY))
        assertEquals(7, calendar.get(Calendar.MINUTE))
        assertEquals(9, calendar.get(Calendar.SECOND))
    }

    @Test
    fun booleansSentAsNumbersOrStrings() {
        // 1 reads as true and 0 as false. The string "true" and a JSON true also read as true.
        val flags = gson.fromJson("""{"on": 1, "shared": 0}""", Flags::class.java)
        assertTrue(flags.on)
        assertFalse(flags.shared)
        assertTrue(gson.fromJson("""{"on": "true"}""", Flags::class.java).on)
        assertTrue(gson.fromJson("""{"on": true}""", Flags::class.java).on)
    }

    @Test
    fun deviceTypeIdPicksTheModel() {
        assertTrue(device(3) is Lock)
        assertTrue(device(8) is Washer)
        assertTrue(device(9) is Dishwasher)
        assertTrue(device(2) is Thermostat)
        // Type id 2 gives a Thermostat, unless the label is lg-air-conditioner, which gives an
        // AirConditioner.
        assertTrue(device(2, "lg-air-conditioner") is AirConditioner)
        // Unknown types are read as dryers.
        assertTrue(device(42) is Dryer)
        // The subclass still carries the common fields, such as name.
        assertEquals("Front door", device(3)!!.name)
    }

    @Test
    fun devicesInsideAListAreDeserializedToo() {
        // Devices inside a list field go through the same deserializer, so each element gets its
        // own subclass.
        val holder = gson.fromJson(
            """{"devices": [{"id": "a", "device_type_id": 3, "label": "x"}, {"id": "b", "device_type_id": 9, "label": "y"}]}""",
            DeviceList::class.java
        )
        assertTrue(holder.devices[0] is Lock)
        assertTrue(holder.devices[1] is Dishwasher)
    }

    private class DeviceList(val devices: List<Device>)

    @Test
    fun userTypePicksTheTypedUser() {
        /**
         * user_type Admin gives an Admin typedUser, with id 7 and full name Pat Lee taken from the
         * nested user object.
         */
        val admin = gson.fromJson(TestUsers.json(userType = "Admin"), User::class.java)
        assertTrue(admin.typedUser is Admin)
        assertEquals(7, admin.typedUser.id)
        assertEquals("Pat Lee", admin.typedUser.fullName)

        /**
         * user_type Resident gives a Tenant.
         */
        val resident = gson.fromJson(TestUsers.json(userType = "Resident"), User::class.java)
        assertTrue(resident.typedUser is Tenant)
    }

    @Test
    fun userKeepsSessionTokensAndNumericVerifiedFlag() {
        // verified sent as 1 reads as true. The session id, access token, feed id and chat setting
        // all come from the TestUsers JSON.
        val user = gson.fromJson(TestUsers.json(), User::class.java)
        assertTrue(user.isEmailVerified)
        assertEquals("session-1", user.sessionData?.sessionId)
        assertEquals("access-1", user.apiAccessToken)
        assertEquals("feed-1", user.notificationFeed.id)
        assertEquals(1, user.notificationSettings.chatValue)
    }
}
