/*
 * Fills a 4-connected region using horizontal spans. Starting at the seed, it marks cells in mask
 * and paints matching pixels of bitmapB with 0, and it stops where bitmapA's pixel equals
 * fillValue or where the bounds end. Each filled run becomes a Span on a stack. Direction 1
 * continues to row y+1, direction 2 continues to row y-1, and direction 5, used for the seed, goes
 * both ways. type records whether the run touched the left or right end of the range it was found
 * in, which decides whether the run is extended sideways and whether the row it came from is
 * rescanned. setBounds and setFillValue must be set before fill.
 */
package image.fill;

import com.vivo.smartshot.utils.LogUtils2;

import java.util.Stack;

public class FloodFill {

  protected BitmapWrapper bitmapA;

  protected BitmapWrapper bitmapB;

  /**
   * left and top are inclusive and right and bottom exclusive; all default to 0. Without
   * setBounds, bottom 0 stops every row step and right 0 stops every rightward extension.
   */
  private int left;

  private int top;

  private int right;

  private int bottom;

  /**
   * The bitmapA pixel value that acts as a barrier; with the default 0 a fully transparent pixel
   * blocks the fill.
   */
  private int fillValue = 0;

  public ByteGrid mask;

  /**
   * Holds Span objects; popping from the top makes the traversal depth-first.
   */
  private Stack stack = new Stack();

  /**
   * Static, so setting it stops fills in every instance; this class never clears it, so the caller
   * has to reset it.
   */
  public static volatile boolean cancelled = false;

  /**
   * Finds the open, unmarked runs between startX and endX inclusive on row y. Each run is filled
   * and pushed with a type. For example, with range 0..9 and only cells 3..5 open, the result is
   * one run 3..5 of type 3, with neither end touching the range. A run 0..4 would get type 1
   * (touches the left end only), 6..9 type 2 (touches the right end only), and 0..9 type 4 (both
   * ends).
   */
  private void scanLine(int startX, int endX, int y, int direction) {
    int i = startX;
    while (i <= endX) {
      if (mask.get(i, y) == 0 && !isBlocked(i, y)) {
        // find right
        int endThis = i + 1;
        // ends after this loop
        while (endThis <= endX && mask.get(endThis, y) == 0 && !isBlocked(endThis, y)) {
          endThis += 1;
        }
        // The inner loop stops one past the last open cell, so this steps back to the run's last
        // cell.
        endThis -= 1;

        Span span = new Span();
        span.startX = i;
        span.endX = endThis;
        span.y = y;
        if (i == startX && endThis == endX) {
          span.type = 4;
        } else if (endThis == endX) {
          span.type = 2;
        } else if (i == startX) {
          span.type = 1;
        } else {
          span.type = 3;
        }
        span.direction = direction;

        // 记录点数据，并且同时填色处理
        for (int j = i; j <= endThis; ++j) {
          // Marking cells here, before the span is pushed, keeps later scans from queuing the same
          // cells twice.
          mask.set(j, y, (byte) 1);
          fillPixel(bitmapB, j, y, 0);
        }
        stack.push(span);
        i = endThis + 1;
      } else {
        i += 1;
      }
    }
  }

  /**
   * 是否停止继续探查
   */
  private boolean isBlocked(int x, int y) {
    // When bitmapA is recycled nothing counts as a barrier, so the fill spreads until it reaches
    // the bounds and the mask.
    if (bitmapA.isRecycled()) {
      return false;
    }
    int pixel = bitmapA.getPixel(x, y);
    return pixel == fillValue;
  }

