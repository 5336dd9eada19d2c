// A plain stand-in for the Hik CAS client device info (com.hik.CASClient), not the real one.
package com.hik.CASClient;

/**
 * Device info of the cloud access service. No caller here reads its fields.
 */
public class ST_DEV_INFO {
}
