/*
 * Receives framed messages from a socket. A coroutine started at construction copies whatever
 * bytes arrive into a shared byte queue, and Read() later cuts that queue into frames, each a
 * two-byte big-endian length followed by that many body bytes, and wraps each body in a
 * BasicMessage. The queue, guarded by its own monitor, is the only hand-off between the reading
 * coroutine and callers, and bodyLength carries a parsed header across calls until its body has
 * fully arrived. After setError() the loop stops, the stream is closed and every reading method
 * returns nothing; a read failure also asks SocketController to restart.
 */
package com.dramenia.client.socket

import com.dramenia.base.threadpool.SocketPoolHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import java.io.InputStream
import java.net.Socket
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.CancellationException

class MSGReader(var socket: Socket) {

    /**
     * Obtained once at construction; closing it in setError makes a read blocked in the loop
     * throw, so the loop can end.
     */
    private val inputReader: InputStream = socket.getInputStream()

    @Volatile
    private var _is_error: Boolean = false

    /**
     * Bytes received but not yet parsed, oldest first; every access locks this object.
     */
    private var _list : Queue<Byte> = LinkedList()

    fun isError() = _is_error

    /**
     * Only the first call cancels the job and closes the stream; the flag is set before either
     * step, so a failure in them still leaves the reader marked failed.
     */
    fun setError() {

        if (!_is_error) {
            _is_error = true
            //cancel async read job
            try {
                LoadAsyncJob?.cancel()
            } catch (e: Exception) {
            }
            try {
                inputReader.close()
            } catch (e: Exception) {
            } catch (e: Error) {
            }
        }
    }

    /**
     * Handle to the read loop launched from init, kept so setError can cancel it.
     */
    private var LoadAsyncJob : Job? = null

    /**
     * Body size from the last parsed header; 0 means no header is pending, so the next Read()
     * starts by taking two header bytes.
     */
    private var bodyLength = 0
    /**
     * Last complete message; Read() returns this same object until the next frame replaces it.
     */
    private var message: BasicMessage? = null

    init {
        LoadAsync()
    }

    /**
     * Reports 0 after an error even if bytes are still queued.
     */
    fun Remain(): Int {
        var count = 0

        if (!_is_error) {
            synchronized(_list) {
                count = _list.size
            }
        }

        return count
    }

    fun Write(data: ByteArray, pos: Int, len: Int) {
        this.WriteCopy(data, pos, len)
    }

    fun Read(data: ByteArray, pos: Int, len: Int): Int {
        return this.ReadCopy(data, pos, len)
    }

    /**
     * Moves at most len bytes from the queue head into data from pos and returns how many moved,
     * fewer when the queue is shorter, e.g. asking for 4 with 3 queued gives 3. The range check
     * runs before anything is taken, so a bad range throws with the queue untouched.
     */
    private fun ReadCopy(data: ByteArray, pos: Int, len: Int): Int {

        var count = 0

        if (!_is_error) {

            if (pos + len > data.size) {
                throw IndexOutOfBoundsException("index out of bound")
            }

            synchronized(_list) {
                var remain = Remain()
                var p = pos
                var n = len
                while (n-- > 0) {
                    if (remain-- > 0) {
                        data[p++] = _list.poll()
                        ++count
                    } else {
                        break
                    }
                }
            }
        }

        return count
    }

    /**
     * Appends len bytes from data, starting at pos, to the queue tail in order and returns the
     * count, or 0 after an error.
     */
    private fun WriteCopy(data: ByteArray, pos: Int, len: Int): Int {

        var count = 0

        if (!_is_error) {

            if (pos + len > data.size) {
                throw IndexOutOfBoundsException("index out of bound")
            }

            synchronized(_list) {
                var p = pos
                var n = len
                while (n-- > 0) {
                    _list.add(data[p++])
                    ++count
                }
            }
        }

        return count
    }

    /**
     * Returns true when a body length is known, either from an earlier call or by taking two bytes
     * now; false leaves the queue untouched until two bytes have arrived. Holding the queue lock
     * makes the size check and the two-byte take one step against the read coroutine.
     */
    private fun ReadHeader(): Boolean {

        if (!_is_error) {

            //判断是否已经读完头部
            synchronized(_list) {
                if (bodyLength > 0) {
                    return true
                }
                else if (Remain() < 2) {
                    return false
                }


                val int16: ByteArray = ByteArray(2)
                val bodyLen: Short
                Read(int16, 0, int16.size)
                val buffer: ByteBuffer = ByteBuffer.wrap(int16)
                // ByteBuffer is big-endian by default, so bytes 0x00 0x05 give bodyLength 5. The
                // length is unsigned: 0x80 0x00 gives 32768.
                bodyLen = if (buffer.hasRemaining()) buffer.getShort() else 0
                bodyLength = bodyLen.toInt() and 0xFFFF
                return true

            }
        }

        return true

    }

    /**
     * Builds the message only when the whole body is queued; otherwise it returns false and keeps
     * bodyLength, so a later call resumes with the body instead of a new header.
     */
    private fun ReadData(): Boolean {

        if (!_is_error) {

            synchronized(_list) {

                if (bodyLength <= 0) {
                    return false
                } else {

                    if (Remain() < bodyLength) {
                        return false
                    } else {
                        val data = ByteArray(bodyLength)
                        Read(data, 0, data.size)
                        message = BasicMessage()
                        message!!.WriteBytes(data)
                        bodyLength = 0
                        return true
                    }

                }

            }
        }
        else return true

    }


    /**
     * Loops on the socket pool until an error, each pass reading the bytes already available, or
     * blocking for one, and appending them to the queue.
     */
    private fun LoadAsync() {
        LoadAsyncJob = CoroutineScope(
            SocketPoolHolder.socketPool
                    + SupervisorJob()
        ).launch {
            try {
                while (!_is_error) {
                    ensureActive()

                    try {

                        val len = inputReader.available()
                        // at least one byte, so the read blocks while nothing has arrived
                        val list = ByteArray(maxOf(len, 1))
                        // read can return fewer bytes than the array holds, so only the first n
                        // are queued.
                        val n = inputReader.read(list)
                        if (n < 0) throw java.io.EOFException()   // the server closed the connection

                        synchronized(_list) {
                            Write(list, 0, n)   // 将数据写入缓存队列
                        }
                    }
                    catch (ex: CancellationException){//协程被动取消

                    }
                    catch (ex: Exception) {
                        // after setError() (a close by the app itself) there is nothing to restart
                        if (!_is_error) restartSocket()
                    } catch (ex: OutOfMemoryError) {
                    }
                    catch (ex: Error) {
                        // Any Error other than OutOfMemoryError restarts without checking the flag
                        // first.
                        restartSocket()
                    }

                }
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Closes the stream and marks the reader failed, then asks SocketController to restart; if
     * close throws, setError is skipped but the restart still runs.
     */
    private fun restartSocket() {
        try {
            inputReader.close()
            setError()
        }
        catch (_:Exception){

        }

        SocketController.restart()
    }

    //返回的导致引用拷贝
    fun Read(): BasicMessage? {

        // Each call takes at most one frame; null means no complete frame is queued yet or the
        // reader has failed.
        if (!_is_error) {
            if (!ReadHeader()) {
                return null
            } else {
                return if (!ReadData()) {
                    null
                } else {
                    message
                }
            }
        } else
            return null

    }

}
