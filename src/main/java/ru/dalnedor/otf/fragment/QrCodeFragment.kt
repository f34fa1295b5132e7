/*
 * Shows the user's bonus card QR code on screen with the window forced to full brightness. Once
 * the view is created, it may subscribe the stored Firebase token to iiko offline-order
 * notifications. It then reads a numeric setting to choose the QR source: build the code on the
 * device from a phone variant or a numeric hash, or ask the view model to load card data from the
 * server. The view model observers then either load an image URL through Glide or make a bitmap
 * from the returned card code, which the bitmap observer shows. Brightness is raised in onResume
 * and set back in onPause from the level saved on the first raise.
 */
package ru.dalnedor.otf.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.progressindicator.CircularProgressIndicatorSpec
import com.google.android.material.progressindicator.IndeterminateDrawable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.dalnedor.otf.App
import ru.dalnedor.otf.R
import ru.dalnedor.otf.core.MessageManager
import ru.dalnedor.otf.core.Utils
import ru.dalnedor.otf.core.model.request.SubscribeOnIikoNotificationRequest
import ru.dalnedor.otf.core.model.response.SubscribeOnIikoNotificationResponse
import ru.dalnedor.otf.core.settings.ColorManager
import ru.dalnedor.otf.core.settings.ParametersManager
import ru.dalnedor.otf.core.settings.Settings
import ru.dalnedor.otf.data.DataViewState
import ru.dalnedor.otf.data.model.response.BonusCardResponse
import ru.dalnedor.otf.databinding.FragmentQrCodeBinding

class QrCodeFragment : Fragment() {

    /**
     * Set only between onCreateView and onDestroyView. vb passes it on as nullable, so the safe
     * calls below do nothing once the view is gone.
     */
    private var _binding: FragmentQrCodeBinding? = null
    private val vb: FragmentQrCodeBinding?
        get() = _binding
    private lateinit var viewModel: QrCodeViewModel
    /**
     * Holds the window brightness from before the first raise. It is never cleared, so later
     * resumes keep the first value and never store the forced 1F.
     */
    private var previousBrightness: Float? = null

    override fun onResume() {
        super.onResume()
        setMaxBrightness()
    }

    override fun onPause() {
        super.onPause()
        restoreBrightness()
    }
    /**
     * Maps the integer setting to a QR source. fromInt returns UNKNOWN_DATA for any value with no
     * entry, for example 9, and that case shows the update dialog.
     */
    private enum class QrGetType(val value: Int) {
        UNKNOWN_DATA(0),
        GENERATE_PLUS_7(1),
        GENERATE_8(2),
        LOAD_BY_URL(3),
        GENERATE_BY_PHONE_FROM_API(4),
        GENERATE_BY_NUMBERS(5);

        companion object {
            fun fromInt(value: Int) = entries.find { it.value == value } ?: UNKNOWN_DATA
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentQrCodeBinding.inflate(inflater, container, false)

        return vb?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to this fragment. Both observers in observeViewModel read from
        // it.
        viewModel = ViewModelProvider(this)[QrCodeViewModel::class.java]

        val context: Context? = getContext()


        //region Icons'n'drawables setup
        val progress: IndeterminateDrawable<CircularProgressIndicatorSpec>? =
            vb?.progressIndicator?.indeterminateDrawable
        progress?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            ColorManager.getPrimaryColor(context),
            BlendModeCompat.SRC_ATOP))
        //endregion

        val userPhone = Settings.getUserPhone(context)

        //region Oflayn Order
        val isSubscribeOnIiko = ParametersManager.isSubscribeOnIiko(context)
        // The subscription runs only when the setting is on and a token is stored. A null token
        // skips it without any message.
        if (isSubscribeOnIiko) {
            val token = Settings.getFirebaseToken(context)
            token?.let { subscribeOnIikoNotifications(userPhone, it) }
        }
        //endregion

