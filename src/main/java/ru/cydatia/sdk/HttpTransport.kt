/*
 * Sends request bodies as gzip-compressed POSTs and makes plain GETs over HttpURLConnection. Both
 * calls first check the shared Throttle circuit breaker and read their timeouts from SdkConfig on
 * every call. In send, a body goes from data to UTF-8 bytes or encrypted Base64 text, then through
 * gzip, then to the output stream. fetch instead returns the status and body of any response as a
 * Response. An IOException in either call is recorded with Throttle.recordFailure and rethrown as
 * ServerError, and the connection is disconnected on every exit.
 */
package ru.cydatia.sdk

import android.util.Base64
import android.util.Log

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.zip.GZIPOutputStream

import javax.net.ssl.HttpsURLConnection

import ru.cydatia.sdk.exc.ServerError

object HttpTransport {
    @JvmStatic
    @JvmOverloads
    @Throws(ServerError::class)
    fun send(url: URL, data: String, encrypt: Boolean = false): String {
        // This check runs before any encoding or network work, so while the breaker is active no
        // connection is opened and no failure is recorded.
        if (Throttle.getInstance().isActive()) {
            throw ServerError("CircuitBreaker is active")
        }

        // Only the exact string "enabled" logs the payload; the default "disabled", or any other
        // value, keeps it out of logcat.
        if (SdkConfig.getValue(ConfigurationKey.LOG_SENT_DATA) == "enabled") {
            Log.d("Cybertonica", "Cybertonica: $data")
        }

        var connection: HttpURLConnection? = null
        var timestamp: Long
        try {
            var dataBytes = data.toByteArray(Charset.forName("UTF-8"))
            // With encrypt set, the plain UTF-8 body is replaced by the Base64 text of nonce plus
            // ciphertext. Gzip runs last, on the Base64 characters when encrypting.
            if (encrypt) {
                dataBytes = encrypt(data).toByteArray()
            }
            dataBytes = gzip(dataBytes)
            // Timeouts are configured in seconds and multiplied by 1000 below, so the default "30"
            // becomes 30000 ms for both read and connect.
            val readTimeout = ConfigParser.parseInt(SdkConfig.getValue(ConfigurationKey.SERVER_READ_TIMEOUT))
            val connectionTimeout =
                ConfigParser.parseInt(SdkConfig.getValue(ConfigurationKey.SERVER_CONNECTION_TIMEOUT))
            connection = url.openConnection() as HttpURLConnection
            configureConnection(connection)
            connection.setRequestProperty("Accept-Encoding", "")
            connection.setRequestProperty("connection", "keep-alive")
            connection.readTimeout = readTimeout * 1000
            connection.connectTimeout = connectionTimeout * 1000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Encoding", "gzip")
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")

            if (Reporter.getInstance().isEnglishPreferred()) {
                connection.setRequestProperty("Accept-Language", "en")
            }

            val requestOutputStream = connection.outputStream
            // The timer starts after the output stream is obtained, so the logged time covers
            // writing the body and waiting for the status code.
            timestamp = System.currentTimeMillis()
            requestOutputStream.write(dataBytes)
            requestOutputStream.close()
            connection.connect()
            val status = connection.responseCode
            val time = System.currentTimeMillis() - timestamp
            // The name is fully qualified so that the SDK's own Log is used rather than the
            // imported android.util.Log; the size logged is the compressed byte count.
            ru.cydatia.sdk.Log.debug("${url.path} ${dataBytes.size} bytes, status code $status in $time ms")

            // Any status above 300 reads errorStream (empty when it has none) and throws
            // ServerError carrying the code and body. Other codes return the body from inputStream.
            if (status > 300) {
                val response = connection.errorStream?.bufferedReader()?.readText() ?: ""
                throw ServerError(
                        "Cannot send data to ${url.path}: server response $status, $response",
                        status
                )
            } else {
                return connection.inputStream.bufferedReader().readText()
            }
        } catch (e: IOException) {
            // Only IOExceptions, such as connect, timeout or stream errors, count toward the
            // breaker, and the cause is kept inside the ServerError.
            Throttle.getInstance().recordFailure()
            throw ServerError("Cannot send data to ${url.path}", e)
        } finally {
            connection?.disconnect()
        }
    }

    @JvmStatic
    @Throws(ServerError::class)
    fun fetch(url: URL): Response {
        if (Throttle.getInstance().isActive()) {
            throw ServerError("CircuitBreaker is active")
        }

        var connection: HttpURLConnection? = null
        try {
            val readTimeout = ConfigParser.parseInt(SdkConfig.getValue(ConfigurationKey.SERVER_READ_TIMEOUT))
            val connectionTimeout =
                ConfigParser.parseInt(SdkConfig.getValue(ConfigurationKey.SERVER_CONNECTION_TIMEOUT))
            connection = url.openConnection() as HttpURLConnection
            configureConnection(connection)
            connection.setRequestProperty("connection", "keep-alive")
            connection.readTimeout = readTimeout * 1000
            connection.connectTimeout = connectionTimeout * 1000
            connection.requestMethod = "GET"
            connection.connect()
            val status = connection.responseCode
            // Unlike send, an error status does not throw here: the caller gets the code together
            // with the error body, or empty text when errorStream is null.
            return if (status > 300) {
                val text = connection.errorStream?.bufferedReader()?.readText() ?: ""
                Response(status, text)
            } else {
                val text = connection.inputStream.bufferedReader().readText()
                Response(status, text)
            }
        } catch (e: IOException) {
            Throttle.getInstance().recordFailure()
            throw ServerError("Cannot send data to ${url.path}", e)
        } finally {
            connection?.disconnect()
        }
    }

    class Response(val code: Int, val text: String)

    /**
     * The 32-byte key is the SHA-256 of "clientKey:sessionId", so it changes with each process's
     * session id. A fresh random 12-byte nonce is placed before the ciphertext, and the whole is
     * Base64-encoded with no line breaks. For example, a 100-byte input becomes 112 bytes, which
     * encode to 152 characters.
     */
    private fun encrypt(input: String): String {
        /**
         * clientKey must be set before any encrypted send. If it is null this throws
         * NullPointerException, which is not an IOException and so passes through send's catch.
         */
        val clientKey = SdkConfig.clientKey!!
        val sessionId = SdkConfig.sessionId
        val md = MessageDigest.getInstance("SHA-256")
        md.update("$clientKey:$sessionId".toByteArray())
        val key = md.digest()
        val nonce = ByteArray(12)
        SecureRandom().nextBytes(nonce)
        val inputBytes = input.toByteArray()
        val encrypted = ByteArray(inputBytes.size)
        StreamCipher(key, nonce, 0).encrypt(encrypted, inputBytes, inputBytes.size)
        val outputBytes = ByteArray(nonce.size + encrypted.size)
        val output = ByteBuffer.wrap(outputBytes)
        output.put(nonce)
        output.put(encrypted)
        return Base64.encodeToString(output.array(), Base64.NO_WRAP)
    }

    /**
     * close must run before toByteArray, because GZIPOutputStream writes its final block and
     * trailer only on finish or close; reading bos earlier would give truncated data.
     */
    @Throws(IOException::class)
    private fun gzip(input: ByteArray): ByteArray {
        val bos = ByteArrayOutputStream()
        val gzip = GZIPOutputStream(bos)
        gzip.write(input)
        gzip.flush()
        gzip.close()
        bos.close()
        return bos.toByteArray()
    }

    private fun configureConnection(connection: HttpURLConnection) {
        if (connection is HttpsURLConnection) {
            // HTTPS connections currently get no extra setup
        }
    }
}
