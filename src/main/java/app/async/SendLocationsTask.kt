package app.async

/**
 * The job that uploads the collected locations (`POST api2/tracking`); its work is the
 * execute() extension in SendLocationsContinuation.kt.
 */
object SendLocationsTask {
    suspend fun sendLocations() = execute()
}
