package com.evvato.amxremit.model;

/**
 * A rate reply as handed on to the next screen.
 */
public class ExchangeRateResponse implements java.io.Serializable {
}
