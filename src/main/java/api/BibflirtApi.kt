/*
 * Binds each server operation the app calls to an interface method: the method annotation string
 * gives a relative path, which may already hold fixed query pairs; the parameter annotations name
 * the field, placeholder, key or body each argument fills; and the declared return type is the
 * model the reply is read into. Every method except the two token requests carries the "authorize:
 * 1" annotation. Some methods return the bare model and others wrap it in y, so callers get
 * different shapes from similar calls.
 */
package api

import a8.r_2
import ce.y
import de.tallator.bibflirt.models.ModelAccessToken
import de.tallator.bibflirt.models.ModelAd
import de.tallator.bibflirt.models.ModelAvailable
import de.tallator.bibflirt.models.ModelCity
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
import fe.a_2
import fe.b_2
import fe.c_2
import fe.e_2
import fe.f_2
import fe.k_2
import fe.o_2
import fe.p_2
import fe.s_2
import fe.t_2
import xc.c0_2

/**
 * Every s_2 name matches a {placeholder} written in its own path string, so the two must be kept
 * in step; spelling differs between paths, as in {chatid}, {chatId} and {flirt_id}.
 */
interface BibflirtApi {

    /*
    Oauth security:
     */
    @e_2
    @o_2("oauth/v2/token")
    fun requestAccessTokenCall(@c_2("client_id") clientId: String,
                               @c_2("client_secret") clientSecret: String,
                               @c_2("grant_type") grantType: String,
                               @c_2("jwt") jwt: String,
                               @c_2("device") device: Int,
                               @c_2("refresh_token") refresh_token: String): ce.b_2<ModelAccessToken>


    /**
     * Shares the path and all six c_2 names with requestAccessTokenCall; this one suspends and
     * returns y, while the other returns ce.b_2 without suspending. Every argument, refresh_token
     * included, is a non-null String or Int, so a caller must supply a value for each.
     */
    @e_2
    @o_2("oauth/v2/token")
    suspend fun requestAccessToken(@c_2("client_id") clientId: String,
                               @c_2("client_secret") clientSecret: String,
                               @c_2("grant_type") grantType: String,
                               @c_2("jwt") jwt: String,
                               @c_2("device") device: Int,
                               @c_2("refresh_token") refresh_token: String): y<ModelAccessToken>

    /**
     * Purchase data and its signature go out as the c_2 values purchase_data and
     * purchase_signature; the provider=1 pair is fixed in the path string.
     */
    @k_2("authorize: 1")
    @e_2
    @o_2("api3/payment/account/transactions/payment?provider=1")
    suspend fun registerPaymentTransaction(
        @c_2("purchase_data") purchaseData: String,
        @c_2("purchase_signature") purchaseSignature: String
    ): ModelPaymentRegisterTransaction

    /**
     * Identical to registerPaymentTransaction except for the subscription path segment, and both
     * parse the reply as ModelPaymentRegisterTransaction.
     */
    @k_2("authorize: 1")
    @e_2
    @o_2("api3/payment/account/transactions/subscription?provider=1")
    suspend fun registerSubscriptionTransaction(
        @c_2("purchase_data") purchaseData: String,
        @c_2("purchase_signature") purchaseSignature: String
    ): ModelPaymentRegisterTransaction

    @k_2("authorize: 1")
    @f_2("api3/payment/account/transactions")
    suspend fun getPaymentTransactions(): y<ModelPaymentTransactions>

    @k_2("authorize: 1")
    @f_2("api3/payment/account/credits")
    suspend fun getCredits(): ModelCredits

    /**
     * Reads from api4 like getSubscriptionPackages, whereas the free and reactivated package lists
     * use api3 paths and return the list without y.
     */
    @k_2("authorize: 1")
    @f_2("api4/payment/packages")
    suspend fun getPaymentPackages(): y<List<ModelPaymentPackage>>

    /**
     * timesShown goes under the times_shown key and, being a non-null Int, is always sent.
     */
    @k_2("authorize: 1")
    @f_2("api4/payment/subscriptions")
    suspend fun getSubscriptionPackages(
        @t_2("times_shown") timesShown: Int
    ): y<List<ModelPaymentPackage>>

