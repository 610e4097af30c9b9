package app.network.json

import Ea.M_2
import Ea.k_2
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import app.util3.d_2
import bytes.e_2
import bytes.f

class JsonRequestBodyConverter<T> constructor(
    private val gson: Gson, private val adapter: TypeAdapter<T>
) : k_2<T, M_2> {
    /**
     * Writes value as UTF-8 JSON through the adapter into an in-memory buffer, then wraps those
     * bytes with MEDIA_TYPE.
     */
    override fun convert(value: T): M_2 {
        val buffer = f()
        val writer = OutputStreamWriter(e_2(buffer), UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing flushes the writer chain, so the buffer holds every byte before it is read.
        jsonWriter.close()
        val content = buffer.I(buffer.b)
        return M_2(MEDIA_TYPE, content)
    }

    companion object {
        val MEDIA_TYPE = d_2.i("application/json; charset=UTF-8")
        val UTF_8 = Charset.forName("UTF-8")
    }
}
