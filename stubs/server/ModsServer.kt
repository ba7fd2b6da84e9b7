// Stand-in for the mods API server, which can't be had here: a MockWebServer on this machine that
// computes every answer from mods.json beside this file and the request. GET /getAllAds gives the
// ads flag as plain text, GET /modsAll?page=N page N of the mods, POST /pageAll the stored mod with
// the posted url, GET /files/NAME that file's bytes; anything else is 404.
package com.norrito.mods.allmods.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.util.concurrent.TimeUnit

class ModsServer : Dispatcher() {
    private val folder = File("stubs/server")
    private val server = MockWebServer().also { it.dispatcher = this }
    val url = server.url("/").toString()
    private val data = Gson().fromJson(File(folder, "mods.json").readText().replace("{base}/", url), JsonObject::class.java)
    private val mods = data.getAsJsonArray("mods").toList()
    var ads = data["ads"].asBoolean
    /** Milliseconds that the ads flag's answer waits before it is sent. */
    var delay = 0L

    override fun dispatch(request: RecordedRequest): MockResponse {
        val requestUrl = request.requestUrl!!
        val file = File(folder, requestUrl.encodedPath)
        return when {
            requestUrl.encodedPath == "/getAllAds" -> MockResponse().setBody(ads.toString()).setHeadersDelay(delay, TimeUnit.MILLISECONDS)
            requestUrl.encodedPath == "/modsAll" -> {
                val page = requestUrl.queryParameter("page")!!.toInt()
                json(mods.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE))
            }
            requestUrl.encodedPath == "/pageAll" -> {
                val posted = Gson().fromJson(request.body.readUtf8(), JsonObject::class.java)
                mods.find { it.asJsonObject["url"] == posted["url"] }?.let { json(it) } ?: notFound()
            }
            requestUrl.encodedPath.startsWith("/files/") && file.isFile -> MockResponse().setBody(Buffer().write(file.readBytes()))
            else -> notFound()
        }
    }

    private fun json(value: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(Gson().toJson(value))

    private fun notFound() = MockResponse().setResponseCode(404)

    companion object {
        const val PAGE_SIZE = 3
    }
}
