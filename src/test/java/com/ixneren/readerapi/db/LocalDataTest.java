/*
 * Robolectric test of the local bookshelf, driven through DBUtils' shelf delegate and
 * ContentService: insertion order, refusal of a duplicate id, reordering after an update, paged
 * reads and deletion. ids() renders the ids of a list in order as one space-separated string, so
 * each ordering is checked with a single assertion.
 */
package com.ixneren.readerapi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.IBook;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    @After
    public void stopOfferFetcher() {
        // each test's GlobalApp starts the account's offer fetcher; it must not reach the next test
        AccountUtils.destroy();
    }

    private static ShelfBook book(String id, String name) {
        ShelfBook b = new ShelfBook();
        b.setBookId(id);
        b.setBookName(name);
        return b;
    }

    /**
     * Each entry is cast to ShelfBook, so the list must hold only shelf books.
     */
    private static String ids(List<? extends IBook> books) {
        StringBuilder sb = new StringBuilder();
        for (IBook b : books) {
            sb.append(((ShelfBook) b).getBookId()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void shelfListsNewestFirstAndDeletes() {
        DBUtils.BookShelfDelegate shelf = DBUtils.getIntstance(RuntimeEnvironment.getApplication()).bookShelfDelegate;
        shelf.insertBook(book("1", "甲"));
        shelf.insertBook(book("2", "乙"));
        shelf.insertBook(book("3", "丙"));
        try {
            // Adding id 1 again through ContentService must throw ErrorMsgException; the catch is
            // empty because that throw is the expected outcome.
            new ContentService(RuntimeEnvironment.getApplication()).addBookToBookShelf(book("1", "重复"));
            fail("a book already on the shelf was added again");
        } catch (ErrorMsgException e) {
        }
        // Newest insert first: 3, 2, 1; Integer.MAX_VALUE as the second argument returns every
        // book.
        assertEquals("3 2 1", ids(shelf.getBooks(0, Integer.MAX_VALUE)));

        ShelfBook read = shelf.getBook("1");
        read.setLastReadChapterId("12");
        // Updating book 1 moves it to the front, so the order becomes 1 3 2; getBooks(1, 1) then
        // returns only the book in second place, 3.
        shelf.updateBook(read);
        assertEquals("1 3 2", ids(shelf.getBooks(0, Integer.MAX_VALUE)));
        assertEquals("3", ids(shelf.getBooks(1, 1)));
        // The update keeps the stored name and saves the last-read chapter.
        assertEquals("甲", shelf.getBook("1").getBookName());
        assertEquals("12", shelf.getBook("1").getLastReadChapterId());

        // After the delete, book 3 can no longer be read and the remaining order is unchanged.
        shelf.delBookById("3");
        assertNull(shelf.getBook("3"));
        assertEquals("1 2", ids(shelf.getBooks(0, Integer.MAX_VALUE)));
    }
}
