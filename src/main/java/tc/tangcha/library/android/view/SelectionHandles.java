/*
 * Manages text selection on a rendered page: the left and right selection points, which handle is
 * being dragged, and the drawing of highlights, handle images and a magnifier strip. startHandle
 * hit-tests the page characters and sets both points to the chunk it hits. nearestHandle picks a
 * handle to drag, moveHandle moves the dragged point and swaps sides when one point crosses the
 * other, and releaseHandle ends the drag. draw paints line highlights, the two handles and, while
 * a handle is active, a magnified strip of the line that holds the dragged edge. Handle images and
 * magnifier buffers are static, so all instances share them; they are created lazily and freed by
 * recycleBitmaps or releaseResources.
 */
package tc.tangcha.library.android.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;

import java.util.Iterator;

import tc.tangcha.book.R;
import tc.tangcha.library.core.style.Color2;
import tc.tangcha.library.core.view.PointInt;
import tc.tangcha.library.text.layout.CharBound;
import tc.tangcha.library.text.layout.CharBoundList;
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.library.text.layout.HandleSide;
import tc.tangcha.library.text.layout.HitTestFilter;
import tc.tangcha.library.text.layout.LayoutState;
import tc.tangcha.library.text.layout.LineInfo;
import tc.tangcha.library.text.layout.PagePosition;
import tc.tangcha.library.text.layout.RangePoint;
import tc.tangcha.library.text.layout.SelectionState;
import tc.tangcha.library.text.layout.TextChunk;
import tc.tangcha.library.text.layout.TextMetrics;
import tc.tangcha.sync.BookPageProvider;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.text.render.TextBuilder;
import tc.tangcha.util.ScreenUtils;
import tc.tangcha.library.core.paint.TextPainter;
import tc.tangcha.library.android.app.AppContext;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.android.click.ChineseTextUtils;

public final class SelectionHandles {
    /**
     * Each image is decoded on its first draw using the account's colour profile and kept until it
     * is recycled. A profile change therefore shows only after recycleBitmaps or releaseResources.
     */
    public static Bitmap leftHandle = null;
    public static Bitmap rightHandle = null;
    /**
     * Magnifier buffers: outerBuffer holds the background and the finished strip, innerBuffer the
     * text. Both keep the size computed on first use until they are recycled.
     */
    public static Bitmap outerBuffer = null;
    public static Bitmap innerBuffer = null;
	/**
	 * Set on each draw call and used there for highlights and the magnifier.
	 */
	private TextPainter drawer;
    /**
     * The range last passed to updateRange; the next call compares its range with this one.
     */
    private RangePoint lastRange;
    /**
     * Starts true. updateRange sets it and clearDirty clears it.
     */
    private boolean dirty = true;
    private BookPageProvider host;
    /**
     * Holds leftPoint, rightPoint, activeSide and activePoint. An empty state means nothing is
     * selected.
     */
    private SelectionState handles;
    private TextMetrics metrics;

    public SelectionHandles(BookPageProvider hostView) {
        this.host = hostView;
        this.handles = new SelectionState(this);
        this.metrics = new TextMetrics();
    }

    /**
     * Squared distance from (x, y) to the handle's box, which is zero inside it. The box spans
     * handle.x ± size/2 horizontally and handle.y down to handle.y + bottomInset + topInset. Example:
     * halfWidth 20, handle (100, 200), touch (130, 190) gives dx 10 and dy 10, so 200. A null handle
     * returns MAX_VALUE.
     */
    private static int handleDistance(int x, int y, PointInt handle) {
        if (handle == null) {
            return Integer.MAX_VALUE;
        }
        int dx = 0;
        int halfWidth = HandleSide.size() / 2;
        int top = HandleSide.topInset();
        int bottom = HandleSide.bottomInset();
        int dy = 0;
        if (y < handle.y) {
            dy = handle.y - y;
        } else if (y > (handle.y + bottom) + top) {
            dy = (y - handle.y) - bottom - top;
        }
        if (x < handle.x - halfWidth) {
            dx = (handle.x - halfWidth) - x;
        } else if (x > halfWidth + handle.x) {
            dx = (x - handle.x) - halfWidth;
        }
        return (dx * dx) + (dy * dy);
    }

