/*
 * Default three-by-three map from screen zones to reader action names. Every cell of the top row
 * maps to "previousPage", the middle row to "toggleFullScreen" and the bottom row to "nextPage".
 * Keys are GridCell(row, column), so an equal GridCell(2, 1) finds "nextPage".
 */
package tc.tangcha.text.render;

import java.util.HashMap;

public final class TouchZoneMap {
    public final HashMap zoneActions = new HashMap();
    public int rows = 3;
    public int columns = 3;

    public TouchZoneMap() {
        this.rows = 3;
        this.columns = 3;
        this.zoneActions.put(new GridCell(0, 0), "previousPage");
        this.zoneActions.put(new GridCell(0, 1), "previousPage");
        this.zoneActions.put(new GridCell(0, 2), "previousPage");
        this.zoneActions.put(new GridCell(1, 0), "toggleFullScreen");
        this.zoneActions.put(new GridCell(1, 1), "toggleFullScreen");
        this.zoneActions.put(new GridCell(1, 2), "toggleFullScreen");
        this.zoneActions.put(new GridCell(2, 0), "nextPage");
        this.zoneActions.put(new GridCell(2, 1), "nextPage");
        this.zoneActions.put(new GridCell(2, 2), "nextPage");
    }
}
