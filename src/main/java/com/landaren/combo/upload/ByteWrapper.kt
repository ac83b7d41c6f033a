package com.landaren.combo.upload

/**
 * The bytes a game hands to uploadBuffer.
 */
class ByteWrapper(val data: ByteArray)
