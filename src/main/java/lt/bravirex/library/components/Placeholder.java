/*
 * Empty package-private class with no members or behavior.
 */
package lt.bravirex.library.components;

class Placeholder {
}
