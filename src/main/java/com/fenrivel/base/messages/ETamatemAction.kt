package com.fenrivel.base.messages

import f5.c_2

/**
 * Login is this enum's only constant.
 */
enum class ETamatemAction {
    @c_2("login")
    Login
}
