package ru.dalnedor.otf.data.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ru.dalnedor.otf.core.model.Currency
import ru.dalnedor.otf.core.model.InfoPaymentOnline
import ru.dalnedor.otf.core.model.WorkSettings
import ru.dalnedor.otf.core.model.response.CommonResult

//noinspection ConstructorParameterNamingConvention
data class AppParametersResponse(
    @Expose @SerializedName("isShowRowCountPersonsInBlankOrder") val isShowCutleryCount: Boolean = true,
    @Expose @SerializedName("IsShowRowGift") val isShowGiftOption: Boolean = true,

    @Expose @SerializedName("urlZonesDelivery") val regionsMapURL: String? = null,
    @Expose @SerializedName("urlPickupPoints") val pickupPointsMapURL: String? = null,
    @Expose @SerializedName("darkProgressBar") val isDarkProgressIndicatorOnSplashEnabled: Boolean = false,
    @Expose @SerializedName("isEnabledAuthorization") val isAuthEnabled: Boolean = false,

    @Expose @SerializedName("IsShowRandomProductModifiersButton") val isRandomModEnabled: Boolean = false,

    /** 0 - Никогда, 1 - Всегда, 2 - если есть подключение к интернету */
    @Expose @SerializedName("dateTimeDelivery") val deliveryDateTimeMode: Int = 1,
    /** 0 - Никогда, 1 - Всегда, 2 - если есть подключение к интернету */
    @Expose @SerializedName("dateTimePickup") val pickupDateTimeMode: Int = 1,

    /** Режим после оформления заказа: 0 – ничего, 1 – отслеживать статус заказа */
    @Expose @SerializedName("deliveryType") val deliveryTypeMode: Int = 0,

    /** Флаг, определяющий нужно ли подтверждение заказа или он уходит на кухню сразуже */
    @Expose @SerializedName("acceptOrderWithoutConfirmation") val isOrderWithoutConfirmationEnabled: Boolean = false,
    @Expose @SerializedName("isOrderTimerEnabled") val isOrderTimerEnabled: Boolean = false,

    /** Карта показывается при старте проекта */
    @Expose @SerializedName("isShowMapOnAppStart") val isShowMapOnStart: Boolean = false,

    @Expose @SerializedName("isForceStreetSelection") val isForceStreetSelection: Boolean = false,
    /** Город определяется по геолокации */
    @Expose @SerializedName("isCityByGeoEnabled") val isCityByGeoEnabled: Boolean = false,

    @Expose @SerializedName("hidePromoCodeField") val isPromoCodeHidden: Boolean = false,

    /** Запрашиваем адрес сразу при запуске */
    @Expose @SerializedName("requestAddressOnLaunch") val isRequestAddressOnStart: Boolean = false,

    /** Поле для нового Id приложения для обновления */
    @Expose @SerializedName("androidUpdatedAppID") val updatedAppID: String? = null,

    @Expose @SerializedName("subscriptionEnabled") val isSubscriptionModeEnabled: Boolean = false,

    @Expose @SerializedName("timezone") val timezone: String? = null,

    @Expose @SerializedName("currency") val currency: Currency? = null,

    @Expose @SerializedName("infoOnlinePayment") val infoPaymentOnline: InfoPaymentOnline? = null,

    @Expose @SerializedName("workSettings") val workSettings: WorkSettings? = null,

    @Expose @SerializedName("paymentTypes") val paymentTypes: List<Int>? = null,

    @Expose @SerializedName("isBonusEnabled") val isBonusSystemEnabled: Boolean = false,

    @Expose @SerializedName("bonusPercent") val bonusPercent: Int = 0,

    @Expose @SerializedName("maxBonusPercent") val bonusMaxPaymentPercent: Int = 0,

    @Expose @SerializedName("basketEmptyImageUrl") val cartEmptyImageURL: String? = null,

    val authPhoneImageURL: String? = null,
    val authCodeImageURL: String? = null,

    /** Отображение статуса заказа из iiko */
    @Expose @SerializedName("is_view_status_from_iiko") val isViewStatusFromIiko: Boolean = false,

    /** Инверсия значения переключателя из ответа */
    @Expose @SerializedName("isInvertSwitchValue") val isInvertSwitchValue: Boolean = false,

    /** Выбор проекта показывается, даже если проект один */
    @Expose @SerializedName("isShowProjectSelectionIfProjectOne") val isShowProjectSelectionIfProjectOne: Boolean = false,

    /** Повторная проверка проекта при возвращении приложения из бэкграунда */
    @Expose @SerializedName("checkingProjectWhenExitingTheBackgroundMode") val checkingProjectWhenExitingTheBackgroundMode: Boolean = false,

    /** Показать окно с сообщением о том, что одно или несколько добавочных блюд не может быть добавлено к карзине */
    @Expose @SerializedName("isShowDialogIfAdditionalProductNotAddingToBasket") val isShowDialogIfAdditionalProductNotAddingToBasket: Boolean = false,

    /** До какого времени можно забрать товары по скидке */
    @Expose @SerializedName("time_until_which_can_pickup_the_goods_at_discount") val untilPickipTimeDiscountProduct: String? = null,

    /** Идентификаторы дополнительных блюд */
    @Expose @SerializedName("additional_products_ids") val productsIDs: String? = null,

    /** Показывать ли в списке продукта категоию и количество товара */
    @Expose @SerializedName("is_show_category_name_and_count") val isShowCategoryNameAndCount: Boolean = true,

    @Expose @SerializedName("flashCall") val isFlashCallEnabled: Boolean = false,

    /** Не отображать статус */
    @Expose @SerializedName("hide_status") val isHideStatus: Boolean = false,

    /** Не отображать кнопку повторить заказ */
    @Expose @SerializedName("hide_repeat_order_btn") val isHideRepeatOrder: Boolean = false,

    @Expose @SerializedName("isSaveCardEnabled") val isSaveCardEnabled: Boolean = false,

    @Expose @SerializedName("isVideoPreviewEnabled") val isVideoPreviewEnabled: Boolean = false,

    @Expose @SerializedName("isCupPreloaderEnabled") val isCupPreloaderEnabled: Boolean = false,

    @Expose @SerializedName("isShowStories") val isShowStories: Boolean = false,

    /** Показывать предупреждение при выборе оплаты */
    @Expose @SerializedName("payment_warning_dialog") val isShowPaymentWarning: Boolean = false,

    /** Показывать ли пин с адресом заведения на карте */
    @Expose @SerializedName("isShowPickupPointOnMap") val isShowPickupPointOnMap: Boolean = false,

    /** 0 - QR не используем, 1 - используем офлайн, 2 - используем онлайн */
    @Expose @SerializedName("clientQrCode") val qrCodeGenerateType: Int = 0,

    /** Показывать тип доставки в корзине */
    @Expose @SerializedName("isShowDeliveryTypeInBasket") val isShowDeliveryTypeInBasket: Boolean = false,

    /** Показывать локацию курьера на карте */
    @Expose @SerializedName("isShowCourierOnMap") val isShowCourierOnMap: Boolean = false,

    /** Поиск по товарам */
    @Expose @SerializedName("search_by_product") val isSearchByProduct: Boolean = false,

    /** Большие карточки в меню */
    @Expose @SerializedName("isBigCardEnabled") val isBigCardEnabled: Boolean = false,

    /** Подписаться на рассылку от IIko */
    @Expose @SerializedName("isSubscribeOnIikoNotification") val subscribeOnIikoNotification: Boolean = false
) : CommonResult()
