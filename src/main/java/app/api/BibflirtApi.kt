/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, so each method is one request,
 * grouped into regions. The annotations build the request: @Path fills URL segments, @Query
 * appends parameters, @Field builds a form body and @Body sends a payload. The return type decides
 * how errors reach the caller. Methods returning Response<T> hand back non-2xx replies without
 * throwing, so callers check isSuccessful. Methods returning a bare model or list throw on HTTP
 * errors. Every method except the two oauth/v2/token calls carries the header "authorize: 1".
 */
package app.api

import de.tallator.bibflirt.counters.models.CounterRawEntity
import de.tallator.bibflirt.models.ModelAccessToken
import de.tallator.bibflirt.models.ModelAd
import de.tallator.bibflirt.models.ModelAvailable
import de.tallator.bibflirt.models.ModelCity
import de.tallator.bibflirt.models.ModelCommunity
import de.tallator.bibflirt.models.ModelCouponResponse
import de.tallator.bibflirt.models.ModelFlirtMessageCreated
import de.tallator.bibflirt.models.ModelLantaRia
import de.tallator.bibflirt.models.ModelLantaRiaResponse
import de.tallator.bibflirt.models.ModelLikes
import de.tallator.bibflirt.models.ModelLikesPost
import de.tallator.bibflirt.models.ModelMatchOfTheDay
import de.tallator.bibflirt.models.ModelNotifications
import de.tallator.bibflirt.models.ModelPostFeedback
import de.tallator.bibflirt.models.ModelPostNote
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.models.ModelPostRequestPassword
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.ModelResult
import de.tallator.bibflirt.models.ModelSearchLocation
import de.tallator.bibflirt.models.ModelSuccess
import de.tallator.bibflirt.models.ModelWinkUser
import de.tallator.bibflirt.models.chat.ModelDeleteChat
import de.tallator.bibflirt.models.chat.ModelGetChat
import de.tallator.bibflirt.models.chat.ModelGetChats
import de.tallator.bibflirt.models.chat.ModelPostChat
import de.tallator.bibflirt.models.hyperlocal.ModelChatId
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.hyperlocal.ModelHyperStream
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirts
import de.tallator.bibflirt.models.hyperlocal.ModelNoteChatId
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor
import de.tallator.bibflirt.models.payment.ModelCredits
import de.tallator.bibflirt.models.payment.ModelDirectMsgAnswer
import de.tallator.bibflirt.models.payment.ModelDirectMsgPost
import de.tallator.bibflirt.models.payment.ModelPaymentPackage
import de.tallator.bibflirt.models.payment.ModelPaymentRegisterTransaction
import de.tallator.bibflirt.models.payment.ModelPaymentTransactions
import de.tallator.bibflirt.models.popular_notes.ModelPopularNotes
import de.tallator.bibflirt.ui.main.dialogs.models.DuaAuthorizationDataModel
import de.tallator.bibflirt.ui.visitors.data.remote.dto.BriteDorResponse
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import okhttp3.RequestBody

interface BibflirtApi {

    // region Profil oder Account

    @GET("api2/profile")
    @Headers("authorize: 1")
    suspend fun getProfileAt(@Query("lat") latitude: Double?,
                             @Query("lng") longitude: Double?): ModelProfile


    /**
     * On a non-2xx status this does not throw: body() is null and the server's payload is only in
     * errorBody().
     */
    @POST("api2/profile")
    @Headers("authorize: 1")
    suspend fun postProfile(@Body model: ModelPostProfile): Response<ModelProfile>


    /**
     * With a bare ModelSuccess result, an HTTP error status is thrown from the suspend call and
     * must be caught by the caller.
     */
    @DELETE("api2/profile")
    @Headers("authorize: 1")
    suspend fun deleteProfile(): ModelSuccess

    /**
     * Uses GET on api2/register, the same path postRegister POSTs to. A null email sends no email
     * parameter at all.
     */
    @GET("api2/register")
    @Headers("authorize: 1")
    suspend fun checkEmailAvailable(@Query("email") email: String?): ModelAvailable

