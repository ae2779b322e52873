/*
 * Tests SQLiteHelper under Robolectric with Book as the row type. setUp gives each test a fresh
 * helper on books.db. Rows go in through insert and are checked either through findAll, flattened
 * to index/title/pages strings, or by raw SQL on the helper's own database. The expected indexes
 * 1, 2, 3 hold only because each test starts from an empty table.
 */
package android.rapid.database.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.rapid.example.Book;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    private SQLiteHelper<Book> helper;

    @Before
    public void setUp() {
        helper = new SQLiteHelper<>(RuntimeEnvironment.getApplication(), "books.db", Book.class);
    }

    private void insertDuneAndEmma() {
        helper.insert(new Book("Dune", 412));
        helper.insert(new Book("Emma", 96));
    }

    /**
     * Turns rows into Book.toString strings so assertEquals compares lists by value.
     */
    private static List<String> rows(List<Book> books) {
        List<String> rows = new ArrayList<>();
        for (Book book : books) {
            rows.add(book.toString());
        }
        return rows;
    }

    /**
     * Collects one column of every result row as a string; try-with-resources closes the cursor
     * even when the query throws.
     */
    private static List<String> query(SQLiteDatabase db, String sql, int column) {
        List<String> values = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(column));
            }
        }
        return values;
    }

    @Test
    public void firstOpenCreatesTableNamedAfterClassWithAColumnPerField() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Column 1 of table_info is the column name; sorting makes the check independent of the
        // order the fields are declared in.
        List<String> columns = query(db, "PRAGMA table_info(Book)", 1);
        columns.sort(null);
        assertEquals(List.of("_index", "pages", "title"), columns);
        // pk is 1 for the first primary-key column, so this shows _index is the table's key.
        assertEquals(List.of("1"), query(db, "SELECT pk FROM pragma_table_info('Book') WHERE name='_index'", 0));
    }

    @Test
    public void setTableNameBeforeFirstOpenNamesTheTable() {
        // Set before the first insert, which opens the database; the lookup then finds only shelf
        // and no Book table.
        helper.setTableName("shelf");
        helper.insert(new Book("Dune", 412));
        assertEquals(List.of("shelf"),
                query(helper.getReadableDatabase(), "SELECT name FROM sqlite_master WHERE name IN ('shelf','Book')", 0));
        assertEquals(List.of("1/Dune/412"), rows(helper.findAll()));
    }

    @Test
    public void insertThenFindAllReadsEveryFieldBack() {
        insertDuneAndEmma();
        // A null pages value reads back as null rather than 0.
        helper.insert(new Book("Blank", null));
        assertEquals(List.of("1/Dune/412", "2/Emma/96", "3/Blank/null"), rows(helper.findAll()));
    }

    @Test
    public void findAllWithWhereClauseBindsArgs() {
        insertDuneAndEmma();
        // The bound "100" keeps Dune with 412 pages and drops Emma with 96.
        assertEquals(List.of("1/Dune/412"), rows(helper.findAll("pages > ?", new String[]{"100"})));
    }

    @Test
    public void updateThroughTheHelperThatCreatedTheTable() {
        helper.insert(new Book("one", 1));
        helper.insert(new Book("two", 2));
        // The row read back carries index 1, and after update only that row's title has changed.
        Book first = helper.findAll().get(0);
        first.title = "ONE";
        helper.update(first);
        assertEquals(List.of("1/ONE/1", "2/two/2"), rows(helper.findAll()));
    }

    @Test
    public void delAllEmptiesTheTable() {
        insertDuneAndEmma();
        helper.delAll();
        assertTrue(helper.findAll().isEmpty());
    }

    @Test
    public void delAllWithWhereClauseDeletesOnlyMatchingRows() {
        insertDuneAndEmma();
        helper.delAll("title = ?", new String[]{"Dune"});
        assertEquals(List.of("2/Emma/96"), rows(helper.findAll()));
    }

    @Test
    public void onUpgradeAddsTextColumnOther() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Calls onUpgrade directly on the already open database, going from version 1 to 2.
        helper.onUpgrade(db, 1, 2);
        assertEquals(List.of("TEXT"), query(db, "SELECT type FROM pragma_table_info('Book') WHERE name='other'", 0));
    }

    @Test
    public void whereClauseNamingNoColumnGivesEmptyListAndLogsError() {
        insertDuneAndEmma();
        assertTrue(helper.findAll("nosuch = ?", new String[]{"1"}).isEmpty());
        // ShadowLog records Log calls, so the bad column shows up as exactly one error entry under
        // this tag and findAll returns an empty list.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SQLiteHelper");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("findAll exception", logs.get(0).msg);
    }
}
