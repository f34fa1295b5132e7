package ru.dalnedor.otf

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson

import ru.dalnedor.otf.core.MessageManager
import ru.dalnedor.otf.core.Repository
import ru.dalnedor.otf.core.Utils
import ru.dalnedor.otf.core.adapter.ModDisplayItem
import ru.dalnedor.otf.core.adapter.NewModGroupsAdapter
import ru.dalnedor.otf.core.model.ModGroupItem
import ru.dalnedor.otf.core.model.ModItem
import ru.dalnedor.otf.core.model.ProductItem
import ru.dalnedor.otf.core.model.SimpleModItem
import ru.dalnedor.otf.core.settings.ColorManager
import ru.dalnedor.otf.core.settings.ParametersManager
import ru.dalnedor.otf.core.settings.Settings
import ru.dalnedor.otf.databinding.ActivityNewProductBinding
import ru.dalnedor.otf.ui.subscription.SubscriptionActivity

/**
 * Activity карточки товара: фото, описание, модификаторы и панель покупки.
 */
class NewProductActivity : LifecycleControlActivity() {

    private lateinit var binding: ActivityNewProductBinding

    /**
     * Parsed once in onCreate and read by pricing, the purchase checks and the dependency rebuild;
     * if parsing yields null, the activity finishes before any view is bound.
     */
    private var productItem: ProductItem? = null
    /**
     * Number of portions. Increment has no upper bound, and decrement stops at minimalCount raised
     * to at least 1. The final price is multiplied by it.
     */
    private var currentQuantity = 1
    /**
     * Ordered pairs of group and its mods, the single source for the rows, prices, discounts and
     * validation; handleModAction and handleDependencies replace it with a new list instead of
     * editing entries.
     */
    private var groups = mutableListOf<Pair<ModGroupItem, List<ModItem>>>()

    /**
     * Every click, increment or decrement from a row is routed to handleModAction with the row's
     * mod.
     */
    private val modsAdapter = NewModGroupsAdapter { modItem, action ->
        handleModAction(modItem, action)
    }

