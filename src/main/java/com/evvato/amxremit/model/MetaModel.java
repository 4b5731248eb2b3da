/*
 * Wraps one field description whose name and type are read-only and whose string-to-string
 * validation map can be replaced; getField returns null when no field was supplied.
 */
package com.evvato.amxremit.model;

/**
 * A flex field the bank asks for.
 */
public class MetaModel implements java.io.Serializable {
    private Field field;

    public Field getField() {
        return field;
    }

    /**
     * The field: its name, type and checks.
     */
    public static class Field implements java.io.Serializable {
        private String name;
        private String type;
        private java.util.Map<String, String> additionalValidations;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public java.util.Map<String, String> getAdditionalValidations() {
            return additionalValidations;
        }

        /**
         * Stores the given map itself, not a copy, so later changes to that map show through
         * getAdditionalValidations.
         */
        public void setAdditionalValidations(java.util.Map<String, String> additionalValidations) {
            this.additionalValidations = additionalValidations;
        }
    }
}
