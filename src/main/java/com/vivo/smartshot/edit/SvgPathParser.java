/*
 * Converts a small subset of SVG path text into an Android Path. parsePath first records the
 * position of every ASCII letter, then walks those positions in order, and getCommandArgs takes
 * the text between one letter and the next and splits it on commas. Only uppercase M, L and Z
 * change the path; any other letter is skipped but still ends the arguments of the letter before
 * it. The parse state lives in fields, so one instance must not parse two strings at the same
 * time.
 */
package com.vivo.smartshot.edit;

import android.graphics.Path;
import android.graphics.PointF;

import com.vivo.smartshot.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class SvgPathParser {
    private int length = 0;
    private int pos;
    private String data = null;
    private List commandIndices = new ArrayList();

    /**
     * Arguments are the text between this command letter and the next one. Example:
     * "M10,20L30,40Z" gives "10,20" for M, using positions 1 to 6. For the last letter the
     * arguments run to the end of the text.
     */
    private String[] getCommandArgs(int index) {
        int start = ((Integer)this.commandIndices.get(index)).intValue() + 1;
        int cmdIndex = index + 1;
        int end = cmdIndex < this.commandIndices.size()
                ? ((Integer)this.commandIndices.get(cmdIndex)).intValue() : this.data.length();
        String[] args = null;
        // A letter followed directly by another letter, or at the very end of the text, gives
        // null, so that command is skipped.
        if(start >= 0 && end <= this.data.length() && end > start) {
            args = this.data.substring(start, end).split(",");
        }

        return args;
    }

    public Path parsePath(String path) {
        this.data = path;
        this.length = this.data.length();
        this.pos = 0;
        Path toPath = new Path();

        toPath.setFillType(Path.FillType.WINDING);
        PointF lastPoint = new PointF();
        this.commandIndices.clear();

        for(; this.pos < this.length; ++this.pos) {
            char ch = this.data.charAt(this.pos);
            // These are the ASCII ranges for A to Z and a to z, so letters of both cases are
            // recorded.
            if (65 <= ch && ch <= 90) {
                this.commandIndices.add(Integer.valueOf(this.pos));
            } else if (97 <= ch && ch <= 122) {
                this.commandIndices.add(Integer.valueOf(this.pos));
            }
        }

        for(int i = 0; i < this.commandIndices.size(); ++i) {
            int index = ((Integer)this.commandIndices.get(i)).intValue();
            switch(this.data.charAt(index)) {
                case 'M':
                    String[] args = this.getCommandArgs(i);
                    if (args != null) {
                        // Fewer than two arguments, or text that is not a number, throws here. The
                        // error is logged and the command is ignored.
                        try {
                            lastPoint.set(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
                            toPath.moveTo(lastPoint.x, lastPoint.y);
                        } catch (Exception e) {
                            LogUtils2.error("SvgToPath", "error " + e);
                        }
                    }
                    break;
                case 'L':
                    String[] args1 = this.getCommandArgs(i);
                    if (args1 != null) {
                        try {
                            lastPoint.set(Float.parseFloat(args1[0]), Float.parseFloat(args1[1]));
                            toPath.lineTo(lastPoint.x, lastPoint.y);
                        } catch (Exception e) {
                            LogUtils2.error("SvgToPath", "error " + e);
                        }
                    }
                    break;
                case 'Z':
                    toPath.close();
            }
        }

        return toPath;
    }
}
