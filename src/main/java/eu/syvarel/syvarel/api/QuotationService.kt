/*
 * Builds a Retrofit client that POSTs a QuotationRequest, serialized to JSON by Gson, to index.php
 * under the base URL from the syvarel.quotation.url system property or its fixed default. The Rx
 * adapter returns each call as a Single.
 */
package eu.syvarel.syvarel.api

import eu.syvarel.syvarel.model.QuotationRequest
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

interface QuotationService {

    @POST("index.php")
    fun sendQuotation(@Body body: QuotationRequest): Single<Any>

    companion object {
        fun create(): QuotationService {
            val interceptor = HttpLoggingInterceptor()
            // BODY level logs the headers and full bodies of every request and response.
            interceptor.level = HttpLoggingInterceptor.Level.BODY

            val client = OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .build()

            // The system property syvarel.quotation.url points the service elsewhere (a stand-in server).
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .baseUrl(System.getProperty("syvarel.quotation.url", "https://quotation.example/"))
                    .build()

            return retrofit.create(QuotationService::class.java)
        }
    }
}
