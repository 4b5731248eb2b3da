package com.evvato.amxremit.model.bpi;

/**
 * A gift package of a payout agent.
 */
public class BPIPackageModel implements java.io.Serializable {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
