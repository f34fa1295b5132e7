/*
 * Shows modifier groups as one flat RecyclerView list, in which group header rows and single
 * modifier rows are both ModDisplayItem values. getItemViewType maps each kind to a view type,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder fills it. Modifier rows send
 * clicks and stepper presses to the constructor's listener. The adapter keeps no selection state,
 * so a change shows only after the owner submits a new list, which ModDiffCallback compares
 * against the old one.
 */
package ru.dalnedor.otf.core.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import ru.dalnedor.otf.core.Utils
import ru.dalnedor.otf.core.model.ModGroupItem
import ru.dalnedor.otf.core.model.ModItem
import ru.dalnedor.otf.databinding.ItemNewModGroupHeaderBinding
import ru.dalnedor.otf.databinding.ItemNewModSelectableBinding

class NewModGroupsAdapter(
    private val listener: (ModItem, Action) -> Unit
) : ListAdapter<ModDisplayItem, RecyclerView.ViewHolder>(ModDiffCallback()) {

    private val VIEW_TYPE_HEADER = 1
    private val VIEW_TYPE_MOD = 2

    /**
     * Tells the listener whether the row itself or its plus or minus button was pressed.
     */
    enum class Action {
        CLICK, INCREMENT, DECREMENT
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is ModDisplayItem.Header -> VIEW_TYPE_HEADER
            is ModDisplayItem.Mod -> VIEW_TYPE_MOD
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_HEADER -> HeaderViewHolder(
                ItemNewModGroupHeaderBinding.inflate(inflater, parent, false)
            )

            VIEW_TYPE_MOD -> ModViewHolder(
                ItemNewModSelectableBinding.inflate(inflater, parent, false),
                listener
            )

            else -> throw IllegalArgumentException("Invalid view type: $viewType")
        }
    }

    /**
     * The casts hold because the same position yields the same kind here as in getItemViewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is ModDisplayItem.Header -> (holder as HeaderViewHolder).bind(item.group)
            is ModDisplayItem.Mod -> (holder as ModViewHolder).bind(item.modItem, item.group)
        }
    }

    class HeaderViewHolder(
        private val binding: ItemNewModGroupHeaderBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(group: ModGroupItem) {
            // A required group gets a trailing asterisk, so Sauce becomes Sauce*.
            binding.tvGroupTitle.text =
                if (group.isRequired) "${group.name}*"
                else group.name
        }
    }

    class ModViewHolder(
        private val binding: ItemNewModSelectableBinding,
        private val listener: (ModItem, Action) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ModItem, group: ModGroupItem) {
            binding.tvModName.text = item.name
            // A price of zero or less shows no text instead of a formatted zero.
            binding.tvModPrice.text =
                if (item.price > 0) Utils.formatMoney(item.price)
                else ""

            // Selection types 1 and 3 allow choosing a quantity
            val selectionMode = group.selectionType
            if (selectionMode == 1 || selectionMode == 3) {
                binding.stepperLayout.visibility = View.VISIBLE
                binding.tvModQuantity.text = item.count.toString()
                // Bounds are kept only by disabling buttons: with count 2 and maxCount 2, minus
                // stays on and plus turns off.
                binding.btnModDecrement.isEnabled = item.count > 0
                binding.btnModIncrement.isEnabled = item.count < item.maxCount
            } else
                binding.stepperLayout.visibility = View.GONE

            binding.root.isChecked = item.isSelected

            // Listeners are set again on each bind so that a recycled holder reports the item it
            // shows now.
            binding.root.setOnClickListener {
                listener(item, Action.CLICK)
            }
            binding.btnModIncrement.setOnClickListener {
                listener(item, Action.INCREMENT)
            }
            binding.btnModDecrement.setOnClickListener {
                listener(item, Action.DECREMENT)
            }
        }

    }

    class ModDiffCallback : DiffUtil.ItemCallback<ModDisplayItem>() {
        override fun areItemsTheSame(
            oldItem: ModDisplayItem,
            newItem: ModDisplayItem
        ): Boolean {
            // Identity is the display item's id alone, whatever its kind.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: ModDisplayItem,
            newItem: ModDisplayItem
        ): Boolean {
            // Different kinds never match, which also makes the casts of newItem below valid.
            if (oldItem::class.java != newItem::class.java) return false
            return when (oldItem) {
                is ModDisplayItem.Header -> {
                    newItem as ModDisplayItem.Header
                    // A header is rebound only when the group name or the required flag changes.
                    newItem.group.name == oldItem.group.name &&
                            newItem.group.isRequired == oldItem.group.isRequired
                }

                is ModDisplayItem.Mod -> {
                    newItem as ModDisplayItem.Mod
                    // A modifier row is rebound when its selection or count changes; name, price
                    // and maxCount are not compared.
                    oldItem.modItem.isSelected == newItem.modItem.isSelected &&
                            oldItem.modItem.count == newItem.modItem.count
                }
            }
        }
    }
}
