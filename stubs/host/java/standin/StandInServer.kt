// Stand-in: a local HTTP server on 127.0.0.1 doing the work of the two outside servers the app
// names: the matting server (picupapi.tukeli.net) and the Baidu AI server (aip.baidubce.com).
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.abs

object StandInServer {
    private val tokens = ConcurrentHashMap.newKeySet<String>()

    /** Starts the server once per JVM; returns its base url "http://127.0.0.1:<port>". */
    @Synchronized
    fun start(): String = System.getProperty("standin.url") ?: run {
        System.setProperty("java.awt.headless", "true")
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        mapOf<String, (HttpExchange) -> Unit>(
            "/api/v1/matting" to ::matting, "/oauth/2.0/token" to ::token,
            "/rest/2.0/image-classify/v1/body_seg" to ::bodySeg
        ).forEach { (path, handle) -> server.createContext(path) { ex -> try { handle(ex) } finally { ex.close() } } }
        server.executor = Executors.newFixedThreadPool(4)
        server.start()
        "http://127.0.0.1:${server.address.port}".also { System.setProperty("standin.url", it) }
    }

    private fun matting(ex: HttpExchange) {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"') ?: ""
        val body = String(ex.requestBody.readBytes(), Charsets.ISO_8859_1)
        val part = body.split("--$boundary").firstOrNull { it.substringBefore("\r\n\r\n").contains("name=\"file\"") }
        val bytes = part?.substringAfter("\r\n\r\n")?.removeSuffix("\r\n")?.toByteArray(Charsets.ISO_8859_1)
        val png = bytes?.let { cutOut(it) }
        if (png == null) reply(ex, 400, """{"code":400,"msg":"file is not a picture"}""")
        else reply(ex, 200, """{"code":0,"msg":"ok","data":{"imageBase64":"$png"}}""")
    }

    private fun token(ex: HttpExchange) {
        val form = parseForm(String(ex.requestBody.readBytes(), Charsets.ISO_8859_1))
        // Only grant_type is checked here; client_id and client_secret are ignored, whereas
        // Baidu's token endpoint rejects missing or wrong credentials.
        if (form["grant_type"] != "client_credentials") return reply(ex, 400, """{"error":"unsupported_grant_type"}""")
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens.add(token)
        reply(ex, 200, """{"access_token":"$token","expires_in":2592000}""")
    }

    private fun bodySeg(ex: HttpExchange) {
        val image = parseForm(String(ex.requestBody.readBytes(), Charsets.ISO_8859_1))["image"] ?: ""
        val token = parseForm(ex.requestURI.rawQuery ?: "")["access_token"] ?: ""
        if (token !in tokens) return reply(ex, 200, """{"error_code":110,"error_msg":"Access token invalid or no longer valid"}""")
        val png = runCatching { Base64.getMimeDecoder().decode(image) }.getOrNull()?.let { cutOut(it) }
        if (png == null) reply(ex, 200, """{"error_code":216201,"error_msg":"image format error"}""")
        else reply(ex, 200, """{"foreground":"$png"}""")
    }

    private fun parseForm(s: String): Map<String, String> = s.split("&").filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }

    /** Base64 PNG of the picture with the colour dominating its border made transparent; null if not a picture. */
    private fun cutOut(bytes: ByteArray): String? {
        // The cut-out only clears the colour that dominates the border, unlike Baidu's body
        // segmentation, which finds the person with a trained model.
        val img = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull() ?: return null
        val w = img.width
        val h = img.height
        val border = (0 until w).flatMap { listOf(img.getRGB(it, 0), img.getRGB(it, h - 1)) } +
            (0 until h).flatMap { listOf(img.getRGB(0, it), img.getRGB(w - 1, it)) }
        val bg = border.groupingBy { it and 0xF0F0F0 }.eachCount().maxByOrNull { it.value }!!.key or 0x080808
        val out = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        for (y in 0 until h) for (x in 0 until w) {
            val p = img.getRGB(x, y)
            val near = (0..16 step 8).all { abs((p shr it and 0xFF) - (bg shr it and 0xFF)) <= 24 }
            out.setRGB(x, y, if (near) p and 0xFFFFFF else p)
        }
        val png = ByteArrayOutputStream()
        ImageIO.write(out, "png", png)
        return Base64.getEncoder().encodeToString(png.toByteArray())
    }

    private fun reply(ex: HttpExchange, code: Int, json: String) {
        val bytes = json.toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json;charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
