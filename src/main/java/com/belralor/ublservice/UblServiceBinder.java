/*
 * Lets a bound client reach the UBLService instance itself.
 */
package com.belralor.ublservice;

/** The binder UBLService hands to its clients. */
public interface UblServiceBinder {
	UBLService getService();
}
