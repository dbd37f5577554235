/*
 * Holds one community event parsed from JSON, with Gson mapping each snake_case key to a property.
 * Display helpers derive the day, month, weekday, time range and date strings from startTime and
 * duration, using formatters and name tables shared by every instance. Events sort by start time.
 * They can also pass through a Parcel, which requires writeToParcel and Creator.createFromParcel
 * to handle the fields in exactly the same order.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class CommunityEvent(

    @SerializedName("all_day")
    val allDay :Int,

    @SerializedName("building_id")
    val buildingId :Int,

    @SerializedName("created_at")
    val createdAt :Date,

    @SerializedName("created_by")
    val createdBy :Int,

    @SerializedName("deleted_at")
    var deletedAt :Date?,

    @SerializedName("description")
    val description :String,

    @SerializedName("duration")
    val duration :Int,

    @SerializedName("event_title")
    val eventTitle :String,

    @SerializedName("id")
    val id :Int,

    @SerializedName("image_link")
    val imageLink :String,

    @SerializedName("live")
    val live :Int,

    @SerializedName("location")
    val location :String,

    @SerializedName("reminder_1")
    val reminder1 :Date?,

    @SerializedName("reminder_1_readable")
    val reminder1Readable :String?,

    @SerializedName("reminder_2")
    val reminder2 :Date?,

    @SerializedName("reminder_2_readable")
    val reminder2Readable :String?,

    @SerializedName("send_at")
    val sendAt :Date,

    @SerializedName("start_time")
    val startTime :Date,

    @SerializedName("updated_at")
    val updatedAt :Date,

    @SerializedName("user_count")
    var userCount:Int,

    ) : Comparable<CommunityEvent>, Parcelable {

    /**
     * Changes the time zone of the shared formatters in DateFormats, so every event formatted
     * afterwards uses UTC until setTimeZones switches them back.
     */
    private fun setReadInTimeZones(){
        DateFormats.dateTimeFormat.timeZone = TimeZone.getTimeZone("UTC")
        DateFormats.dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        DateFormats.timeFormat.timeZone = TimeZone.getTimeZone("UTC")

    }

    /**
     * Restores the shared formatters to the device's default time zone, which affects all
     * instances.
     */
    private fun setTimeZones(){
        DateFormats.dateTimeFormat.timeZone = TimeZone.getDefault()
        DateFormats.dateFormat.timeZone = TimeZone.getDefault()
        DateFormats.timeFormat.timeZone = TimeZone.getDefault()
    }

    /**
     * The event counts as past once the current time reaches startTime, so an event starting right
     * now already returns true.
     */
    fun isPastEvent(): Boolean{
        return Date().before(startTime).not()
    }

    /**
     * The deprecated Date getter gives the day of the month, 1 to 31, in the default time zone;
     * concatenating with "" turns it into text such as "7".
     */
    fun getDay(): String{
        return "" + startTime.date
    }


    /**
     * The deprecated month getter is zero-based, so September gives 8, which maps to "Sept".
     */
    fun getMonth(): String{
        return DateArrays.months[startTime.month]
    }

    /**
     * Weekday index 0 is Sunday and 6 is Saturday, matching the order of DateArrays.days; a
     * negative index is clamped to 0.
     */
    fun getDayOfWeek(): String{
        var i = startTime.day
        if(i < 0) i = 0

        return DateArrays.days[i]
    }

    /**
     * Produces a range such as "6:00 PM - 7:30 PM" for a 6:00 PM start with a duration of 90.
     */
    fun getTime(): String {
        return getFormattedStartTime() + " - " + getEndTime()
    }

    fun getFormattedStartTime(): String {
        return DateFormats.timeFormat.format(startTime)
    }

    /**
     * Duration is in minutes, so 90 adds 90 × 60 × 1000 = 5,400,000 ms to the start.
     */
    fun getEndTime(): String {
        val endTime = Date(startTime.time + (duration * 60 * 1000))
        return DateFormats.timeFormat.format(endTime)
    }

    fun getStartDateString(): String{
        return DateFormats.dateFormat.format(getStartDate())
    }

    fun getEndDateString(): String{
        return DateFormats.dateFormat.format(getEndDate())
    }

    fun getStartDate(): Date{
        return startTime
    }

    fun getEndDate(): Date{
        return Date(startTime.time + (duration * 60 * 1000))
    }

    /**
     * Orders events by start time only, so two different events with the same start compare as 0
     * even though data-class equals treats them as different.
     */
    override fun compareTo(other: CommunityEvent): Int {
        return startTime.compareTo(other.startTime)
    }

    /**
     * These formatters are single shared instances, so their time zone and output apply to every
     * event.
     */
    object DateFormats{
        val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val dateFormat = SimpleDateFormat("EEE MMM dd, yyyy", Locale.getDefault())
        val timeFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
    }

    object DateArrays{
        val days = arrayOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
        val months = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec")

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in declaration order; the nullable Dates and Strings rely on Parcel's
     * null handling.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(allDay)
        dest.writeInt(buildingId)
        dest.writeSerializable(createdAt)
        dest.writeInt(createdBy)
        dest.writeSerializable(deletedAt)
        dest.writeString(description)
        dest.writeInt(duration)
        dest.writeString(eventTitle)
        dest.writeInt(id)
        dest.writeString(imageLink)
        dest.writeInt(live)
        dest.writeString(location)
        dest.writeSerializable(reminder1)
        dest.writeString(reminder1Readable)
        dest.writeSerializable(reminder2)
        dest.writeString(reminder2Readable)
        dest.writeSerializable(sendAt)
        dest.writeSerializable(startTime)
        dest.writeSerializable(updatedAt)
        dest.writeInt(userCount)
    }

    class Creator: Parcelable.Creator<CommunityEvent>{
        override fun createFromParcel(parcel: Parcel): CommunityEvent {
            // Reads must follow the same order as writeToParcel. The !! on the non-null strings
            // throws if a null was written.
            return CommunityEvent(
                allDay = parcel.readInt(),
                buildingId = parcel.readInt(),
                createdAt = parcel.readSerializable() as Date,
                createdBy = parcel.readInt(),
                deletedAt = parcel.readSerializable() as Date?,
                description = parcel.readString()!!,
                duration = parcel.readInt(),
                eventTitle = parcel.readString()!!,
                id = parcel.readInt(),
                imageLink = parcel.readString()!!,
                live = parcel.readInt(),
                location = parcel.readString()!!,
                reminder1 = parcel.readSerializable() as Date?,
                reminder1Readable = parcel.readString(),
                reminder2 = parcel.readSerializable() as Date?,
                reminder2Readable = parcel.readString(),
                sendAt = parcel.readSerializable() as Date,
                startTime = parcel.readSerializable() as Date,
                updatedAt = parcel.readSerializable() as Date,
                userCount = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CommunityEvent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommunityEvent> = Creator()
    }
}
