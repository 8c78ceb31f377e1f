package com.seltarel.lib_base.net

/** The server's plain answer. */
class BaseBack(val code: Int, val message: String?)
