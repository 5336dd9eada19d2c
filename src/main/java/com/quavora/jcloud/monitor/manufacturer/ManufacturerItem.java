/*
 * Common type for every kind of row the real-time list adapter holds. It declares no methods.
 */
package com.quavora.jcloud.monitor.manufacturer;

public interface ManufacturerItem {
}
