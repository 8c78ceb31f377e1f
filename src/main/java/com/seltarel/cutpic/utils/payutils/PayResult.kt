/*
 * Reads the three keys from the map once, at construction; a missing key leaves its field null.
 */
package com.seltarel.cutpic.utils.payutils

/** Alipay's result map. */
class PayResult(map: Map<String?, String?>) {
    val resultStatus: String? = map["resultStatus"]
    val result: String? = map["result"]
    val memo: String? = map["memo"]
}
