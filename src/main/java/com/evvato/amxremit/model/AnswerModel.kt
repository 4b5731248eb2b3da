/*
 * Pairs a question number with the user's answer, which start as 0 and null until set.
 */
package com.evvato.amxremit.model

/**
 * The user's answer to one security question.
 */
class AnswerModel {
    var questionSrNo = 0
    var answer: String? = null
}