        //region GetQrcode response
        when (QrGetType.fromInt(ParametersManager.getQrCodeGenerateType(context))){
            QrGetType.GENERATE_8 -> {
                // Only the first '7' in the string is swapped, for example "79001234567" becomes
                // "89001234567". A phone with no '7' passes through as it is.
                val phone8 = userPhone.replaceFirst('7','8')
                viewModel.generateQrcodeBy(phone8, Utils.getScreenWidth(activity)) }

            QrGetType.GENERATE_PLUS_7 -> {
                // Adds a plus sign in front of the stored phone, for example "79001234567" becomes
                // "+79001234567". The screen width sets the bitmap size.
                val phonePlus7 = "+$userPhone"
                viewModel.generateQrcodeBy(phonePlus7, Utils.getScreenWidth(activity)) }

            // Both server-backed types make the same request. How the result is used is decided
            // later, in the Success branch of observeViewModel.
            QrGetType.LOAD_BY_URL -> viewModel.loadQrCode(userPhone)

            QrGetType.GENERATE_BY_PHONE_FROM_API -> viewModel.loadQrCode(userPhone)

            QrGetType.GENERATE_BY_NUMBERS -> {
                // The hash from the view model is the QR content in place of the phone.
                val hash = viewModel.generateNumericHash(userPhone)
                viewModel.generateQrcodeBy(hash, Utils.getScreenWidth(activity))
            }
            // For an unmapped setting there is no QR code. The positive button opens the store
            // page built from the string resource with the package id, and cancel does nothing.
            QrGetType.UNKNOWN_DATA -> {MessageManager.showConfirmationDialog(requireContext(),
                getString(R.string.update_app_message),
                getString(R.string.go),
                { _: DialogInterface, _: Int ->
                    val url: String = getString(R.string.play_market_link, "ru.dalnedor.keldi")
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    activity?.startActivity(i)
                },
                getString(R.string.cancel),
                null, false
                ) }
        }
        //endregion

        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.qrCodeData.observe(viewLifecycleOwner) { state ->
            // Обработка состояния данных
            when (state) {
                is DataViewState.Success<BonusCardResponse> -> {
                    // Any result, success or error, hides the spinner before the data is handled.
                    vb?.progressIndicator?.visibility = View.INVISIBLE

                    activity?.let { activity ->
                        when(QrGetType.fromInt(ParametersManager.getQrCodeGenerateType(activity))){
                            //получаем изображение с сервера
                            QrGetType.LOAD_BY_URL -> {
                                loadQrCodeByUrl(state.data.imageUrl, activity)
                            }

                            //получаем код с сервера, генерируем изображение сами
                            else -> {
                                state.data.bonusCardCode?.let { viewModel.generateQrcodeBy(it, Utils.getScreenWidth(activity)) }
                            }
                        }
                    }

                }

                is DataViewState.Loading -> {
                    vb?.progressIndicator?.visibility = View.VISIBLE
                }

                is DataViewState.Error -> {
                    vb?.progressIndicator?.visibility = View.INVISIBLE
                    // requireContext throws if the fragment is detached when the error arrives.
                    MessageManager.showDialog(requireContext(), state.errorMessage)
                }
            }
        }

        // Наблюдение за изменениями в генерации Bitmap
        viewModel.generatedBitmapData.observe(viewLifecycleOwner) { bitmap ->
            vb?.ivQrCode?.setImageBitmap(bitmap)
        }
    }

    /**
     * Glide draws straight into ivQrCode, bypassing generatedBitmapData. If the binding is already
     * null, nothing is requested.
     */
    private fun loadQrCodeByUrl(data: String, context: Context) {
        // Returning false lets Glide update the target itself
        val requestListener = object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                // The load error message is shown, or a null one if Glide gave no exception.
                MessageManager.showDialog(context, e?.localizedMessage)
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                return false
            }
        }
        vb?.let {
            Glide.with(context)
                .load(data)
                .listener(requestListener)
                .into(it.ivQrCode)
        }
    }

    /**
     * Reads the window attributes, saves the current brightness only once, and sets 1F, the
     * maximum. The changed params must be passed back through setAttributes, or the change has no
     * effect.
     */
    private fun setMaxBrightness() {
        val window: Window? = activity?.getWindow()
        window?.let {
            val layoutParams = it.getAttributes()
            if(previousBrightness == null){
                previousBrightness = layoutParams.screenBrightness
            }
            layoutParams.screenBrightness = 1F
            it.setAttributes(layoutParams)
        }
    }

    /**
     * Writes the saved brightness back. If nothing was saved, the current attributes are applied
     * again unchanged.
     */
    private fun restoreBrightness() {
        val window: Window? = activity?.getWindow()
        window?.let {
            val layoutParams = it.getAttributes()
            previousBrightness?.let {
                layoutParams.screenBrightness = it
            }
            it.setAttributes(layoutParams)
        }
    }

    /**
     * Sends the phone and Firebase token without blocking. Every outcome is only logged, and the
     * screen does not change whether it succeeds or fails.
     */
    private fun subscribeOnIikoNotifications(phone: String, firebaseToken: String) {
        Log.d("Subscribe_on_iiko", "phone: $phone")
        val subscribeOnIiko = SubscribeOnIikoNotificationRequest(phone, firebaseToken)
        val subscribeCall = App.api.subscribeOnIikoNotification(subscribeOnIiko)

        subscribeCall.enqueue(object : Callback<SubscribeOnIikoNotificationResponse> {
            override fun onResponse(call: Call<SubscribeOnIikoNotificationResponse>, response: Response<SubscribeOnIikoNotificationResponse>) {
                // Three failure cases are checked in order: an HTTP error status, an empty body,
                // and a body whose isSuccess is false. The third uses errDescription.
                if (!response.isSuccessful) {
                    Log.e("Subscribe_on_iiko", ("Ошибка подписки на оффлайн-заказ: " + response.errorBody()))
                } else if (response.body() == null) {
                    Log.e("Subscribe_on_iiko", "Ошибка подписки на оффлайн-заказ: пустой ответ от сервера")
                } else if (!response.body()!!.isSuccess) {
                    Log.e("Subscribe_on_iiko", "Ошибка подписки на оффлайн-заказ: " + response.body()!!.errDescription)
                }
            }

            // Network or conversion failures land here. The stack trace and message are only
            // logged.
            override fun onFailure(call: Call<SubscribeOnIikoNotificationResponse>, t: Throwable) {
				t.printStackTrace()
                Log.e("Subscribe_on_iiko", "Ошибка подписки на оффлайн-заказ: " + t.localizedMessage)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared with the view, and vb is null after this.
        _binding = null
    }
}
