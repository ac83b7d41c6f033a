/*
 * Fetches A/B test assignments for three login-related scenes from a remote endpoint and keeps the
 * latest result for each scene in memory and in local storage. fetchABTestFromServer builds signed
 * parameters with generateParams, enqueues the request, and on success routes each returned entity
 * to one of three config properties by matching its configId against the scene ids in the supplied
 * config. Each property loads its stored value on first read, and its setter writes any non-null
 * value back to local storage. The request is bracketed by ComboInitResponseCallback.startLock and
 * a countDownLock call that runs on both the success and the failure path.
 */
package com.torvinor.module.passport.platform.os.abtest

import com.torvinor.module.passport.platform.os.entities.ComboABTestConfigEntity
import com.torvinor.module.passport.platform.os.entities.ComboABTestSceneIds
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.DeviceUtils
import com.miHoYo.support.utils.MD5Utils
import com.landaren.combo.common.ComboInitResponseCallback
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.platform.account.oversea.sdk.data.remote.entity.ABTestEntity

object ABTestHandler {
    const val TAG = "ABTestHandler"

    /**
     * loginType AB test 结果
     * */
    var loginTypeConfig: ABLoginTypeConfigEntity? = null
        get() {
            // While the field stays null, every read calls loadABTestResult again, so a missing
            // stored result is looked up again on each access rather than cached as absent.
            if (field == null) {
                field = ABLoginTypeConfigEntity.loadABTestResult(ComboApplication.getContext())
            }
            return field
        }
        set(value) {
            field = value
            // Assigning null clears only the in-memory field and writes nothing, so the next read
            // reloads whatever is still stored locally.
            value?.saveToLocal(ComboApplication.getContext())
        }

    /**
     * twitterLoginType AB test 结果
     * */
    var twitterLoginTypeConfig: ABTwitterLoginTypeConfigEntity? = null
        get() {
            if (field == null) {
                field = ABTwitterLoginTypeConfigEntity.loadABTestResult(ComboApplication.getContext())
            }
            return field
        }
        set(value) {
            field = value
            value?.saveToLocal(ComboApplication.getContext())
        }

    /**
     * googleLoginType AB test 结果
     * */
    var googleLoginTypeConfig: ABGoogleCredentialConfigEntity? = null
        get() {
            if (field == null) {
                field = ABGoogleCredentialConfigEntity.loadABTestResult(ComboApplication.getContext())
            }
            return field
        }
        set(value) {
            field = value
            value?.saveToLocal(ComboApplication.getContext())
        }

