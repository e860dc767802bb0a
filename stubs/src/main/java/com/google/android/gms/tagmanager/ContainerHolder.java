/* Stand-in for Google Tag Manager's ContainerHolder (not served): the type InitService.loadInit hands on. */
package com.google.android.gms.tagmanager;

/**
 * Empty here; the real interface hands out the container and can refresh it.
 */
public interface ContainerHolder {
}
