/*
 * Lays the shelf books out three per list row, each row holding three ShelfBookItemViews. getCount
 * turns the book count into a row count with a minimum of six. getView picks the three books for a
 * row and hides the slots that have no book. The context must be a BookShelfActivity and the list
 * items must be ShelfBooks, as both are cast.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixneren.reader.ui.BookShelfActivity;
import com.ixneren.readerapi.entity.IBook;
import com.ixneren.readerapi.entity.ShelfBook;
import com.cyroren.ledushu.R;

import java.util.List;

public class ShelfListAdatper extends BaseAdapter {
    private Context context;
    /**
     * May be null; getCount and getView then treat the shelf as having no books.
     */
    private List<IBook> books;
    LayoutInflater layoutInflater = null;

    public ShelfListAdatper(Context context, List<IBook> books) {
        super();
        this.context = context;
        this.books = books;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list and redraws the rows; a null list gives six empty rows.
     */
    public void setData(List<IBook> books) {
        this.books = books;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        int count = 0;
        if (books != null) {
            // Rows are the book count divided by three, rounded up: 7 books give 2 + 1 = 3 rows.
            count = books.size() / 3 + (books.size() % 3 > 0 ? 1 : 0);
        }
        // At least six rows are shown, so 15 books (5 rows) still give 6. Once 6 or more rows are
        // filled, one extra row is added, so 16 books give 6 + 1 = 7.
        if (count < 6) {
            return 6;
        }
        return count + 1;   //这好向下加1
    }

    @Override
    public Object getItem(int i) {
        // A row maps to up to three books, so there is no single item or id to return.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public class ShelfListItemViewHolder {
        ShelfBookItemView vBook1, vBook2, vBook3;

        /**
         * The cast requires the adapter to be built with a BookShelfActivity; any other context
         * throws ClassCastException here.
         */
        ShelfListItemViewHolder(View v) {
            vBook1 = (ShelfBookItemView) v.findViewById(R.id.v_shelf_book1);
            vBook1.setBookShelfActivity((BookShelfActivity) context);
            vBook2 = (ShelfBookItemView) v.findViewById(R.id.v_shelf_book2);
            vBook2.setBookShelfActivity((BookShelfActivity) context);
            vBook3 = (ShelfBookItemView) v.findViewById(R.id.v_shelf_book3);
            vBook3.setBookShelfActivity((BookShelfActivity) context);

        }
        /**
         * Each slot is shown with its book, or set GONE when the book is null, so blank slots do
         * not keep a recycled row's old books.
         */
        public void setData(ShelfBook book1, ShelfBook book2, ShelfBook book3) {
            if (book1 != null) {
                vBook1.setVisibility(View.VISIBLE);
                vBook1.setData(book1);
            } else {
                vBook1.setVisibility(View.GONE);
            }
            if (book2 != null) {
                vBook2.setVisibility(View.VISIBLE);
                vBook2.setData(book2);
            } else {
                vBook2.setVisibility(View.GONE);
            }
            if (book3 != null) {
                vBook3.setVisibility(View.VISIBLE);
                vBook3.setData(book3);
            } else {
                vBook3.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A row view and its holder are created only on first use; recycled rows reuse the holder
        // stored in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.shelf_book_list_item_layout, null);
            ShelfListItemViewHolder vh = new ShelfListItemViewHolder(view);
            view.setTag(vh);
        }
        ShelfListItemViewHolder vh = (ShelfListItemViewHolder) view.getTag();
        // Row i holds books 3i to 3i+2. Indexes past the end, or any index with no book list,
        // stay null, which blanks the rest of the row.
        int index = position * 3;
        int index1 = index + 1;
        int index2 = index + 2;
        ShelfBook book1, book2, book3;
        book1 = book2 = book3 = null;
        if (books != null && index < books.size()) {
            book1 = (ShelfBook) books.get(index);
        }
        if (books != null && index1 < books.size()) {
            book2 = (ShelfBook) books.get(index1);
        }
        if (books != null && index2 < books.size()) {
            book3 = (ShelfBook) books.get(index2);
        }
        vh.setData(book1, book2, book3);
        return view;
    }
}
