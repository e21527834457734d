// Replacement for com.scliang.libs.connection.v2 (a library not published anywhere): rebuilt from
// how this app calls it, not the original code.
package com.scliang.libs.connection.v2;

public enum RequestMethod {
	GET, POST
}
