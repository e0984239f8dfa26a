// Stand-in for the outside HTTPS servers that the app calls: the domain-list mirrors and the streaming sites,
// Telegram's Bot API (api.telegram.org) and the public-IP services ipapi.co and api.ipify.org. One HTTPS server
// on 127.0.0.1:443 that answers by the Host header from a folder of sites. The JVM reaches it through its hosts
// file (-Djdk.net.hosts.file=stubs/hosts) and trusts it through the trust store (-Djavax.net.ssl.trustStore),
// a self-signed certificate for the names in that hosts file, which start() makes with keytool.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubServer {
    /** The texts of the Telegram messages received since the last call of [serve]. */
    val messages: MutableList<String> = CopyOnWriteArrayList()

    @Volatile
    private var sites = File("stubs/sites")
    private var server: HttpsServer? = null

    /**
     * Serves [folder] from now on: `<host>/status` holds the HTTP status that a host answers every request with,
     * `<host><path>` the file that it serves (index.html for a folder), and `countries.properties` maps the
     * callers' addresses to the countries that ipapi.co names.
     */
    @Synchronized
    fun serve(folder: File) {
        sites = folder
        messages.clear()
        if (server == null) server = start()
    }

    private fun start(): HttpsServer {
        val store = System.getProperty("javax.net.ssl.trustStore")
        val password = System.getProperty("javax.net.ssl.trustStorePassword")
        val names = File(System.getProperty("jdk.net.hosts.file")).readLines()
            .flatMap { it.substringBefore('#').trim().split(Regex("\\s+")).drop(1) }
        File(store).apply { parentFile?.mkdirs(); delete() }
        val keytool = ProcessBuilder(
            "${System.getProperty("java.home")}/bin/keytool", "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
            "-keystore", store, "-storetype", "PKCS12", "-storepass", password, "-dname", "CN=stub",
            "-validity", "2", "-ext", "SAN=" + names.joinToString(",") { "dns:$it" }
        ).inheritIO().start()
        check(keytool.waitFor() == 0) { "keytool failed" }

        val keys = KeyStore.getInstance("PKCS12").apply { FileInputStream(store).use { load(it, password.toCharArray()) } }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keys, password.toCharArray()) }.keyManagers
        val tls = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        return HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            createContext("/") { exchange -> exchange.use { answer(it) } }
            start()
        }
    }

    private fun answer(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val path = exchange.requestURI.path
        val caller = exchange.remoteAddress.address.hostAddress
        val status = File(sites, "$host/status")
        when {
            status.isFile -> reply(exchange, status.readText().trim().toInt(), "")
            host == "api.telegram.org" && exchange.requestMethod == "POST" && path.matches(Regex("/bot[^/]+/sendMessage")) -> {
                // Only query-string parameters are read and any bot token passes; Telegram's Bot
                // API also takes parameters from the request body and rejects unknown tokens.
                val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                    .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                val text = query["text"].orEmpty()
                messages += text
                println("Telegram message to chat ${query["chat_id"]}:\n$text\n")
                // Telegram's reply also carries the sent message under result; this one holds only
                // ok.
                reply(exchange, 200, """{"ok":true}""")
            }
            host == "ipapi.co" && path == "/json/" -> {
                val countries = Properties()
                File(sites, "countries.properties").takeIf { it.isFile }?.reader()?.use { countries.load(it) }
                val country = countries.getProperty(caller)?.let { ""","country_name":"$it"""" }.orEmpty()
                // ipapi.co answers with many more fields, such as city and region; here only ip
                // and, when mapped, country_name.
                reply(exchange, 200, """{"ip":"$caller"$country}""")
            }
            // The query is ignored, so format=json still gives the bare address, while ipify then
            // answers in JSON.
            host == "api.ipify.org" -> reply(exchange, 200, caller)
            else -> {
                val file = File(sites, host + path).let { if (it.isDirectory) File(it, "index.html") else it }
                if (file.isFile) reply(exchange, 200, file.readText()) else reply(exchange, 404, "")
            }
        }
    }

    private fun reply(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }
}
