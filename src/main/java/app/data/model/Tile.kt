/*
 * Mutable tile record; toString comma-joins id, title, detail and iconId.
 */
package app.data.model

data class Tile(
    var id: Int = 0,
    var title: String = "",
    var detail: String = "",
    var iconId: Int = 0
) {
    override fun toString(): String = "$id, $title, $detail, $iconId"
}
