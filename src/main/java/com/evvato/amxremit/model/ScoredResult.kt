package com.evvato.amxremit.model

/**
 * One search match and how well it matched (higher is better).
 */
class ScoredResult<T>(val item: T, val score: Int)