    /**
     * 从服务端获取该scene下的ABTest值
     * */
    fun fetchABTestFromServer(
        abTestConfig: ComboABTestConfigEntity,
        deviceId: String,
        onSuccess: () -> Unit = {}
    ) {
        val params = generateParams(
            deviceId = deviceId,
            appId = abTestConfig.appId,
            appKey = abTestConfig.appKey,
            sceneIds = abTestConfig.sceneIds
        )
        PassportLogUtil.i("ABTestHandler startABTestRequest params = $params")
        // Each branch of the callback below calls countDownLock once, pairing with this call
        // whether the request succeeds or fails.
        ComboInitResponseCallback.startLock()

        ComboNetClient.default().requestWithUrlId("abtestUrl")
            .withRequestConfig {
                this.params = params
            }
            .enqueue(object : ComboResponseCallback<List<ABTestEntity?>>() {
                override fun onSuccess(response: List<ABTestEntity?>?) {
                    // A null response skips the loop but still counts down and calls onSuccess. If
                    // two entities carry the same configId, the later one overwrites the property
                    // and is saved again.
                    response?.forEach { abTestEntity ->
                        PassportLogUtil.i("ABTestHandler, Received AB test response: $abTestEntity")
                        // 根据配置ID更新相应的配置
                        when (abTestEntity?.configId) {
                            // The when runs only the first branch whose scene id equals configId,
                            // so if two scene ids in the config were equal, only the earlier
                            // property would be updated.
                            abTestConfig.sceneIds.loginTypeSceneId -> {
                                loginTypeConfig = ABLoginTypeConfigEntity(
                                    sceneId = abTestEntity.configId,
                                    loginType = ABLoginTypeConfigEntity.LoginType.fromValue(
                                        abTestEntity.configs[ABLoginTypeConfigEntity.LoginType.ABKey] as String?
                                    )
                                )
                                PassportLogUtil.d("ABTestHandler Updated loginTypeConfig: $loginTypeConfig")
                            }
                            abTestConfig.sceneIds.twitterLoginSceneId -> {
                                twitterLoginTypeConfig = ABTwitterLoginTypeConfigEntity(
                                    sceneId = abTestEntity.configId,
                                    twitterLoginType = ABTwitterLoginTypeConfigEntity.TwitterLoginType.fromValue(
                                        abTestEntity.configs[ABTwitterLoginTypeConfigEntity.TwitterLoginType.ABKey] as String?
                                    )
                                )
                                PassportLogUtil.d("ABTestHandler Updated twitterLoginTypeConfig: $twitterLoginTypeConfig")
                            }
                            abTestConfig.sceneIds.googleCredentialSceneId -> {
                                googleLoginTypeConfig = ABGoogleCredentialConfigEntity(
                                    sceneId = abTestEntity.configId,
                                    googleLoginType = ABGoogleCredentialConfigEntity.GoogleLoginType.fromValue(
                                        abTestEntity.configs[ABGoogleCredentialConfigEntity.GoogleLoginType.ABKey] as String?
                                    )
                                )
                                PassportLogUtil.d("ABTestHandler, get AB test response: GoogleLoginType $googleLoginTypeConfig")
                            }
                            else -> {
                                PassportLogUtil.d("ABTestHandler, please check if the scene: ${abTestEntity?.configId} need to be implemented, abTestEntity $abTestEntity")
                            }
                        }
                    }

                    // onSuccess is invoked only from this path; the failure path never calls it.
                    ComboInitResponseCallback.countDownLock()
                    onSuccess()
                }

                // On failure the error is logged and reported, and the previous configs, whether
                // in memory or stored, stay as they were.
                override fun onFailure(errCode: Int, t: Throwable) {
                    PassportLogUtil.d("ABTestHandler startABTestRequest onFailure errCode = $errCode", t)
                    PassportLogUtil.h5LogErrorReport("ABTestHandler startABTestRequest onFailure errCode = $errCode", "passport/init/abtest")
                    ComboInitResponseCallback.countDownLock()
                }
            })
    }

    /**
     * 生成HTTP请求参数
     * */
    private fun generateParams(
        deviceId: String,
        appId: String,
        appKey: String,
        sceneIds: ComboABTestSceneIds,
        experimentId: String = ""
    ): HashMap<String, Any> {
        // The same string goes into both the signature and the scene_id parameter, so the two
        // always agree; its format is whatever ComboABTestSceneIds.toString produces.
        val sceneIdsStr = sceneIds.toString()
        // experimentId is never passed by fetchABTestFromServer, so it stays empty. With deviceId
        // "d1" and appKey "k", the text hashed is "experiment_id=&scene_id=<ids>&uid=d1&key=k".
        // appKey appears only inside this hash and is not sent as a parameter.
        val toMD5 = "experiment_id=$experimentId&scene_id=$sceneIdsStr&uid=$deviceId&key=$appKey"
        val app_sign = MD5Utils.toMD5(toMD5)
        // Each extra parameter is a map with "k" and "v" entries; linkedMapOf keeps "k" before "v"
        // in iteration order.
        return hashMapOf<String, Any>(
            "app_id" to appId,
            "app_sign" to app_sign,
            "uid" to deviceId,
            "scene_id" to sceneIdsStr,
            "params" to arrayListOf(
                linkedMapOf(
                    "k" to "game_biz",
                    "v" to ConfigCenter.currentConfig().gameBiz
                ),
                linkedMapOf(
                    "k" to "client_type",
                    "v" to ConfigCenter.runtimeConfig().load("client_type").toString()
                ),
                linkedMapOf(
                    "k" to "device_model",
                    "v" to DeviceUtils.getDeviceModel()
                ),
                linkedMapOf(
                    "k" to "os_version",
                    "v" to DeviceUtils.getDeviceVersion()
                )
            )
        )
    }

}
