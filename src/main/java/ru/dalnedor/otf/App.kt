package ru.dalnedor.otf

import android.app.Application

import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import ru.dalnedor.otf.core.model.Basket
import ru.dalnedor.otf.core.model.BasketObject
import ru.dalnedor.otf.core.model.response.CreateOrderResult
import ru.dalnedor.otf.core.settings.Settings
import ru.dalnedor.otf.data.StatisticsRepository
import ru.dalnedor.otf.data.database.AppDatabase
import ru.dalnedor.otf.data.database.repository.NotificationEntityRepository
import ru.dalnedor.otf.data.network.API
import ru.dalnedor.otf.ui.MainViewModel

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Settings.init(this)
        FirebaseMessaging.initialize(this)

        // Новый процесс (и каждый тест с новым App) начинает с пустой корзиной. Сохранённая
        // Settings.saveLastBasket корзина уже оформлена, поэтому сюда не восстанавливается.
        basket = Basket()
        lastOrder = null

        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        api = Retrofit.Builder()
            .baseUrl(getString(R.string.api_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .callbackExecutor(ContextCompat.getMainExecutor(this))
            .build()
            .create(API::class.java)

        // stopKoin first: every Robolectric test creates a new App in the same JVM.
        stopKoin()
        startKoin {
            modules(module {
                single { StatisticsRepository() }
                single { NotificationEntityRepository(AppDatabase.getInstance(this@App)) }
                // single, so a test can put a fake update manager on the instance MainActivity gets
                single { MainViewModel(get()) }
            })
        }
    }

    companion object {
        lateinit var instance: App
            private set

        lateinit var api: API

        /** Set to a new Basket in onCreate. */
        lateinit var basket: Basket

        /** Id of the selected project; "" until one is chosen. */
        val appID: String
            get() = Settings.getProjectID(instance) ?: ""

        var lastOrder: CreateOrderResult? = null

        fun getBasketObjectWithoutStreet(): BasketObject = basket.toBasketObject(false)
    }
}
