package com.seltarel.cutpic.beans

/** A home grid cell. */
data class AllBean(val img: Int, val title: String, val content: String)

/** A saved work: the picture's path. */
data class ResourceBean(val img: String)

/** A background item: a picture resource or a colour. */
data class BackgrBean(val img: Int?, val color: Int?)

/** The matting server's answer. */
data class GoodsBean(val data: Data) {
    data class Data(val imageBase64: String)
}

/** The Baidu AI server's token answer. */
data class BdRequestBean(val access_token: String?)

/** The Baidu AI server's body segmentation answer. */
data class ResultImgBean(val foreground: String?)
