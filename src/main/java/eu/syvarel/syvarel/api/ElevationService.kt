package eu.syvarel.syvarel.api

import eu.syvarel.syvarel.model.ElevationResponse
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface ElevationService {

    /**
     * The relative path "json" resolves against the base URL, which must end in "/", giving the
     * elevation API's ".../elevation/json" endpoint.
     */
    @GET("json")
    fun getElevation(@Query("locations") locations: String, @Query("key") key: String): Observable<ElevationResponse>

    companion object {
        fun create(): ElevationService {
            // The system property syvarel.elevation.url points the service elsewhere (a stand-in server).
            // Rx adapter lets the call return an Observable; Gson maps the JSON body onto
            // ElevationResponse.
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(System.getProperty("syvarel.elevation.url", "https://maps.googleapis.com/maps/api/elevation/"))
                    .build()

            return retrofit.create(ElevationService::class.java)
        }
    }
}
