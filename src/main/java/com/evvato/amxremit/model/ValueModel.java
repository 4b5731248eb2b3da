package com.evvato.amxremit.model;

import java.io.Serializable;

/**
 * The value of one possible value of a dynamic API field; it travels in a parcel as a Serializable.
 */
public class ValueModel implements Serializable {
}
