package com.evvato.amxremit.model.bpi;

/**
 * A gift package of a payout agent.
 */
public class BPIPackageModel implements java.io.Serializable {
}
