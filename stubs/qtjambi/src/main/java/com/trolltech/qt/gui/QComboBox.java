// Stand-in for Qt Jambi 4 (served nowhere): a combo box with items (text, icon, user data), a current index and an optional edit text.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QSize;

public class QComboBox extends QWidget {
    public final Signal1<Integer> currentIndexChanged = new Signal1<Integer>();
    public final Signal1<String> currentStringChanged = new Signal1<String>();
    public final Signal1<String> editTextChanged = new Signal1<String>();

    private static final class Item {
        final String text;
        final QIcon icon;
        final Object data;

        Item(String text, QIcon icon, Object data) {
            this.text = text == null ? "" : text;
            this.icon = icon;
            this.data = data;
        }
    }

    private final List<Item> items = new ArrayList<Item>();
    private int current = -1;
    private boolean editable;
    private String editText = "";
    private QSize iconSize = new QSize(16, 16);

    public QComboBox() {
        this(null);
    }

    public QComboBox(QWidget parent) {
        super(parent);
    }

    public void addItem(String text) {
        insert(items.size(), new Item(text, null, null));
    }

    public void addItem(QIcon icon, String text) {
        insert(items.size(), new Item(text, icon, null));
    }

    public void addItem(String text, Object userData) {
        insert(items.size(), new Item(text, null, userData));
    }

    public void addItems(List<String> texts) {
        List<Item> list = new ArrayList<Item>();
        for (String t : texts)
            list.add(new Item(t, null, null));
        insert(items.size(), list.toArray(new Item[0]));
    }

    /** Inserting into an empty combo makes the first item current, as Qt does. */
    private void insert(int pos, Item... added) {
        if (added.length == 0)
            return;
        for (int i = 0; i < added.length; i++)
            items.add(pos + i, added[i]);
        if (current < 0 && items.size() == added.length)
            setCurrentIndex(0);
        else if (current >= pos)
            current += added.length;
    }

    public void clear() {
        items.clear();
        if (current != -1) {
            current = -1;
            changed();
        }
    }

    public int count() {
        return items.size();
    }

    public int currentIndex() {
        return current;
    }

    /**
     * Emits currentIndexChanged and currentStringChanged when the index differs; an out-of-range index means none (-1).
     * The same index sets an editable combo's text back to the item's text.
     */
    public void setCurrentIndex(int index) {
        if (index < 0 || index >= items.size())
            index = -1;
        if (index == current) {
            setEditText(itemText(current));
            return;
        }
        current = index;
        changed();
    }

    private void changed() {
        String text = current < 0 ? "" : items.get(current).text;
        if (editable)
            setEditText(text);
        currentIndexChanged.emit(current);
        currentStringChanged.emit(text);
    }

    /** The edit text for an editable combo, otherwise the current item's text. */
    public String currentText() {
        if (editable)
            return editText;
        return current < 0 ? "" : items.get(current).text;
    }

    public String itemText(int index) {
        return index < 0 || index >= items.size() ? "" : items.get(index).text;
    }

    public int findText(String text) {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).text.equals(text))
                return i;
        return -1;
    }

    public void setEditable(boolean on) {
        if (on == editable)
            return;
        editable = on;
        editText = on ? itemText(current) : "";
    }

    /** Only an editable combo has an edit text; emits editTextChanged when it differs. */
    public void setEditText(String text) {
        if (!editable)
            return;
        if (text == null)
            text = "";
        if (text.equals(editText))
            return;
        editText = text;
        editTextChanged.emit(text);
    }

    public void setIconSize(QSize size) {
        iconSize = size;
    }
}
