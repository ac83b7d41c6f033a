/*
 * Uploads files and byte buffers to an S3 bucket with the AWS SDK, using a single put for data up
 * to PART_SIZE and a multipart upload above it. initUpload sets the client, bucket and retry count
 * that both paths read when an upload starts. Each upload runs inside an RxJava Observable with
 * retry, and the subscriber turns the outcome into the JSON result and logs an event through
 * H5LogProxy. Multipart uploads reopen their stream before each retry and abort the upload once
 * every try has failed.
 */
package com.landaren.combo.upload.os

import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.internal.InputSubstream
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.services.s3.model.PartETag
import com.amazonaws.services.s3.model.PutObjectRequest
import com.amazonaws.services.s3.model.UploadPartRequest
import com.landaren.combo.trace.H5LogProxy
import com.landaren.combo.upload.ByteWrapper
import com.landaren.combo.upload.UploadInterface
import rx.Observable
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

class AWSUploader : UploadInterface {
    companion object {
        /**
         * Data of exactly 5 MiB (5,242,880 bytes) still goes through a single put; only longer
         * data is split into parts of this size.
         */
        const val PART_SIZE = 5 * 1024 * 1024
    }

    var bucketName: String = ""
    var client: AmazonS3Client? = null
    /**
     * Passed to RxJava retry as the count of extra tries, so 2 allows up to three attempts in all.
     */
    var retry: Long = 0


    override fun initUpload(keyId: String, secret: String, token: String, endPoint: String, bucket: String, retryCount: Int) {
        retry = retryCount.toLong()
        bucketName = bucket
        client = AmazonS3Client(BasicSessionCredentials(keyId, secret, token), Region.getRegion(endPoint))
    }

    @Throws(FileNotFoundException::class)
    override fun uploadFile(taskId: Int, filePath: String, fileId: String): String {
        val file = File(filePath)
        // A missing file is reported as a failure result instead of an exception.
        if (!file.exists()) {
            return buildReturnJson(taskId, false, fileId, "file is not exist.")
        }
        // Large files get a stream factory so that each retry can open a fresh FileInputStream.
        return if (file.length() > PART_SIZE) {
            deliverUpload(taskId, { FileInputStream(file) }, file.length(), fileId)
        } else {
            simpleUpload(taskId, PutObjectRequest(bucketName, fileId, file), fileId)
        }
    }

    override fun uploadBuffer(taskId: Int, buffer: ByteWrapper, fileId: String): String {
        if (buffer.data.isEmpty()) {
            return buildReturnJson(taskId, false, fileId, "buffer is empty.")
        }
        return if (buffer.data.size > PART_SIZE) {
            deliverUpload(taskId, { ByteArrayInputStream(buffer.data) }, buffer.data.size.toLong(), fileId)
        } else {
            // The length is set up front because this request carries a plain stream rather than a
            // file.
            val metaData = ObjectMetadata()
            metaData.contentLength = buffer.data.size.toLong()
            simpleUpload(taskId, PutObjectRequest(bucketName, fileId, ByteArrayInputStream(buffer.data), metaData), fileId)
        }
    }

    private fun simpleUpload(taskId: Int, request: PutObjectRequest, fileId: String): String {
        // Stays the result if the error that ends the retries has no message.
        var retJson = buildReturnJson(taskId, false, fileId, "upload failed")
        val observable = Observable.create<String> {
            // A buffer is sent again from its start on each try.
            request.inputStream?.reset()
            // A throw here is passed to the subscriber as an error, which makes retry run this
            // block again.
            client!!.putObject(request)
            it.onNext(buildReturnJson(taskId, true, fileId, ""))

        }.retry(retry)

        // Nothing here switches threads, so subscribe returns only after success or the last
        // failed try, and retJson is final by then.
        observable.subscribe({
            H5LogProxy.recordEvent(mapOf(
                    "taskId" to taskId,
                    "result" to true,
                    "file" to fileId,
                    "module" to "upload",
                    "type" to "simple"
            ))
            retJson = it
        }, {
            H5LogProxy.recordEvent(mapOf(
                    "taskId" to taskId,
                    "result" to false,
                    "file" to fileId,
                    "module" to "upload",
                    "type" to "simple",
                    "reason" to it.message
            ))
            // A null message keeps the generic failure text.
            if (it.message != null) {
                retJson = buildReturnJson(taskId, false, fileId, it.message!!)
            }
        })
        return retJson
    }


