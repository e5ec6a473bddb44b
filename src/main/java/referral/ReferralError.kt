package referral

/** An error of a Branch session start: Branch's message and error code. */
class ReferralError(val message: String?, val code: Int) {
    override fun toString() = "ReferralError($code, $message)"
}
