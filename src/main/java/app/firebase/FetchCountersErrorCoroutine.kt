package app.firebase

class FetchCountersErrorCoroutine(private val error: Throwable) {
    suspend operator fun invoke() {
        df.a_2.o()
        df.a_2.b(error.message)
        // The failure is only logged here. It is not rethrown.
        df.a_2.g("FetchAndGetCountersUseCase error: %s", error.message)
    }
}
