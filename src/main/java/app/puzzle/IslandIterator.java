/*
 * Walks a rectangular grid of islands row by row, left to right, returning only non-null cells.
 * The constructor moves the cursor to the first occupied cell, and next moves it past the returned
 * cell to the following occupied one. Because of that, hasNext only compares the cursor with the
 * grid bounds. For a 2×2 grid with islands at (0,1) and (1,0), the cursor starts at (0,1), next
 * moves it to (1,0), and the second next leaves it at row 2.
 */
package app.puzzle;

import java.util.Iterator;
import java.util.NoSuchElementException;

/*
 * Iterator für das Durchlaufen des Spielfeldes
 */
public final class IslandIterator implements Iterator {
    public Island[][] grid;
    public int rows;
    public int cols;
    public int row;
    public int col;

    @Override
    public boolean hasNext() {
        return this.row < this.rows && this.col < this.cols;
    }

    @Override
    public Object next() {
        Island ret = null;

        if (this.row < this.rows && this.col < this.cols) {
            ret = this.grid[this.row][this.col++];
            if (this.col == this.cols){
                this.col = 0;
                this.row++;
            }

            while (this.row < this.rows) {
                while (this.col < this.cols) {
                    if (this.grid[this.row][this.col] != null) {
                        return ret;
                    }

                    ++this.col;
                }

                this.col = 0;
                ++this.row;
            }
        }

        if (ret == null) {
            // When the cursor is already past the grid, ret stays null and the call fails instead
            // of returning null.
            throw new NoSuchElementException();
        }


        return ret;
    }

    public IslandIterator(Island[][] grid) {
        this.grid = grid;
        this.rows = grid.length;
        if (this.rows == 0){
            this.cols = 0;
        } else {
            // Every row is scanned with the width of row 0.
            this.cols = grid[0].length;
        }

        this.row = 0;
        this.col = 0;

        while (this.row < this.rows) {
            for (this.col = 0; this.col < this.cols; ++this.col) {
                if (this.grid[this.row][this.col] != null) {
                    return;
                }
            }

            ++this.row;
        }
    }
}
