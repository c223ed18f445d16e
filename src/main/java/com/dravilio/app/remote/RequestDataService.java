/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.dravilio.app.remote;

public class RequestDataService {
}
