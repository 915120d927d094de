package com.fenrivel.base.voice.chat

/** An error of the voice client, as IVivoxClientDelegate.error reports it; the app names none yet. */
enum class VivoxError
