/*
 * Builds and maintains the row list of a modifier picker for an order item. Catalog modifiers
 * become sections keyed by name and view level, option groups become ordered sections, and chosen
 * items appear as choice rows that are also collected in a shared history section. The constructor
 * registers every section in entriesByKey along with its levels. Parent links, expanded and
 * current keys, choice rows and group counts change as picks are made. Each method that takes the
 * displayed list works on a copy and returns a new list, so callers must replace their list with
 * the result. pendingIndex carries an insertion position to the next insert, and nextIndex steps
 * through the ordered group sections.
 */
package app.order.modifier;

import app.core.util.AppLog;
import app.core.util.ResourceUtils;
import app.catalog.adapter.ModifierAdapter;
import app.client.core.base.order.model.ModifierItem;
import app.client.core.base.order.state.ItemState;
import app.client.core.base.order.state.SectionKey;

import com.mirotra.customer.core.order.network.model.ModifierSelection;
import com.mirotra.customer.core.order.network.model.OrderItem;
import com.mirotra.customer.core.store.network.model.Modifier;
import com.mirotra.customer.core.store.network.model.ModifierGroup;
import com.mirotra.customer.core.store.network.model.ModifierOption;
import com.mirotra.customer.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ModifierSelector {
    /**
     * Callbacks registered by callers. withoutKeyRows empties this whole list on every call, so a
     * listener lasts only until some section's catalog rows are next removed.
     */
    private List<rx.functions.Action0> listeners = new ArrayList<>();
    /**
     * Catalog rows per section: a title row followed by one row per modifier or option. Only
     * putEntry adds keys here.
     */
    private Map<SectionKey, List<ModifierItem>> entriesByKey = new HashMap<>();
    /**
     * Choice rows currently inserted into the displayed list for each section. putRows replaces
     * them and removeRowsOf drops them.
     */
    private Map<SectionKey, List<ModifierItem>> rowsByKey = new HashMap<>();
    /**
     * Lowest level seen for each section name. keyFor and entriesByName use it to pick the first
     * section of a name.
     */
    private Map<String, Integer> lowestLevels = new HashMap<>();
    /**
     * Every level registered for a name, kept sorted so previousKey and nextKey can step between
     * sections of one name. For example, with levels {1, 3, 5} the next of 3 is 5 and the previous
     * of 3 is 1.
     */
    private Map<String, TreeSet<Integer>> levelsByName = new HashMap<>();

    /**
     * Maps a child name (a modifier's related id, an option id or the adapter's history key name)
     * to the section that holds it. It is keyed by name only, so a later link for the same name
     * replaces the earlier one.
     */
    private Map<String, SectionKey> parentByName = new HashMap<>();
    /**
     * Sections whose catalog rows are treated as open. findFirstAvailable and allResolved read
     * this set.
     */
    private Set<SectionKey> expandedKeys = new HashSet<>();
    /**
     * Non-empty option-group sections in the order of the groups list. nextIndex indexes into this
     * list.
     */
    private List<SectionKey> orderedKeys = new ArrayList<>();
    /**
     * Section whose catalog rows were last appended. chooseModifier resets it to null, and
     * selectModifier removes its rows before opening another section.
     */
    private SectionKey currentKey;
    /**
     * Set by selectModifier and cleared by chooseModifier. While it is set, chooseModifier keeps
     * the earlier choices of a single-choice section instead of clearing them.
     */
    public boolean pendingUpdate;
    /**
     * List position for the next inserted choice rows. -1 means none, in which case inserts fall
     * back to rowCount(). Every insert consumes it by resetting it to -1.
     */
    public int pendingIndex = -1;
    /**
     * Position in orderedKeys of the next group section to open. advance increments it even past
     * the end, and prependRoot sets it to size + 1 so that no group opens.
     */
    public int nextIndex = 0;


    /**
     * Number of picks per group section, keyed by the parent section of a member. canAdd reads it.
     */
    private Map<SectionKey, Integer> countByKey = new HashMap<>();

    /**
     * Name of the section holding the top-level modifiers; its levels come from their view
     * numbers.
     */
    public final static String rootKeyName = "rootKey";
    public final static int defaultLevel = 1;

    /**
     * Shared section that collects every choice row added by the insert and restore methods. Its
     * size drives rowCount().
     */
    public static final SectionKey historyKey = new SectionKey("history", 0);

    /**
     * Root modifiers go under rootKeyName with a null level, so buildRows takes the level from the
     * first modifier. The history section gets a mutable empty list because the insert methods add
     * to it in place.
     */
    public ModifierSelector(List<Modifier> modifiers, List<ModifierGroup> groups) {
        putEntries(buildRows(modifiers, new SectionKey(rootKeyName, null)));
        putEntries(buildGroups(groups));
        putEntry(historyKey, new ArrayList<>());
    }

    /**
     * Default insertion index, one past the number of history rows. For example, 3 choice rows
     * give 4, and with no history rows the result is 1.
     */
    public int rowCount() {
        List<ModifierItem> items = entriesFor(historyKey);
        if (items != null && !items.isEmpty()) {
            return items.size() + 1;
        }
        return 1;
    }

    /**
     * For a key above its name's lowest level, the anchor is the deepest section reached from the
     * level below it, found through findLeaf. For the lowest level, the anchor is the parent
     * section linked by name, which is null when no link exists.
     */
    public SectionKey resolveKey(SectionKey key) {
        if (!keyFor(key.name).equals(key)) {
            SectionKey prevKey = previousKey(key);
            return findLeaf(prevKey);
        }
        return parentKey(key);
    }

    /**
     * Follows the choice rows of a section: each row whose group key names a registered section
     * leads to that name's highest level, and the search repeats there. The result comes from the
     * last such row, so with rows A then B the leaf under B wins. A section with no rows is its
     * own leaf.
     */
    private SectionKey findLeaf(SectionKey key) {
        List<ModifierItem> rows = rowsFor(key);
        if (rows != null) {
            for (ModifierItem item : rows) {
                SectionKey nextKey = latestKey(item.state.groupKey);
                if (nextKey != null) {
                    key = findLeaf(nextKey);
                }
            }
        }
        return key;
    }

    /**
     * Returns the first choice row of the section whose state is flagged first, or null when none
     * is flagged.
     */
    private ModifierItem findSelected(SectionKey key) {
        for (ModifierItem item : rowsFor(key)) {
            ItemState state = item.state;
            if (state != null && state.first) {
                return item;
            }
        }
        return null;
    }

    /**
     * Steps down to the closest lower level registered for the same name, or returns null at the
     * lowest one.
     */
    public SectionKey previousKey(SectionKey key) {
        TreeSet<Integer> intSet = levelsByName.get(key.name);
        Integer next = intSet.lower(key.level);
        if (next != null) {
            return new SectionKey(key.name, next);
        }
        return null;
    }

    /**
     * Restores a saved order item. attachRelated first marks modifiers and builds their choice
     * rows, and option quantities are applied only if that succeeded. Each option is found through
     * the link that buildGroups set from the option id to its group section.
     */
    public boolean applyOptions(OrderItem data, SectionKey key) {
        boolean result = attachRelated(data, key);
        if (result && data.options != null) {
            for (ModifierSelection entry : data.options) {
                SectionKey sectionKey = parentOf(entry.id);
                // An option no longer in the catalog is dropped.
                if (sectionKey == null) {
                    continue;
                }
                expand(sectionKey);

                // set quantity
                ModifierItem selectedItem = null;
                // Option ids are matched case-insensitively. An id with no row in the group leaves
                // nothing selected.
                for (ModifierItem item : entriesFor(sectionKey)) {
                    if (item.option != null &&
                            entry.id.equalsIgnoreCase(item.option.id)) {
                        selectedItem = item;
                        break;
                    }
                }

                if (selectedItem != null) {
                    selectedItem.setSelected(true);
                    selectedItem.option.quantity = entry.quantity;
                }
            }
        }
        return result;
    }

    /**
     * Sums the quantities of the related modifier rows and requires an exact match. For example, a
     * required count of 3 is met by picks of 2 and 1, but not by 2 alone.
     */
    private boolean quantitiesMatch(List<ModifierItem> rows, int requiredCount) {
        int selectedCount = 0;
        for (ModifierItem item : rows) {
            if (item.modifier != null && item.isRelated()) {
                selectedCount += item.modifier.quantity;
            }
        }
        return (selectedCount == requiredCount);
    }

    /**
     * A group that allows more than one pick gets the plural title with its maximum formatted in
     * under Locale.US. A null maximum, or a maximum of 1, gets the single title.
     */
    private ModifierItem createTitleRow(Modifier modifier) {
        if (modifier.groupMaxQuantity != null && modifier.groupMaxQuantity > 1) {
            return new ModifierItem(String.format(Locale.US
                    , ResourceUtils.getString(R.string.modifier_plural_title), modifier.groupMaxQuantity));
        } else {
            return new ModifierItem(ResourceUtils.getString(R.string.modifier_single_title));
        }
    }

    /**
     * Splits a modifier list into sections of one name, one section per run of equal view numbers,
     * then recurses into each modifier's children under a section named after its related id. The
     * passed key's level is set in place when it is null. A run that returns to an earlier view
     * number is merged into that section without a second title. For example, view numbers 1, 2, 1
     * give (name,1) = [title, m1, m3] and (name,2) = [title, m2].
     */
    public Map<SectionKey, List<ModifierItem>> buildRows(List<Modifier> modifiers, SectionKey key) {
        List<ModifierItem> items = new LinkedList<ModifierItem>();
        Map<SectionKey, List<ModifierItem>> rows = new HashMap<SectionKey, List<ModifierItem>>();
        if (modifiers != null && !modifiers.isEmpty()) {
            // The first title uses the first modifier's group maximum; each later run uses the
            // first modifier of that run.
            ModifierItem titleItem = createTitleRow(modifiers.get(0));
            items.add(titleItem);

            for (Modifier n : modifiers) {
                if (key.level == null) {
                    key.level = n.viewNumber;
                } else if (!key.level.equals(n.viewNumber)) {
                    // Flushes the finished run before a new section starts for the new view
                    // number.
                    addRows(key, items, rows);

                    key = new SectionKey(key.name, n.viewNumber);
                    items = new LinkedList<>();
                    if (!rows.containsKey(key))
                        items.add(createTitleRow(n));
                    key.level = n.viewNumber;
                }

                items.add(new ModifierItem(n, n.maxQuantity > 1));
                // Links the modifier's related id to the section that lists it, so parentKey and
                // parentOf can find it later.
                linkKey(new SectionKey(n.relatedModifierId, key.level), key);
            }
            addRows(key, items, rows);
            for (Modifier n : modifiers) {
                // Children are built only after every run is flushed. Their sections start with a
                // null level so that their own first view number sets it.
                if (n.children != null && !n.children.isEmpty()) {
                    rows.putAll(buildRows(n.children, new SectionKey(n.relatedModifierId, null)));
                }
            }
        }
        return rows;
    }

    /**
     * Each group becomes one section named by its id at level 0, with the group name as its title
     * row and one row per option. Each option id is linked to that section. Empty groups are
     * logged and are neither stored nor ordered.
     */
    public Map<SectionKey, List<ModifierItem>> buildGroups(List<ModifierGroup> groups) {
        Map<SectionKey, List<ModifierItem>> entries = new HashMap<SectionKey, List<ModifierItem>>();
        for (ModifierGroup group : groups) {
            List<ModifierItem> items = new LinkedList<ModifierItem>();
            ModifierItem titleItem = new ModifierItem(group.name);
            items.add(titleItem);
            for (ModifierOption option : group.options) {
                items.add(new ModifierItem(option, option.maxQuantity > 1));
                linkKey(new SectionKey(option.id, 0), new SectionKey(group.id, 0));
            }
            if (!group.options.isEmpty()) {
                entries.put(new SectionKey(group.id, 0), items);
                addOrdered(new SectionKey(group.id, 0));
            } else {
                AppLog.logWarning("EmptyGroup found");
            }
        }

        return entries;
    }

    /**
     * Appends into an existing list, or else stores the given list object itself as the value.
     */
    private void addRows(SectionKey sectionKey, List<ModifierItem> items, Map<SectionKey, List<ModifierItem>> rows) {
        if (rows.containsKey(sectionKey)) {
            rows.get(sectionKey).addAll(items);
        } else {
            rows.put(sectionKey, items);
        }
    }

    /**
     * Flattens choice rows depth-first across all levels of a name. Each row is followed by the
     * rows under the section its group key names. The first row of each level's list is flagged
     * first and the rest are unflagged. A null key gives an empty list.
     */
    private List<ModifierItem> collectRows(SectionKey key) {
        List<ModifierItem> items = new ArrayList<>();
        while (key != null) {
            List<ModifierItem> rowItems = rowsFor(key);
            if (rowItems != null) {
                boolean first = true;
                for (ModifierItem item : rowItems) {
                    item.state.first = first;
                    items.add(item);
                    // The recursion stops where keyFor gives null, that is, where a group key
                    // names no registered section.
                    items.addAll(collectRows(keyFor(item.state.groupKey)));
                    first = false;
                }
            }
            key = nextKey(key);
        }
        return items;
    }


    public void setCurrentKey(SectionKey key) {
        currentKey = key;
    }

    /**
     * Collects the sections opened by the related rows of a section. chooseModifier passes this
     * list to collectRelated so that the branches currently chosen are not collapsed. A related
     * name with no section adds null.
     */
    public List<SectionKey> relatedKeys(SectionKey key) {
        List<ModifierItem> items = entriesFor(key);
        List<SectionKey> related = new ArrayList<>();
        if (items != null) {
            for (ModifierItem item : items) {
                if (item.isRelated() && item.relatedKey != null) {
                    related.add(keyFor(item.relatedKey));
                }
            }
        }
        return related;
    }

    /**
     * Clears a section and the sections at each following level, stepping by one: catalog rows are
     * removed and deselected, and choice rows are removed. It stops at the first missing level, so
     * levels {1, 2, 4} starting from 1 clear only 1 and 2.
     */
    public List<ModifierItem> refreshRows(SectionKey key, List<ModifierItem> items) {
        List<ModifierItem> updated = new ArrayList<>(items);
        while (hasEntry(key)) {
            updated = removeRowsKeep(key, updated);
            updated = removeRows(key, updated);
            key = new SectionKey(key.name, key.level + 1);
        }
        return updated;
    }

    /**
     * Shows a group section's chosen options as choice rows: a header row first, then one row per
     * option with a quantity above zero. The header's state gets true as its last argument only
     * when no option has a quantity. The rows go in at pendingIndex or rowCount(), are added to
     * history, and replace the section's earlier choice rows.
     */
    public List<ModifierItem> insertSelected(SectionKey key, List<ModifierItem> items) {
        List<ModifierItem> updated = new ArrayList<>(items);
        List<ItemState> states = new ArrayList<>();
        List<ModifierItem> rows = entriesFor(key);
        if (rows != null && !rows.isEmpty()) {
            //  recover selected
            for (ModifierItem n : rows) {
                if (n.option != null && n.option.quantity > 0) {
                    states.add(new ItemState(n.option, key, false));
                }
            }
            //  add group row
            states.add(0, new ItemState(key, rows.get(0).title, states.isEmpty()));

            // add rows
            int insertIndex = pendingIndex;
            if (insertIndex < 0) {
                insertIndex = rowCount();
            }
            pendingIndex = -1;
            List<ModifierItem> addedItems = new ArrayList<>();
            for (ItemState n : states) {
                addedItems.add(new ModifierItem(n));
                // Links the adapter's history key name to this history section. Repeating it for
                // each row only rewrites the same link.
                linkKey(ModifierAdapter.historyKey, historyKey);
            }
            updated.addAll(insertIndex, addedItems);
            entriesFor(historyKey).addAll(addedItems);
            putRows(key, addedItems);
        }
        return updated;
    }

    /**
     * Opens a section in place of the current one. History rows are deselected first. The current
     * section then loses its catalog rows, and is also deselected and collapsed if it has no
     * choice rows. Finally the new section's catalog rows are appended. pendingIndex is set to the
     * section's first-flagged choice row, or else to the position of selected, which is -1 when
     * that row is not in the list.
     */
    public List<ModifierItem> selectModifier(SectionKey key, ModifierItem selected, List<ModifierItem> allItems) {
        List<ModifierItem> updated = new ArrayList<>(allItems);
        // Set before anything else so that the following chooseModifier keeps this section's
        // earlier choices.
        pendingUpdate = true;
        clearSelection(historyKey);
        SectionKey previous = getCurrentKey();
        if (previous != null) {
            if (!hasRows(previous)) {
                clearSelection(previous);
                unexpand(previous);
            }
            updated = withoutKeyRows(previous, updated);
        }
        unexpand(key);
        updated = appendRows(key, updated);
        ModifierItem entry = findSelected(key);
        if (entry != null) {
            entry.setSelected(true);
            pendingIndex = updated.indexOf(entry);
        } else {
            pendingIndex = updated.indexOf(selected);
        }
        return updated;
    }

    /**
     * Opens the group section at nextIndex: its chosen options are inserted, then selectModifier
     * shows its catalog rows. Past the end it only counts on; with 2 ordered groups and nextIndex
     * 2, nextIndex becomes 3 and the list comes back unchanged.
     */
    public List<ModifierItem> advance(List<ModifierItem> items) {
        List<ModifierItem> updated = new ArrayList<>(items);
        if (nextIndex >= getOrderedKeys().size()) {
            nextIndex++;
        } else {
            SectionKey key = getOrderedKeys().get(nextIndex++);
            updated = selectModifier(key, null, insertSelected(key, updated));
        }
        return updated;
    }

    /**
     * Removes a section's choice rows from the list and from history, and forgets them. A section
     * with none leaves the list untouched.
     */
    public List<ModifierItem> removeRows(SectionKey sectionKey, List<ModifierItem> items) {
        List<ModifierItem> updated = new ArrayList<>(items);
        List<ModifierItem> rows = rowsFor(sectionKey);
        if (rows != null && !rows.isEmpty()) {
            updated.removeAll(rows);
            entriesFor(historyKey).removeAll(rows);
            removeRowsOf(sectionKey);
        }
        return updated;
    }

    /**
     * Builds the initial view. The flattened root choice rows go in at index 1, after the list's
     * first element, so the list must already hold a row. Then every group's chosen options are
     * inserted. nextIndex ends past the end (3 groups give 4), so advance opens none.
     */
    public List<ModifierItem> prependRoot(List<ModifierItem> items) {
        List<ModifierItem> updated = new ArrayList<>(items);
        updated.addAll(1, collectRows(keyFor(rootKeyName)));
        for (SectionKey key : getOrderedKeys()) {
            updated = insertSelected(key, updated);
        }
        nextIndex = getOrderedKeys().size() + 1;
        return updated;
    }

    /**
     * Drops every registered listener, then removes the section's catalog rows from the list.
     */
    public List<ModifierItem> withoutKeyRows(SectionKey key, List<ModifierItem> items) {
        clearListeners();
        List<ModifierItem> updated = new ArrayList<>(items);
        updated.removeAll(entriesFor(key));
        return updated;
    }

    /**
     * Collapses a section by removing and deselecting its catalog rows while keeping its choice
     * rows. The section is marked collapsed even when it has no catalog rows.
     */
    public List<ModifierItem> removeRowsKeep(SectionKey key, List<ModifierItem> items) {
        List<ModifierItem> updated = new ArrayList<>(items);
        List<ModifierItem> rows = entriesFor(key);
        if (rows != null && !rows.isEmpty()) {
            updated.removeAll(rows);
            clearSelection(key);
        }
        unexpand(key);
        return updated;
    }

    /**
     * Shows a modifier section's selected modifiers as choice rows, passing true in the state only
     * for the first one. When none is selected, a single placeholder row is added through
     * insertRow instead. The rows go right after the last choice row of the anchor from
     * resolveKey, or else at pendingIndex or rowCount(). Either way pendingIndex is reset.
     */
    public List<ModifierItem> insertChildren(SectionKey key, List<ModifierItem> items) {
        List<ModifierItem> updated = new ArrayList<>(items);
        List<ItemState> states = new ArrayList<>();
        boolean first = true;
        for (ModifierItem n : entriesFor(key)) {
            if (n.modifier != null && n.modifier.selected) {
                states.add(new ItemState(n.modifier, key, first));
                first = false;
            }
        }
        if (states.isEmpty()) {
            //  nothing selected: add a single row for the group
            return insertRow(key, updated);
        } else {
            SectionKey previousKey = resolveKey(key);
            int insertIndex = -1;
            if (previousKey != null) {
                List<ModifierItem> previousItems = rowsFor(previousKey);
                ModifierItem previousItem = previousItems.get(previousItems.size() - 1);
                // If that row is not in the list, indexOf gives -1 and the rows land at index 0.
                insertIndex = updated.indexOf(previousItem) + 1;
                AppLog.log("used previous key");
            } else if (insertIndex < 0) {
                insertIndex = pendingIndex;
                if (insertIndex < 0) {
                    insertIndex = rowCount();
                }
            }

            pendingIndex = -1;
            List<ModifierItem> addedItems = new ArrayList<>();
            for (ItemState n : states) {
                addedItems.add(new ModifierItem(n));
                linkKey(ModifierAdapter.historyKey, historyKey);
            }

            updated.addAll(insertIndex, addedItems);
            entriesFor(historyKey).addAll(addedItems);
            putRows(key, addedItems);
        }
        return updated;
    }

    /**
     * Handles a pick in a section. It drops earlier picks if the section is single-choice,
     * collapses any expanded related branch not currently chosen, and marks the pick. It then
     * looks for the next unopened section from the root. If one exists, the picked section's
     * choice rows are rebuilt and that section is opened. Otherwise the picked section is closed
     * into choice rows and, once every open section is resolved, advance opens the next ordered
     * group.
     */
    public List<ModifierItem> chooseModifier(ModifierItem selected, SectionKey key, List<ModifierItem> items,
                                             rx.functions.Action1<Boolean> nextVisible,
                                             rx.functions.Action1<SectionKey> sectionOpened) {
        List<ModifierItem> updated = new ArrayList<>(items);
        setCurrentKey(null);
        // A section counts as single-choice here when it is not an option group and has no plural
        // modifier. A pendingUpdate left by selectModifier suppresses the clearing.
        if (!isOrdered(key) && !hasPluralModifier(key) && !pendingUpdate) {
            clearSelection(key);
        }
        updated = collectRelated(key, relatedKeys(key), updated);

        SectionKey nextKey;
        if (selected != null) {
            selected.setSelected(true);
        }
        pendingUpdate = false;
        // When nothing is left to open, findFirstAvailable returns an expanded key; the isExpanded
        // check below tells the two cases apart.
        nextKey = findFirstAvailable(keyFor(rootKeyName));
        List<ModifierItem> nextRows = entriesFor(nextKey);
        if (!isExpanded(nextKey) && nextRows != null) {
            //  make sure previous key is kept
            updated = insertChildren(key, withoutKeyRows(key, updated));
            sectionOpened.call(nextKey);

            updated = appendRows(nextKey, updated);
            nextVisible.call(pendingUpdate || hasRequiredModifier(nextKey));
        } else {

            updated = withoutKeyRows(key, updated);

            // Option groups show their option quantities as choice rows, while modifier sections
            // show their selected modifiers.
            updated = isOrdered(key) ? insertSelected(key, updated) : insertChildren(key, updated);

            if (allResolved()) {
                // The ordered groups' catalog rows are gathered only to test whether any exist.
                // With none, nextIndex still moves on.
                List<ModifierItem> allItems = new ArrayList<>();
                for (SectionKey k : getOrderedKeys()) {
                    allItems.addAll(entriesFor(k));
                }
                if (!allItems.isEmpty()) {

                    if (nextIndex < getOrderedKeys().size()) {
                        nextVisible.call(true);
                        sectionOpened.call(getOrderedKeys().get(nextIndex));
                    }
                    updated = advance(updated);
                } else {
                    nextIndex++;
                }
            }
        }
        return updated;
    }

    /**
     * Removes the section's choice rows, then collapses the first expanded related-modifier branch
     * that is not in noUpdate. It recurses into that branch with no exclusions and clears the
     * branch's levels through refreshRows. Only one branch per section is collapsed per call.
     */
    public List<ModifierItem> collectRelated(SectionKey key, List<SectionKey> noUpdate, List<ModifierItem> items) {
        List<ModifierItem> updated = new ArrayList<>(items);
        List<ModifierItem> entries = entriesFor(key);
        updated = removeRows(key, updated);
        if (entries != null) {
            for (ModifierItem item : entries) {
                if (item.type == ModifierAdapter.ItemType.ITEM_RELATED_MODIFIER
                        || item.type == ModifierAdapter.ItemType.ITEM_RELATED_MODIFIER_PLURAL) {
                    SectionKey relatedKey = keyFor(item.modifier.relatedModifierId);
                    if (isExpanded(relatedKey) && !noUpdate.contains(relatedKey)) {
                        List<ModifierItem> collected = collectRelated(relatedKey, new ArrayList<>(), updated);
                        updated = refreshRows(relatedKey, collected);
                        break;
                    }
                }
            }
        }
        return updated;
    }

    /**
     * Inserts the section's catalog rows just before the list's last element (a list of 5 gets
     * them from index 4 on), and marks the section expanded and current. The list must not be
     * empty. A section with no catalog rows leaves the list unchanged.
     */
    public List<ModifierItem> appendRows(SectionKey key, List<ModifierItem> items) {
        List<ModifierItem> updated = new ArrayList<>(items);
        List<ModifierItem> childItems = entriesFor(key);
        if (childItems != null) {
            updated.addAll(updated.size() - 1, childItems);
            expand(key);
            setCurrentKey(key);
        }
        return updated;
    }

    /**
     * Works like appendRows, for the lowest-level section of a name.
     */
    public List<ModifierItem> appendRowsByName(String name, List<ModifierItem> items) {
        List<ModifierItem> updated = new ArrayList<>(items);
        List<ModifierItem> childItems = entriesByName(name);
        if (childItems != null) {
            updated.addAll(updated.size() - 1, childItems);
            expand(keyFor(name));
            setCurrentKey(keyFor(name));
        }
        return updated;
    }

    /**
     * Walks every level of a section name from the given key. At each level it selects each
     * modifier the order lists, adds a choice row for it and recurses into its related section. A
     * level with no match gets a placeholder row if it has a required modifier or option;
     * otherwise the whole restore returns false. A failure in any related section also returns
     * false.
     */
    private boolean attachRelated(OrderItem data, SectionKey key) {
        SectionKey parentKey = key;
        while (parentKey != null) {
            List<ModifierItem> items = entriesFor(parentKey);
            List<ModifierItem> allChildren = new ArrayList<>();
            List<SectionKey> allChildrenKey = new ArrayList<>();
            expand(parentKey);

            for (ModifierItem item : items) {
                if (item.modifier == null || data.modifiers == null) {
                    continue;
                }

                for (ModifierSelection entry : data.modifiers) {
                    // Ids are compared case-insensitively. Several order entries with the same id
                    // each add a row.
                    if (item.modifier.relatedModifierId.equalsIgnoreCase(entry.id)) {
                        item.setSelected(true);
                        item.setQuantity(entry.quantity);
                        // Every restored row gets true as its last state argument, whereas
                        // insertChildren passes true only for the first row.
                        ItemState state = new ItemState(item.modifier, parentKey, true);
                        ModifierItem insert = new ModifierItem(state);
                        // A related id with no section of its own gives null, and the recursive
                        // call returns true at once for it.
                        allChildrenKey.add(keyFor(item.modifier.relatedModifierId));
                        allChildren.add(insert);
                    }
                }
            }

            if (allChildren.isEmpty()) {
                if (hasRequiredModifier(parentKey)) {
                    allChildren.add(new ModifierItem(new ItemState(parentKey)));
                } else {
                    return false;
                }
            }

            linkKey(ModifierAdapter.historyKey, historyKey);

            entriesFor(historyKey).addAll(allChildren);

            // Appends to the level's existing choice rows, so rows attached earlier are kept.
            List<ModifierItem> rows = rowsFor(parentKey);
            if (rows != null) {
                rows.addAll(allChildren);
            } else {
                putRows(parentKey, allChildren);
            }

            for (SectionKey newKey : allChildrenKey) {
                if (!attachRelated(data, newKey)) {
                    return false;
                }
            }
            parentKey = nextKey(parentKey);
        }
        return true;
    }

    private void putEntries(Map<SectionKey, List<ModifierItem>> entries) {
        for (Map.Entry<SectionKey, List<ModifierItem>> entry : entries.entrySet()) {
            putEntry(entry.getKey(), entry.getValue());
        }
    }

    public Boolean hasEntry(SectionKey sectionKey) {
        return entriesByKey.containsKey(sectionKey);
    }

    public void expand(SectionKey section) {
        expandedKeys.add(section);
    }

    public void unexpand(SectionKey section) {
        expandedKeys.remove(section);
    }

    /**
     * Registers a section: stores its rows, lowers the name's lowest level if needed, and adds the
     * level to the name's sorted set. Nothing here removes levels, so keyFor, nextKey and
     * previousKey see every section registered so far.
     */
    private void putEntry(SectionKey sectionKey, List<ModifierItem> items) {
        entriesByKey.put(sectionKey, items);

        Integer current = lowestLevels.get(sectionKey.name);
        if (current == null || sectionKey.level < current) {
            lowestLevels.put(sectionKey.name, sectionKey.level);
        }

        TreeSet<Integer> levels = new TreeSet<>();
        levels.add(sectionKey.level);
        if (levelsByName.get(sectionKey.name) == null) {
            levelsByName.put(sectionKey.name, levels);
        } else {
            levelsByName.get(sectionKey.name).addAll(levels);
        }
    }

    /**
     * Replaces any earlier choice rows of the section.
     */
    public void putRows(SectionKey key, List<ModifierItem> items) {
        rowsByKey.put(key, items);
    }

    public void removeRowsOf(SectionKey sectionKey) {
        rowsByKey.remove(sectionKey);
    }

    /**
     * Keyed by the child's name only; the child's level is ignored.
     */
    public void linkKey(SectionKey key, SectionKey parentKey) {
        parentByName.put(key.name, parentKey);
    }

    /**
     * Lowest level registered for the name, or null for an unknown name.
     */
    public SectionKey keyFor(String name) {
        Integer current = lowestLevels.get(name);
        if (current != null) {
            return new SectionKey(name, current);
        }
        return null;
    }

    /**
     * Highest registered level for the name; levels {1, 3, 5} give 5.
     */
    public SectionKey latestKey(String name) {
        TreeSet<Integer> levels = levelsByName.get(name);
        if (levels != null) {
            return new SectionKey(name, levels.last());
        }
        return null;
    }

    /**
     * Next higher level for the same name, or null at the highest. The name must already be
     * registered.
     */
    public SectionKey nextKey(SectionKey key) {
        TreeSet<Integer> intSet = levelsByName.get(key.name);
        Integer next = intSet.higher(key.level);
        if (next != null) {
            return new SectionKey(key.name, next);
        }
        return null;
    }

    public SectionKey parentKey(SectionKey key) {
        return parentByName.get(key.name);
    }

    /**
     * Case-insensitive scan of every link. If two names differ only in case, which one wins
     * depends on HashMap iteration order.
     */
    public SectionKey parentOf(String name) {
        for (Map.Entry<String, SectionKey> entry : parentByName.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    public List<ModifierItem> entriesFor(SectionKey key) {
        return entriesByKey.get(key);
    }

    public List<ModifierItem> entriesByName(String name) {
        if (lowestLevels.get(name) != null) {
            return entriesByKey.get(new SectionKey(name, lowestLevels.get(name)));
        }
        return null;
    }

    public Collection<List<ModifierItem>> allEntries() {
        return entriesByKey.values();
    }

    public boolean hasRows(SectionKey sectionKey) {
        return rowsByKey.containsKey(sectionKey);
    }

    public List<ModifierItem> rowsFor(SectionKey key) {
        return rowsByKey.get(key);
    }

    public void addOrdered(SectionKey sectionKey) {
        orderedKeys.add(sectionKey);
    }

    public Boolean isOrdered(SectionKey sectionKey) {
        return orderedKeys.contains(sectionKey);
    }

    public Boolean isExpanded(SectionKey sectionKey) {
        return expandedKeys.contains(sectionKey);
    }

    public SectionKey getCurrentKey() {
        return currentKey;
    }

    public List<SectionKey> getOrderedKeys() {
        return orderedKeys;
    }

    public Collection<SectionKey> getExpandedKeys() {
        return expandedKeys;
    }

    public void addListener(rx.functions.Action0 listener) {
        this.listeners.add(listener);
    }

    public void removeListener(rx.functions.Action0 listener) {
        this.listeners.remove(listener);
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    public void notifyListeners() {
        for (rx.functions.Action0 listener : listeners) {
            listener.call();
        }
    }

    /**
     * A group may take another pick while its count is below the maximum, which defaults to 1;
     * with a maximum of 3, 2 picks give true and 3 picks give false. A group with no count yet
     * always may.
     */
    public boolean canAdd(SectionKey sectionKey, Integer maxQuantity) {
        SectionKey groupKey = parentKey(sectionKey);
        return countByKey.get(groupKey) == null || countByKey.get(groupKey) < (maxQuantity != null ? maxQuantity : 1);
    }

    /**
     * Counts are kept per parent section of the key, so all members of one group share a counter.
     */
    public void incrementCount(SectionKey key) {
        SectionKey groupKey = parentKey(key);
        if (countByKey.get(groupKey) == null) {
            countByKey.put(groupKey, 1);
        } else {
            countByKey.put(groupKey, countByKey.get(groupKey) + 1);
        }
    }

    /**
     * A group with no counter is left without one.
     */
    public void decrementCount(SectionKey key) {
        SectionKey groupKey = parentKey(key);
        if (countByKey.get(groupKey) != null) {
            countByKey.put(groupKey, countByKey.get(groupKey) - 1);
        }
    }

    /**
     * Takes the group section itself rather than a member, unlike the other count methods.
     */
    public void clearCount(SectionKey key) {
        countByKey.remove(key);
    }

    /**
     * Adds one placeholder choice row for a section, at pendingIndex or rowCount(). It is recorded
     * in history and stored as the only choice row of its state's section key.
     */
    public List<ModifierItem> insertRow(SectionKey key, List<ModifierItem> items) {
        List<ModifierItem> updated = new ArrayList<>(items);
        ModifierItem newItem = new ModifierItem(new ItemState(key));
        List<ModifierItem> addedItems = new ArrayList<>();
        addedItems.add(newItem);

        int insertIndex = pendingIndex;
        if (insertIndex < 0) {
            insertIndex = rowCount();
        }

        pendingIndex = -1;
        updated.add(insertIndex, newItem);

        entriesFor(historyKey).add(newItem);
        putRows(newItem.state.sectionKey, addedItems);
        linkKey(ModifierAdapter.historyKey, historyKey);

        return updated;
    }

    /**
     * Deselects and zeroes every catalog row of the section and drops its pick count. A section
     * with no catalog rows is ignored.
     */
    public void clearSelection(SectionKey key) {
        if (entriesFor(key) != null) {
            for (ModifierItem n : entriesFor(key)) {
                n.setSelected(false);
                n.setQuantity(0);
            }
            clearCount(key);
        }
    }

    /**
     * True if any row is a plural common modifier or belongs to a group whose maximum is above 1.
     */
    public boolean hasPluralModifier(SectionKey key) {
        for (ModifierItem item : entriesFor(key)) {
            if (item.type == ModifierAdapter.ItemType.ITEM_COMMON_MODIFIER_PLURAL ||
                    (item.modifier != null && item.modifier.groupMaxQuantity != null && item.modifier.groupMaxQuantity > 1)) {
                return true;
            }
        }
        return false;
    }


    /**
     * A section counts as required when one of its modifiers is marked noChoice or when it holds
     * any option row.
     */
    public boolean hasRequiredModifier(SectionKey key) {
        for (ModifierItem item : entriesFor(key)) {
            if ((item.modifier != null && item.modifier.noChoice) || item.option != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as hasRequiredModifier, for the lowest-level section of a name.
     */
    public boolean hasRequiredByName(String key) {
        for (ModifierItem item : entriesByName(key)) {
            if ((item.modifier != null && item.modifier.noChoice) || item.option != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every expanded section other than an option group must have a selection or at least one
     * choice row. A single expanded section with neither makes the result false.
     */
    public boolean allResolved() {
        for (SectionKey key : getExpandedKeys()) {
            if (!isOrdered(key) && !hasSelection(key) && (rowsFor(key) == null || rowsFor(key).isEmpty())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the first row with a modifier decides the mode. In a multi-pick group that is not
     * noChoice, the picked quantities must add up exactly to the group maximum, so a maximum of 3
     * with picks of 1 and 1 is false. Otherwise any related row counts as a selection.
     */
    public boolean hasSelection(SectionKey key) {
        List<ModifierItem> items = entriesFor(key);
        if (items != null) {
            for (ModifierItem item : items) {
                if (item.modifier == null) {
                    continue;
                }
                if (item.modifier.groupMaxQuantity != null && item.modifier.groupMaxQuantity > 1 && !item.modifier.noChoice) {
                    return quantitiesMatch(items, item.modifier.groupMaxQuantity);
                }
                break;
            }
            for (ModifierItem item : items) {
                if (item.isRelated()) {
                    return true;
                }
            }
        }
        return false;
    }

    // walks the key chain and returns the first key that is not expanded yet
    public SectionKey findFirstAvailable(SectionKey key) {
        // The search is depth-first: each related row's section, then its subtree, then that
        // section's next level and its subtree, before this section and its later levels. When
        // every section is expanded, it returns the last level reached, which is itself expanded,
        // so callers must check isExpanded.
        SectionKey next;
        do {
            List<ModifierItem> items = entriesFor(key);

            if (items != null) {
                for (ModifierItem item : items) {
                    if (item.isRelated()) {
                        SectionKey entryKey = keyFor(item.relatedKey);
                        if (hasEntry(entryKey)) {
                            if (!isExpanded(entryKey)) {
                                return entryKey;
                            }

                            SectionKey childKey = findFirstAvailable(entryKey);
                            if (!isExpanded(childKey)) {
                                return childKey;
                            }

                            SectionKey childNext = nextKey(childKey);
                            if (childNext != null) {
                                if (!isExpanded(childNext)) {
                                    return childNext;
                                }

                                SectionKey childNextChild = findFirstAvailable(childNext);
                                if (!isExpanded(childNextChild)) {
                                    return childNextChild;
                                }
                            }
                        }
                    }
                }
            }

            if (!isExpanded(key)) {
                return key;
            }

            next = nextKey(key);
            if (next != null) {
                key = nextKey(key);
            }
        } while (next != null);
        return key;
    }

}
