package com.seltarel.cutpic.net

/** The two outside servers the app calls; tests and the start command point them at the local stand-in. */
object ServerUrls {
    var matting = "https://picupapi.tukeli.net/"
    var baidu = "https://aip.baidubce.com"
}
