// Stand-in for the account/billing server client's answer data (com.contrast.backend).
package com.contrast.backend.entity.response

data class ObtainUserInfoResponseData(val avatar: String?, val name: String?, val introduction: String?)

data class VipStatusResponseData(val isVip: Boolean)

data class ProductResponseData(val id: Int, val name: String, val price: String)

data class AliPayOrderResponseData(val sign: String)