    /**
     * Returns where a handle should be drawn, or null when it is hidden or has no bound on this
     * page. The dragged side returns activePoint directly, so that handle follows the finger
     * instead of snapping to a character. The left handle anchors at the bottom-left of leftBound,
     * the right at the bottom-right of rightBound.
     */
    private PointInt handlePosition(LayoutState page, HandleSide side) {
        // a handle stays hidden while the selection edge lies off this page
        boolean hidden = true;
        PointInt pos = null;
        if (side == HandleSide.None) {
            return null;
        }
        if (side == this.handles.activeSide) {
            return this.handles.activePoint;
        }
        CharBound bound;
        // The left handle is shown when the selection is empty, when the page has no last bound,
        // or when leftPoint compares at or after that last bound (equality counts only if the
        // bound is leading). Otherwise hidden stays true and pos stays null.
        if (side == HandleSide.Left) {
            SelectionState selectionState = this.handles;
            if (selectionState.isEmpty()) {
                hidden = false;
            } else {
                bound = page.chars.last();
                if (bound == null) {
                    hidden = false;
                } else {
                    int range = selectionState.leftPoint.compareTo(bound);
                    if (range >= 0 && (range != 0 || bound.isLeading())) {
                        hidden = false;
                    }
                }
            }
            if (!hidden) {
                bound = this.handles.leftBound(page);
                if (bound != null) {
                    pos = new PointInt(bound.left, bound.bottom);
                }
            }
        } else {
            // The mirror case: shown when rightPoint compares at or before the page's first bound,
            // with equality counting only for a trailing bound.
            SelectionState selectionState = this.handles;
            if (selectionState.isEmpty()) {
                hidden = false;
            } else {
                bound = page.chars.first();
                if (bound == null) {
                    hidden = false;
                } else {
                    int range = selectionState.rightPoint.compareTo(bound);
                    if (range <= 0 && (range != 0 || bound.isTrailing())) {
                        hidden = false;
                    }
                }
            }
            if (!hidden) {
                bound = this.handles.rightBound(page);
                if (bound != null) {
                    pos = new PointInt(bound.right, bound.bottom);
                }
            }
        }
        return pos;
    }

    private static TextChunk hitTest(LayoutState page, int x, int y, HitTestFilter filter) {
        CharBoundList chars = page.chars;
        return chars.hitTest(x, y, filter);
    }

    /**
     * Frees the four shared bitmaps and nulls them, so the next draw decodes or allocates new
     * ones. System.gc only hints the runtime.
     */
    public static void recycleBitmaps() {
        if (leftHandle != null) {
            leftHandle.recycle();
            leftHandle = null;
        }
        if (rightHandle != null) {
            rightHandle.recycle();
            rightHandle = null;
        }
        if (outerBuffer != null) {
            outerBuffer.recycle();
            outerBuffer = null;
        }
        if (innerBuffer != null) {
            innerBuffer.recycle();
            innerBuffer = null;
        }
        System.gc();
    }

    /**
     * Draws the handle image with its top at point.y, one image height lower while that side is
     * being dragged. The right image starts at point.x and the left image ends there, so each
     * hangs outward from its edge. Nothing is drawn for a null point or when no AppContext
     * instance exists.
     */
    private void drawHandle(TextPainter drawer, PointInt point, HandleSide side) {
    	int imgId = R.drawable.green_handle_down;
    	if (point == null) {
    		 return; 
    	}
        AppContext appContext = (AppContext) AppEnvironment.instance;
        if (appContext == null) {
        	return;
        }
        boolean active = side == this.handles.activeSide;
        if (side == HandleSide.Right) {
            if (rightHandle == null) {
            	// Profile 1 picks the blue image; every other value keeps the green default set
            	// above.
            	switch (SyncManager.getAccount().colorProfile.get()) {
            		case 1:
            			imgId = R.drawable.blue_handle_down;
            			break;
            		default:
            			break;
            	}
            	rightHandle = BitmapFactory.decodeResource(appContext.context.getResources(), imgId);
            }
            ((CanvasRenderer) drawer).canvas.drawBitmap(
            		rightHandle,
        			point.x,
        			point.y + ((active ? 1 : 0) * rightHandle.getHeight()), null);
        } else if (side == HandleSide.Left) {
            if (leftHandle == null) {
            	int leftId;
            	switch (SyncManager.getAccount().colorProfile.get()) {
            		case 0:
            			leftId = R.drawable.green_handle_up;
            			break;
            		case 1:
            			leftId = R.drawable.blue_handle_up;
            			break;
            		default:
            			leftId = R.drawable.green_handle_up;
            			break;
            	}
                leftHandle = BitmapFactory.decodeResource(appContext.context.getResources(), leftId);
            }
            ((CanvasRenderer) drawer).canvas.drawBitmap(
            		leftHandle,
        			point.x - leftHandle.getWidth(),
        			point.y + ((active ? 1 : 0) * leftHandle.getHeight()), null);
        }
    }

