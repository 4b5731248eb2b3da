package com.evvato.amxremit.model

/**
 * One security question as the server sends it: its number and its text.
 */
class SecurityQuestionModel(val questId: Int, val question: String)
