/*
 * Maps each public field to a column through IDBId, whose id gives the column name. index is
 * stored as _index and is filled as 1, 2, 3 in insert order.
 */
package android.rapid.example;

import android.rapid.database.sqlite.IDBId;

/**
 * A row of the example's table, also used by the tests.
 */
public class Book {
    @IDBId(id = "_index")
    public Integer index;
    @IDBId(id = "title")
    public String title;
    @IDBId(id = "pages")
    public Integer pages;

    public Book() {
    }

    public Book(String title, Integer pages) {
        this.title = title;
        this.pages = pages;
    }

    @Override
    public String toString() {
        return index + "/" + title + "/" + pages;
    }
}
