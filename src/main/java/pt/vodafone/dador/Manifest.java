package pt.vodafone.dador;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * These names must match the permissions declared in the application manifest.
     */
    public static final class permission {
        /**
         * Permission for receiving GCM messages.
         */
        public static final String C2D_MESSAGE = "com.example.gcm.permission.C2D_MESSAGE";
        /**
         * Permission needed by Google Maps.
         */
        public static final String MAPS_RECEIVE = "pt.vodafone.dador.permission.MAPS_RECEIVE";
    }
}
