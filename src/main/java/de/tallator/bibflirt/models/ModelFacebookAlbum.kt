/*
 * Nests album data in layers: an album holds a list of entries, each entry may have a cover photo
 * and photos, and each photo may list images.
 */
package de.tallator.bibflirt.models

class ModelFacebookAlbum(val albums: Album = Album()) {
    class Album(val data: List<AlbumData> = ArrayList())

    /**
     * Every parameter has a default, so an empty entry has id 0, count 0 and null fields.
     */
    class AlbumData(val id: Long = 0,
                    val count: Int = 0,
                    val name: String? = null,
                    val cover_photo: CoverPhoto? = null,
                    val photos: Photos? = null) {
        class CoverPhoto(val picture: String? = null)

        class Photos(val data: List<PhotoData> = ArrayList()) {
            class PhotoData(val source: String? = null,
                            val picture: String? = null,
                            val images: List<Images>? = null) {
                class Images(val source: String? = null)
            }
        }
    }
}
