/*
 * Turns a string into a black-and-white QR bitmap and loads the user's bonus card, publishing each
 * through its own read-only LiveData for the screen to observe. Both publishers set values
 * directly, so generateQrcodeBy and loadQrCode must be called on the main thread, where Retrofit's
 * Android callbacks also arrive. generateNumericHash is a pure helper that touches no state.
 */
package ru.dalnedor.otf.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.dalnedor.otf.App
import ru.dalnedor.otf.core.model.request.UserRequest
import ru.dalnedor.otf.data.DataViewState
import ru.dalnedor.otf.data.model.response.BonusCardResponse

class QrCodeViewModel : ViewModel() {

    private val _qrCodeData = MutableLiveData<DataViewState<BonusCardResponse>>()
    val qrCodeData: LiveData<DataViewState<BonusCardResponse>> = _qrCodeData

    private val _generatedBitmapData = MutableLiveData<Bitmap>()
    val generatedBitmapData: LiveData<Bitmap> = _generatedBitmapData

    /**
     * Draws [data] as a black-on-white QR code of size x size pixels.
     */
    fun generateQrcodeBy(data: String, size: Int) {
        // A zero or negative size falls back to a 512 px square.
        val side = if (size > 0) size else DEFAULT_SIZE
        try {
            // UTF-8 keeps non-ASCII text intact, and a margin of 1 module keeps the quiet border
            // thin.
            val hints = mapOf(
                EncodeHintType.CHARACTER_SET to "UTF-8",
                EncodeHintType.MARGIN to 1
            )
            val matrix = QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, side, side, hints)
            // Sizes come from the matrix, which the writer can make larger than side when the code
            // needs more modules.
            val width = matrix.width
            val height = matrix.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                // Pixels are stored row by row, so at width 512 the pixel (3, 2) lands at index 2
                // × 512 + 3 = 1027; the same stride is passed to setPixels below.
                val offset = y * width
                for (x in 0 until width) {
                    pixels[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            _generatedBitmapData.value = bitmap
        } catch (e: WriterException) {
            Log.e(TAG, "QR code generation failed", e)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "QR code generation failed", e)
        }
    }

    /**
     * Requests the user's bonus card: Loading, then Success or Error.
     */
    fun loadQrCode(phone: String) {
        // Loading is set synchronously before the call, so observers see it at once.
        _qrCodeData.value = DataViewState.Loading
        App.api.getBonusCard(UserRequest(phone)).enqueue(object : Callback<BonusCardResponse> {
            override fun onResponse(call: Call<BonusCardResponse>, response: Response<BonusCardResponse>) {
                val body = response.body()
                // The checks run in order: HTTP status, then a missing body, then the body's own
                // success flag.
                val state: DataViewState<BonusCardResponse> = when {
                    !response.isSuccessful -> DataViewState.Error("Ошибка сервера: ${response.code()}")
                    body == null -> DataViewState.Error("Пустой ответ от сервера")
                    !body.isSuccess -> DataViewState.Error(body.errDescription)
                    else -> DataViewState.Success(body)
                }
                _qrCodeData.value = state
            }

            override fun onFailure(call: Call<BonusCardResponse>, t: Throwable) {
                Log.e(TAG, "getBonusCard failed", t)
                // The message may be null when the throwable carries none.
                _qrCodeData.value = DataViewState.Error(t.localizedMessage)
            }
        })
    }

    /**
     * A stable numeric code for the phone: FNV-1a (64 bit) of its digits, made non-negative.
     */
    fun generateNumericHash(phone: String): String {
        var hash = FNV_OFFSET
        for (c in phone) {
            // Only digits count, so "+7 900 123" and "7900123" give the same code.
            if (!c.isDigit()) continue
            hash = hash xor c.code.toLong()
            // The product overflows and wraps modulo 2^64, which the 64-bit hash relies on.
            hash *= FNV_PRIME
        }
        // Clearing the sign bit keeps the value in 0..Long.MAX_VALUE, so the string has no minus
        // sign and at most 19 digits.
        return (hash and Long.MAX_VALUE).toString()
    }

    private companion object {
        const val TAG = "OTF_QrCode"
        const val DEFAULT_SIZE = 512
        const val FNV_OFFSET = -3750763034362895579L // 0xcbf29ce484222325
        const val FNV_PRIME = 1099511628211L
    }
}
