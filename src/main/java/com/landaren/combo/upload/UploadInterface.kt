/*
 * Declares the uploader contract: configure credentials and target once, then upload a file path
 * or a byte buffer and get back a JSON string.
 */
package com.landaren.combo.upload

import org.json.JSONObject
import java.io.FileNotFoundException

interface UploadInterface {

    fun initUpload(keyId: String, secret: String, token: String, endPoint: String, bucket: String, retryCount: Int)

    @Throws(FileNotFoundException::class)
    fun uploadFile(taskId: Int, filePath: String, fileId: String): String

    fun uploadBuffer(taskId: Int, buffer: ByteWrapper, fileId: String): String

    /**
     * Each outcome is reported as a JSON object with task_id, success, file_id and error_msg.
     */
    fun buildReturnJson(taskId: Int, isSuccess: Boolean, fileId: String, errorMsg: String): String {
        val retJson = JSONObject()
        retJson.put("task_id", taskId)
        retJson.put("success", isSuccess)
        retJson.put("file_id", fileId)
        retJson.put("error_msg", errorMsg)
        return retJson.toString()
    }
}
