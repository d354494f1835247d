/*
 * A value key for sections, usable in hash maps and sets; toString gives name:level, e.g. "abc:2"
 * or "abc:null".
 */
package app.client.core.base.order.state;

import java.util.Objects;

/**
 * Identifies one section of the modifier list: a name (a modifier id, a group id or a fixed key)
 * and a level (the view number of the modifiers it holds). Equal name and level make equal keys.
 */
public class SectionKey {
    /**
     * The fields are public and mutable and hashCode reads them, so a key must not change while it
     * sits in a hash map or set.
     */
    public String name;
    public Integer level;

    public SectionKey(String name, Integer level) {
        this.name = name;
        this.level = level;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SectionKey that = (SectionKey) o;
        return Objects.equals(name, that.name) && Objects.equals(level, that.level);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, level);
    }

    @Override
    public String toString() {
        return name + ":" + level;
    }
}