  public void fill(BitmapWrapper bitmap, BitmapWrapper targetBitmap, Point2 point) throws Exception {

    // Differing sizes are only logged, and the method returns without filling.
    if (bitmap.width != targetBitmap.width || bitmap.height != targetBitmap.height) {
      LogUtils2.log("SpanFill2d", "width or height is not valid.");
      return;
    }
    bitmapA = bitmap;
    bitmapB = targetBitmap;
    // A fresh mask per call clears the visited state left by any earlier fill.
    mask = new ByteGrid(bitmap.width, bitmap.height);
    stack.clear();

    // The seed is painted and marked without any isBlocked or bounds check, so it must be an
    // in-bounds pixel.
    fillPixel(bitmapB, point.x, point.y, 0);
    mask.set(point.x, point.y, (byte) 1);
    Span span = new Span();
    span.endX = span.startX = point.x;
    span.y = point.y;
    span.direction = 5;
    span.type = 4;
    stack.push(span);

    while (!stack.empty()) {
      if (cancelled) {
        return;
      }
      // A cancel returns at once, leaving bitmapB partly filled.
      span = (Span) stack.pop();
      int QLeft;
      int QRight;
      // A type 3 run touched neither end of its range, so it cannot extend sideways and only the
      // next row in its direction is scanned.
      if (span.type == 3) {
        if (span.direction == 2) {
          if (span.y - 1 >= top) {
            scanLine(span.startX, span.endX, span.y - 1, 2);
          }
        } else if (span.direction == 1) {
          if (span.y + 1 < bottom) {
            scanLine(span.startX, span.endX, span.y + 1, 1);
          }
        } else {
          // Reached for a direction other than 1 or 2; scanLine only produces those two values.
          throw new Exception();
        }
      } else if (span.type == 4) {
        QLeft = scanLeft(span.startX, span.y);
        QRight = scanRight(span.endX, span.y);

        // Going up, the row above is scanned over the whole extended run. The row below is
        // rescanned only over the parts added by scanLeft or scanRight, because its middle is the
        // row this run came from.
        if (span.direction == 2) {
          if (span.y - 1 >= top) {
            scanLine(QLeft, QRight, span.y - 1, 2);
          }

          if (span.y + 1 < bottom) {
            if (QLeft != span.startX) {
              scanLine(QLeft, span.startX, span.y + 1, 1);
            }
            if (span.endX != QRight) {
              scanLine(span.endX, QRight, span.y + 1, 1);
            }
          }
        } else if (span.direction == 1) {
          if (span.y + 1 < bottom) {
            scanLine(QLeft, QRight, span.y + 1, 1);
          }
          if (span.y - 1 >= top) {
            if (QLeft != span.startX) {
              scanLine(QLeft, span.startX, span.y - 1, 2);
            }
            if (span.endX != QRight) {
              scanLine(span.endX, QRight, span.y - 1, 2);
            }
          }
        } else if (span.direction == 5) {
          if (span.y + 1 < bottom) {
            scanLine(QLeft, QRight, span.y + 1, 1);
          }
          if (span.y - 1 >= top) {
            scanLine(QLeft, QRight, span.y - 1, 2);
          }
        } else {
          throw new Exception();
        }
      } else if (span.type == 1) {
        QLeft = scanLeft(span.startX, span.y);
        if (span.direction == 2) {
          if (span.y - 1 >= top) {
            scanLine(QLeft, span.endX, span.y - 1, 2);
          }
          if (span.y + 1 < bottom) {
            if (QLeft != span.startX) {
              scanLine(QLeft, span.startX, span.y + 1, 1);
            }
          }
        } else if (span.direction == 1) {
          if (span.y + 1 < bottom) {
            scanLine(QLeft, span.endX, span.y + 1, 1);
          }
          if (span.y - 1 >= top) {
            if (QLeft != span.startX) {
              scanLine(QLeft, span.startX, span.y - 1, 2);
            }
          }
        } else {
          throw new Exception();
        }
      } else if (span.type == 2) {
        QRight = scanRight(span.endX, span.y);

        if (span.direction == 2) {
          if (span.y - 1 >= top) {
            scanLine(span.startX, QRight, span.y - 1, 2);
          }
          if (span.y + 1 < bottom) {
            if (span.endX != QRight) {
              scanLine(span.endX, QRight, span.y + 1, 1);
            }
          }
        } else if (span.direction == 1) {
          if (span.y + 1 < bottom) {
            scanLine(span.startX, QRight, span.y + 1, 1);
          }
          if (span.y - 1 >= top) {
            if (span.endX != QRight) {
              scanLine(span.endX, QRight, span.y - 1, 2);
            }
          }
        } else {
          throw new Exception();
        }
      }
    }
  }

  /**
   * Fills leftward from startX-1 while the cell is at or right of left, unmarked and not blocked,
   * and returns the leftmost filled x, or startX when nothing was filled. With startX 5, left 0,
   * cells 4 and 3 open and 2 blocked, it fills 4 and 3 and returns 3.
   */
  protected int scanLeft(int startX, int y) {
    int endX = startX - 1;
    while (endX > left - 1 && 1 != mask.get(endX, y) && !isBlocked(endX, y)) {
      mask.set(endX, y, (byte) 1);

      fillPixel(bitmapB, endX, y, 0);
      endX -= 1;
    }
    return endX + 1;
  }

  /**
   * Mirror of scanLeft: it stops before right, which is exclusive, and returns the rightmost
   * filled x, or startX when nothing was filled.
   */
  protected int scanRight(int startX, int y) {
    int endX = startX + 1;
    while (
        endX < right &&
            1 != mask.get(endX, y) &&
            !isBlocked(endX, y)
    ) {
      mask.set(endX, y, (byte) 1);
      fillPixel(bitmapB, endX, y, 0);
      endX += 1;
    }
    return endX - 1;
  }

  /**
   * Writes are skipped for a null or recycled target, so painting can stop part-way while the mask
   * still records the cells as visited.
   */
  void fillPixel(BitmapWrapper bitmap, int x, int y, int color) {
    if (bitmap == null || bitmap.isRecycled()) {
      return;
    }
    bitmap.setPixel(x, y, color);
  }

  /**
   * Recycles both wrapped bitmaps, so neither wrapper can be used for another fill afterwards.
   */
  public void release() {
    if (bitmapA != null) {
      bitmapA.recycle();
    }

    if (bitmapB != null) {
      bitmapB.recycle();
    }
  }

  public void setFillValue(int fillValue) {
    this.fillValue = fillValue;
  }

  public void setBounds(int rect_left, int rect_top, int rect_right, int rect_bottom) {
    top = rect_top;
    left = rect_left;
    bottom = rect_bottom;
    right = rect_right;
  }

}
