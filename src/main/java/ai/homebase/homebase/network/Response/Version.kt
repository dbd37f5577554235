/*
 * Maps a JSON version record through Gson into a mutable data class holding an id, timestamp
 * strings and version strings for several apps.
 */
package ai.homebase.homebase.network.Response

import com.google.gson.annotations.SerializedName

/**
 * Gson matches JSON keys by each SerializedName value, not the property name, so
 * androidAdminAppVersion is read from the android_mm key.
 */
data class Version(
    @SerializedName("id")
    var id: Int,
    @SerializedName("created_at")
    var createdAt: String,
    @SerializedName("updated_at")
    var updatedAt: String,
    @SerializedName("api_version")
    var apiVersion: String,
    @SerializedName("iOS_version")
    var iOSVersion: String,
    @SerializedName("iOS_maint_version")
    var iOSMaintVersion: String,
    @SerializedName("android_version")
    var androidVersion: String,
    @SerializedName("admin_app_version")
    var adminAppVersion: String,
    @SerializedName("installer_version")
    var installerVersion: String,
    @SerializedName("onboarding_version")
    var onboardingVersion: String,
    @SerializedName("release_date")
    var releaseDate: String,
    @SerializedName("android_mm")
    var androidAdminAppVersion: String
)