    /**
     * Gives an anchor for a menu. For the first line, top to bottom, that the selection covers, it
     * returns the midpoint of the highlighted span at the line's bottom. Example: top offset 40,
     * line offset 2 and height 30 give y 72; a span from x 16 to 200 gives x 108. Returns null
     * when the selection is empty or no line qualifies.
     */
    public final PointInt locateHandle(LayoutState page) {
        int top = this.host.getTopOffset();
        Iterator it = page.lines.iterator();
        while (it.hasNext()) {
            LineInfo line = (LineInfo) it.next();
            int topLine = line.top;
            int bottomLine = line.bottom;
            if (!this.handles.isEmpty() && topLine != bottomLine) {
                CharBound from = page.chars.get(topLine);
                CharBound until = page.chars.get(bottomLine - 1);
                CharBound leftBound = this.handles.leftBound(page);
                CharBound rightBound = this.handles.rightBound(page);
                if (leftBound != null && rightBound != null && leftBound.compareTo(until) <= 0 && rightBound.compareTo(from) >= 0) {
                    int y = top + line.offset + line.height;
                    // A selection that starts before this line extends to the side offset, and one
                    // that ends after it extends to the side margin.
                    int x1 = leftBound.compareTo(from) < 0 ? this.host.getSideOffset() : leftBound.left;
                    int x2 = rightBound.compareTo(until) > 0 ? this.host.getSideMargin() : rightBound.right;
                    return new PointInt((x1 + x2) / 2, y);
                }
            }
            // Adds each line's offset, height and spacing, so top becomes the y of the next line.
            top += (line.offset + line.height) + line.spacing;
        }
        return null;
    }

    public final HandleSide nearestHandle(LayoutState state, int x, int y) {
        return nearestHandle(state, x, y, Integer.MAX_VALUE);
    }

    /**
     * Compares squared distances, so threshold is a squared length: 400 accepts touches within 20
     * pixels of a handle's box. Ties go to the left handle. With the MAX_VALUE default and neither
     * handle shown, both distances are MAX_VALUE and Left is still returned.
     */
    public final HandleSide nearestHandle(LayoutState page, int x, int y, int threshold) {
        HandleSide nearest;
        if (this.handles.isEmpty()) {
            nearest = HandleSide.None;
        } else {
            int distanceL = handleDistance(x, y, handlePosition(page, HandleSide.Left));
            int distanceR = handleDistance(x, y, handlePosition(page, HandleSide.Right));
            if (distanceR >= distanceL) {
                nearest = distanceL <= threshold ? HandleSide.Left : HandleSide.None;
            } else {
                nearest = distanceR <= threshold ? HandleSide.Right : HandleSide.None;
            }
        }
        return nearest;
    }