    @k_2("authorize: 1")
    @f_2("api3/payment/free-subscriptions")
    suspend fun getFreeSubscriptions(): List<ModelPaymentPackage>

    @k_2("authorize: 1")
    @f_2("api3/payment/reactivate-subscriptions")
    suspend fun getReactivatedSubscriptions(): List<ModelPaymentPackage>

    /**
     * The argument named int fills {position}; for example 3 gives api4/advertisment/place/3.
     */
    @k_2("authorize: 1")
    @f_2("api4/advertisment/place/{position}")
    suspend fun getAdForPosition(@s_2("position") int: Int): ModelAd

    /**
     * id fills {id} and type goes under the type key; the y<Unit> result carries no model.
     */
    @k_2("authorize: 1")
    @f_2("api4/advertisment/{id}/track")
    suspend fun trackAdvertisement(
        @s_2("id") int: Int,
        @t_2("type") type: Int
    ): y<Unit>

    /**
     * Unlike the e_2 payment posts, the coupon code is bound with t_2 rather than c_2.
     */
    @k_2("authorize: 1")
    @o_2("api3/payment/coupon")
    suspend fun redeemCoupon(@t_2("code") code: String): y<ModelCouponResponse>

    /*
      Profile Etc:
       */
    @k_2("authorize: 1")
    @f_2("api2/profile")
    suspend fun getProfileAt(
        @t_2("lat") latitude: Double?,
        @t_2("lng") longitude: Double?
    ): ModelProfile

    @k_2("authorize: 1")
    @f_2("api2/listpictures")
    suspend fun listPictures(): y<r_2>

    /**
     * removePicture and swapPictures both take a picture id under the id key, but only
     * removePicture wraps its reply in y.
     */
    @k_2("authorize: 1")
    @f_2("api2/removepicture")
    suspend fun removePicture(@t_2("id") id: Int): y<Unit>

    @k_2("authorize: 1")
    @f_2("api2/pictureswap")
    suspend fun swapPictures(@t_2("id") id: Int): ModelSuccess

    /**
     * Sends the ModelPostProfile body to api2/profile, the same path that getProfileAt and
     * getHyperDejavuProfile use with f_2 and deleteProfile uses with b_2; only the method
     * annotation and the parameters tell these four apart.
     */
    @k_2("authorize: 1")
    @o_2("api2/profile")
    suspend fun updateProfile(@a_2 profile: ModelPostProfile): y<ModelProfile>

    /**
     * Differs from getProfileAt by sending id and source instead of lat and lng, and by parsing
     * the reply as ModelHyperDejavu.
     */
    @k_2("authorize: 1")
    @f_2("api2/profile")
    suspend fun getHyperDejavuProfile(
        @t_2("id") id: Int,
        @t_2("source") source: String
    ): y<ModelHyperDejavu>

    @k_2("authorize: 1")
    @b_2("api2/profile")
    suspend fun deleteProfile(): ModelSuccess

    @k_2("authorize: 1")
    @f_2("api3/profile/visits")
    suspend fun getProfileVisits(): List<ModelRealmVisitor>

    /**
     * userId fills the path, and action is an Int? so callers may pass null.
     */
    @k_2("authorize: 1")
    @p_2("api3/profile/visit/{userId}/reveal")
    suspend fun revealProfileVisit(
        @s_2("userId") userId: Int,
        @t_2("action") action: Int?
    ): ModelSuccess

    /**
     * The body is a c0_2 built by the caller rather than a model class, as in reportAppClosed,
     * reportInstall, postBranch, likeItem, neutralizeVote, reportSpam, blockChat,
     * updateChatIdentity and markChatRead.
     */
    @k_2("authorize: 1")
    @o_2("api3/profile/report")
    suspend fun reportProfile(
        @a_2 body: c0_2
    ): y<ModelSuccess>

    @k_2("authorize: 1")
    @p_2("api3/closeapp")
    suspend fun reportAppClosed(@a_2 body: c0_2): y<Unit>

