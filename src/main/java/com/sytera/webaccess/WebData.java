/*
 * Name and value pair that sendRequest encodes as one form field.
 */
package com.sytera.webaccess;

/**
 * One field of a request that WebAccess sends: a name and its value.
 */
public class WebData {
    public String name;
    public String value;
}
