/*
 * Stand-in for the crash-report library's mode enum, under the name the files give it.
 */
package org.a.a;

public enum i {
    a
}
