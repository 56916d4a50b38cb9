/*
 * Robolectric tests of the easysqlite table API on lib.db. open builds a table from a model
 * object, and schema reads the stored CREATE statement back from sqlite_master. The tests cover
 * tables built from annotated and unannotated fields, the row ids inserts return, inserts that are
 * refused, reads in order and by condition, and edits and deletes by primary key and by condition.
 * Expected ids start at 1, so each test relies on lib.db starting empty.
 */
package com.evlelia.eslam.easysqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlelia.eslam.easysqlite.annotations.Column;
import com.evlelia.eslam.easysqlite.annotations.Table;
import com.evlelia.eslam.easysqlite.core.SQLiteTable;
import com.evlelia.eslam.easysqlite.exceptions.EasySQLiteException;
import com.evlelia.eslam.easysqlite.init.EasySQLite;
import com.evlelia.eslam.easysqlite.models.DatabaseMode;
import com.evlelia.eslam.easysqlite.utils.Statments;
import com.evlelia.httpinjectorfiles.modules.InjectFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class EasySQLiteTest {

    /**
     * Table renames this model's table to Feeds, and key has no column name, so it keeps the field
     * name. seen has no Column annotation, yet the first test expects it stored and read back.
     */
    @Deprecated
    @Table(name = "Feeds")
    public static class Feed {
        @Column(isPrimaryKey = true, isAutoIncrement = true)
        public int key;
        @Column(name = "TITLE")
        public String title;
        @Deprecated
        public long seen;
    }

    /**
     * Note has no no-argument constructor and no annotations. Storing one succeeds, but the
     * refusal test expects reading its rows back to throw EasySQLiteException.
     */
    public static class Note {
        public String text;

        public Note(String text) {
            this.text = text;
        }
    }

    /**
     * Every model shares the one file lib.db, and the access mode decides whether inserts are
     * refused.
     */
    private static SQLiteTable open(Object model, DatabaseMode mode) {
        return EasySQLite.setContext(RuntimeEnvironment.getApplication())
                .databaseName("lib.db")
                .setAccessMode(mode)
                .init(model);
    }

    private static InjectFile file(String name) {
        return new InjectFile(name, "date " + name, "provider " + name, "http://127.0.0.1/" + name);
    }

    /**
     * Inserts in argument order, so in an empty database "a", "b", "c" get IDs 1, 2, 3, which
     * conditions such as "ID > 1" rely on.
     */
    private static SQLiteTable tableOf(String... names) {
        SQLiteTable table = open(new InjectFile(), DatabaseMode.READ_WRITE);
        List<Object> files = new ArrayList<>();
        for (String name : names)
            files.add(file(name));
        table.addToTable(files);
        return table;
    }

    private static List<String> names(List<Object> files) {
        List<String> names = new ArrayList<>();
        for (Object f : files)
            names.add(((InjectFile) f).getName());
        return names;
    }

    private static String path() {
        return RuntimeEnvironment.getApplication().getDatabasePath("lib.db").getPath();
    }

    /**
     * Uses its own read-only connection and returns the CREATE statement text, or null when no
     * table has that name.
     */
    private static String schema(String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT sql FROM sqlite_master WHERE name = ?", new String[]{table});
        String sql = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return sql;
    }

    @Test
    public void openCreatesTheTableFromTheModelsAnnotations() {
        open(new InjectFile(), DatabaseMode.READ_WRITE);
        String files = schema("InjectFile");
        // The message argument is the whole statement, so a failure shows what was created.
        assertTrue(files, files.contains("ID INTEGER PRIMARY KEY AUTOINCREMENT"));
        for (String column : new String[]{"name TEXT", "pubDate TEXT", "sshProvider TEXT", "downLink TEXT"})
            assertTrue(files, files.contains(column));

        SQLiteTable feeds = open(new Feed(), DatabaseMode.READ_WRITE);
        String sql = schema("Feeds");
        assertTrue(sql, sql.contains("key INTEGER PRIMARY KEY AUTOINCREMENT") && sql.contains("TITLE TEXT"));
        Feed feed = new Feed();
        feed.title = "news";
        // 5000000000 is above the int maximum of 2147483647, so reading it back unchanged shows
        // that a long field is not cut to 32 bits.
        feed.seen = 5000000000L;
        assertEquals(1, feeds.addToTable(feed));
        assertEquals("news", ((Feed) feeds.getFirstRecord()).title);
        assertEquals(5000000000L, ((Feed) feeds.getFirstRecord()).seen);
    }

    @Test
    public void insertGivesTheRowIds() {
        SQLiteTable table = open(new InjectFile(), DatabaseMode.READ_WRITE);
        assertEquals(1, table.addToTable(file("a")));
        // The list form returns the ids in insert order, continuing from 1 to give 2 and 3.
        assertEquals(Arrays.asList(2L, 3L), table.addToTable(Arrays.<Object>asList(file("b"), file("c"))));
        InjectFile stored = (InjectFile) table.where("ID == 2").get(0);
        assertEquals("b", stored.getName());
        assertEquals("date b", stored.getPubDate());
        assertEquals("provider b", stored.getSshProvider());
        assertEquals("http://127.0.0.1/b", stored.getDownLink());

        // After row 3 is deleted, the next insert gets 4, because AUTOINCREMENT does not reuse the
        // highest id.
        table.deleteRecord(stored, "ID == 3");
        assertEquals("ids are not reused", 4, table.addToTable(file("d")));

        // A row written with Statments' SQL through a separate connection must be readable through
        // the table, so the generated statement has to match the schema.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(new Statments().insertStatment(file("e")));
        db.close();
        assertEquals("date e", ((InjectFile) table.where("name == 'e'").get(0)).getPubDate());
    }

    @Test
    public void recordsOfAnotherModelAndInsertsWhenReadOnlyAreRefused() {
        SQLiteTable table = tableOf("a");
        SQLiteTable notes = open(new Note("a"), DatabaseMode.READ_WRITE);
        notes.addToTable(new Note("a"));
        // A plain String is not a record of the table's model, a list mixing records and a String
        // is refused as a whole, a READ_ONLY table refuses inserts, and rows of Note must not be
        // read back.
        List<Runnable> refused = Arrays.asList(
                () -> table.addToTable("a"),
                () -> table.addToTable(Arrays.<Object>asList(file("b"), "c")),
                () -> table.editRecord("a"),
                () -> table.deleteRecord("a"),
                () -> open(new InjectFile(), DatabaseMode.READ_ONLY).addToTable(file("b")),
                () -> open(new InjectFile(), DatabaseMode.READ_ONLY).addToTable(Arrays.<Object>asList(file("b"))),
                () -> notes.getAllRecords());
        for (Runnable call : refused) {
            try {
                call.run();
                // fail throws AssertionError, not EasySQLiteException, so a call that is not
                // refused escapes the catch below.
                fail("not refused");
            } catch (EasySQLiteException expected) {
            }
        }
        // Only "a" remains, so the refused mixed list stored neither "b" nor "c".
        assertEquals(Arrays.asList("a"), names(table.getAllRecords()));
    }

    @Test
    public void readsAllFirstAndByCondition() {
        // An empty table gives null here rather than an exception.
        assertNull(open(new InjectFile(), DatabaseMode.READ_WRITE).getFirstRecord());
        SQLiteTable table = tableOf("a", "b", "c");
        assertEquals(Arrays.asList("a", "b", "c"), names(table.getAllRecords()));
        assertEquals(Arrays.asList("c", "b", "a"), names(table.getAllRecordsReversed()));
        assertEquals(Arrays.asList("a", "b"), names(table.getFirst(2)));
        assertEquals("a", ((InjectFile) table.getFirstRecord()).getName());
        assertEquals(Arrays.asList("b", "c"), names(table.where("ID > 1")));
        // The limit applies after the filter: "ID > 1" matches b and c, and a limit of 1 keeps b.
        assertEquals(Arrays.asList("b"), names(table.getFirst("ID > 1", 1)));
        assertEquals(3, ((InjectFile) table.where("name == 'c'").get(0)).getId());
        // ShadowCloseGuard collects resources that were not closed, so no Cursor among them shows
        // that every read closes its cursor.
        for (Throwable open : ShadowCloseGuard.getErrors())
            assertFalse(open.getMessage(), open.getMessage().contains("Cursor"));
    }

    @Test
    public void editsByPrimaryKeyAndByCondition() throws Exception {
        SQLiteTable table = tableOf("a", "b", "c");
        InjectFile edited = file("b2");
        // id has no setter, so reflection sets it to 2 and editRecord then finds row "b" by
        // primary key.
        Field id = InjectFile.class.getDeclaredField("id");
        id.setAccessible(true);
        id.setInt(edited, 2);
        table.editRecord(edited);
        assertEquals(Arrays.asList("a", "b2", "c"), names(table.getAllRecords()));
        assertEquals("date b2", ((InjectFile) table.where("ID == 2").get(0)).getPubDate());

        // Editing by condition rewrites the matching row and adds none, so the count stays 3.
        table.editRecord(file("c2"), "name == 'c'");
        assertTrue(table.where("name == 'c'").isEmpty());
        assertEquals("provider c2", ((InjectFile) table.where("name == 'c2'").get(0)).getSshProvider());
        assertEquals(3, table.getAllRecords().size());

        SQLiteTable feeds = open(new Feed(), DatabaseMode.READ_WRITE);
        Feed feed = new Feed();
        feed.title = "news";
        // addToTable returns a long, which is narrowed to fit the int key.
        feed.key = (int) feeds.addToTable(feed);
        feed.title = null;
        // A null title must be written as NULL rather than skipped.
        feeds.editRecord(feed);
        assertNull(((Feed) feeds.getFirstRecord()).title);
    }

    @Test
    public void deletesByPrimaryKeyAndByCondition() {
        SQLiteTable table = tableOf("a", "b", "c");
        // A record read back carries its ID, and deleteRecord finds the row by that ID.
        table.deleteRecord(table.where("name == 'b'").get(0));
        assertEquals(Arrays.asList("a", "c"), names(table.getAllRecords()));

        // The empty record only names the model, and the condition picks the rows.
        table.deleteRecord(new InjectFile(), "name == 'c'");
        assertEquals(Arrays.asList("a"), names(table.getAllRecords()));

        SQLiteTable feeds = open(new Feed(), DatabaseMode.READ_WRITE);
        Feed feed = new Feed();
        // A Feed with no title set is still stored, and it is then deleted by its key.
        feed.key = (int) feeds.addToTable(feed);
        feeds.deleteRecord(feed);
        assertNull(feeds.getFirstRecord());
    }
}
