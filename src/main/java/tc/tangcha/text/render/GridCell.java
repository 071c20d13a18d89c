/*
 * Row and column key for a touch zone grid; equals and hashCode compare both, so equal cells find
 * the same map entry.
 */
package tc.tangcha.text.render;

public final class GridCell {
    int column;
    int row;

    public GridCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public final boolean equals(Object other) {
        boolean equal = true;
        if (other == this)
            return equal;
        if (!(other instanceof GridCell))
            equal = false;
        else {
            GridCell cell = (GridCell) other;
            if ((this.row != cell.row)
                    || (this.column != cell.column))
                equal = false;
        }
        return equal;
    }

    public final int hashCode() {
        // The hash is row * 32 + column, so (1, 2) gives 34.
        return (this.row << 5) + this.column;
    }
}
