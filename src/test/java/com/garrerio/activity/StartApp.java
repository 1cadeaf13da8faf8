/*
 * Starts the app once through the fixture and writes each slot of both shelf rows to standard
 * output, one line per slot.
 */
package com.garrerio.activity;

import com.garrerio.model.BookModel;

import java.util.List;

import org.junit.Test;

/** The host's start: run with -Dtest=StartApp; prints what the shelf shows. */
public class StartApp extends AppFixture {

    @Test
    public void start() {
        startApp();
        print("第一排", BaseActivity.mBookModels, "收藏");
        print("第二排", BaseActivity.mBookModels2, "搜索");
    }

    private static void print(String row, List<BookModel> slots, String tile) {
        for (int i = 0; i < slots.size(); i++) {
            BookModel book = slots.get(i);
            // An empty slot prints 空, and a book with no name is the row's tile, favourites or
            // search. Any other book prints its name and whether it is downloaded.
            String shown = book == null ? "空" : book.getName() == null ? tile
                    : book.getName() + (book.getLocal() ? " 已下载" : " 未下载");
            System.out.println(row + " " + i + ": " + shown);
        }
    }
}
