package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

/**
 * {@code MatchRequestParameters} contains parameters which are specific to the MATCH request.
 *
 */
public class MatchRequestParameters extends RealtimeRequestParameters {
    /**
     * Each id is the value tied to its constant. NUMBER_OF_TYPES counts the two real types and is
     * not itself a selection.
     */
    public enum Type {
        TYPE_COMPOSITE(0),
        TYPE_PRIMARY(1),
        NUMBER_OF_TYPES(2);

        Type(int id) {
            _id = id;
        }

        public int getid() {
            return _id;
        }

        private int _id;
    }

    /**
     * type
     */
    public Type type;

    /**
     * The composite type is the default.
     */
    public MatchRequestParameters() {
        type = Type.TYPE_COMPOSITE;
    }
}
