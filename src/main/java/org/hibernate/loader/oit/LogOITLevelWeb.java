/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package org.hibernate.loader.oit;

public class LogOITLevelWeb {

}
