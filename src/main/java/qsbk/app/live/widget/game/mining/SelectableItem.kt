/*
 * Wraps a target with a mutable selection flag; equality and hashing use only the target, so
 * selection never changes equality.
 */
package qsbk.app.live.widget.game.mining

open class SelectableItem<K>(val target: K) {
    var isSelect = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectableItem<*>) return false

        if (target != other.target) return false

        return true
    }

    override fun hashCode(): Int {
        return target?.hashCode() ?: 0
    }
}
