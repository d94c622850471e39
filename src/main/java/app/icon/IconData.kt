package app.icon

/**
 * An icon read from an archive: the entry's path, its kind (0 = image file) and its bytes.
 */
class IconData(val path: String, val type: Int, val data: ByteArray?)
