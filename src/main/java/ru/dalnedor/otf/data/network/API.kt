/*
 * Declares the Retrofit service for the app's backend, where each method maps to one POST
 * endpoint. The endpoint path is resolved against the base URL of the Retrofit instance that
 * creates this interface, and the argument is serialized as the request body. Every method returns
 * a Call, so no request is made until the caller runs execute or enqueue, and a Call can run only
 * once, so a retry needs a clone. Many lookups share BaseRequest as their body, while calls about
 * a user, order, card or notification take their own request types. Several method names differ
 * from their endpoint paths, so match them by path against server logs.
 */
package ru.dalnedor.otf.data.network

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

import ru.dalnedor.otf.core.model.AuthRequest
import ru.dalnedor.otf.core.model.BasketObject
import ru.dalnedor.otf.core.model.Category
import ru.dalnedor.otf.core.model.ConstructorItem
import ru.dalnedor.otf.core.model.ListResult
import ru.dalnedor.otf.core.model.LoginRequest
import ru.dalnedor.otf.core.model.OrderInfo
import ru.dalnedor.otf.core.model.StockItem
import ru.dalnedor.otf.core.model.request.BaseRequest
import ru.dalnedor.otf.core.model.request.GetCityByGeoRequest
import ru.dalnedor.otf.core.model.request.GetOrdersRequest
import ru.dalnedor.otf.core.model.request.ReviewRequest
import ru.dalnedor.otf.core.model.request.SearchStreetRequest
import ru.dalnedor.otf.core.model.request.SetDeliveryAddressRequest
import ru.dalnedor.otf.core.model.request.SetDeviceTokenRequest
import ru.dalnedor.otf.core.model.request.SubscribeOnIikoNotificationRequest
import ru.dalnedor.otf.core.model.request.UserInformationRequest
import ru.dalnedor.otf.core.model.request.UserRequest
import ru.dalnedor.otf.core.model.response.AddressListResponse
import ru.dalnedor.otf.core.model.response.AppColorResponse
import ru.dalnedor.otf.core.model.response.BasketResponse
import ru.dalnedor.otf.core.model.response.BonusResponse
import ru.dalnedor.otf.core.model.response.CitiesResponse
import ru.dalnedor.otf.core.model.response.CommonResult
import ru.dalnedor.otf.core.model.response.CreateOrderResult
import ru.dalnedor.otf.core.model.response.LaunchScreenResponse
import ru.dalnedor.otf.core.model.response.LocalizationStringsResponse
import ru.dalnedor.otf.core.model.response.ModGroupListResult
import ru.dalnedor.otf.core.model.response.ModItemListResult
import ru.dalnedor.otf.core.model.response.PromoItemsResult
import ru.dalnedor.otf.core.model.response.RegionsResult
import ru.dalnedor.otf.core.model.response.SearchStreetResponse
import ru.dalnedor.otf.core.model.response.SetDeviceTokenResponse
import ru.dalnedor.otf.core.model.response.SubscribeOnIikoNotificationResponse
import ru.dalnedor.otf.core.model.response.UserResponse
import ru.dalnedor.otf.data.model.SubscriptionRequest
import ru.dalnedor.otf.data.model.request.BadgeStatusRequest
import ru.dalnedor.otf.data.model.request.CheckAddressRequest
import ru.dalnedor.otf.data.model.request.DeleteCreditCardRequest
import ru.dalnedor.otf.data.model.request.NotifyRequest
import ru.dalnedor.otf.data.model.request.PerformOrderRequest
import ru.dalnedor.otf.data.model.request.PreviewNotifyRequest
import ru.dalnedor.otf.data.model.request.StopListByAddressRequest
import ru.dalnedor.otf.data.model.request.StopListByPointRequest
import ru.dalnedor.otf.data.model.request.UserCreditCardRequest
import ru.dalnedor.otf.data.model.response.AppParametersResponse
import ru.dalnedor.otf.data.model.response.BonusCardResponse
import ru.dalnedor.otf.data.model.response.CheckAddressResponse
import ru.dalnedor.otf.data.model.response.CheckSmsCodeResponse
import ru.dalnedor.otf.data.model.response.NotifyResponse
import ru.dalnedor.otf.data.model.response.PickupPointsResponse
import ru.dalnedor.otf.data.model.response.PreviewNotifyResponse
import ru.dalnedor.otf.data.model.response.StopListResponse
import ru.dalnedor.otf.data.model.response.StoriesResponse
import ru.dalnedor.otf.data.model.response.SubscriptionUrlResponse
import ru.dalnedor.otf.data.model.response.UserCreditCardResponse

