package app.data.model

import com.google.gson.Gson

/**
 * Stores IpInfo.Location as JSON text in IpModel's location column; each method is the inverse of
 * the other, and a null stays null.
 */
class Converters {
    private val gson = Gson()

    fun LocationToJsonString(location: IpInfo.Location?): String? =
        location?.let { gson.toJson(it) }

    fun JsonStringToLocation(text: String?): IpInfo.Location? =
        text?.let { gson.fromJson(it, IpInfo.Location::class.java) }
}
