/*
 * Mutable holder carrying only a single public name string, nothing else.
 */
package com.calletec.names.services.models;

public class Favorite {
    public String name;
}
