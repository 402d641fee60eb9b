/*
 * Sends framed messages over a socket. sendMSG queues a message, and a coroutine started at
 * construction drains the queue each pass, prefixes every body with its two-byte big-endian length
 * and writes the batch, pausing 100 ms when nothing is queued. sendNow skips the queue and writes
 * one frame on the caller's thread. Both paths write through FlushAsync, and a write failure marks
 * the writer failed, closes the stream and asks SocketController to restart, after which sends are
 * dropped and report false.
 */
package com.dramenia.client.socket

import com.dramenia.base.threadpool.SocketPoolHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import java.io.OutputStream
import java.net.Socket
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException

class MSGWriter(var socket: Socket) {

    /**
     * Opened once; FlushAsync also locks on it so frames from the loop and from sendNow stay
     * whole.
     */
    private val writer: OutputStream = socket.getOutputStream()

    @Volatile
    private var _is_error: Boolean = false

    fun isError() = _is_error

    /**
     * Messages waiting for the next pass; its lock is separate from the writer lock and is
     * released before writing, so queueing never waits on a slow write.
     */
    private var _list = ArrayList<BasicMessage>()

    /**
     * 异步循环任务
     * 不断获取队列中的待发送消息组装后一次性发送
     * 发送的消息现在仍然是逐条将长度信息附加在头部后打包发送
     */
    private var sendCircleJob: Job? = null

    /**
     * Pause in milliseconds when nothing is queued, so a message from sendMSG can wait about this
     * long before it is written.
     */
    private var DEFAULT_SLEEP_TIME = 100

    init {
        // Requests a 128 KiB send buffer before the loop begins writing.
        socket.setSendBufferSize(131072)
        sendCircle()
    }

    /**
     * Only the first call cancels the loop and closes the stream; later calls do nothing.
     */
    fun setError() {
        if (!_is_error) {
            _is_error = true
            sendCircleJob?.cancel()
            try {
                writer.close()
            } catch (ex: Exception) {
            } catch (er: Error) {
            }
        }
    }

    /**
     * Writes on the calling thread. Each buffer was allocated to exactly its frame size, so
     * array() holds the whole frame. sendNow and the send loop write under one lock, so their
     * frames never interleave.
     */
    private fun FlushAsync(buffers:ArrayList<ByteBuffer>) {
        try
        {
            if (!_is_error) synchronized(writer) {
                buffers.forEach {
                    writer.write(it.array())
                }
                writer.flush()
            }
        }
        catch (ex:CancellationException)
        {//协程被动取消
        }
        catch (ex: Exception) {
            restartSocket()
        } catch (ex: OutOfMemoryError) {

        }
        catch (ec: Error) {
            restartSocket()
        }
    }

    /**
     * 不断获取队列中的待发送消息组装后一次性发送
     *
     * 发送的消息现在仍然是逐条将长度信息附加在头部后打包发送
     */
    private fun sendCircle() {
        sendCircleJob = CoroutineScope(
            SocketPoolHolder.socketPool
                    + SupervisorJob()
        )
            .launch {
                try {

                    while (!_is_error) {
                        ensureActive()//thread detect,actively cancel this job if the coroutine was cancelled

                        val sendDataList = ArrayList<ByteBuffer>()

                        //从待发队列中获取消息一次性发送
                        synchronized(_list) {
                            // Copying and clearing under one lock means a message queued during a
                            // pass goes out in the next pass, neither twice nor lost.
                            _list.forEach {
                                val message = it.GetData()
                                val length = message.size.toShort()
                                // For example, a 5-byte body gives a 7-byte buffer: 0x00 0x05,
                                // then the 5 bytes. The length is sent unsigned, up to 65535.
                                sendDataList.add(
                                    ByteBuffer.allocate(message.size + 2).putShort(length)
                                        .put(message)
                                )
                            }
                            _list.clear()
                        }

                        if (sendDataList.size <= 0) {
                            delay(DEFAULT_SLEEP_TIME.toLong()) // have nothing to send, then pause
                            continue;
                        }

                        // Runs after the queue lock is released, so sendMSG callers are not held
                        // up by the write.
                        FlushAsync(sendDataList)
                    }

                } catch (ex:CancellationException)
                {//协程被动取消
                }
                catch (ex: Exception) {
                    restartSocket()
                } catch (ex: OutOfMemoryError) {

                }
                catch (ec: Error) {
                    restartSocket()
                }

            }
    }

    /**
     * Marks the writer failed before the restart so the loop exits and later sends return false.
     */
    private fun restartSocket() {
        setError()
        SocketController.restart()
    }

    //内部阻塞，一次只能发一条
    fun sendNow(m: BasicMessage?):Boolean {

        // Builds the same frame as the loop; a null message sends nothing.
        if (!_is_error && m != null) {
            val list = ArrayList<ByteBuffer>()
            val data = m.GetData()
            val length = data.size.toShort()
            list.add(
                ByteBuffer.allocate(data.size + 2).putShort(length)
                    .put(data)
            )
            FlushAsync(list)
        }

        // False when the writer had already failed or this write failed.
        return !isError()
    }

    /**
     * Only queues; true means the writer was healthy at that moment, not that the message was
     * sent, and after an error the message is dropped.
     */
    fun sendMSG(m: BasicMessage): Boolean {

        if (!_is_error) {
            synchronized(_list) {
                _list.add(m)
            }
        }

        return !_is_error
    }

}
