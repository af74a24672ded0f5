// Part of the server stand-in (stubs/server, see README): runs Debian's mosquitto as the MQTT 5
// broker over TLS with the stand-in's certificate, accepting only the credentials the stand-in
// issued (password file, reloaded on SIGHUP), each user reading only its own topic; the stand-in
// publishes pushed messages through it.
package com.zenrorel.stub

import com.hivemq.client.mqtt.MqttClient
import com.hivemq.client.mqtt.datatypes.MqttQos
import com.hivemq.client.mqtt.mqtt5.Mqtt5BlockingClient
import okhttp3.tls.HeldCertificate
import java.io.File
import java.security.KeyStore
import java.util.UUID
import javax.net.ssl.TrustManagerFactory

class Broker(private val dir: File, val port: Int) {
    private val passwd = File(dir, "mosquitto.passwd")
    private val publisherPassword = UUID.randomUUID().toString()
    private lateinit var process: Process
    private lateinit var publisher: Mqtt5BlockingClient

    fun start(cert: HeldCertificate, trust: KeyStore) {
        dir.mkdirs()
        File(dir, "broker.crt").writeText(cert.certificatePem())
        File(dir, "broker.key").writeText(cert.privateKeyPkcs8Pem())
        passwd.delete()
        run("mosquitto_passwd", "-c", "-b", passwd.path, PUBLISHER, publisherPassword)
        val acl = File(dir, "mosquitto.acl")
        acl.writeText("user $PUBLISHER\ntopic write $TOPIC_ROOT/#\n\npattern read $TOPIC_ROOT/%u/messages\n")
        val conf = File(dir, "mosquitto.conf")
        conf.writeText(
            "listener $port 127.0.0.1\ncertfile $dir/broker.crt\nkeyfile $dir/broker.key\n" +
                "allow_anonymous false\npassword_file ${passwd.path}\n" +
                "acl_file ${acl.path}\npersistence false\n",
        )
        process = ProcessBuilder("mosquitto", "-c", conf.path)
            .redirectErrorStream(true)
            .redirectOutput(File(dir, "mosquitto.log"))
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        publisher = MqttClient.builder().useMqttVersion5().identifier("stub-publisher")
            .serverHost("localhost").serverPort(port)
            .sslConfig().trustManagerFactory(
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trust) },
            ).applySslConfig()
            .simpleAuth().username(PUBLISHER).password(publisherPassword.toByteArray()).applySimpleAuth()
            .automaticReconnectWithDefaultConfig()
            .buildBlocking()
        repeat(50) {
            try {
                publisher.connect()
                return
            } catch (e: Exception) {
                Thread.sleep(100)
            }
        }
        error("mosquitto did not accept the publisher on port $port")
    }

    @Synchronized
    fun addUser(username: String, password: String) {
        run("mosquitto_passwd", "-b", passwd.path, username, password)
        run("kill", "-HUP", process.pid().toString())
        Thread.sleep(300)
    }

    fun topicOf(username: String) = "$TOPIC_ROOT/$username/messages"

    fun publish(topic: String, payload: ByteArray) {
        publisher.publishWith().topic(topic).qos(MqttQos.AT_LEAST_ONCE).payload(payload).send()
    }

    private fun run(vararg command: String) {
        val p = ProcessBuilder(*command).redirectErrorStream(true).start()
        val out = p.inputStream.readBytes().decodeToString()
        check(p.waitFor() == 0) { "${command.first()} failed: $out" }
    }

    companion object {
        private const val PUBLISHER = "stub-publisher"
        private const val TOPIC_ROOT = "zenrorel"
    }
}
