/*
 * Mutable holder pairing a name with integer points and gender flags.
 */
package com.calletec.names.services.models;

public class ApiNameItem {
    public String name;
    public int points;
    /**
     * The two flags are independent booleans, so both or neither may be true.
     */
    public boolean male;
    public boolean female;
}