interface API {

    /**
     * Both city lookups return CitiesResponse; this one sends only the common request fields,
     * while getCityByGeo sends a GetCityByGeoRequest.
     */
    @POST("getCities")
    fun getCityList(@Body request: BaseRequest): Call<CitiesResponse>

    @POST("getCityByGeo")
    fun getCityByGeo(@Body request: GetCityByGeoRequest): Call<CitiesResponse>

    /**
     * Menu categories arrive inside the generic ListResult wrapper, which also carries stock
     * items, constructor items and orders.
     */
    @POST("getMenuItems")
    fun getMenuItems(@Body request: BaseRequest): Call<ListResult<Category>>

    @POST("getStockItems")
    fun getStockItems(@Body postParams: BaseRequest): Call<ListResult<StockItem>>

    /**
     * Takes the basket model itself as the body rather than a request wrapper.
     */
    @POST("updateBasket")
    fun updateBasket(@Body request: BasketObject): Call<BasketResponse>

    @POST("getConstructorItems")
    fun getConstructorItems(@Body request: BaseRequest): Call<ListResult<ConstructorItem>>

    @POST("getPromoItems")
    fun getPromoItems(@Body request: BaseRequest): Call<PromoItemsResult>

    /**
     * The method names differ from the paths here: auth posts to userAuthorization and login posts
     * to checkSmsCode.
     */
    @POST("userAuthorization")
    fun auth(@Body request: AuthRequest): Call<CommonResult>

    @POST("checkSmsCode")
    fun login(@Body request: LoginRequest): Call<CheckSmsCodeResponse>

    /**
     * These entries travel as ordinary HTTP headers with the value 180; Retrofit does not turn
     * them into timeouts, so they change timing only if the OkHttp client reads and applies them.
     */
    @Headers(
        "CONNECT_TIMEOUT:180",
        "READ_TIMEOUT:180",
        "WRITE_TIMEOUT:180"
    )
    @POST("getBonus")
    fun getUserBonusInformation(@Body request: UserRequest): Call<BonusResponse>

    @POST("getLaunchScreenImage")
    fun getLaunchScreenImage(@Body request: BaseRequest): Call<LaunchScreenResponse>

    @POST("getRegionsItems")
    fun getRegionsItems(@Body request: BaseRequest): Call<RegionsResult>

    @POST("getControlSettingItems")
    fun getControlSettingItems(@Body request: BaseRequest): Call<AppParametersResponse>

    @POST("getLocalizationStrings")
    fun getLocalizationStrings(@Body request: BaseRequest): Call<LocalizationStringsResponse>

    @POST("getPointSelfDelivery")
    fun getPointSelfDelivery(@Body request: BaseRequest): Call<PickupPointsResponse>

    /**
     * Reading and writing user data use different bodies: UserRequest here, and
     * UserInformationRequest for setUserInformation, which returns only CommonResult.
     */
    @POST("getUserInformation")
    fun getUserInformation(@Body request: UserRequest): Call<UserResponse>

    @POST("setUserInformation")
    fun setUserInformation(@Body request: UserInformationRequest): Call<CommonResult>

    /**
     * Placing an order returns its own CreateOrderResult rather than the CommonResult used by most
     * write calls.
     */
    @POST("performOrder")
    fun performOrder(@Body request: PerformOrderRequest): Call<CreateOrderResult>

