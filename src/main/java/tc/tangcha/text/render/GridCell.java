package tc.tangcha.text.render;

/**
 * Key for TouchZoneMap. It is equal by row and column.
 */
public final class GridCell {
    int column;
    int row;

    /**
     * The first argument is the row and the second is the column.
     */
    public GridCell(int paramInt1, int paramInt2) {
        this.row = paramInt1;
        this.column = paramInt2;
    }

    public final boolean equals(Object paramObject) {
        boolean bool = true;
        if (paramObject == this)
            return bool;
        if (!(paramObject instanceof GridCell))
            bool = false;
        else {
            GridCell localGridCell = (GridCell) paramObject;
            if ((this.row != localGridCell.row)
                    || (this.column != localGridCell.column))
                bool = false;
        }
        return bool;
    }

    /**
     * For example, row 2, column 1 hashes to 65. Cells stay distinct while column is 0..31.
     */
    public final int hashCode() {
        return (this.row << 5) + this.column;
    }
}
