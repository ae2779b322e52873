/*
 * Runs the helper through a full cycle on library.db. It inserts three books, then runs a full and
 * a filtered findAll, updates Emma after finding her by title, deletes Dune by a filter and
 * finally deletes every row. After each change the table is read back through findAll and printed,
 * so the output shows what each step did.
 */
package android.rapid.example;

import android.rapid.database.sqlite.SQLiteHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: run with mvn -q test -Dtest=Example. Robolectric stands in for Android.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    private static void print(String step, List<Book> books) {
        System.out.println(step + ":");
        for (Book book : books) {
            System.out.println("  " + book);
        }
    }

    @Test
    public void run() {
        SQLiteHelper<Book> books = new SQLiteHelper<>(RuntimeEnvironment.getApplication(), "library.db", Book.class);
        books.insert(new Book("Dune", 412));
        books.insert(new Book("Emma", 96));
        books.insert(new Book("Ulysses", 730));
        print("findAll", books.findAll());
        // Prints Dune and Ulysses, since Emma's 96 pages fall below 100.
        print("findAll pages > 100", books.findAll("pages > ?", new String[]{"100"}));
        // get(0) needs at least one matching row and throws IndexOutOfBoundsException on an empty
        // list.
        Book emma = books.findAll("title = ?", new String[]{"Emma"}).get(0);
        emma.pages = 474;
        books.update(emma);
        print("update Emma to 474 pages", books.findAll());
        books.delAll("title = ?", new String[]{"Dune"});
        print("delAll title = Dune", books.findAll());
        // With no arguments every row goes, so the last print lists nothing under its heading.
        books.delAll();
        print("delAll", books.findAll());
    }
}
