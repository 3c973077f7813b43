/*
 * Tells RecyclerView's DiffUtil how an old and a new message list differ. Both checks share one
 * rule, so any pair that counts as the same item also counts as unchanged.
 */
package qsbk.app.message.model

import androidx.recyclerview.widget.DiffUtil

/**
 * Chat messages only count as the same when they are equal and share the same send state.
 */
class MessageDiffUtilCallback(var oldList: List<Any?>, var newList: List<Any?>) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        // A null on either side never matches, so DiffUtil handles null entries as removed and
        // inserted, not as kept.
        if (newItem == null || oldItem == null) {
            return false
        }
        return when {
            oldItem is IMChatMessage && newItem is IMChatMessage -> {
                // A state change, for example from sending to read, makes the same message count
                // as a different item, so its row is replaced rather than rebound.
                oldItem == newItem && oldItem.state == newItem.state
            }

            else -> {
                newItem == oldItem
            }
        }
    }

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * DiffUtil only calls this for pairs that passed areItemsTheSame, and the rule here is the
     * same, so it returns true for those pairs.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        if (newItem == null || oldItem == null) {
            return false
        }

        return when {
            oldItem is IMChatMessage && newItem is IMChatMessage -> {
                oldItem == newItem && oldItem.state == newItem.state
            }

            else -> {
                newItem == oldItem
            }
        }
    }
}
