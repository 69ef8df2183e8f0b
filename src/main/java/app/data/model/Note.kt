/*
 * Mutable note record whose toString prints id, title, detail comma-separated.
 */
package app.data.model

data class Note(
    var id: Int = 0,
    var title: String = "",
    var detail: String = ""
) {
    override fun toString(): String = "$id, $title, $detail"
}
