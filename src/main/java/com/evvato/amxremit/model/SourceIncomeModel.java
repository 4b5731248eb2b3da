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

    public void setSourceofIncomeId(int sourceofIncomeId) {
        this.sourceofIncomeId = sourceofIncomeId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String get_local_name() {
        return _local_name;
    }

    public void set_local_name(String _local_name) {
        this._local_name = _local_name;
    }
}
