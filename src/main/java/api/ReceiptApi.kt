/*
 * Declares three Retrofit POST calls, each taking the Authorization header and returning the raw
 * ResponseBody for the caller to parse. Initiate and log send form fields that encoded = true
 * leaves untouched. Validate sends ValidatePurchaseModel as the body through whatever converter
 * the Retrofit instance has.
 */
package api

import com.fenrivel.base.store.ValidatePurchaseModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The game API's purchase endpoints. The token is the current user's; the form fields arrive
 * already percent-encoded.
 */
interface ReceiptApi {
    @FormUrlEncoded
    @POST("purchase/initiate")
    fun initiatePurchase(@Header("Authorization") token: String, @FieldMap(encoded = true) fields: Map<String, String>): Call<ResponseBody>

    @POST("purchase/validate")
    fun validatePurchase(@Header("Authorization") token: String, @Body purchase: ValidatePurchaseModel): Call<ResponseBody>

    @FormUrlEncoded
    @POST("purchase/log")
    fun sendPurchaseLog(@Header("Authorization") token: String, @FieldMap(encoded = true) fields: Map<String, String>): Call<ResponseBody>
}
