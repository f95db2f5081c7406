package epic.mychart.android.library.utilities

import android.net.Uri

/**
 * Changes to links.
 */
object UriUtil {
    /** The link with the query parameter set to value, replacing any value it had; null for no link. */
    @JvmStatic
    fun replaceQueryParameter(uri: Uri?, name: String, value: String): Uri? {
        uri ?: return null
        val builder = uri.buildUpon().clearQuery()
        // The other parameters come back with all their repeated values. Every old value of name
        // is dropped.
        uri.queryParameterNames.filter { it != name }.forEach { key -> uri.getQueryParameters(key).forEach { builder.appendQueryParameter(key, it) } }
        // The parameter goes last. For example, ?a=1&b=2&a=3 with a set to x gives ?b=2&a=x.
        return builder.appendQueryParameter(name, value).build()
    }
}