    /**
     * Paints in three passes: highlights for the covered lines, then both handles, then the
     * magnifier for the active handle. It is synchronized, so draw calls on one instance run one
     * at a time over the shared drawer field and buffers.
     */
    public final synchronized void draw(TextPainter drawer, LayoutState page) {
    	this.drawer = drawer;
    	Iterator it;
        int offset = this.host.getTopOffset();
        it = page.lines.iterator();
        while (it.hasNext()) {
            LineInfo line = (LineInfo) it.next();
            int topLine = line.top;
            int bottomLine = line.bottom;
            SelectionState state = this.handles;
            Color2 highlightStyle = this.host.getHighlightStyle();
            if (!state.isEmpty()) {
                if (topLine != bottomLine) {
                	CharBound from = page.chars.get(topLine);
                	CharBound until = page.chars.get(bottomLine - 1);
                    CharBound leftBound = state.leftBound(page);
                    CharBound rightBound = state.rightBound(page);
                    if (!(leftBound == null || rightBound == null || leftBound.compareTo(until) > 0)) {
                    	if (rightBound.compareTo(from) >= 0) {
	                        // The band starts one pixel below the line top and ends at the line
	                        // bottom. When the selection runs past this line, the spacing is added
	                        // so the band meets the next line's band.
	                        int y1 = 1 + offset;
	                        int y2 = (line.offset + offset) + line.height;
	                        int x1 = leftBound.compareTo(from) < 0 ? this.host.getSideOffset() : leftBound.left;
	                		int x2;
	                		if (rightBound.compareTo(until) > 0) {
	                			x2 = this.host.getSideMargin();
	                			y2 += line.spacing;
	                		} else {
	                			x2 = rightBound.right;
	                		}
	                        this.drawer.setColor(highlightStyle, 64);
	                		this.drawer.fillRect(x1, y1, x2, y2);
                    	}
                    }
                }
            }
            offset += (line.offset + line.height) + line.spacing;
        }
        // Handles are drawn after all highlights, so no band paints over them.
        PointInt handleStart = handlePosition(page, HandleSide.Left);
        PointInt handleEnd = handlePosition(page, HandleSide.Right);
        drawHandle(drawer, handleStart, HandleSide.Left);
        drawHandle(drawer, handleEnd, HandleSide.Right);
        offset = this.host.getTopOffset();
        // Magnifier pass: it is built only for a line whose span, start inclusive and end
        // exclusive, holds the dragged edge.
        it = page.lines.iterator();
        while (it.hasNext()) {
        	LineInfo line = (LineInfo) it.next();
        	if (!handles.isEmpty()) {
        		HandleSide side = handles.activeSide;
        		if (side != HandleSide.None) {
        			AppContext appContext = (AppContext) AppEnvironment.instance;
        			if (appContext != null) {
        				// For the active side this is activePoint, so the strip follows the
        				// finger.
        				PointInt pos = handlePosition(page, side);
        				TextBuilder windowBuilder = new TextBuilder(this.host.getModel());
        				TextBuilder edgeBuilder = new TextBuilder(this.host.getModel());
        				ContentItem lineStart = new PagePosition(line.paragraph.getIndex(), line.startElement, line.startChar);
        				ContentItem lineEnd = new PagePosition(line.paragraph.getIndex(), line.endElement, line.endChar);
        				ContentItem edge;
        				if (side == HandleSide.Right) {
        					edge = this.getRightEdge();
        				} else {
        					edge = this.getLeftEdge();
        				}
        				// edge is non-null here because the empty selection was excluded above.
        				// The magnifier is drawn only for the line holding the dragged edge.
        				if (edge.compareTo(lineStart) >= 0 && edge.compareTo(lineEnd) < 0) {
        					this.drawer.setFont("XinGothic", ScreenUtils.dpToPx(24), false, false, false,
        							false);
        					// The window covers three elements on each side of the edge, clamped
        					// to the line. Example: edge element 10 on a line from element 8 to 20
        					// gives elements 8 to 13.
        					ContentItem windowStart = new PagePosition(edge.getParagraphIndex(), edge.getElementIndex() - 3, 0);
        					ContentItem windowEnd = new PagePosition(edge.getParagraphIndex(), edge.getElementIndex() + 3, 0);
        					if (windowStart.compareTo(lineStart) < 0) windowStart = lineStart;
        					if (windowEnd.compareTo(lineEnd) >= 0) windowEnd = lineEnd;
        					windowBuilder.setRange(windowStart, windowEnd);
        					String paragraph = windowBuilder.getText();
        					edgeBuilder.setRange(edge, edge);
        					// word is the text for the edge-to-edge range. Its first occurrence in
        					// the window splits the strip into text before and after the edge.
        					String word = edgeBuilder.getText();
        					if (paragraph != null) {
        						int margin = ScreenUtils.dpToPx(7);
        						// The outer width is six times the drawer width plus a 7 dp margin
        						// on each side, and the height is twice the drawer height; the
        						// inner width drops the margins. Example: width 30 and margin 14
        						// give 208 outer and 180 inner.
        						int outerWidth = this.drawer.getWidth() * 6 + margin * 2;
        						int bufferHeight = this.drawer.getHeight() * 2;
        						int innerWidth = outerWidth - margin * 2;
        						if (outerBuffer == null) {
        							outerBuffer = Bitmap.createBitmap(outerWidth, bufferHeight, Bitmap.Config.ARGB_8888);
        						}
        						if (innerBuffer == null) {
        							innerBuffer = Bitmap.createBitmap(innerWidth, bufferHeight, Bitmap.Config.ARGB_8888);
        						}
        						int imgId = R.drawable.green_test3_small;
		    					switch (SyncManager.getAccount().colorProfile.get()) {
			            		case 0:
			            			imgId = R.drawable.green_test3_small;
			            			break;
			            		case 1:
			            			imgId = R.drawable.blue_test3_small;
			            			break;
			            		default:
			            			break;
		    					}
		    					// Profile 1 picks the blue background; 0 and every other value use
		    					// the green one. It is stretched over the outer buffer.
		    					NinePatchDrawable background = (NinePatchDrawable) appContext.context.getResources().getDrawable(imgId);
		    					background.setBounds(0, 0, outerWidth, bufferHeight);
		    					Canvas outerCanvas = new Canvas(outerBuffer);
		    					Canvas innerCanvas = new Canvas(innerBuffer);
		    					CanvasRenderer outerRenderer = new CanvasRenderer(outerCanvas, outerWidth, bufferHeight);
		    					CanvasRenderer innerRenderer = new CanvasRenderer(innerCanvas, innerWidth, bufferHeight);
		    					// Both reused buffers are cleared first so no earlier strip shows
		    					// through.
		    					outerRenderer.clearCanvas();
		    					innerRenderer.clearCanvas();
		    					background.draw(outerCanvas);
		    					innerRenderer.setFont("XinGothic", ScreenUtils.dpToPx(24), false, false, false,
		    							false);
		    					innerRenderer.setTextColor(this.host.getBookmarkStyle());
		    					String before = null;
		    					String after = null;
		    					// If word is not found in the window, nothing is drawn on screen
		    					// for this line.
		    					int idx = paragraph.indexOf(word);
		    					if (idx != -1) {
		    						int endAt = word.length() + idx;
		    						// For the right handle the selection ends at the edge, so
		    						// before includes word. The left half gets the alpha 64 band
		    						// and the right half alpha 0.
		    						if (side == HandleSide.Right) {
		    							if (endAt > 0) {
		    								before = paragraph.substring(0, endAt);
		    							}
		    							if (endAt < paragraph.length()) {
		    								after = paragraph.substring(endAt, paragraph.length());
		    								// Applies only when the window was clamped to the line
		    								// end and the line does not end at the paragraph's
		    								// last element. If the final character is not a word
		    								// character, only that character is dropped. Example:
		    								// a word-final after of length 5 whose only break
		    								// character is at index 2 becomes its first 2
		    								// characters. If the scan ends at index 0 or below,
		    								// after is dropped.
		    								if (windowEnd.getElementIndex() < line.paragraph.getElementCount() - 1 && windowEnd.sameAs(lineEnd)) {
		    									// cut the trailing word back to the last break
		    									int max = after.length() - 1;
		    									if (ChineseTextUtils.isWordChar(after.charAt(max))) {
		    										do {
		    											if (max < 0) {
		    												break;
		    											}
		    											max--;
		    										} while (max >= 0 && !ChineseTextUtils.isBreakChar(after.charAt(max)));
		    									}
		    									if (max > 0) {
		    										after = after.substring(0, max);
		    									} else {
		    										after = null;
		    									}
		    								}
		    							}
		    							if (before != null) {
		    								int width = innerRenderer.measureText(before);
		    								// before is right-aligned to end at the strip centre
		    								// and after starts there, so the edge stays in the
		    								// middle under the handle. The baseline sits at two
		    								// thirds of the height, and the band covers the middle
		    								// half.
		    								innerRenderer.drawText(innerWidth/2-width, bufferHeight*2/3, before);
		    								innerRenderer.setColor(this.host.getHighlightStyle(), 64);
		    								innerRenderer.fillRect(0, bufferHeight/4, innerWidth/2, bufferHeight*3/4);
		    							}
		    							if (after != null) {
		    								innerRenderer.drawText(innerWidth/2, bufferHeight*2/3, after);
		    								innerRenderer.setColor(this.host.getHighlightStyle(), 0);
		    								innerRenderer.fillRect(innerWidth/2, bufferHeight/4, innerWidth, bufferHeight*3/4);
		    							}
		    						} else if (side == HandleSide.Left) {
		    							if (idx > 0) {
		    								before = paragraph.substring(0, idx);
		    							}
		    							if (idx < paragraph.length()) {
		    								int len = paragraph.length();
		    								if (ChineseTextUtils.isBreakChar(paragraph.charAt(paragraph.length() - 1))) {
		    									len--;
		    								}
		    								after = paragraph.substring(idx, len);
		    							}
		    							if (before != null) {
		    								int width = innerRenderer.measureText(before);
		    								innerRenderer.drawText(innerWidth/2-width, bufferHeight*2/3, before);
		    								innerRenderer.setColor(this.host.getHighlightStyle(), 0);
		    								innerRenderer.fillRect(0, bufferHeight/4, innerWidth/2, bufferHeight*3/4);
		    							}
		    							if (after != null) {
		    								innerRenderer.drawText(innerWidth/2, bufferHeight*2/3, after);
		    								innerRenderer.setColor(this.host.getHighlightStyle(), 64);
		    								innerRenderer.fillRect(innerWidth/2, bufferHeight/4, innerWidth, bufferHeight*3/4);
		    							}
		    						}
		    						// The text strip is inset by the margin. The whole strip is
		    						// then drawn centred on pos.x with its bottom at pos.y, above
		    						// the handle point.
		    						outerCanvas.drawBitmap(innerBuffer, margin, 0.0F, null);
		    						((CanvasRenderer) this.drawer).canvas.drawBitmap(outerBuffer, pos.x - outerWidth / 2, pos.y - bufferHeight, null);
		    					}
        					}
        				}
        			}
        		}
        	}
        	offset += (line.offset + line.height) + line.spacing;
        }
    }

