/*
 * Gson model of a modifier that can hold child modifiers, forming a tree. The general constructor
 * fills in defaults, the copy constructor clones the whole tree, and findModifier searches it
 * depth-first. Identity for equals and hashCode is relatedModifierId alone.
 */
package com.mirotra.customer.core.store.network.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Modifier {

    @SerializedName("relatedModifierId")
    public String relatedModifierId;

    @SerializedName("name")
    public String name;

    @SerializedName("price")
    public BigDecimal price;

    @SerializedName("isRequired")
    public Boolean isRequired;

    @SerializedName("displayOrder")
    public Integer displayOrder;

    @SerializedName("viewNumber")
    public Integer viewNumber;

    @SerializedName("image")
    public ImageInfo image;

    @SerializedName("groupId")
    public String groupId;

    @SerializedName("children")
    public List<Modifier> children;

    @SerializedName("maxQuantity")
    public Integer maxQuantity;

    @SerializedName("noChoice")
    public Boolean noChoice;

    @SerializedName("groupMaxQuantity")
    public Integer groupMaxQuantity;

    @SerializedName("quantity")
    public int quantity = 0;

    @SerializedName("selected")
    public boolean selected;

    // general constructor
    public Modifier(String relatedModifierId, String name, BigDecimal price,
                    boolean isRequired, Integer displayOrder, Integer viewNumber, List<Modifier>
                            childModifiers) {
        // A null children list is replaced with an empty one, so findModifier and the copy
        // constructor can iterate it. image and groupId start null, both max quantities start at 1
        // and noChoice at false, while quantity stays 0 and selected stays false.
        this.relatedModifierId = relatedModifierId;
        this.name = name;
        this.price = price;
        this.isRequired = isRequired;
        this.displayOrder = displayOrder;
        this.viewNumber = viewNumber;
        this.children = childModifiers == null ?  new ArrayList<>() : childModifiers;

        image = null;
        groupId = null;
        groupMaxQuantity = 1;
        maxQuantity = 1;
        noChoice = false;
    }

    /**
     * copy constructor
     */
    public Modifier(Modifier source) {
        this.relatedModifierId = source.relatedModifierId;
        this.name = source.name;
        this.price = source.price;
        this.isRequired = source.isRequired;
        this.displayOrder = source.displayOrder;
        this.viewNumber = source.viewNumber;
        this.image = source.image;
        this.groupId = source.groupId;
        this.maxQuantity = source.maxQuantity;
        this.noChoice = source.noChoice;
        this.groupMaxQuantity = source.groupMaxQuantity;
        // Deep copy of the tree, so edits to the copy's children don't reach the source. quantity
        // and selected are not copied and start at 0 and false. Needs source.children to be non-null.
        children = new ArrayList<>();
        for (Modifier m: source.children) {
            children.add(new Modifier(m));
        }
    }

    /**
     * an entry point for search by its unique id
     *
     * @return corresponding modifier if founds out, null otherwise
     */
    public Modifier findModifier(String id) {
        // A null or empty id returns null at once, without walking the tree.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // Pre-order search: the node itself is checked before its children, and the children in
        // list order, so the first match in that order wins.
        if (Objects.equals(id, relatedModifierId)) {
            return this;
        }
        if (children != null && !children.isEmpty()) {
            Modifier result;
            for (Modifier child : children) {
                result = child.findModifier(id);
                if (result != null) {
                    return result;
                }
            }
        }
        // returns null if no modifier with such id found
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Requires exactly the Modifier class, so a subclass instance never equals a Modifier.
        // Only relatedModifierId is compared, so two modifiers with the same id but different
        // quantity, selected or children are equal, and List.contains and HashSet treat them as
        // one.
        if (o != null && Modifier.class == o.getClass()) {
            Modifier that = (Modifier) o;
            return relatedModifierId != null ? relatedModifierId.equals(that.relatedModifierId) : that.relatedModifierId == null;
        } else
            return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
        return relatedModifierId != null ? relatedModifierId.hashCode() : 0;
    }
}