    @POST("setDeliveryAddress")
    fun setDeliveryAddress(@Body request: SetDeliveryAddressRequest): Call<CommonResult>

    @POST("getDeliveryAddress")
    fun getDeliveryAddress(@Body request: UserRequest): Call<AddressListResponse>

    /**
     * Order history lives at getPurchasesItems, with GetOrdersRequest as the body and OrderInfo as
     * the element type of the wrapped list.
     */
    @POST("getPurchasesItems")
    fun getOrders(@Body request: GetOrdersRequest): Call<ListResult<OrderInfo>>

    /**
     * Card listing and deletion take separate request types, and deleteCard returns CommonResult.
     */
    @POST("getCards")
    fun getCards(@Body request: UserCreditCardRequest): Call<UserCreditCardResponse>

    @POST("deleteCard")
    fun deleteCard(@Body request: DeleteCreditCardRequest): Call<CommonResult>

    @POST("getBonusCard")
    fun getBonusCard(@Body request: UserRequest): Call<BonusCardResponse>

    @POST("searchStreet")
    fun searchStreet(@Body request: SearchStreetRequest): Call<SearchStreetResponse>

    /**
     * Modifier groups and modifiers are fetched by two separate calls that each send only
     * BaseRequest.
     */
    @POST("getModGroupList")
    fun getModGroupsList(@Body request: BaseRequest): Call<ModGroupListResult>

    @POST("getModList")
    fun getModList(@Body request: BaseRequest): Call<ModItemListResult>

    @POST("saveReview")
    fun saveReview(@Body request: ReviewRequest): Call<CommonResult>

    /**
     * Notifications are read through three endpoints, each with its own request type; the badge
     * status comes back as CommonResult.
     */
    @POST("getNotify")
    fun getNotifyById(@Body request: NotifyRequest): Call<NotifyResponse>

    @POST("getPreviewNotifyList")
    fun getPreviewNotifyList(@Body request: PreviewNotifyRequest): Call<PreviewNotifyResponse>

    @POST("getBadgeNotifySatus")
    fun getBadgeNotifyStatus(@Body request: BadgeStatusRequest): Call<CommonResult>

    /**
     * Device token registration and the notification subscription each use a dedicated pair of
     * request and response types.
     */
    @POST("setDeviceToken")
    fun setDeviceToken(@Body request: SetDeviceTokenRequest): Call<SetDeviceTokenResponse>

    @POST("subscribeOnIikoNotification")
    fun subscribeOnIikoNotification(@Body request: SubscribeOnIikoNotificationRequest): Call<SubscribeOnIikoNotificationResponse>

    /**
     * Both stop-list methods post to the same stopLists path, so the path alone does not tell the
     * two apart; the fields of the body do.
     */
    @POST("stopLists")
    fun getPointStopListByPoint(@Body request: StopListByPointRequest): Call<StopListResponse>

    @POST("stopLists")
    fun getPointStopListByAddress(@Body request: StopListByAddressRequest): Call<StopListResponse>

    /**
     * checkAddress posts to addressInZone, so it appears under that name on the server side.
     */
    @POST("addressInZone")
    fun checkAddress(@Body request: CheckAddressRequest): Call<CheckAddressResponse>

    @POST("getAppColor")
    fun getAppColor(@Body request: BaseRequest): Call<AppColorResponse>

    @POST("getStories")
    fun getStories(@Body request: BaseRequest): Call<StoriesResponse>

    /**
     * Both season-ticket calls send the same SubscriptionRequest; getSubscriptionUrl posts to
     * saleSeasonTicket and cancelSubscription posts to cancelSeasonTicket.
     */
    @POST("saleSeasonTicket")
    fun getSubscriptionUrl(@Body request: SubscriptionRequest): Call<SubscriptionUrlResponse>

    @POST("cancelSeasonTicket")
    fun cancelSubscription(@Body request: SubscriptionRequest): Call<CommonResult>
}