    /**
     * Shifts the touch y up by the handle insets, so the hit test reads text above the finger, and
     * records the side and point as the dragged handle. With an empty selection only that record
     * changes. A hit moves the dragged point; on crossing, the points swap so leftPoint stays at
     * or before rightPoint in compareRange order.
     */
    public final void moveHandle(LayoutState page, HandleSide side, int x, int y) {
        int handleY = y - (HandleSide.bottomInset() + HandleSide.topInset());
        SelectionState state = this.handles;
        state.activeSide = side;
        state.activePoint.x = x;
        state.activePoint.y = handleY;
        SelectionState selectionState = this.handles;
        if (!selectionState.isEmpty()) {
            CharBoundList chars = page.chars;
            chars.last();
            chars.first();
            TextChunk chunk = hitTest(page, x, handleY, TextChunk.DEFAULT_FILTER);
            if (chunk != null) {
                RangePoint range = chunk.getRange();
                // dragging one handle past the other swaps the active side
                if (selectionState.activeSide == HandleSide.Right) {
                    if (selectionState.leftPoint.compareRange(range) <= 0) {
                        selectionState.rightPoint = range;
                    } else {
                        selectionState.rightPoint = selectionState.leftPoint;
                        selectionState.leftPoint = range;
                        selectionState.activeSide = HandleSide.Left;
                    }
                } else if (selectionState.rightPoint.compareRange(range) >= 0) {
                    selectionState.leftPoint = range;
                } else {
                    selectionState.leftPoint = selectionState.rightPoint;
                    selectionState.rightPoint = range;
                    selectionState.activeSide = HandleSide.Right;
                }
            }
        }
    }

