/*
 * Holds one source-of-income option: a numeric id, a description and a local name, read through
 * getters only. An absent id reads as 0 because the field is a primitive int.
 */
package com.evvato.amxremit.model;

/**
 * A source of income the customer can pick.
 */
public class SourceIncomeModel implements java.io.Serializable {
    private int sourceofIncomeId;
    private String description;
    private String _local_name;

    public int getSourceofIncomeId() {
        return sourceofIncomeId;
    }

    public String getDescription() {
        return description;
    }

    public String get_local_name() {
        return _local_name;
    }
}
