/*
 * Holds one IP lookup record, made of geolocation fields plus the Wi-Fi SSID, local IP, MAC
 * address and a timestamp, and renders it for display. getContentList turns each present field
 * into a numbered Banner row. getFormattedText builds a newline-separated "Label: value" text from
 * the same fields in the same order, and toString dumps every field comma-separated. Both
 * renderers treat empty strings, 0.0 coordinates, non-positive timestamps and geoname ids, and a
 * false is_eu as absent, and both hide the local IP when it equals ip. A field added to one
 * renderer needs the matching check in the other to keep them aligned.
 */
package app.data.model

import android.text.TextUtils
import com.belneren.myipaddress.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * As a data class, equals, hashCode, copy and componentN cover only these constructor properties;
 * ssid, local_ip, mac_address and created_on are var so they can be filled in after the lookup
 * result is built.
 */
data class IpInfo(val city: String,
                  val continent_code: String,
                  val continent_name: String,
                  val country_code: String,
                  val country_name: String,
                  val ip: String,
                  val latitude: Double,
                  val location: Location,
                  val longitude: Double,
                  val region_code: String,
                  val region_name: String,
                  val type: String,
                  val zip: String,
                  var ssid: String,
                  var local_ip: String,
                  var mac_address: String,
                  var created_on: Long){

    /**
     * id sits outside the constructor, so two records differing only in id compare equal, and
     * copy() resets it to 0; only the toString override prints it.
     */
    var id = 0

    data class Location(val calling_code: String,
                        val capital: String,
                        val country_flag: String,
                        val country_flag_emoji: String,
                        val country_flag_emoji_unicode: String,
                        val geoname_id: Int,
                        val is_eu: Boolean,
                        val languages: List<Language>) {
        /**
         * rtl is an Int flag; both renderers show it for any value above -1, so 0 is shown and -1
         * marks it as absent.
         */
        data class Language(val code: String, val name: String, val native: String, val rtl: Int)
    }


    /**
     * Each Banner's first argument is a fixed id per field, not a row position, so missing fields
     * leave gaps; ids 24 to 27 repeat once per language, so two languages yield two rows with id
     * 24.
     */
    fun getContentList(hasWifiPermission: Boolean): ArrayList<Banner> {
        val list = ArrayList<Banner>()

        // Host and SSID rows appear only with Wi-Fi permission; every other row is added
        // regardless.
        if (hasWifiPermission) {
            if (ip.isNotEmpty())
                list.add(Banner(1, "Host", ip, R.drawable.ic_keyboard_arrow_black))

            if (ssid.isNotEmpty())
                list.add(Banner(2, "SSID", ssid, R.drawable.ic_keyboard_arrow_black))
        }

        if (local_ip.isNotEmpty() && !TextUtils.equals(ip, local_ip))
            list.add(Banner(3, "Local IP", local_ip, R.drawable.ic_keyboard_arrow_black))

        if (mac_address.isNotEmpty())
            list.add(Banner(4, "MAC Address", mac_address, R.drawable.ic_keyboard_arrow_black))

        if (type.isNotEmpty())
            list.add(Banner(5, "Type", type, R.drawable.ic_keyboard_arrow_black))

        if (city.isNotEmpty())
            list.add(Banner(6, "City Name", city, R.drawable.ic_keyboard_arrow_black))

        if (region_code.isNotEmpty())
            list.add(Banner(7, "Region Code", region_code, R.drawable.ic_keyboard_arrow_black))

        if (region_name.isNotEmpty())
            list.add(Banner(8, "Region Name", region_name, R.drawable.ic_keyboard_arrow_black))

        if (country_code.isNotEmpty())
            list.add(Banner(9, "Country Code", country_code, R.drawable.ic_keyboard_arrow_black))

        if (country_name.isNotEmpty())
            list.add(Banner(10, "Country Name", country_name, R.drawable.ic_keyboard_arrow_black))

        if (continent_code.isNotEmpty())
            list.add(Banner(11, "Continent Code", continent_code, R.drawable.ic_keyboard_arrow_black))

        if (continent_name.isNotEmpty())
            list.add(Banner(12, "Continent Name", continent_name, R.drawable.ic_keyboard_arrow_black))

        if (zip.isNotEmpty())
            list.add(Banner(13, "Zip", zip, R.drawable.ic_keyboard_arrow_black))

        // A coordinate of exactly 0.0 counts as absent and produces no row.
        if (latitude != 0.0)
            list.add(Banner(14, "Latitude", latitude.toString(), R.drawable.ic_keyboard_arrow_black))

        if (longitude != 0.0)
            list.add(Banner(15, "Longitude", longitude.toString(), R.drawable.ic_keyboard_arrow_black))

        if (created_on > 0L) {
            // created_on is read as epoch milliseconds by Date(long) and printed in the device's
            // default locale and time zone; a value of 0 or below skips the row.
            val simpledateFormat = SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault())
            val created_on_formatted = simpledateFormat.format(Date(created_on))
            list.add(Banner(16, "Dated", created_on_formatted, R.drawable.ic_keyboard_arrow_black))
        }

        if (location.calling_code.isNotEmpty()) {
            list.add(Banner(17, "Calling Code", location.calling_code, R.drawable.ic_keyboard_arrow_black))
        }

        if (location.capital.isNotEmpty()) {
            list.add(Banner(18, "Capital", location.capital, R.drawable.ic_keyboard_arrow_black))
        }

        if (location.country_flag.isNotEmpty()) {
            list.add(Banner(19, "Country Flag", location.country_flag, R.drawable.ic_keyboard_arrow_black))
        }

        if (location.country_flag_emoji.isNotEmpty()) {
            list.add(Banner(20, "Country Flag Emoji", location.country_flag_emoji, R.drawable.ic_keyboard_arrow_black))
        }

        if (location.country_flag_emoji_unicode.isNotEmpty()) {
            list.add(Banner(21, "Country Flag Emoji Unicode", location.country_flag_emoji_unicode, R.drawable.ic_keyboard_arrow_black))
        }

        // Zero or negative geoname ids are skipped.
        if (location.geoname_id > 0) {
            list.add(Banner(22, "Geo Name Id", location.geoname_id.toString(), R.drawable.ic_keyboard_arrow_black))
        }


        // A false is_eu adds no row, so this row can only ever read "true".
        if (location.is_eu) {
            list.add(Banner(23, "IsEu", location.is_eu.toString(), R.drawable.ic_keyboard_arrow_black))
        }

        // Each language adds up to four rows in the fixed order RTL, code, name, native, with each
        // check made separately.
        location.languages.forEach {
            if (it.rtl > -1) {
                list.add(Banner(24, "Language RTL", it.rtl.toString(), R.drawable.ic_keyboard_arrow_black))
            }

            if (it.code.isNotEmpty()) {
                list.add(Banner(25, "Language Code", it.code, R.drawable.ic_keyboard_arrow_black))
            }

            if (it.name.isNotEmpty()) {
                list.add(Banner(26, "Language Name", it.name, R.drawable.ic_keyboard_arrow_black))
            }

            if (it.native.isNotEmpty()) {
                list.add(Banner(27, "Language Native", it.native, R.drawable.ic_keyboard_arrow_black))
            }

        }

        return list
    }

    /**
     * Prints every field including id; languages go through the list's toString, which uses
     * Language's generated data-class toString.
     */
    override fun toString(): String {
        return "$id, $ip, $ssid, $local_ip, $mac_address, $city, $region_code, $region_name, $country_code, $country_name, $continent_code, $continent_name, $zip, $latitude, $longitude, $created_on, ${location.calling_code}, ${location.capital}, ${location.country_flag}, ${location.country_flag_emoji}, ${location.country_flag_emoji_unicode}, ${location.geoname_id}, ${location.is_eu}, ${location.languages}"
    }

    /**
     * Builds the text by string concatenation, and each emitted line ends in "\n", so a non-empty
     * result has a trailing newline and an empty string comes back when every field is absent.
     */
    fun getFormattedText(): String {

        var text_formatted = ""

        // Unlike getContentList, Host and SSID are included here without any permission check.
        if (ip.isNotEmpty())
            text_formatted += "Host: $ip\n"

        if (ssid.isNotEmpty())
            text_formatted += "SSID: $ssid\n"

        // Same rule as the Local IP banner: it is omitted when equal to ip.
        if (local_ip.isNotEmpty() && !TextUtils.equals(ip, local_ip))
            text_formatted += "Local IP: $local_ip\n"

        if (mac_address.isNotEmpty())
            text_formatted += "MAC Address: $mac_address\n"

        if (type.isNotEmpty())
            text_formatted += "Type: $type\n"

        // Labels here differ from the banner titles, e.g. "City" instead of "City Name" and
        // "Country Calling Code" instead of "Calling Code".
        if (city.isNotEmpty())
            text_formatted += "City: $city\n"

        if (region_code.isNotEmpty())
            text_formatted += "Region Code: $region_code\n"

        if (region_name.isNotEmpty())
            text_formatted += "Region Name: $region_name\n"

        if (country_code.isNotEmpty())
            text_formatted += "Country Code: $country_code\n"

        if (country_name.isNotEmpty())
            text_formatted += "Country Name: $country_name\n"

        if (continent_code.isNotEmpty())
            text_formatted += "Continent Code: $continent_code\n"

        if (continent_name.isNotEmpty())
            text_formatted += "Continent Name: $continent_name\n"

        if (zip.isNotEmpty())
            text_formatted += "Zip: $zip\n"

        if (latitude != 0.0)
            text_formatted += "Latitude: $latitude\n"

        if (longitude != 0.0)
            text_formatted += "Longitude: $longitude\n"

        if (created_on > 0L) {
            // Uses the same pattern and locale as getContentList, so both views show an identical
            // timestamp for the same record.
            val simpledateFormat = SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault())
            val created_on_formatted = simpledateFormat.format(Date(created_on))
            text_formatted += "Dated: $created_on_formatted\n"
        }

        if (location.calling_code.isNotEmpty()) {
            text_formatted += "Country Calling Code: ${location.calling_code}\n"
        }

        if (location.capital.isNotEmpty()) {
            text_formatted += "Country Capital: ${location.capital}\n"
        }

        if (location.country_flag.isNotEmpty()) {
            text_formatted += "Country Flag: ${location.country_flag}\n"
        }

        if (location.country_flag_emoji.isNotEmpty()) {
            text_formatted += "Country Flag Emoji: ${location.country_flag_emoji}\n"
        }

        if (location.country_flag_emoji_unicode.isNotEmpty()) {
            text_formatted += "Country Flag Emoji Unicode: ${location.country_flag_emoji_unicode}\n"
        }

        if (location.geoname_id > 0) {
            text_formatted += "Geo Name Id: ${location.geoname_id}\n"
        }

        if (location.is_eu) {
            text_formatted += "IsEU: ${location.is_eu}\n"
        }

        // Language lines come last and repeat per entry in list order, matching the banner
        // sequence.
        location.languages.forEach {
            if (it.rtl > -1) {
                text_formatted += "Language RTL: ${it.rtl}\n"
            }

            if (it.code.isNotEmpty()) {
                text_formatted += "Language Code: ${it.code}\n"
            }

            if (it.name.isNotEmpty()) {
                text_formatted += "Language Name: ${it.name}\n"
            }

            if (it.native.isNotEmpty()) {
                text_formatted += "Language Native: ${it.native}\n"
            }

        }

        return text_formatted
    }
}