    /**
     * Sets dirty when the range is null or differs from the last one, then remembers it. A
     * repeated non-null range leaves dirty unchanged, and it stays set until clearDirty.
     */
    public final void updateRange(TextChunk input) {
        RangePoint currentRange = null;
        if (input != null) {
            currentRange = input.getRange();
        }
        if (currentRange == null || !currentRange.equals(this.lastRange)) {
            this.dirty = true;
        }
        this.lastRange = currentRange;
    }

    /**
     * Ends a handle drag; the bitmaps are kept.
     */
    public final void releaseHandle() {
        this.handles.activeSide = HandleSide.None;
    }

    /**
     * Selects the whole region of the chunk.
     */
    public final void selectRegion(TextChunk chunk) {
        this.handles.rightPoint = this.handles.leftPoint = chunk.getRange();
    }

    /** Same as startHandle. */
    public final boolean initSelection(LayoutState page, int x, int y) {
        return startHandle(page, x, y);
    }

    /** Same as nearestHandle. */
    public final HandleSide findHandle(LayoutState page, int x, int y) {
        return nearestHandle(page, x, y);
    }

    /** Same as nearestHandle. */
    public final HandleSide findHandle(LayoutState page, int x, int y, int threshold) {
        return nearestHandle(page, x, y, threshold);
    }

