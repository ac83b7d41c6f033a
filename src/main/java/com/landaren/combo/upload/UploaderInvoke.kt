/*
 * Static entry points that forward each call to one lazily created AWSUploader. initUploader must
 * run first, because an upload made before it has no client and can only report failure.
 */
package com.landaren.combo.upload

import com.landaren.combo.upload.os.AWSUploader
import java.io.FileNotFoundException

object UploaderInvoke {
    // Created on first use
    private val realInvoker: UploadInterface? by lazy {
        AWSUploader()
    }

    @JvmStatic
    fun initUploader(keyId: String, secret: String, token: String, endPoint: String, bucket: String, retryCount: Int) {
        // Calling it again replaces the client, bucket and retry count on the same shared
        // uploader.
        realInvoker?.initUpload(keyId, secret, token, endPoint, bucket, retryCount)
    }

    @Throws(FileNotFoundException::class)
    @JvmStatic
    fun uploadFile(taskId: Int, filePath: String, fileId: String): String? {
        return realInvoker?.uploadFile(taskId, filePath, fileId)
    }

    @JvmStatic
    fun uploadBuffer(taskId: Int, buffer: ByteWrapper, fileId: String): String? {
        return realInvoker?.uploadBuffer(taskId, buffer, fileId)
    }
}
