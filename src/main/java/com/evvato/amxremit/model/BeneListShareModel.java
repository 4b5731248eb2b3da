/*
 * A read-only pair of a document number and a title. It has no setters or constructor arguments,
 * so both fields stay null unless something fills them reflectively, such as a JSON parser.
 */
package com.evvato.amxremit.model;

/**
 * One document of a collection that the user can share (its duplicate is downloaded by number).
 */
public class BeneListShareModel {
    private String documentNumber;
    private String title;

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getTitle() {
        return title;
    }
}