    /**
     * The order matters: the product must be parsed first, bindProductData fills groups before the
     * row list is built, and the purchase bar is computed last because its price reads the mods in
     * groups.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNewProductBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Content draws under the status bar, so the close button gets its top margin from the
        // inset listener in setupViews.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = android.graphics.Color.TRANSPARENT

        // Получаем продукт из Intent
        val productJson = intent.getStringExtra("product")
        // Gson returns null for a missing extra, which the next statement turns into finish().
        productItem = Gson().fromJson(productJson, ProductItem::class.java)
        val item = productItem ?: run {
            finish()
            return
        }

        // A minimalCount of 0 or less starts at 1; a minimalCount of 3 starts the counter at 3.
        currentQuantity = item.minimalCount.coerceAtLeast(1)

        setupNavigation()
        setupViews()
        setupPurchaseBar()
        bindProductData()
        rebuildAndSubmitModsList()
        updatePurchaseBar()
    }

    private fun setupNavigation() {
        binding.btnClose.setOnClickListener { finish() }
    }

    private fun setupViews() {
        binding.rvMods.adapter = modsAdapter
        // Отключаем item animator
        binding.rvMods.itemAnimator = null

        // Отступ кнопки закрытия под статус-бар
        ViewCompat.setOnApplyWindowInsetsListener(binding.btnClose) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val lp = view.layoutParams as ViewGroup.MarginLayoutParams
            // The margin is the status bar height plus 16 raw pixels, so a 72 px bar gives an 88
            // px margin.
            lp.topMargin = bars.top + 16
            view.requestLayout()
            // The insets are returned unconsumed so other views still receive them.
            insets
        }
    }

    private fun setupPurchaseBar() {
        binding.btnBuy.setOnClickListener { onBuyClicked() }
        binding.btnIncrement.setOnClickListener {
            currentQuantity++
            updatePurchaseBar()
        }
        binding.btnDecrement.setOnClickListener {
            // This uses the same floor as onCreate, so the count never drops below its starting
            // value.
            val minCount = productItem?.minimalCount?.coerceAtLeast(1) ?: 1
            if (currentQuantity > minCount) {
                currentQuantity--
                updatePurchaseBar()
            }
        }
    }

    private fun bindProductData() {
        val item = productItem ?: return

        // Фото через Glide
        Glide.with(this)
            .load(item.imgUrl)
            .placeholder(R.drawable.ic_product_placeholder)
            .error(R.drawable.ic_product_placeholder)
            .into(binding.ivPhoto)

        // Название и описание (HTML через Html.fromHtml)
        binding.tvName.text = item.name
        // The description is rendered as HTML markup, not shown as plain text.
        binding.tvDescription.text = Html.fromHtml(item.description, Html.FROM_HTML_MODE_COMPACT)

        // Волна — всегда оранжевая, независимо от темы
        binding.ivWave.setColorFilter(android.graphics.Color.parseColor("#E88C4A"))

        // БЖУК — только если указаны калории
        val calories = item.calories
        // The nutrition card is shown only when calories is non-null and non-empty; a missing
        // weight is put into the title as an empty string.
        if (!calories.isNullOrEmpty()) {
            binding.cardFoodEnergy.visibility = View.VISIBLE
            binding.tvInfoTitle.text = getString(R.string.food_energy_per_portion, item.weight ?: "")
            binding.tvCaloriesAmount.text = item.calories
            binding.tvProteinsAmount.text = item.proteins
            binding.tvFatsAmount.text = item.fats
            binding.tvCarbsAmount.text = item.carbs
        } else {
            binding.cardFoodEnergy.visibility = View.GONE
        }

        // Группы модификаторов
        groups.clear()
        // Every fetched mod is reset so the card opens with nothing chosen: a maxCount of 0 is
        // read as a cap of 99, and count and selection are cleared.
        for (groupId in item.modGroups) {
            val mods = Repository.getModsListByGroupId(groupId)
            for (mod in mods) {
                if (mod.maxCount == 0) mod.maxCount = 99
                mod.count = 0
                mod.isSelected = false
            }
            // Groups without mods are left out, so a header never appears without rows.
            if (mods.isNotEmpty()) {
                val modGroup = Repository.getModGroupById(groupId)
                groups.add(modGroup to mods)
            }
        }
    }

    /** Преобразует данные в плоский список [ModDisplayItem] и отправляет в адаптер */
    private fun rebuildAndSubmitModsList() {
        // Each group becomes a header followed by its mods; groups with 2 and 1 mods give 5 rows.
        val displayList = mutableListOf<ModDisplayItem>()
        for ((group, mods) in groups) {
            displayList.add(ModDisplayItem.Header(group))
            for (mod in mods) {
                displayList.add(ModDisplayItem.Mod(mod, group))
            }
        }
        modsAdapter.submitList(displayList)
    }

    // ─── Обработка модификаторов ──────────────────────────────────────────────

