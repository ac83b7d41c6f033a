/*
 * Checks that uploads through UploaderInvoke and AWSUploader store the sent bytes whole and report
 * a JSON result with success, file_id and, on failure, error_msg. The cases cover sizes below, at
 * and above AWSUploader.PART_SIZE, missing or empty input, an uninitialised uploader, server
 * refusals, and a client that fails the first try of each upload.
 */
package com.landaren.combo.upload

import com.amazonaws.AmazonClientException
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.PutObjectRequest
import com.amazonaws.services.s3.model.PutObjectResult
import com.amazonaws.services.s3.model.UploadPartRequest
import com.amazonaws.services.s3.model.UploadPartResult
import com.landaren.combo.upload.os.AWSUploader
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.random.Random

/** Uploads through UploaderInvoke to the S3 stand-in (stubs/with-stubs.sh starts it). */
@RunWith(RobolectricTestRunner::class)
class UploaderInvokeTest {
    /**
     * The tests read each stored object back from a file named by its file id under this folder.
     */
    private val bucketDir = File("target/stubs/s3/$BUCKET")

    companion object {
        const val BUCKET = "combo-bucket"
        const val REGION = "combo-local-1"
    }

    @Before
    fun init() {
        // Runs before every test, so the wrong secret or bucket set in serverRefusals doesn't
        // carry into the next test.
        UploaderInvoke.initUploader("combo-key-id", "combo-secret", "session-token", REGION, BUCKET, 1)
    }

    /**
     * json!! fails on a null result; the whole JSON is the success check's message, so a failure
     * shows its error_msg.
     */
    private fun assertResult(json: String?, success: Boolean, fileId: String): JSONObject {
        val result = JSONObject(json!!)
        assertEquals(json, success, result.getBoolean("success"))
        assertEquals(fileId, result.getString("file_id"))
        return result
    }

    @Test
    fun uploadFileStoresSmallAndMultipartFilesWhole() {
        // Uses 1000 bytes, exactly PART_SIZE, and 13 MiB; comparing all bytes catches a part that
        // is dropped, repeated or cut at a part boundary.
        for ((fileId, size) in listOf("small-file" to 1000, "exact-part-file" to AWSUploader.PART_SIZE, "large-file" to 13 * 1024 * 1024)) {
            val file = File.createTempFile("upload", ".bin").apply { writeBytes(Random.nextBytes(size)) }
            assertResult(UploaderInvoke.uploadFile(1, file.path, fileId), true, fileId)
            assertArrayEquals(fileId, file.readBytes(), File(bucketDir, fileId).readBytes())
        }
    }

    @Test
    fun uploadBufferStoresSmallAndMultipartBuffersWhole() {
        // 12 * 1024 * 1024 + 7 = 12,582,919 bytes, so the data ends 7 bytes past a whole MiB and
        // those bytes must arrive too.
        for ((fileId, size) in listOf("small-buffer" to 10, "large-buffer" to 12 * 1024 * 1024 + 7)) {
            val data = Random.nextBytes(size)
            assertResult(UploaderInvoke.uploadBuffer(2, ByteWrapper(data), fileId), true, fileId)
            assertArrayEquals(fileId, data, File(bucketDir, fileId).readBytes())
        }
    }

    @Test
    fun missingFileAndEmptyBufferGiveFailureResults() {
        assertEquals("file is not exist.", assertResult(UploaderInvoke.uploadFile(3, "/no/such/file", "f"), false, "f").getString("error_msg"))
        assertEquals("buffer is empty.", assertResult(UploaderInvoke.uploadBuffer(4, ByteWrapper(ByteArray(0)), "b"), false, "b").getString("error_msg"))
    }

    @Test
    fun uploadBeforeInitFails() {
        // This uploader is never initialised, so a 10-byte buffer and a buffer of PART_SIZE + 1
        // bytes must both fail in the result instead of throwing.
        val uploader = AWSUploader()
        assertResult(uploader.uploadBuffer(5, ByteWrapper(ByteArray(10)), "early"), false, "early")
        assertResult(uploader.uploadBuffer(6, ByteWrapper(ByteArray(AWSUploader.PART_SIZE + 1)), "early-multi"), false, "early-multi")
    }

    @Test
    fun serverRefusalsReachTheCallerWithTheServerMessage() {
        // The server rejects the wrong secret with a message naming the signature, and no object
        // is stored.
        UploaderInvoke.initUploader("combo-key-id", "wrong-secret", "session-token", REGION, BUCKET, 0)
        val refused = assertResult(UploaderInvoke.uploadBuffer(7, ByteWrapper(ByteArray(10)), "refused"), false, "refused")
        assertTrue(refused.getString("error_msg"), refused.getString("error_msg").contains("signature", true))
        assertFalse(File(bucketDir, "refused").exists())

        UploaderInvoke.initUploader("combo-key-id", "combo-secret", "session-token", REGION, "no-such-bucket", 0)
        val missing = assertResult(UploaderInvoke.uploadBuffer(8, ByteWrapper(ByteArray(10)), "missing"), false, "missing")
        assertTrue(missing.getString("error_msg"), missing.getString("error_msg").contains("bucket", true))
    }

    @Test
    fun aRetriedUploadSendsTheDataFromItsStart() {
        val uploader = AWSUploader()
        uploader.initUpload("combo-key-id", "combo-secret", "session-token", REGION, BUCKET, 1)
        // Shared by both overrides: a counted call fails on an even count and passes on an odd
        // one, so each failed try is followed by a passing retry; the 10-byte buffer's putObject
        // sees 0 and fails, then sees 1 and passes.
        var failures = 0
        // The first try of each upload reads part of its data and then loses the connection.
        uploader.client = object : AmazonS3Client(BasicSessionCredentials("combo-key-id", "combo-secret", "session-token"), Region.getRegion(REGION)) {
            override fun uploadPart(request: UploadPartRequest): UploadPartResult {
                // Because of &&, the count moves only for part 2, and the other parts are never
                // failed.
                if (request.partNumber == 2 && failures++ % 2 == 0) throw AmazonClientException("connection reset")
                return super.uploadPart(request)
            }

            override fun putObject(request: PutObjectRequest): PutObjectResult {
                if (failures++ % 2 == 0) {
                    // Reading 4 bytes before failing means a retry that doesn't rewind the stream
                    // would store the data without its first 4 bytes, which the byte comparison
                    // catches.
                    request.inputStream.read(ByteArray(4))
                    throw AmazonClientException("connection reset")
                }
                return super.putObject(request)
            }
        }
        for ((fileId, size) in listOf("retried-buffer" to 10, "retried-large-buffer" to 12 * 1024 * 1024)) {
            val data = Random.nextBytes(size)
            assertResult(uploader.uploadBuffer(9, ByteWrapper(data), fileId), true, fileId)
            assertArrayEquals(fileId, data, File(bucketDir, fileId).readBytes())
        }
        val file = File.createTempFile("upload", ".bin").apply { writeBytes(Random.nextBytes(11 * 1024 * 1024)) }
        assertResult(uploader.uploadFile(10, file.path, "retried-file"), true, "retried-file")
        assertArrayEquals(file.readBytes(), File(bucketDir, "retried-file").readBytes())
    }
}
