package net.norrano.model;

/** Stand-in for the host runtime: the model enumerations the adapter reads. */
public final class PSModelEnums {

    private PSModelEnums() {
    }

    public enum DEMapObjectMapMode {
        DEFAULT("DEFAULT");

        public final String value;

        DEMapObjectMapMode(String value) {
            this.value = value;
        }
    }
}