    private fun handleModAction(modItem: ModItem, action: NewModGroupsAdapter.Action) {
        // The first group containing a mod with the same id wins. -1 means the mod belongs to no
        // current group, and the action is ignored.
        val groupIndex = groups.indexOfFirst { (_, mods) ->
            mods.any { it.id == modItem.id }
        }
        if (groupIndex == -1) return

        // The index, group and mod list are read before handleDependencies may replace groups, and
        // the updated mods are later written back at this same index of whichever list is current.
        val (group, modList) = groups[groupIndex]

        // Спецлогика: selectionType == 4 и CLICK по невыбранному модификатору с зависимостями, или
        // вместо выбранного модификатора с зависимостями: его группы уходят
        if (group.selectionType == 4 && action == NewModGroupsAdapter.Action.CLICK && !modItem.isSelected) {
            if (modItem.groupsDependency.isNotEmpty() || modList.any { it.isSelected && it.groupsDependency.isNotEmpty() }) {
                handleDependencies(modItem)
            }
        }

        // Обновляем список модификаторов в зависимости от selectionType
        val newModList = modList.map { mod ->
            val newMod = mod.clone()
            // The clicked mod is updated by group type. In a type 4 group, a click clears every
            // other mod. All other mods stay as unchanged copies.
            when {
                mod.id == modItem.id -> {
                    // A selected mod whose count is 0 counts as 1: selected with 2, selected with
                    // 0, and unselected with 0 give 3.
                    val totalSelected = modList.sumOf { item ->
                        if (item.isSelected) item.count.coerceAtLeast(1) else item.count
                    }
                    when (group.selectionType) {
                        1, 3 -> {
                            if (action == NewModGroupsAdapter.Action.INCREMENT) {
                                // A maxCountMod of 0 means no group limit. With a limit of 3 and 3
                                // already chosen, a toast is shown and the original mod is kept
                                // unchanged.
                                if (group.maxCountMod in 1..totalSelected) {
                                    Toast.makeText(
                                        this,
                                        getString(R.string.mod_count_max, group.name, group.maxCountMod),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    return@map mod
                                }
                                // Each mod also has its own cap, maxCount, which is 99 when unset.
                                if (newMod.count < newMod.maxCount) {
                                    newMod.count += 1
                                }
                                newMod.isSelected = newMod.count > 0
                            } else {
                                // A CLICK in type 1 or 3 reaches this branch too; it changes no
                                // count and only syncs isSelected with count.
                                if (action == NewModGroupsAdapter.Action.DECREMENT && newMod.count > 0) {
                                    newMod.count -= 1
                                }
                                newMod.isSelected = newMod.count > 0
                            }
                        }

                        2, 5 -> {
                            if (action == NewModGroupsAdapter.Action.CLICK) {
                                // Deselecting is always allowed, and so is selecting when there is
                                // no limit or the limit is not reached. With a limit of 2 and two
                                // already chosen, a third click only shows the toast.
                                if (newMod.isSelected || group.maxCountMod <= 0 || totalSelected < group.maxCountMod) {
                                    newMod.isSelected = !newMod.isSelected
                                    newMod.count = if (newMod.isSelected) 1 else 0
                                } else {
                                    Toast.makeText(
                                        this,
                                        getString(R.string.mod_count_max, group.name, group.maxCountMod),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    return@map mod
                                }
                            }
                        }

                        // Type 4 acts like a radio group: a click always selects, even on an
                        // already selected mod, and the next branch clears the other mods.
                        4 -> {
                            if (action == NewModGroupsAdapter.Action.CLICK) {
                                newMod.isSelected = true
                                newMod.count = 1
                            }
                        }
                    }
                    newMod
                }
                group.selectionType == 4 &&
                        action == NewModGroupsAdapter.Action.CLICK -> {
                    newMod.isSelected = false
                    newMod.count = 0
                    newMod
                }
                else -> newMod
            }
        }

        // The list is copied, the one entry replaced, and the copy assigned to groups.
        val finalGroups = groups.toMutableList()
        finalGroups[groupIndex] = group to newModList
        groups = finalGroups
        // Rows are refreshed first, then the price, which is read from the new groups.
        rebuildAndSubmitModsList()
        updatePurchaseBar()
    }

    /**
     * Оставляет первую группу, добавляет группы из groupsDependency,
     * затем остальные группы товара, которых ещё нет в списке.
     */
    private fun handleDependencies(modItem: ModItem) {
        // For product groups [A,B,C], the current first group A is kept, dependencies [D,B] are
        // appended to give [A,D,B], and then C is added because B is already present, giving
        // [A,D,B,C]. Every group after the first is fetched again, so selections in those groups
        // are discarded.
        val firstGroup = groups.firstOrNull()
        val groupsProduct = productItem?.modGroups?.drop(1) ?: emptyList()
        val newGroups = mutableListOf<Pair<ModGroupItem, List<ModItem>>>().apply {
            firstGroup?.let { add(it) }
        }

        // Dependency ids are not checked against each other or against the first group, while the
        // product groups below are checked.
        for (depId in modItem.groupsDependency) {
            val mods = Repository.getModsListByGroupId(depId)
            for (mod in mods) {
                if (mod.maxCount == 0) mod.maxCount = 99
                mod.count = 0
                mod.isSelected = false
            }
            if (mods.isNotEmpty()) {
                newGroups.add(Repository.getModGroupById(depId) to mods)
            }
        }

        for (prodId in groupsProduct) {
            // Groups are matched by id to avoid adding one twice.
            if (newGroups.any { it.first.id == prodId }) continue
            val mods = Repository.getModsListByGroupId(prodId)
            for (mod in mods) {
                if (mod.maxCount == 0) mod.maxCount = 99
                mod.count = 0
                mod.isSelected = false
            }
            if (mods.isNotEmpty()) {
                newGroups.add(Repository.getModGroupById(prodId) to mods)
            }
        }

        groups = newGroups
    }

    // ─── Purchase bar ─────────────────────────────────────────────────────────

    private fun updatePurchaseBar() {
        val productPrice = calculateProductPrice()
        binding.tvQuantity.text = currentQuantity.toString()
        val minCount = productItem?.minimalCount?.coerceAtLeast(1) ?: 1
        // Decrement is disabled exactly when the quantity sits at its floor.
        binding.btnDecrement.isEnabled = currentQuantity > minCount
        binding.btnBuy.text = getString(R.string.add_to_cart_for_price, Utils.formatMoney(productPrice))
    }

    private fun calculateProductPrice(): Float {
        val modPrice = getSelectedModsPrice()
        val discountPercent = getDiscountPercent()
        val discountSum = getDiscountSum()

        // Сначала процентная скидка от цены с модификаторами, затем фиксированная, но не ниже нуля
        val baseForDiscount = modPrice + (productItem?.price ?: 0f)

        // Price 300 with mods 50 gives 350; a 10% discount gives 315; a fixed 20 off gives 295; 2
        // portions give 590. A discount of over 100% is clamped to 0.
        var priceWithMods = baseForDiscount
        if (discountPercent > 0) {
            priceWithMods -= baseForDiscount / 100 * discountPercent
        }
        priceWithMods = maxOf(0f, priceWithMods - discountSum)

        return priceWithMods * currentQuantity
    }

    /**
     * The checks run in this order: authorization, age restriction, subscription, stop list, and
     * then mod validation. Any check that shows a dialog stops the purchase.
     */
    private fun onBuyClicked() {
        // Проверка авторизации
        if (ParametersManager.isAuthorizationEnabled(this)) {
            if (!Settings.isAuthorized(this)) {
                showAuthorizationDialog()
                return
            }
        }

        val item = productItem
        // When productItem is null, the product checks are skipped and validation still runs.
        if (item != null) {
            if (item.hasAgeRestriction() && Settings.isShowAgeRestrictionAlert(this)) {
                // Confirming turns the age alert off, so the checks run again without it.
                showAgeRestrictionDialog { onBuyClicked() }
                return
            }
            if (ParametersManager.isSubscriptionModeEnabled(this)) {
                val daysLeft = Settings.getSubscriptionDaysLeft(this)
                // Only an authorized user with 0 days left is asked to subscribe.
                if (daysLeft == 0 && Settings.isAuthorized(this)) {
                    showSubscriptionDialog()
                    return
                }
            }
            // Проверка стоп-листа
            if (Settings.getStopList(this).contains(item.id.toString())) {
                MessageManager.showStopListDialog(this)
                return
            }
        }
        onBuyClickedAfterValidation()
    }

    /** Валидация выбранных модификаторов, затем добавление в корзину */
    private fun onBuyClickedAfterValidation() {
        // Валидация
        for ((group, _) in groups) {
            // Groups are checked in order; the first rule broken shows its toast and nothing is
            // added.
            val selectedCount = getSelectedModsCountFromGroup(group.id)
            if (group.isRequired && selectedCount < 1) {
                Toast.makeText(
                    this,
                    getString(R.string.mod_count_min_radiobutton, group.name),
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            if (group.minCountMod > 0 && selectedCount < group.minCountMod) {
                Toast.makeText(
                    this,
                    getString(R.string.mod_count_min, group.name, group.minCountMod),
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            if (group.maxCountMod > 0 && selectedCount > group.maxCountMod) {
                Toast.makeText(
                    this,
                    getString(R.string.mod_count_max, group.name, group.maxCountMod),
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
        }

        // Задаём выбранные модификаторы и добавляем в корзину
        val item = productItem
        // The chosen mods are attached to the product object before it goes to the basket, and the
        // quantity is passed separately.
        item?.setSelectedModifiers(getSelectedMods())

        App.basket.addProduct(item, currentQuantity)

        Toast.makeText(this, getString(R.string.added_to_basket), Toast.LENGTH_SHORT).show()
        // RESULT_OK tells the caller that something was added.
        setResult(RESULT_OK)
        finish()
    }

    // ─── Вспомогательные методы модификаторов ─────────────────────────────────

    private fun getSelectedModsCountFromGroup(groupId: Int): Int {
        // A group that is not present counts 0. Otherwise a mod adds its count, or 1 if it is
        // selected with count 0, the same rule as totalSelected.
        val group = groups.firstOrNull { it.first.id == groupId } ?: return 0
        return group.second.sumOf { if (it.count > 0) it.count else if (it.isSelected) 1 else 0 }
    }

    private fun getSelectedMods(): ArrayList<SimpleModItem> {
        val list = arrayListOf<SimpleModItem>()
        for ((_, modList) in groups) {
            for (mod in modList) {
                // One SimpleModItem is created per chosen mod, not per unit of its count.
                if (mod.isSelected || mod.count > 0) {
                    list.add(SimpleModItem(mod))
                }
            }
        }
        return list
    }

    private fun getSelectedModsPrice(): Float {
        var total = 0.0
        for ((_, modList) in groups) {
            total += modList.sumOf {
                // The price is multiplied by the count, with a minimum of 1: a mod at 40 with
                // count 2 plus a selected mod at 15 with count 0 gives 95.
                if (it.isSelected || it.count > 0) (it.price * it.count.coerceAtLeast(1)).toDouble() else 0.0
            }
        }
        return total.toFloat()
    }

    // Скидки товара, заданные у выбранных модификаторов: тип "1" — процент, тип "2" — сумма
    private fun getDiscountPercent(): Float =
        groups.flatMap { it.second }
            .filter { (it.isSelected || it.count > 0) && it.parentProductDiscount > 0f && it.parentProductDiscountType == "1" }
            .sumOf { (it.parentProductDiscount * it.count.coerceAtLeast(1)).toDouble() }
            .toFloat()

    /**
     * Like the percent discount, this sums per chosen mod times its count, so a type "2" discount
     * of 30 with count 2 subtracts 60 from each portion.
     */
    private fun getDiscountSum(): Float =
        groups.flatMap { it.second }
            .filter { (it.isSelected || it.count > 0) && it.parentProductDiscount > 0f && it.parentProductDiscountType == "2" }
            .sumOf { (it.parentProductDiscount * it.count.coerceAtLeast(1)).toDouble() }
            .toFloat()

    // ─── Диалоги ──────────────────────────────────────────────────────────────

    private fun showAgeRestrictionDialog(onConfirm: () -> Unit) {
        // The dialog theme follows the brightness of the background colour; all three dialogs use
        // the same choice.
        val dialog = AlertDialog.Builder(
            this,
            if (Utils.isColorDark(ColorManager.getBackgroundColor(this))) R.style.DialogDark else R.style.DialogLight
        )
            .setTitle(createSpannable(getString(R.string.age_restriction_title)))
            .setMessage(createSpannable(getString(R.string.age_restriction_message)))
            .setNegativeButton(getString(R.string.cancel), null)
            .setPositiveButton(R.string.age_restriction_ok) { _, _ ->
                Settings.setShowAgeRestrictionAlert(false, this)
                // The alert is turned off before the callback runs, so the repeated checks skip
                // it.
                onConfirm()
            }
            .create()
        applyAndShow(dialog)
    }

    private fun showSubscriptionDialog() {
        val message = """Оформите подписку на услугу «Личный шеф-повар», чтобы совершать заказы в нашем приложени
 Стоимость подписки 2000 ₽
Подписка осуществляется на 30 дней и будет автоматически продлена по окончании срока действия
Отменить подписку в любое время можно в меню профиля"""
        val dialog = AlertDialog.Builder(
            this,
            if (Utils.isColorDark(ColorManager.getBackgroundColor(this))) R.style.DialogDark else R.style.DialogLight
        )
            .setMessage(createSpannable(message))
            .setNegativeButton("Позже", null)
            .setPositiveButton(R.string.ok) { _, _ ->
                startActivity(Intent(this, SubscriptionActivity::class.java))
            }
            .create()
        applyAndShow(dialog)
    }

    private fun showAuthorizationDialog() {
        val dialog = AlertDialog.Builder(
            this,
            if (Utils.isColorDark(ColorManager.getBackgroundColor(this))) R.style.DialogDark else R.style.DialogLight
        )
            .setMessage(createSpannable(getString(R.string.to_registration_message_order)))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.go_to_registration) { _, _ ->
                startActivity(Intent(this@NewProductActivity, AuthActivity::class.java).apply {
                    // These flags clear the whole task, so this screen and the back stack are gone
                    // once registration opens.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                })
            }
            .create()
        applyAndShow(dialog)
    }

    private fun createSpannable(text: String): SpannableString {
        val spannableString = SpannableString(text)
        // The span covers the full text, giving the title and message the configured text colour.
        spannableString.setSpan(
            ForegroundColorSpan(ColorManager.getBackgroundTextColor(this)),
            0, spannableString.length,
            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    private fun applyAndShow(dialog: AlertDialog) {
        // Button colours are set in the show listener because AlertDialog returns its buttons only
        // once the dialog is shown.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).apply {
                setTextColor(ColorManager.getAccentColor(this@NewProductActivity))
            }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).apply {
                setTextColor(ColorManager.getAccentColor(this@NewProductActivity))
            }
        }
        dialog.show()
    }
}
