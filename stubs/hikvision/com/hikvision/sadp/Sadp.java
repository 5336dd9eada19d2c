// A plain stand-in for the Hik SADP device discovery library (com.hikvision.sadp), not the real one.
package com.hikvision.sadp;

/**
 * Device discovery. Nothing is searched here, so there is only the instance and its clean-up.
 */
public class Sadp {

    private static Sadp instance = null;

    private Sadp() {
    }

    public static synchronized Sadp getInstance() {
        if (instance == null) {
            instance = new Sadp();
        }
        return instance;
    }

    /**
     * Frees the library; a later getInstance gives a fresh one.
     */
    public boolean SADP_Clearup() {
        synchronized (Sadp.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return true;
    }
}
