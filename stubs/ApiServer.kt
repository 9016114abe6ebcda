// A stand-in for the app's API server, which can't be had here: it answers the app's paths on
// state loaded from a data file, at the server_url setting. One user grabs and submits.
package stubs

import com.google.protobuf.MessageLite
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.ReadTaskProto.*
import com.ralreza.prototype.data.proto.ResponseProto.Response
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI

class ApiServer(dataFile: File, url: String) {

    private class Envelope(val groupId: Int, val appearAt: Long, var hongBao: HongBao)

    private val groups = ArrayList<HongBaoGroup>()

    private val envelopes = HashMap<Int, Envelope>()

    private val items = LinkedHashMap<Int, ReadingItem>()

    private val rewards = HashMap<Int, Int>()

    private val grabbed = HashSet<Int>()

    private val submitted = HashSet<Int>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", URI(url).port), 0)

    init {
        val start = System.currentTimeMillis()
        for (line in dataFile.readLines()) {
            val fields = line.split(" ")
            val numbers = fields.map { it.toIntOrNull() ?: 0 }
            when (fields[0]) {
                "group" -> groups += HongBaoGroup.newBuilder().setId(numbers[1]).setExpireTime(now() + numbers[2])
                        .setName(fields.drop(3).joinToString(" ")).build()
                "hongbao" -> envelopes[numbers[1]] = Envelope(numbers[2], start + numbers[5] * 1000L,
                        HongBao.newBuilder().setId(numbers[1]).setAmount(numbers[3]).setCount(numbers[4]).build())
                "item" -> {
                    items[numbers[1]] = ReadingItem.newBuilder().setItemId(numbers[1]).setBasicUrl(fields[3])
                            .setTitle(fields.drop(4).joinToString(" ")).build()
                    rewards[numbers[1]] = numbers[2]
                }
            }
        }
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes()
            val reply = answer(exchange.requestURI.path.removePrefix("/"), body).toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun now() = (System.currentTimeMillis() / 1000).toInt()

    private fun reply(code: Int, msg: String = "", data: MessageLite? = null) = Response.newBuilder()
            .setCode(code)
            .setMsg(msg)
            .apply { if (data != null) setData(data.toByteString()) }
            .build()

    private fun ok(data: MessageLite? = null) = reply(1, data = data)

    private fun error(msg: String) = reply(2, msg)

    private fun Envelope.shown() = appearAt <= System.currentTimeMillis()

    private fun shown(groupId: Int) = envelopes.values.filter { it.groupId == groupId && it.shown() }
            .map { it.hongBao }.sortedByDescending { it.id }

    private fun answer(path: String, body: ByteArray): Response = when (path) {
        "hongBao/getGroupList" -> ok(HongBaoGroup.GroupList.newBuilder().addAllGroups(groups).build())
        "hongBao/qiangWenHao" -> {
            val group = groups.find { it.id == QueryRightRequest.parseFrom(body).id }
            when {
                group == null -> error("No such group")
                group.expireTime <= now() -> reply(0, data = QueryRightResponse.newBuilder()
                        .setMsg("${group.name} has ended").build())
                else -> ok()
            }
        }
        "hongBao/getList" -> {
            val request = HongBaoListRequest.parseFrom(body)
            val page = shown(request.groupId).filter { request.id == 0 || it.id < request.id }.take(10)
            ok(HongBao.HongBaoList.newBuilder().addAllHongbaos(page).build())
        }
        "hongBao/getLeast" -> {
            val request = HongBaoListRequest.parseFrom(body)
            shown(request.groupId).firstOrNull { it.id > request.id }?.let { ok(it) } ?: error("Nothing new")
        }
        "hongBao/qiang" -> {
            val id = QiangHongBaoRequest.parseFrom(body).id
            val envelope = envelopes[id]?.takeIf { it.shown() }
            val hongBao = envelope?.hongBao
            when {
                hongBao == null -> error("No such envelope")
                id in grabbed -> error("Already grabbed")
                hongBao.count == 0 -> error("None left")
                else -> {
                    // The remaining amount split over the remaining count; the last share takes the rest.
                    val share = if (hongBao.count == 1) hongBao.amount else hongBao.amount / hongBao.count
                    envelope.hongBao = hongBao.toBuilder().setAmount(hongBao.amount - share).setCount(hongBao.count - 1).build()
                    grabbed += id
                    ok(QiangHongBaoResponse.newBuilder().setAmount(share).build())
                }
            }
        }
        "reading/getItems" -> ok(ReadingItem.ReadingItemList.newBuilder().addAllItems(items.values).build())
        "reading/getTask" -> rewards[ReadTaskRequest.parseFrom(body).id]
                ?.let { ok(ReadingTask.newBuilder().setReward(it).build()) } ?: error("No such task")
        "reading/submit" -> {
            val id = SubmitTaskRequest.parseFrom(body).id
            when {
                id !in rewards -> error("No such task")
                !submitted.add(id) -> error("Already submitted")
                else -> ok(SubmitTaskResponse.newBuilder().setReward(rewards[id]!!).build())
            }
        }
        else -> error("Unknown path $path")
    }
}

fun main(args: Array<String>) {
    val strings = File("src/main/res/values/strings.xml").readText()
    val url = Regex("name=\"server_url\">([^<]+)<").find(strings)!!.groupValues[1]
    ApiServer(File(args.getOrElse(0) { "stubs/data.txt" }), url).start()
    println("Serving $url")
}
