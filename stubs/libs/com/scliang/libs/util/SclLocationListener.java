// Replacement for SclLocationListener of com.scliang.libs (a library not published anywhere):
// rebuilt from how this app calls it, not the original code.
package com.scliang.libs.util;

import android.location.Address;
import android.location.Location;

/**
 * SclLocationModel 的回调，除 onStart 外都在定位线程上调用
 */
public interface SclLocationListener {
	void onStart();

	void findLocation(Location location);

	void findLocationAddress(Address address);

	void findLocationAddressFaild();

	void findLocationFaild();
}
