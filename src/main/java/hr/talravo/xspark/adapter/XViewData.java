/*
 * Holds an ordered tree of view nodes and finds nodes both by key and by a flat pre-order
 * position, so a list adapter can treat the tree as rows. The root keeps the top-level nodes and
 * has no row of its own, while each Node holds its own children and counts as the first row of its
 * subtree. The Absolute methods walk every node; the Visible variants skip any node whose visible
 * flag is off, together with its whole subtree. FlatTree shows either level as a plain list over
 * the absolute positions, and every Node takes its id from one counter shared by all instances.
 */
package hr.talravo.xspark.adapter;

import hr.talravo.xlib.collection.IXReadableList;
import hr.talravo.xlib.collection.IXReadableTree;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class XViewData<T> implements IXReadableTree<XViewData.Node<T>> {
    private final List<Node<T>> items = new ArrayList<>();
    public boolean modified = false;
    /**
     * Shared by every XViewData and every Node, so ids rise from 1 across the process rather than
     * per tree; nextId is its only writer.
     */
    private static long lastId;

    private static long nextId() {
        lastId += 1;
        return lastId;
    }

    /**
     * Drops the top-level nodes and, with them, every subtree; the id counter is not reset.
     */
    public void clear() {
        items.clear();
    }

    @Override
    public int count() {
        return items.size();
    }

    @Override
    public Node<T> get(int index) {
        // An index at or past the end yields null instead of throwing.
        if (index < items.size())
            return items.get(index);
        return null;
    }

    /**
     * Every top-level key is compared before any subtree is entered, and only then is each subtree
     * searched depth-first in order, so a top-level match wins over an equal key deeper down; a
     * null key matches nothing.
     */
    public Node<T> get(String key) {
        if (key == null)
            return null;

        for (Node<T> item : items) {
            if (key.equals(item.key))
                return item;
        }

        for (Node<T> item : items) {
            Node<T> result = item.get(key);
            if (result != null)
                return result;
        }
        return null;
    }

    /**
     * Places the new node first among the top-level nodes; parent stays null because top-level
     * nodes have no Node above them.
     */
    public Node<T> insert(int viewType, Object viewData, T data) {

        Node<T> node = new Node<>(viewType, viewData, data);
        items.add(0, node);
        node.parent = null;

        return node;
    }

    public Node<T> insert(int viewType, T data) {
        return insert(viewType, null, data);
    }

    /**
     * Appends at the end of the top level; as with insert, the node gets a fresh id and no parent.
     */
    public Node<T> add(int viewType, Object viewData, T data) {

        Node<T> node = new Node<>(viewType, viewData, data);
        items.add(node);
        node.parent = null;

        return node;
    }

    public Node<T> add(int viewType, T data) {
        return add(viewType, null, data);
    }

    public void remove(Node<T> node) {
        items.remove(node);
    }

    //
    // Absolute
    //

    @Override
    public int absoluteCount() {
        // Counts every node in the tree: the top-level nodes plus all their descendants, hidden
        // ones included.
        int count = items.size();

        for (Node<T> item : items) {
            count += item.absoluteCount();
        }

        return count;
    }

    /**
     * Counts the rows a visible-only list would show: a hidden top-level node adds nothing, and
     * its descendants are not counted even when they are visible themselves.
     */
    public int absoluteVisibleCount() {
        int count = 0;

        for (Node<T> item : items) {
            if (item.visible) {
                count++;
                count += item.absoluteVisibleCount();
            }
        }

        return count;
    }

    /**
     * Maps a flat pre-order index to a node. Each top-level subtree claims absoluteCount()+1
     * positions, the first being its own node, so a miss subtracts that span before the next
     * subtree is tried. Example: with A holding A1 and A2, followed by B, index 3 misses A, drops
     * by 3 to 0, and B returns itself; the order is A, A1, A2, B.
     */
    @Override
    public Node<T> getAbsolute(int index) {
        if (index < 0)
            return null;

        Node<T> result;
        for (Node<T> item : items) {
            result = item.getAbsolute(index);
            if (result == null)
                index -= item.absoluteCount() + 1;
            else
                return result;
        }
        return null;
    }

    /**
     * Same walk as getAbsolute, but hidden top-level nodes are skipped without using up any index,
     * and spans are measured with absoluteVisibleCount, so the index runs over visible rows only.
     */
    public Node<T> getAbsoluteVisible(int index) {
        if (index < 0)
            return null;

        Node<T> result;
        for (Node<T> item : items) {
            if (item.visible) {
                result = item.getAbsoluteVisible(index);
                if (result == null)
                    index -= item.absoluteVisibleCount() + 1;
                else
                    return result;
            }
        }
        return null;
    }

    /**
     * Finds the node with getAbsolute's arithmetic. A hit on a top-level node removes it from this
     * list directly; otherwise the index, already made relative to that subtree, is handed down to
     * it. An index past the end removes nothing.
     */
    public void removeAbsolute(int index) {
        if (index < 0)
            return;

        Node<T> found;
        for (Node<T> item : items) {
            found = item.getAbsolute(index);
            if (found == null)
                index -= item.absoluteCount() + 1;
            else {
                if (found == item)
                    items.remove(found);
                else // a nested node is removed by the subtree that holds it
                    item.removeAbsolute(index);
                return;
            }
        }
    }

    /**
     * Visible counterpart of removeAbsolute: positions count only visible rows, and the subtree
     * holding the hit receives the index relative to its own visible rows.
     */
    public void removeAbsoluteVisible(int index) {
        if (index < 0)
            return;

        Node<T> found;
        for (Node<T> item : items) {
            if (item.visible) {
                found = item.getAbsoluteVisible(index);
                if (found == null)
                    index -= item.absoluteVisibleCount() + 1;
                else {
                    if (found == item)
                        items.remove(found);
                    else // a nested node is removed by the subtree that holds it
                        item.removeAbsoluteVisible(index);
                    return;
                }
            }
        }
    }

    //
    // Node
    //

    public static class Node<T> implements IXReadableTree<Node<T>> {

        /**
         * Children, created by the first add; null and empty both act as a leaf for every method
         * here.
         */
        public List<Node<T>> items;
        /**
         * Set by add to the node that holds this one, as a weak reference so the child does not
         * keep its parent reachable; nodes placed at the root stay null.
         */
        public WeakReference<Node<T>> parent;

        public String key = "";
        public int viewType = 0;
        public boolean fullSpan = false;
        public boolean expandable = false;
        public boolean expanded = false;
        public boolean selectable = false;
        public boolean selected = false;
        public boolean checked = false;
        public boolean editable = false;
        public boolean deletable = false;
        /**
         * Read by the Visible methods of both levels; clearing it hides this node and its entire
         * subtree from visible counts and indexes.
         */
        public boolean visible = true;

        /**
         * Assigned once in the constructor from the shared counter.
         */
        public long id;
        public Object viewData;
        public T data;

        public Node(int viewType, Object viewData, T data) {
            this.id = nextId();
            this.viewType = viewType;
            this.viewData = viewData;
            this.data = data;
        }

        public void clear() {
            if (items != null)
                items.clear();
        }

        @Override
        public int count() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Node<T> get(int index) {
            if (items == null || index >= items.size())
                return null;
            return items.get(index);
        }

        /**
         * Unlike the root search, a node first compares its own key, so a search can return the
         * node it starts from. Direct children's keys are then compared before any grandchild is
         * searched.
         */
        public Node<T> get(String key) {
            if (key == null)
                return null;

            if (key.equals(this.key))
                return this;

            if (items == null)
                return null;

            for (Node<T> item : items) {
                if (key.equals(item.key))
                    return item;
            }

            for (Node<T> item : items) {
                Node<T> result = item.get(key);
                if (result != null)
                    return result;
            }
            return null;
        }

        /**
         * Creates the child list on first use and records this node as the new child's parent.
         */
        public Node<T> add(int viewType, Object viewData, T data) {

            Node<T> node = new Node<T>(viewType, viewData, data);
            if (items == null)
                items = new ArrayList<Node<T>>();

            items.add(node);
            node.parent = new WeakReference<Node<T>>(this);

            return node;
        }

        public Node<T> add(int viewType, T data) {
            return add(viewType, null, data);
        }

        public void remove(Node<T> node) {
            if (items != null)
                items.remove(node);
        }

        //
        // Absolute
        //

        @Override
        public int absoluteCount() {
            if (items != null) {
                int count = items.size();
                for (Node<T> item : items) {
                    count += item.absoluteCount();
                }
                return count;
            }
            return 0;
        }

        /**
         * Counts the visible rows below this node only, leaving out its own row; hidden children
         * drop out together with their subtrees.
         */
        public int absoluteVisibleCount() {
            int count = 0;
            if (items != null) {
                for (Node<T> item : items) {
                    if (item.visible) {
                        count++;
                        count += item.absoluteVisibleCount();
                    }
                }
            }
            return count;
        }

        /**
         * Index 0 is this node itself. Otherwise the index is shifted past this node's own row and
         * walked through the children as the root does, so null means the index lies beyond this
         * subtree. Example: for a node with one leaf child, index 1 becomes 0 and the child
         * returns itself, while index 2 becomes 1 and misses.
         */
        @Override
        public Node<T> getAbsolute(int index) {
            if (index == 0)
                return this;

            if (items == null)
                return null;

            index--;

            Node<T> result;
            for (Node<T> item : items) {
                result = item.getAbsolute(index);
                if (result == null)
                    index -= item.absoluteCount() + 1;
                else
                    return result;
            }
            return null;
        }

        /**
         * Returns itself for index 0 without checking its own visible flag, because the root and
         * parent loops have already skipped hidden nodes.
         */
        public Node<T> getAbsoluteVisible(int index) {
            if (index == 0)
                return this;

            if (items == null)
                return null;

            index--;

            Node<T> result;
            for (Node<T> item : items) {
                if (item.visible) {
                    result = item.getAbsoluteVisible(index);
                    if (result == null)
                        index -= item.absoluteVisibleCount() + 1;
                    else
                        return result;
                }
            }
            return null;
        }

        /**
         * Index 0 would be this node, which only its holder can remove, so nothing happens. Any
         * other index is shifted and walked as in getAbsolute, removing a direct child here or
         * passing the relative index down.
         */
        public void removeAbsolute(int index) {
            if (index == 0)
                return;

            if (items == null)
                return;

            index--;

            Node<T> found;
            for (Node<T> item : items) {
                found = item.getAbsolute(index);
                if (found == null)
                    index -= item.absoluteCount() + 1;
                else {
                    if (found == item)
                        items.remove(found);
                    else // a nested node is removed by the subtree that holds it
                        item.removeAbsolute(index);
                    return;
                }
            }
        }

        /**
         * Visible counterpart of removeAbsolute, with index 0 likewise left to the holder.
         */
        public void removeAbsoluteVisible(int index) {
            if (index == 0)
                return;

            if (items == null)
                return;

            index--;

            Node<T> found;
            for (Node<T> item : items) {
                if (item.visible) {
                    found = item.getAbsoluteVisible(index);
                    if (found == null)
                        index -= item.absoluteVisibleCount() + 1;
                    else {
                        if (found == item)
                            items.remove(found);
                        else // a nested node is removed by the subtree that holds it
                            item.removeAbsoluteVisible(index);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Shows a tree as a read-only list in pre-order over all nodes, hidden ones included; nothing
     * is cached, so each count or get walks the tree again.
     */
    public static class FlatTree<T> implements IXReadableList<Node<T>>{
        private IXReadableTree<Node<T>> root;

        public FlatTree(IXReadableTree<Node<T>> root) {
            this.root = root;
        }

        @Override
        public int count() {
            return root.absoluteCount();
        }

        @Override
        public Node<T> get(int index) {
            return root.getAbsolute(index);
        }
    }
}
