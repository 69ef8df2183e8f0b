package app.shared.core.network

import android.os.Handler
import android.os.Looper
import app.data.model.IpInfo
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

/**
 * The IP-lookup API: fetchIp looks up the caller's own address.
 */
interface IpService {

    @GET("check")
    fun fetchIp(): Call<IpInfo>

    object RetrofitClient {
        /**
         * The API's address is the default; the system property ip.api.url points it elsewhere,
         * such as at the stand-in in stubs/. Callbacks arrive on the main thread, where they
         * update the views.
         */
        fun <T> create(service: Class<T>): T {
            val mainHandler = Handler(Looper.getMainLooper())
            return Retrofit.Builder()
                .baseUrl(System.getProperty("ip.api.url", "http://api.ipstack.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor { mainHandler.post(it) }
                .build()
                .create(service)
        }
    }
}
