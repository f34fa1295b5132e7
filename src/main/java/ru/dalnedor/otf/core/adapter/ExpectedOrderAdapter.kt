/*
 * Shows a customer's recent orders in a RecyclerView using one of two row layouts. The constructor
 * keeps at most the first three orders, then only those placed within the last fifteen minutes and
 * not marked "Закрыта"; every other method reads that filtered list. getItemViewType picks the
 * layout from the order status, onCreateViewHolder inflates the matching binding, and
 * onBindViewHolder fills it from settings-driven options and colours.
 */
package ru.dalnedor.otf.core.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

import ru.dalnedor.otf.CourierLocationActivity
import ru.dalnedor.otf.core.listener.ListClickListener
import ru.dalnedor.otf.core.model.OrderInfo
import ru.dalnedor.otf.core.settings.ColorManager
import ru.dalnedor.otf.core.settings.LocalizationManager
import ru.dalnedor.otf.core.settings.ParametersManager
import ru.dalnedor.otf.databinding.BonAppetitBinding
import ru.dalnedor.otf.databinding.ItemExpectedOrderBinding

class ExpectedOrderAdapter(
    purchases: List<OrderInfo>,
    val clickListener: ListClickListener<OrderInfo>,
    val refreshClickListener: ListClickListener<OrderInfo>,
    var context: Context
): RecyclerView.Adapter<ExpectedOrderAdapter.DefaultHolder>() {

    /**
     * Computed once when the adapter is built; the item count, view types and click handlers all
     * index into this list.
     */
    var lastThreeOrders: List<OrderInfo> = getOrdersForLastFifteenMinutes(purchases)

    /**
     * A row whose status equals DELIVERED gets the bon appetit layout instead of the order layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (lastThreeOrders[position].statusDescription == DELIVERED)
            VIEW_EMPTY_ORDER
        else
            VIEW_ORDER
    }

    open class DefaultHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * True when at least one kept order has the status "В пути"; false for an empty list.
     */
    fun isWithCourier(): Boolean{
        return lastThreeOrders.any { item ->
            item.statusDescription == "В пути"
        }
    }

    inner class BonAppetitHolder(vb: BonAppetitBinding) : DefaultHolder(vb.root){
        val bonAppetitText: TextView = vb.tvEmptyExpectedOrders
    }

    inner class OrderHolder(private val vb: ItemExpectedOrderBinding): DefaultHolder(vb.root){
        fun bind(order: OrderInfo) {
            if(!ParametersManager.isShowCourierOnMap(context)){
                vb.tvShowOnMap.visibility = View.GONE
            }
            // Only the first space-separated token of the date text is shown, after the "Заказ"
            // prefix.
            val dateParts = order.dateDescription.split(" ")
            val date = dateParts[0]
            vb.tvDate.text = "Заказ $date"
            // Status text appears only when this setting allows it; otherwise the view takes no
            // space in the layout.
            if(ParametersManager.isViewStatusFromIiko(context))
                vb.tvStatus.text = order.statusDescription
            else
                vb.tvStatus.visibility = View.GONE
            vb.btnGo.text = "Перейти"
            setColors(vb)
        }

        /**
         * Listeners are set once per holder and read the holder's current adapter position at tap
         * time, so they act on whichever order the holder was last bound to.
         */
        init {
            vb.btnGo.setOnClickListener {
                clickListener.onItemClick(lastThreeOrders[adapterPosition])
            }
            vb.tvShowOnMap.setOnClickListener {
                vb.root.context.startActivity(
                    Intent(
                        vb.root.context,
                        CourierLocationActivity::class.java
                    )
                )
            }
            // A tap elsewhere on the row goes to the refresh listener, while the button goes to
            // clickListener.
            vb.root.setOnClickListener {
                refreshClickListener.onItemClick(lastThreeOrders[adapterPosition])
            }
        }

        private fun setColors(vb: ItemExpectedOrderBinding){
            vb.backGroundLayout.setBackgroundColor(ColorManager.getBackgroundColor(vb.root.context))
            vb.tvDate.setTextColor(ColorManager.getBackgroundTextColor(vb.root.context))

            vb.tvStatus.setTextColor(ColorManager.getBackgroundTextColor(vb.root.context))
        }
    }

    /**
     * Lists longer than three are cut to their first three entries, so five orders yield orders 0
     * to 2; three or fewer are returned unchanged.
     */
    private fun getLastThreeOrders(purchases: List<OrderInfo>): List<OrderInfo> {
        return if (purchases.isNotEmpty() && purchases.size > 3) {
            purchases.subList(0, 3)
        } else if (purchases.size > 3) {
            emptyList()
        } else {
            purchases
        }
    }



    // True if the order was placed no more than 15 minutes ago
    private fun isLessThanFifteenMinutes(order: OrderInfo): Boolean {
        // Expects at least six space-separated tokens: day from the third, full Russian month name
        // from the fourth, HH:mm time from the sixth; fewer tokens or an unparseable result throw.
        val dateDescription = order.dateDescription
        val dateArray = dateDescription.split(" ")
        val day = dateArray[2]
        val month = dateArray[3]
        // The text carries no year, so the current year is assumed.
        val year = LocalDate.now().year
        val time = dateArray[5]

        val dateString = "$day-$month-$year-$time"
        val dateFormat = "d-MMMM-yyyy-HH:mm"
        val formatter = DateTimeFormatter.ofPattern(dateFormat, Locale.forLanguageTag("Ru"))
        val orderDateTime = LocalDateTime.parse(dateString, formatter)
        val currentTime = LocalDateTime.now()
        val duration = Duration.between(orderDateTime, currentTime)

        // An order at 12:00 checked at 12:10 is inside the window with 10 minutes in 0..15, so it
        // counts; at 12:15 or later it fails, and one 10 minutes in the future gives -10 and is
        // rejected.
        if (currentTime.isBefore(orderDateTime.plusMinutes(15))) {
            return duration.toMinutes() in (0..15)
        }

        return false
    }

    /**
     * Capping to three happens before the time and status filters, so the result holds at most
     * three orders and may be shorter.
     */
    private fun getOrdersForLastFifteenMinutes(purchases: List<OrderInfo>) =
        getLastThreeOrders(purchases).filter {value ->
            isLessThanFifteenMinutes(value)
        }.filter { value ->
            value.statusDescription != "Закрыта"
        }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultHolder {
       return if(viewType == VIEW_EMPTY_ORDER){
           val inflater = LayoutInflater.from(parent.context)
           val binding = BonAppetitBinding.inflate(inflater, parent, false)
           BonAppetitHolder(binding)
       } else {
           val inflater = LayoutInflater.from(parent.context)
           val binding = ItemExpectedOrderBinding.inflate(inflater, parent, false)
           OrderHolder(binding)
       }
    }

    /**
     * Bon appetit rows show a localized text and primary text colour instead of order data.
     */
    override fun onBindViewHolder(holder: DefaultHolder, position: Int) {
       val order = lastThreeOrders[position]
        if(holder is OrderHolder){
            holder.bind(order)
        } else if(holder is BonAppetitHolder){
            holder.bonAppetitText.text = LocalizationManager.getStringBonAppetitText(holder.bonAppetitText.context)
            holder.bonAppetitText.setTextColor(ColorManager.getPrimaryTextColor(holder.bonAppetitText.context))
        }
    }

    override fun getItemCount() = lastThreeOrders.size

    companion object {
        private const val VIEW_ORDER = 0
        private const val VIEW_EMPTY_ORDER = 1
        private const val DELIVERED = "Выполнен"
    }
}
