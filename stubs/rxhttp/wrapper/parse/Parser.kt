// Stand-in for RxHttp's rxhttp.wrapper.parse.Parser (written from this project's callers).
package rxhttp.wrapper.parse

import java.io.IOException
import okhttp3.Response

interface Parser<T> {
    @Throws(IOException::class)
    fun onParse(response: Response): T
}