    @k_2("authorize: 1")
    @o_2("api3/install")
    suspend fun reportInstall(@a_2 body: c0_2): y<Unit>

    @k_2("authorize: 1")
    @o_2("api3/branch")
    suspend fun postBranch(@a_2 body: c0_2): y<Unit>

    @k_2("authorize: 1")
    @o_2("api2/flirtmessages/create")
    suspend fun createFlirtMessage(
        @a_2 body: ModelPostNote
    ): y<ModelFlirtMessageCreated>

    /**
     * fetchConfig and fetchConfigResponse send the same path, the same fixed os and version pairs
     * and the same four keys; this one returns the reply as a bare String, the other wraps it in
     * y.
     */
    @k_2("authorize: 1")
    @f_2("api2/config?os=android&version=9725")
    suspend fun fetchConfig(
        @t_2("last_change") lastChange: String,
        @t_2("language") language: String,
        @t_2("country") country: String,
        @t_2("unique_id") deviceID: String
    ): String

    @k_2("authorize: 1")
    @f_2("api2/config?os=android&version=9725")
    suspend fun fetchConfigResponse(
        @t_2("last_change") lastChange: String,
        @t_2("language") language: String,
        @t_2("country") country: String,
        @t_2("unique_id") deviceID: String
    ): y<String>

    /**
     * Fixed version, distributor and topic pairs sit in the path string; the seven arguments add
     * locale, regid, lat, lng, unique_id, device_model and os_version, with lat and lng nullable.
     */
    @k_2("authorize: 1")
    @f_2("api2/preferencesandroid?version=9725&distributor=spotted&topic=de.tallator.bibflirt")
    suspend fun sendDevicePreferences(
        @t_2("locale") locale: String,
        @t_2("regid") regid: String,
        @t_2("lat") lat: Double?,
        @t_2("lng") lng: Double?,
        @t_2("unique_id") uniqueId: String,
        @t_2("device_model") deviceModel: String,
        @t_2("os_version") osVersion: String
    ): y<ModelSuccess>

    @k_2("authorize: 1")
    @o_2("api2/register")
    suspend fun register(
        @a_2 body: ModelPostRequestPassword
    ): ModelSuccess

    /**
     * Shares api2/register with register, but uses f_2 instead of o_2, sends only the email key
     * and returns ModelAvailable.
     */
    @k_2("authorize: 1")
    @f_2("api2/register")
    suspend fun checkEmailAvailable(
        @t_2("email") email: String,
    ): ModelAvailable


    @k_2("authorize: 1")
    @f_2("api3/location/search")
    suspend fun searchLocation(
        @t_2("query") query: String,
        @t_2("lat") lat: Double?,
        @t_2("lng") lng: Double?,
        @t_2("extended") extended: Int?
    ): ModelSearchLocation

    /**
     * getCitiesNearby and searchCities share api3/citiesprediction; searchCities adds q and
     * countrycode and returns a bare list, while this one returns a list wrapped in y.
     */
    @k_2("authorize: 1")
    @f_2("api3/citiesprediction")
    suspend fun getCitiesNearby(
        @t_2("lat") latitude: Double?,
        @t_2("lng") longitude: Double?
    ): y<List<ModelCity>>

    @k_2("authorize: 1")
    @f_2("api3/citiesprediction")
    suspend fun searchCities(
        @t_2("q") query: String,
        @t_2("lat") latitude: Double?,
        @t_2("lng") longitude: Double?,
        @t_2("countrycode") countryCode: String
    ): List<ModelCity>

    @k_2("authorize: 1")
    @f_2("api3/notifications")
    suspend fun getNotifications(): y<ModelNotifications>

    @k_2("authorize: 1")
    @f_2("api3/myflirts")
    suspend fun getMyFlirts(): ModelMyFlirts

    @k_2("authorize: 1")
    @f_2("api3/flirt/popular")
    suspend fun getPopularNotes(): y<ModelPopularNotes>

