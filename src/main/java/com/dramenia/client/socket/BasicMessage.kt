/*
 * Serializes and parses primitives and strings in one growable byte array. Writes append at a
 * write pointer and grow the array as needed. Reads consume from a separate read pointer, so a
 * message can be built and then read back in the same order. GetData returns only the bytes
 * written so far. Multi-byte numbers use ByteBuffer's default big-endian order.
 */
package com.dramenia.client.socket

import com.tencent.bugly.crashreport.CrashReport
import java.nio.ByteBuffer
import java.nio.charset.Charset

open class BasicMessage {
    var data: ByteArray = ByteArray(BUFFER_SIZE)
    private var wp: Int = 0 //写指针
    private var rp: Int = 0 //读指针

    fun GetData(): ByteArray {
        // Returns a copy of the first wp bytes, not the whole backing array, which is usually
        // larger.
        var trueArray = ByteArray(wp)
        try {
            trueArray = data.copyOfRange(0, wp)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
        return trueArray
    }

    protected fun CheckBeforeRead(len: Int) {
        // Throws if fewer than len bytes have been written past the read pointer.
        if (wp - rp < len) {
            throw IndexOutOfBoundsException("wp=${wp} rp=${rp} len=${len}")
        }
    }

    fun CheckBeforeWrite(len: Int) {
        if (data.size < wp + len) {
            Extend(wp + len)
        }
    }

    fun Extend(leastLen: Int) {
        // Grows to the required length plus BUFFER_SIZE spare bytes. For example, wp=30 and an
        // 8-byte write needs 38 bytes, so the array becomes 70 long. Existing bytes are kept.
        this.data = data.copyOf(leastLen + BasicMessage.BUFFER_SIZE)
    }

    fun ReadByte(): Byte {
        return ReadBytes(1)[0]
    }

    fun ReadBytes(len: Int): ByteArray {
        var retbytes = ByteArray(len)
        try {
            // copyOfRange throws when rp+len passes the end of the array. The catch then returns
            // the zero-filled array and leaves rp unchanged.
            retbytes = data.copyOfRange(rp, rp + len)
            rp += retbytes.size
        } catch (e: Throwable) {
            // 越界时返回未填充的数组，读指针不动
        }
        return retbytes
    }

    fun WriteByte(b: Byte) {
        WriteBytes(byteArrayOf(b))
    }

    fun WriteBytes(bs: ByteArray) {
        CheckBeforeWrite(bs.size)
        for (i in bs.indices) {
            data[wp] = bs[i]
            wp += 1
        }
        return
    }

    companion object {
        const val HEADER_BYTES: Int = 2
        const val NONE_TYPE: Byte = 0x7f
        const val BUFFER_SIZE: Int = 32

        fun getVideoFactor(){

        }
    }

    fun ReadString(): String {
        // Must mirror WriteString: a short length, read unsigned, then that many UTF-8 bytes.
        var byteLen = ReadShort()
        // Masking turns a negative short into its unsigned value. For example, -1 becomes 65535.
        var retdata = ReadBytes(byteLen.toInt() and 0xFFFF)
        return retdata.toString(Charset.forName("UTF-8"))
    }

    fun ReadShort(): Short {
        var buffer = ByteBuffer.wrap(ReadBytes(2))
        var cur_data: Short = 0
        while (buffer.hasRemaining()) {
            // The buffer wraps exactly two bytes, so getShort runs once. For example, bytes 0x01
            // 0x02 give 258.
            cur_data = buffer.getShort()
        }
        return cur_data
    }

    fun ReadInt(): Int {
        var buffer = ByteBuffer.wrap(ReadBytes(4))
        var cur_data = 0
        while (buffer.hasRemaining()) {
            cur_data = buffer.getInt()
        }
        return cur_data
    }

    fun ReadDouble(): Double {
        var buffer = ByteBuffer.wrap(ReadBytes(8))
        var cur_data = 0.0
        while (buffer.hasRemaining()) {
            cur_data = buffer.getDouble()
        }
        return cur_data
    }

    fun ReadLong(): Long {
        var buffer = ByteBuffer.wrap(ReadBytes(8))
        var cur_data = 0L
        while (buffer.hasRemaining()) {
            cur_data = buffer.getLong()
        }
        return cur_data
    }

    fun WriteString(s: String) {
        var cursData = s.toByteArray(Charset.forName("UTF-8"))
        // The prefix counts UTF-8 bytes, not characters. toShort keeps the low 16 bits, which
        // ReadString reads back unsigned (up to 65535).
        WriteShort(cursData.size.toShort())
        WriteBytes(cursData)
    }

    fun WriteShort(s: Short) {
        // The bytes are big-endian, matching what ReadShort decodes.
        var byte = ByteBuffer.allocate(2)
        byte.putShort(s)
        byte.array()
        WriteBytes(byte.array())
    }

    fun WriteInt(i: Int) {
        var byte = ByteBuffer.allocate(4)
        byte.putInt(i)
        byte.array()
        WriteBytes(byte.array())
    }

    fun WriteDouble(d: Double) {
        var byte = ByteBuffer.allocate(8)
        byte.putDouble(d)
        byte.array()
        WriteBytes(byte.array())
    }

    fun WriteLong(l: Long) {
        var byte = ByteBuffer.allocate(8)
        byte.putLong(l)
        byte.array()
        WriteBytes(byte.array())
    }

}
