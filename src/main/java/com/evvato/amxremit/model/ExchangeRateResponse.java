package com.evvato.amxremit.model;

/**
 * A rate reply as handed on to the next screen.
 */
public class ExchangeRateResponse implements java.io.Serializable {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