    /** Same as locateHandle. */
    public final PointInt getMenuPoint(LayoutState page) {
        return locateHandle(page);
    }

    /** Same as resetHandles. */
    public final void clear() {
        resetHandles();
    }

    /** Same as resetHandles. */
    public final void clearSelection() {
        resetHandles();
    }

    public final void resetHandles() {
        this.handles.reset();
    }

    public final void clearDirty() {
        this.dirty = false;
    }

    /**
     * The old selection is cleared first, so a miss leaves nothing selected and returns false. A
     * hit sets both points to the chunk's range and returns true.
     */
    public final boolean startHandle(LayoutState page, int x, int y) {
        boolean handled = false;
        SelectionState selectionState = this.handles;
        selectionState.reset();
        boolean didHit = false;
        TextChunk chunk = hitTest(page, x, y, TextChunk.DEFAULT_FILTER);
        if (chunk != null) {
            selectionState.rightPoint = selectionState.leftPoint = chunk.getRange();
            didHit = true;
        }
        if (didHit) {
            handled = true;
        }
        return handled;
    }

    public final boolean isInactive() {
        return this.handles.isEmpty();
    }

    public final HandleSide getActiveHandle() {
        return this.handles.activeSide;
    }

    /**
     * Null when nothing is selected. The position always uses char index 0.
     */
    public final ContentItem getRightEdge() {
        ContentItem result = null;
        SelectionState selection = this.handles;
        if (!selection.isEmpty()) {
            // The right edge uses endElementIndex of rightPoint, while the left edge uses elementIndex.
            result = new PagePosition(selection.rightPoint.paragraphIndex, selection.rightPoint.endElementIndex, 0);
        }
        return result;
    }

    public final ContentItem getLeftEdge() {
        ContentItem result = null;
        SelectionState selection = this.handles;
        if (!selection.isEmpty()) {
            result = new PagePosition(selection.leftPoint.paragraphIndex, selection.leftPoint.elementIndex, 0);
        }
        return result;
    }

	/**
	 * Does what recycleBitmaps does, but first ends any handle drag on this instance.
	 */
	public final void releaseResources() {
		handles.activeSide = HandleSide.None;
        if (leftHandle != null) {
            leftHandle.recycle();
            leftHandle = null;
        }
        if (rightHandle != null) {
            rightHandle.recycle();
            rightHandle = null;
        }
        if (outerBuffer != null) {
            outerBuffer.recycle();
            outerBuffer = null;
        }
        if (innerBuffer != null) {
            innerBuffer.recycle();
            innerBuffer = null;
        }
		System.gc();
	}
}