    /**
     * Uses the same reply path as replyToFlirt but with f_2, spells the placeholder {flirtId}
     * instead of {flirt_id}, and parses the reply as ModelNoteChatId.
     */
    @k_2("authorize: 1")
    @f_2("api3/flirts/{flirtId}/reply")
    suspend fun getLantaRiaChat(
        @s_2("flirtId") int: Int
    ): y<ModelNoteChatId>

    /**
     * flirtId fills {flirt_id}, source is added beside the fixed makemoney and no-redirect pairs,
     * and the ModelLantaRia body is sent with them.
     */
    @k_2("authorize: 1")
    @o_2("api3/flirts/{flirt_id}/reply?makemoney=1&no-redirect=1")
    suspend fun replyToFlirt(
        @s_2("flirt_id") flirtId: Int,
        @t_2("source") source: String,
        @a_2 body: ModelLantaRia
    ): y<ModelLantaRiaResponse>

    @k_2("authorize: 1")
    @f_2("api3/chats/latest/{userId}")
    suspend fun getLatestChatId(
        @s_2("userId") userId: Int
    ): y<ModelChatId>

    /**
     * uri is spliced into api3/{uri}/vote/like, so "abc" gives api3/abc/vote/like; deleteItem,
     * neutralizeVote and reportSpam build their paths on the same api3/{uri} prefix.
     */
    @k_2("authorize: 1")
    @o_2("api3/{uri}/vote/like")
    suspend fun likeItem(
        @s_2("uri") uri: String,
        @a_2 body: c0_2
    ): y<ModelResult>

    @k_2("authorize: 1")
    @b_2("api3/{uri}")
    suspend fun deleteItem(
        @s_2("uri") uri: String
    ): y<Unit>

    @k_2("authorize: 1")
    @o_2("api3/{uri}/vote/neutralize")
    suspend fun neutralizeVote(
        @s_2("uri") uri: String,
        @a_2 body: c0_2
    ): y<ModelResult>

    @k_2("authorize: 1")
    @o_2("api3/{uri}/spam")
    suspend fun reportSpam(
        @s_2("uri") uri: String,
        @a_2 body: c0_2
    ): y<ModelResult>

    /**
     * Uses p_2 on a see sub-path, while getMatchOfTheDay calls api3/matchoftheday with an optional
     * allow_preview key.
     */
    @k_2("authorize: 1")
    @p_2("api3/matchoftheday/{userId}/see")
    suspend fun markMatchOfTheDaySeen(
        @s_2("userId") userId: Int
    ): ModelSuccess

    @k_2("authorize: 1")
    @f_2("api3/matchoftheday")
    suspend fun getMatchOfTheDay(
        @t_2("allow_preview") allowPreview: Int?
    ): y<ModelMatchOfTheDay>

    /**
     * Every filter argument is nullable, so callers may fill any subset of minage, maxage,
     * iinpeople, iinnotes, notetype, notesgenderto and the lat and lng position.
     */
    @k_2("authorize: 1")
    @f_2("api3/stream")
    suspend fun getStream(
        @t_2("background") background: Int?,
        @t_2("minage") minage: Int?,
        @t_2("maxage") maxage: Int?,
        @t_2("iinpeople") iinpeople: String?,
        @t_2("iinnotes") iinnotes: String?,
        @t_2("notetype") notetype: String?,
        @t_2("notesgenderto") notesgenderto: String?,
        @t_2("lat") lat: Double?,
        @t_2("lng") lng: Double?
    ): y<ModelHyperStream>

    /**
     * Four dejavu endpoints are keyed by userId: this one uses b_2, sendDirectMessage and
     * winkAtUser use o_2, and addDejavu uses p_2 with userId after an add segment plus a non-null
     * paid key.
     */
    @k_2("authorize: 1")
    @b_2("api3/dejavu/{userId}")
    suspend fun deleteDejavu(
        @s_2("userId") userId: Int
    ): y<ModelSuccess>

    @k_2("authorize: 1")
    @o_2("api3/dejavu/{userId}/directmessage")
    suspend fun sendDirectMessage(
        @s_2("userId") userId: Int,
        @a_2 body: ModelDirectMsgPost
    ): y<ModelDirectMsgAnswer>

