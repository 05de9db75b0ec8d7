package com.ixneren.readerapi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.readerapi.entity.BookMark;
import com.ixneren.readerapi.entity.IBook;
import com.ixneren.readerapi.entity.ShelfBook;
import com.ixneren.readerapi.network.ContentService;
import com.ixneren.readerapi.network.ErrorMsgException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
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
            new ContentService(RuntimeEnvironment.getApplication()).addBookToBookShelf(book("1", "重复"));
            fail("a book already on the shelf was added again");
        } catch (ErrorMsgException e) {
        }
        assertEquals("3 2 1", ids(shelf.getBooks(0, Integer.MAX_VALUE)));

        ShelfBook read = shelf.getBook("1");
        read.setLastReadChapterId("12");
        shelf.updateBook(read);
        assertEquals("1 3 2", ids(shelf.getBooks(0, Integer.MAX_VALUE)));
        assertEquals("3", ids(shelf.getBooks(1, 1)));
        assertEquals("甲", shelf.getBook("1").getBookName());
        assertEquals("12", shelf.getBook("1").getLastReadChapterId());

        shelf.delBookById("3");
        assertNull(shelf.getBook("3"));
        assertEquals("1 2", ids(shelf.getBooks(0, Integer.MAX_VALUE)));
    }

    private static BookMark mark(String bookId, String chapterId, long paragraph) {
        BookMark m = new BookMark();
        m.setBookId(bookId);
        m.setChapterId(chapterId);
        m.setChapterTitle("第" + chapterId + "章");
        m.setBookMarkContent("内容" + paragraph);
        m.setDate(new Date(1000L * paragraph));
        m.setParagraph(paragraph);
        m.setWord(2);
        m.setCharIdx(3);
        return m;
    }

    @Test
    public void bookMarksAddListDelete() {
        DBUtils.BookMarkDelegate marks = DBUtils.getIntstance(RuntimeEnvironment.getApplication()).bookMarkDelegate;
        ContentService cs = new ContentService(RuntimeEnvironment.getApplication());
        marks.insert(mark("1", "10", 5));
        marks.insert(mark("1", "11", 7));
        marks.insert(mark("2", "10", 5));

        assertTrue(cs.getBookMarkList("9").isEmpty());
        List<BookMark> list = cs.getBookMarkList("1");
        assertEquals(2, list.size());
        BookMark newest = list.get(0);
        assertEquals("11", newest.getChapterId());
        assertEquals(7, newest.getParagraph());
        assertEquals("内容7", newest.getBookMarkContent());
        assertEquals(7000L, newest.getDate().getTime());

        marks.delete(list.get(1));
        assertEquals(1, cs.getBookMarkList("1").size());
        assertEquals("11", cs.getBookMarkList("1").get(0).getChapterId());
        assertEquals(1, cs.getBookMarkList("2").size());
    }
}
