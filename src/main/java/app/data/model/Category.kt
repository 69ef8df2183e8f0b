package app.data.model

data class Category(
    var name: String = "",
    var code: Int = 0,
    var type: String = ""
) {
    // Not part of the constructor, so equals/hashCode/copy ignore it
    var id: Int = 0

    /**
     * Includes id, which equals ignores, so two equal categories can print differently.
     */
    override fun toString(): String = "$id, $name, $code, $type"
}
