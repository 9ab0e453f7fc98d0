/*
 * ArrayList that calls an optional ListDataChangeListener after each overridden mutation, passing
 * itself, so a view can refresh when items change. Only add, addAll(Collection), clear and both
 * remove methods notify. Other mutators, such as set, addAll at an index or removeAll, keep plain
 * ArrayList behavior and do not notify.
 */
package cn.zenvomex.taokezhushou.app.bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyList<E> extends ArrayList<E> {

    public MyList() {
        super();
    }

    private ListDataChangeListener listener;

    public void setListener(ListDataChangeListener listener) {
        this.listener = listener;
    }

    public MyList(Collection<? extends E> collection) {
        super(collection);
    }

    public MyList(int capacity) {
        super(capacity);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        boolean flag = false;
        if (collection == null) {
            onChange();
            flag = true;
        } else {
            flag = super.addAll(collection);
            onChange();
        }
        return flag;
    }

    @Override
    public boolean add(E object) {
        boolean flad = super.add(object);
        onChange();
        return flad;
    }

    @Override
    public void add(int index, E object) {
        super.add(index, object);
        onChange();
    }

    @Override
    public void clear() {
        super.clear();
        onChange();
    }

    @Override
    public boolean remove(Object object) {
        // Notifies even when the object was not found and nothing was removed.
        boolean flad = super.remove(object);
        onChange();
        return flad;
    }

    @Override
    public E remove(int index) {
        E object = super.remove(index);
        onChange();
        return object;
    }

    private void onChange() {
        if (listener != null) {
            listener.onDataChange(this);
        }
    }

    public interface ListDataChangeListener {
        public void onDataChange(List list);
    }
}
