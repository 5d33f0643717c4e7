/*
 * Stand-in for Realm's string case setting (see Realm.java).
 */
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
