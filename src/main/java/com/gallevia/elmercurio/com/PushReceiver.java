/*
 * Empty class with no fields or methods.
 */
package com.gallevia.elmercurio.com;

public class PushReceiver {
}
