package com.seltarel.cutpic.utils

import java.io.File

object FileUtils {

    /** Sorted paths of the files in dir whose names end with one of exts (any case). */
    fun getFilePaths(dir: String, vararg exts: String): List<String> =
        File(dir).listFiles().orEmpty()
            .filter { file -> file.isFile && exts.any { file.name.endsWith(it, true) } }
            .map { it.path }
            .sorted()
}