    /**
     * The leading slash resolves this path against the host root, dropping any path the base URL
     * has. Paths without the slash, such as api2/register, are appended to the base URL's path
     * instead.
     */
    @GET("/api2/dua-authorization-data")
    @Headers("authorize: 1")
    suspend fun getDuaAuthorizationData(): Response<DuaAuthorizationDataModel?>

    @POST("api2/register")
    @Headers("authorize: 1")
    suspend fun postRegister(@Body model: ModelPostRequestPassword?): ModelSuccess

    /**
     * The caller's string is substituted after api3/. Response<Unit> gives access to the status
     * code without parsing any body.
     */
    @DELETE("api3/{uri}")
    @Headers("authorize: 1")
    suspend fun deleteItem(@Path("uri") uri: String): Response<Unit>

    /**
     * Sends a POST with no request body; only the status and the parsed ModelSuccess matter.
     */
    @POST("api2/user/current/tos")
    @Headers("authorize: 1")
    suspend fun acceptTos(): Response<ModelSuccess>

    /**
     * Like getDuaAuthorizationData, this rooted path bypasses any path prefix in the base URL.
     */
    @GET("/api2/users/current/counters")
    @Headers("authorize: 1")
    suspend fun getCounters(): Response<List<CounterRawEntity>>

    /**
     * pageNumber becomes the last path segment, for example 2 gives api2/profile/winks/2.
     */
    @GET("api2/profile/winks/{pageNumber}")
    @Headers("authorize: 1")
    suspend fun getWinks(@Path("pageNumber") pageNumber : Int): Response<BriteDorResponse>

    // endregion


    // region Verbindung

