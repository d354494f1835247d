/*
 * Contract for any object that exposes a string id.
 */
package app.core.model;

/**
 * An object known by a string id.
 */
public interface Identifiable {

    String getId();
}
