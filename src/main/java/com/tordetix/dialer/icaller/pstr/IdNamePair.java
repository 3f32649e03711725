/*
 * Pairs a numeric id with a name, both public, with getName exposing the name.
 */
package com.tordetix.dialer.icaller.pstr;

public class IdNamePair {
    public String name;
    public int id;

    IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
