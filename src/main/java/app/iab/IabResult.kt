package app.iab

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those via [mResponse] and [message],
 * respectively. You can also inquire whether a result is a success or a
 * failure via [success] and [failure].
 */
class IabResult(
        val mResponse: Int,
        message: String?
) {
    val message: String
    /**
     * Only response code 0 counts as success; any other value, negative or positive, is a failure.
     */
    val success: Boolean
        get() = mResponse == 0

    val failure: Boolean
        get() = !success

    init {

        // A null or blank message falls back to the response description; otherwise it is
        // appended, e.g. "Bad token (response: <desc>)".
        this.message = if (message == null || message.isBlank())
            IabHelper.getResponseDesc(mResponse)
        else
            message + " (response: " + IabHelper.getResponseDesc(mResponse) + ")"
    }

    override fun toString(): String {
        return "IabResult{mResponse=$mResponse, mMessage='$message'}"
    }

}