    @k_2("authorize: 1")
    @o_2("api3/dejavu/{userId}/wink")
    suspend fun winkAtUser(
        @s_2("userId") userId: Int
    ): ModelWinkUser

    @k_2("authorize: 1")
    @p_2("api3/dejavu/add/{userId}")
    suspend fun addDejavu(
        @s_2("userId") userId: Int,
        @t_2("paid") paid: Int
    ): ModelSuccess

    @k_2("authorize: 1")
    @o_2("api3/feedback")
    suspend fun sendFeedback(
        @a_2 body: ModelPostFeedback
    ): y<Unit>

    /**
     * preview is a non-null Int key sent next to the ModelLikesPost body, and the reply is read as
     * ModelLikes.
     */
    @k_2("authorize: 1")
    @o_2("api3/flirt/votes")
    suspend fun postFlirtVotes(
        @t_2("preview") preview: Int,
        @a_2 body: ModelLikesPost
    ): y<ModelLikes>

    /**
     * getChats takes a Long after key, while getChatsPage pages the same path with an Int limit
     * and a Long offset.
     */
    @k_2("authorize: 1")
    @f_2("api3/chats")
    suspend fun getChats(
        @t_2("after") after: Long
    ): y<ModelGetChats>

    @k_2("authorize: 1")
    @b_2("api3/chats/{chatid}")
    suspend fun deleteChat(
        @s_2("chatid") id: Int
    ): y<ModelDeleteChat>

    @k_2("authorize: 1")
    @o_2("api3/chats/{chatid}/block")
    suspend fun blockChat(
        @s_2("chatid") id: Int,
        @a_2 body: c0_2
    ): y<Unit>

    @k_2("authorize: 1")
    @o_2("api3/chats/{chatid}/identity")
    suspend fun updateChatIdentity(
        @s_2("chatid") id: Int,
        @a_2 body: c0_2
    ): y<Unit>

    /**
     * Pages by Int limit and offset on api3, while getChatMessagesAfter uses api4 with a Long
     * after key and a {chatId} placeholder.
     */
    @k_2("authorize: 1")
    @f_2("api3/chats/{chatid}/messages")
    suspend fun getChatMessagesPage(
        @s_2("chatid") id: Int,
        @t_2("limit") limit: Int,
        @t_2("offset") offset: Int
    ): y<ModelGetChat>

    @k_2("authorize: 1")
    @f_2("api4/chats/{chatId}/messages")
    suspend fun getChatMessagesAfter(
        @s_2("chatId") id: Int,
        @t_2("after") after: Long
    ): y<ModelGetChat>

    @k_2("authorize: 1")
    @p_2("api3/chats/{chatid}/read")
    suspend fun markChatRead(
        @s_2("chatid") id: Int,
        @a_2 body: c0_2
    ): y<Unit>

    @k_2("authorize: 1")
    @f_2("api3/chats/{chatid}")
    suspend fun getChat(
        @s_2("chatid") id: Int
    ): y<ModelGetChat>

    /**
     * shouldQuickreply is a String? sent under quickreply, and the body is the same
     * ModelDirectMsgPost type that sendDirectMessage posts.
     */
    @k_2("authorize: 1")
    @o_2("api3/chats/{chatid}/messages")
    suspend fun postChatMessage(
        @s_2("chatid") id: Int,
        @a_2 body: ModelDirectMsgPost,
        @t_2("quickreply") shouldQuickreply: String?
    ): y<ModelPostChat>

    @k_2("authorize: 1")
    @f_2("api3/chats")
    suspend fun getChatsPage(
        @t_2("limit") limit: Int,
        @t_2("offset") offset: Long
    ): y<ModelGetChats>

    /**
     * The placeholder follows a colon inside one segment, so publicationId 42 gives
     * api3/publication:42.
     */
    @k_2("authorize: 1")
    @f_2("api3/publication:{publication_id}")
    suspend fun getPublication(
        @s_2("publication_id") publicationId: Long
    ): y<ModelHyperItemBase>

}