    @FormUrlEncoded
    @POST("oauth/v2/token")
    suspend fun fetchAccessToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String,
        @Field("jwt") jwt: String?,
        @Field("device") device: Int,
        @Field("refresh_token") refreshToken: String?
    ): Response<ModelAccessToken>

    /**
     * Takes the same form as fetchAccessToken but returns a Call instead of suspending. The caller
     * must execute() or enqueue() it, which allows use outside a coroutine. Because null fields
     * are omitted, one signature serves requests that send only jwt or only refresh_token. Neither
     * token call carries the authorize header.
     */
    @FormUrlEncoded
    @POST("oauth/v2/token")
    fun requestAccessToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String,
        @Field("jwt") jwt: String?,
        @Field("device") device: Int,
        @Field("refresh_token") refreshToken: String?
    ): Call<ModelAccessToken>

    @GET("api2/config?os=android&version=10019")
    @Headers("authorize: 1")
    suspend fun getConfig(
        @Query("last_change") lastChange: String?,
        @Query("language") language: String?,
        @Query("country") countryCode: String?,
        @Query("unique_id") uniqueDeviceId: String?
    ): Response<String?>

    /**
     * Annotation order does not matter to Retrofit; this is a plain POST with a serialized
     * ModelPostFeedback body.
     */
    @Headers("authorize: 1")
    @POST("api3/feedback")
    suspend fun postFeedback(@Body model: ModelPostFeedback): Response<Unit>

    /**
     * Four parameters are fixed in the path string, and the seven arguments are appended only when
     * non-null. A call with every argument null still sends the fixed four.
     */
    @GET("api2/preferencesandroid?version=10019&distributor=spotted&topic=de.tallator.bibflirt")
    @Headers("authorize: 1")
    suspend fun getPreferences(@Query("locale") locale: String?,
                               @Query("regid") regId: String?,
                               @Query("lat") latitude: Double?,
                               @Query("lng") longitude: Double?,
                               @Query("unique_id") uniqueDeviceId: String?,
                               @Query("device_model") deviceModel: String?,
                               @Query("os_version") osVersion: String?): Response<ModelSuccess>


    /**
     * Sends the same request as getConfig, but the bare String result turns a non-2xx status into
     * a thrown exception instead of a returned Response.
     */
    @GET("api2/config?os=android&version=10019")
    @Headers("authorize: 1")
    suspend fun getConfigString(
        @Query("last_change") lastChange: String?,
        @Query("language") language: String?,
        @Query("country") countryCode: String?,
        @Query("unique_id") uniqueDeviceId: String?
    ): String

    /**
     * Despite the method's name this is a PUT. The RequestBody is sent as built, so the caller
     * sets its content and media type.
     */
    @Headers("authorize: 1")
    @PUT("api3/closeapp")
    suspend fun patchCloseApp(@Body model: RequestBody): Response<Unit>

    /**
     * The raw RequestBody bypasses the converter; its bytes and media type come entirely from the
     * caller.
     */
    @Headers("authorize: 1")
    @POST("api3/install")
    suspend fun postInstall(@Body model: RequestBody): Response<Unit>

    /**
     * Same raw-body pattern as postInstall; only the status code is exposed through
     * Response<Unit>.
     */
    @Headers("authorize: 1")
    @POST("api3/branch")
    suspend fun postBranch(@Body model: RequestBody): Response<Unit>

    // endregion


    // region Communities

    @GET("/api2/communities")
    @Headers("authorize: 1")
    suspend fun getCommunities(): Response<List<ModelCommunity>>

    /**
     * Uses PUT on the rooted communities path that getCommunities reads. The caller supplies the
     * raw body.
     */
    @PUT("/api2/communities")
    @Headers("authorize: 1")
    suspend fun patchCommunities(@Body model: RequestBody): Response<Unit>

    // endregion


    // region Matching

    @POST("api3/{uri}/vote/like")
    @Headers("authorize: 1")
    suspend fun postVoteLike(@Path("uri") uri: String?, @Body model: RequestBody): Response<ModelResult>

    @POST("api3/{uri}/vote/neutralize")
    @Headers("authorize: 1")
    suspend fun postVoteNeutralize(@Path("uri") uri: String?, @Body model: RequestBody): Response<ModelResult>

    /**
     * Posts to the same uri-based path family as the vote calls, with a caller-built raw body.
     */
    @POST("api3/{uri}/spam")
    @Headers("authorize: 1")
    suspend fun reportSpam(@Path("uri") uri: String?, @Body model: RequestBody): Response<ModelResult>

    /**
     * Returns Response, so an error status reaches the caller as a value rather than an exception.
     */
    @GET("api3/notifications")
    @Headers("authorize: 1")
    suspend fun getNotifications(): Response<ModelNotifications>

    // endregion


    // region Chat

    @GET("api3/chats/{chatid}/messages")
    @Headers("authorize: 1")
    suspend fun getChatMessages(@Path("chatid") chatId: Int,
                                @Query("limit") limit: Int,
                                @Query("offset") offset: Int): Response<ModelGetChat>

    /**
     * Uses api4, not api3 like getChatMessages, and replaces limit/offset paging with a single
     * after value.
     */
    @GET("api4/chats/{chatId}/messages")
    @Headers("authorize: 1")
    suspend fun getChatMessagesAfter(@Path("chatId") chatId: Int,
                                     @Query("after") after: Long): Response<ModelGetChat>

    /**
     * limit and offset are non-null, so both are always sent; offset is a Long here while
     * getChatMessages takes an Int.
     */
    @GET("api3/chats")
    @Headers("authorize: 1")
    suspend fun getChats(@Query("limit") limit: Int, @Query("offset") offset: Long): Response<ModelGetChats>

    /**
     * Same path as getChats, but only the after parameter is sent, with no limit or offset.
     */
    @GET("api3/chats")
    @Headers("authorize: 1")
    suspend fun getChatsAfter(@Query("after") after: Long): Response<ModelGetChats>

    /**
     * Fetches one chat into the same ModelGetChat type that the message listing calls return.
     */
    @GET("api3/chats/{chatid}")
    @Headers("authorize: 1")
    suspend fun getChat(@Path("chatid") chatId: Int): Response<ModelGetChat>

    /**
     * A null quickReply leaves the quickreply parameter out. The message itself goes in the
     * serialized body.
     */
    @POST("api4/chats/{chatid}/messages")
    @Headers("authorize: 1")
    suspend fun postChatMessage(@Path("chatid") chatId: Int,
                               @Body model: ModelDirectMsgPost,
                               @Query("quickreply") quickReply: String?): Response<ModelPostChat>

    /**
     * The caller builds the raw body; only the status is returned.
     */
    @POST("api3/chats/{chatid}/identity")
    @Headers("authorize: 1")
    suspend fun postChatIdentity(@Path("chatid") chatId: Int,
                                @Body model: RequestBody): Response<Unit>

    /**
     * Uses DELETE on the same chat path that getChat reads.
     */
    @DELETE("api3/chats/{chatid}")
    @Headers("authorize: 1")
    suspend fun deleteChat(@Path("chatid") chatId: Int): Response<ModelDeleteChat>

    /**
     * Uses PUT with a caller-built raw body; the chat id is the only typed input.
     */
    @PUT("api3/chats/{chatid}/read")
    @Headers("authorize: 1")
    suspend fun markChatRead(@Path("chatid") chatId: Int,
                             @Body model: RequestBody): Response<Unit>

    /**
     * Uses POST with a raw body, following the same shape as markChatRead.
     */
    @POST("api3/chats/{chatid}/block")
    @Headers("authorize: 1")
    suspend fun blockChat(@Path("chatid") chatId: Int,
                          @Body model: RequestBody): Response<Unit>

    /**
     * userId fills the last segment; the result is parsed as a ModelChatId.
     */
    @GET("api3/chats/latest/{userId}")
    @Headers("authorize: 1")
    suspend fun getLatestChat(@Path("userId") userId: Int): Response<ModelChatId>

    /**
     * Returns a bare model, so any HTTP error is thrown to the caller.
     */
    @GET("api3/myflirts")
    @Headers("authorize: 1")
    suspend fun getMyFlirts(): ModelMyFlirts

    /**
     * Wrapped in Response, so a failed status returns with a null body instead of throwing.
     */
    @GET("api3/flirt/popular")
    @Headers("authorize: 1")
    suspend fun getPopularFlirts(): Response<ModelPopularNotes>

    /**
     * As with postRegister, the nullable body parameter must still be non-null when called.
     */
    @POST("api2/flirtmessages/create")
    @Headers("authorize: 1")
    suspend fun createFlirtMessage(@Body model: ModelPostNote?): Response<ModelFlirtMessageCreated>

    /**
     * preview is an Int query value that is always sent; the votes are serialized as the body.
     */
    @POST("api3/flirt/votes")
    @Headers("authorize: 1")
    suspend fun postFlirtVotes(@Query("preview") preview: Int,
                               @Body votes: ModelLikesPost): Response<ModelLikes>

    /**
     * Reads the api3 reply path, while postLantaRia writes to the api4 one.
     */
    @GET("api3/flirts/{flirtId}/reply")
    @Headers("authorize: 1")
    suspend fun getLantaRia(@Path("flirtId") flirtId: Int): Response<ModelNoteChatId>

    @POST("api4/flirts/{flirt_id}/reply")
    @Headers("authorize: 1")
    suspend fun postLantaRia(@Path("flirt_id") flirtId: Int,
                               @Query("source") source: String?,
                               @Body model: ModelLantaRia): Response<ModelLantaRiaResponse>

    // endregion


    // region Payment

    @GET("api3/payment/account/credits")
    @Headers("authorize: 1")
    suspend fun getCredits(): ModelCredits

    /**
     * Returns a list of packages wrapped in Response; compare getSubscriptions, which takes
     * display parameters.
     */
    @GET("api4/payment/packages")
    @Headers("authorize: 1")
    suspend fun getPaymentPackages(): Response<List<ModelPaymentPackage>>

    /**
     * Both Int parameters are non-null and always appended. Example: 3 and 0 give
     * ?times_shown=3&is_migration=0.
     */
    @GET("/api5/payment/subscriptions")
    @Headers("authorize: 1")
    suspend fun getSubscriptions(
        @Query("times_shown") timesShown: Int,
        @Query("is_migration") isMigration: Int
    ): Response<List<ModelPaymentPackage>>

    /**
     * Returns a bare list, so a non-2xx status throws.
     */
    @GET("api4/payment/reactivate-subscriptions")
    @Headers("authorize: 1")
    suspend fun getReactivateSubscriptions(): List<ModelPaymentPackage>

    /**
     * The rooted path ignores any base URL prefix, and a bare list result throws on error.
     */
    @GET("/api4/payment/free-subscriptions")
    @Headers("authorize: 1")
    suspend fun getFreeSubscriptions(): List<ModelPaymentPackage>

    /**
     * The form fields are merged with the fixed provider=1 parameter in the path string. A null
     * purchase_data or purchase_signature is simply absent from the form.
     */
    @FormUrlEncoded
    @POST("api3/payment/account/transactions/payment?provider=1")
    @Headers("authorize: 1")
    suspend fun postPaymentTransaction(
        @Field("purchase_data") purchaseData: String?,
        @Field("purchase_signature") purchaseSignature: String?
    ): ModelPaymentRegisterTransaction

    /**
     * Has the same form shape as postPaymentTransaction, but targets the subscription transaction
     * path.
     */
    @FormUrlEncoded
    @POST("api3/payment/account/transactions/subscription?provider=1")
    @Headers("authorize: 1")
    suspend fun postSubscriptionTransaction(
        @Field("purchase_data") purchaseData: String?,
        @Field("purchase_signature") purchaseSignature: String?
    ): ModelPaymentRegisterTransaction

    /**
     * Wrapped in Response, so callers check isSuccessful before reading the body.
     */
    @GET("api3/payment/account/transactions")
    @Headers("authorize: 1")
    suspend fun getPaymentTransactions(): Response<ModelPaymentTransactions>

    /**
     * The coupon code goes in the query string, not a body. A null code sends a POST with no code
     * parameter.
     */
    @POST("api3/payment/coupon")
    @Headers("authorize: 1")
    suspend fun redeemCoupon(@Query("code") code: String?): Response<ModelCouponResponse>

    // endregion


    // region Matches

    @GET("api3/location/search")
    @Headers("authorize: 1")
    suspend fun searchLocation(@Query("query") query: String?,
                               @Query("lat") latitude: Double?,
                               @Query("lng") longitude: Double?,
                               @Query("extended") extended: Int?): ModelSearchLocation

    /**
     * Shares its endpoint with searchCities, but sends only coordinates and wraps the list in
     * Response.
     */
    @GET("api3/citiesprediction")
    @Headers("authorize: 1")
    suspend fun getCitiesPrediction(@Query("lat") latitude: Double?,
                                    @Query("lng") longitude: Double?): Response<List<ModelCity>>

    /**
     * Sends the same request as getCitiesPrediction plus q and countrycode. The bare list result
     * means errors throw.
     */
    @GET("api3/citiesprediction")
    @Headers("authorize: 1")
    suspend fun searchCities(@Query("q") query: String?,
                             @Query("lat") latitude: Double?,
                             @Query("lng") longitude: Double?,
                             @Query("countrycode") countryCode: String?): List<ModelCity>

    /**
     * Returns a bare list of visitors, so HTTP errors propagate as exceptions.
     */
    @GET("api3/profile/visits")
    @Headers("authorize: 1")
    suspend fun getProfileVisits(): List<ModelRealmVisitor>

    /**
     * A null action leaves the action parameter off the PUT.
     */
    @PUT("api3/profile/visit/{userId}/reveal")
    @Headers("authorize: 1")
    suspend fun revealProfileVisit(@Path("userId") userId: Int,
                                   @Query("action") action: Int?): ModelSuccess

    // endregion


    // region Matches

    @GET("api3/stream")
    @Headers("authorize: 1")
    suspend fun getHyperStream(@Query("background") background: Int?,
                               @Query("minage") minAge: Int?,
                               @Query("maxage") maxAge: Int?,
                               @Query("iinpeople") inPeople: String,
                               @Query("iinnotes") inNotes: String,
                               @Query("notetype") noteType: String,
                               @Query("notesgenderto") notesGenderTo: String,
                               @Query("lat") latitude: Double?,
                               @Query("lng") longitude: Double?): Response<ModelHyperStream>

    /**
     * A null allowPreview omits the parameter entirely rather than sending an explicit value.
     */
    @GET("api3/matchoftheday")
    @Headers("authorize: 1")
    suspend fun getMatchOfTheDay(
        @Query("allow_preview") allowPreview: Int?
    ): Response<ModelMatchOfTheDay>

    /**
     * Uses PUT with no body; the user id in the path is the only input.
     */
    @PUT("api3/matchoftheday/{userId}/see")
    @Headers("authorize: 1")
    suspend fun markMatchOfTheDaySeen(@Path("userId") userId: Int): ModelSuccess

    /**
     * The placeholder sits inside a segment, so 42 produces api3/publication:42.
     */
    @GET("api3/publication:{publication_id}")
    @Headers("authorize: 1")
    suspend fun getPublication(@Path("publication_id") publicationId: Long): Response<ModelHyperItemBase>

    /**
     * Adds through api4, while deleteDejavu removes through api3.
     */
    @POST("api4/dejavu/add/{userId}")
    @Headers("authorize: 1")
    suspend fun addDejavu(@Path("userId") userId: Int): Response<ModelSuccess>

    /**
     * The user id goes in the path; the reply is parsed as a ModelWinkUser.
     */
    @POST("api4/dejavu/{userId}/wink")
    @Headers("authorize: 1")
    suspend fun postWink(@Path("userId") userId: Int): Response<ModelWinkUser>

    /**
     * Hits api2/profile like getProfileAt, but adds id and source and parses the reply into
     * ModelHyperDejavu.
     */
    @GET("api2/profile")
    @Headers("authorize: 1")
    suspend fun getDejavuProfile(@Query("id") userId: Int,
                                @Query("source") source: String?): Response<ModelHyperDejavu>

    /**
     * Uses DELETE on the api3 dejavu path; the status is available through Response.
     */
    @DELETE("api3/dejavu/{userId}")
    @Headers("authorize: 1")
    suspend fun deleteDejavu(@Path("userId") userId: Int): Response<ModelSuccess>

    /**
     * The message model is serialized as the body; the reply is ModelDirectMsgAnswer.
     */
    @POST("api4/dejavu/{userId}/directmessage")
    @Headers("authorize: 1")
    suspend fun postDirectMessage(@Path("userId") userId: Int,
                                 @Body model: ModelDirectMsgPost): Response<ModelDirectMsgAnswer>

    // endregion


    // region Advertisement

    @GET("api4/advertisment/place/{position}")
    @Headers("authorize: 1")
    suspend fun getAdPlacement(@Path("position") position: Int): ModelAd

    /**
     * Tracks through a GET whose type parameter is always sent; only the status is returned.
     */
    @GET("api4/advertisment/{id}/track")
    @Headers("authorize: 1")
    suspend fun trackAdvertisement(@Path("id") id: Int,
                                   @Query("type") type: Int): Response<Unit>

    // endregion


    // region Social

    @GET("api2/listpictures")
    @Headers("authorize: 1")
    suspend fun listPictures(): Response<JsonObject>

    /**
     * The removal is issued as a GET with the picture id in the query; only the status is
     * returned.
     */
    @GET("api2/removepicture")
    @Headers("authorize: 1")
    suspend fun removePicture(@Query("id") id: Int): Response<Unit>

    /**
     * Also a GET, and its bare ModelSuccess result throws on HTTP errors.
     */
    @GET("api2/pictureswap")
    @Headers("authorize: 1")
    suspend fun swapPicture(@Query("id") id: Int): ModelSuccess

    /**
     * The caller builds the raw report body, including its media type.
     */
    @POST("api3/profile/report")
    @Headers("authorize: 1")
    suspend fun reportProfile(@Body body: RequestBody): Response<ModelSuccess>

    // endregion
}