    // Multipart upload in chunks of PART_SIZE
    private fun deliverUpload(taskId: Int, openStream: () -> InputStream, size: Long, fileId: String): String {
        var retJson = buildReturnJson(taskId, false, fileId, "upload failed")
        // The first stream is opened before the client check and is closed at the end in either
        // case.
        var inputStream = openStream()

        // Without a client nothing is sent, and the default failure result is returned.
        if (client != null) {
            // If the upload cannot be started, the stream is closed and the exception reaches the
            // caller instead of becoming a JSON result.
            val initResponse = runCatching { client!!.initiateMultipartUpload(InitiateMultipartUploadRequest(bucketName, fileId)) }
                    .onFailure { inputStream.close() }.getOrThrow()
            val uploadId = initResponse.uploadId

            val observable = Observable.create<String> {
                // The part list, offset and numbering start over on each try, so a retry sends
                // every part again under the same uploadId.
                val eTags = ArrayList<PartETag>()
                var offset: Long = 0
                var partNumber = 1
                while (offset < size) {
                    // Each part reads on from where the last one stopped in the shared stream: for
                    // 12 MiB the parts are 5, 5 and 2 MiB, starting at 0, 5 and 10 MiB of the data.
                    val currentMaxPartSize = (size - offset).coerceAtMost(PART_SIZE.toLong())

                    // InputSubstream is told not to close its source, so the shared stream stays
                    // open for the next part.
                    val uploadPartRequest = UploadPartRequest().withUploadId(uploadId)
                            .withPartSize(currentMaxPartSize)
                            .withBucketName(bucketName)
                            .withKey(fileId)
                            .withPartNumber(partNumber++)
                            .withInputStream(InputSubstream(inputStream, 0, currentMaxPartSize, false))
                    // Adding a full PART_SIZE overshoots on the last part (12 MiB gives 15 MiB),
                    // which only ends the loop.
                    offset += PART_SIZE
                    uploadPartRequest.isLastPart = (offset >= size)

                    val response = client!!.uploadPart(uploadPartRequest)
                    eTags.add(PartETag(uploadPartRequest.partNumber, response.eTag))
                }
                // Parts are already added in order; the sort keeps them ascending by part number,
                // as completing a multipart upload requires.
                eTags.sortWith(Comparator { o1, o2 -> o1.partNumber - o2.partNumber })

                client!!.completeMultipartUpload(CompleteMultipartUploadRequest(bucketName, fileId, uploadId, eTags))
                it.onNext(buildReturnJson(taskId, true, fileId, ""))

            }.doOnError {
                // The next try reads the data again from its start.
                inputStream.close()
                // inputStream is captured by reference, so the retried block reads from this new
                // stream.
                inputStream = openStream()
            }.retry(retry)

            observable.subscribe({
                H5LogProxy.recordEvent(mapOf(
                        "taskId" to taskId,
                        "result" to true,
                        "file" to fileId,
                        "module" to "upload",
                        "type" to "multi"
                ))
                retJson = it
            }, {
                // After the last failed try the upload is aborted; runCatching drops any abort
                // error so the reply still carries the upload's own message.
                H5LogProxy.recordEvent(mapOf(
                        "taskId" to taskId,
                        "result" to false,
                        "file" to fileId,
                        "module" to "upload",
                        "type" to "multi",
                        "reason" to it.message
                ))
                // Else the parts already stored would stay in the bucket.
                runCatching { client!!.abortMultipartUpload(AbortMultipartUploadRequest(bucketName, fileId, uploadId)) }
                if (it.message != null) {
                    retJson = buildReturnJson(taskId, false, fileId, it.message!!)
                }
            })
        }
        // Closes whichever stream is current, including the one doOnError opened after the last
        // failure; a failed close is ignored.
        try {
            inputStream.close()
        } catch (e: Exception) {
        }
        return retJson
    }
}
