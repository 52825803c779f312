/*
 * Static file and stream helpers plus converters between Serializable objects and Base64 text.
 * Most failures are swallowed: a failed delete is only logged, close errors are ignored, and the
 * converters print the exception and return null.
 */
package com.alrebex.rcommonlib.utils

import android.util.Base64

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStreamWriter
import java.io.Serializable

import kotlin.jvm.JvmStatic

object IOUtils {

    /**
     * Delete a file
     */
    @JvmStatic
    fun deleteFile(file: File) {
        val ret = file.delete()
        if (!ret) {
            RXLogUtil.d("Could not delete file: $file")
        }
    }

    /**
     * Close a Closeable quietly. A null Closeable is simply ignored.
     */
    @JvmStatic
    fun safeClose(closeable: Closeable?) {
        if (closeable == null) {
            return
        }

        try {
            closeable.close()
        } catch (e: IOException) {
        }
    }

    /**
     * Write to a file
     */
    @Throws(IOException::class)
    @JvmStatic
    fun writeStringToFile(file: File, content: String) {
        // The stream replaces any existing file content and is encoded as UTF-8; the writer is
        // closed in finally even when write throws, and that IOException still reaches the caller.
        val out = OutputStreamWriter(FileOutputStream(file), "UTF-8")
        try {
            out.write(content)
            out.flush()
        } finally {
            safeClose(out)
        }
    }


    fun <T : Serializable?> deserialize(clazz: Class<T>, input: String?): T? {
        if (input == null) return null
        try {
            ObjectInputStream(ByteArrayInputStream(Base64.decode(input, Base64.DEFAULT))).use { ois ->
                val value = ois.readObject()
                // An object of another type is not cast; the method falls through and returns
                // null, as it also does for null input.
                if (clazz.isInstance(value)) {
                    return clazz.cast(value)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        return null
    }


    fun serialize(serializable: Serializable): String? {
        val baos = ByteArrayOutputStream()
        try {
            ObjectOutputStream(baos).use { oos ->
                oos.writeObject(serializable)
                // The DEFAULT flag breaks long output into lines, and deserialize decodes with the
                // same flag.
                return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }


}
