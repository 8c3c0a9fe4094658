/*
 * Stand-in for the line chart library (not served by any registry reached here): a plain renderer
 * with only the members this app calls. LineChart is a View that draws the data sets it is given
 * as lines and dots over the range of their values, with the right axis' values, a zero line and
 * a legend row; it takes no touches. getChartBitmap() gives a Bitmap of it, saveToPath writes it
 * as a PNG.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LineChart extends View {

    private final Description description = new Description();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The stand-in only draws: touches, dragging and zooming stay off whatever is set. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** The chart as it is drawn now, on white, at its laid-out size. */
    public Bitmap getChartBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }

    /** Writes the chart to external storage + pathOnSD + "/" + title + ".png"; false if that fails. */
    public boolean saveToPath(String title, String pathOnSD) {
        String path = Environment.getExternalStorageDirectory().getPath() + pathOnSD + "/" + title + ".png";
        try (OutputStream out = new FileOutputStream(path)) {
            return getChartBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data set, this stub draws nothing, while the library writes its no-data text in
        // the view.
        if (data == null || data.getDataSets().isEmpty()) return;
        float dp = getResources().getDisplayMetrics().density;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) return;
        if (maxX == minX) maxX = minX + 1;
        if (maxY == minY) maxY = minY + 1;

        paint.setTextSize(11 * dp);
        float row = 16 * dp;
        int legendRows = legendRows(dp, getWidth());
        float left = 8 * dp;
        // Only the right axis gets room and values here; the left axis is never drawn, unlike the
        // library, which draws left-axis values while that axis is enabled.
        float right = getWidth() - (axisRight.isEnabled() ? 28 * dp : 8 * dp);
        float top = 10 * dp;
        float bottom = getHeight() - (xAxis.isEnabled() ? row : 0) - (legend.isDrawInsideEnabled() ? 0 : legendRows * row) - 6 * dp;
        if (right <= left || bottom <= top) return;
        // Data extremes map straight onto the plot edges, with none of the spare room above and
        // below that the library's y axis adds by default.
        final float x0 = minX, y0 = minY, sx = (right - left) / (maxX - minX), sy = (bottom - top) / (maxY - minY);
        final float fl = left, fb = bottom;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        if (axisRight.isEnabled()) {
            // Values step by the larger of the granularity and an eighth of the range, not by the
            // library's rounded intervals from its label count.
            float step = Math.max(axisRight.getGranularity(), (maxY - minY) / 8);
            for (float v = (float) Math.ceil(minY / step) * step; v <= maxY; v += step) {
                canvas.drawText(label(v), right + 4 * dp, fb - (v - y0) * sy + 4 * dp, paint);
            }
        }
        // Labels always sit below the plot here; the library's x axis puts them on top unless its
        // position is changed.
        if (xAxis.isEnabled()) {
            float step = Math.max(1, Math.round((maxX - minX) / 8));
            for (float v = (float) Math.ceil(minX / step) * step; v <= maxX; v += step) {
                canvas.drawText(label(v), fl + (v - x0) * sx - 3 * dp, bottom + row - 3 * dp, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp);
        if (axisRight.isDrawZeroLineEnabled() && minY <= 0 && maxY >= 0) {
            canvas.drawLine(left, fb + y0 * sy, right, fb + y0 * sy, paint);
        }

        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            Entry prev = null;
            for (Entry e : set.getEntries()) {
                float x = fl + (e.getX() - x0) * sx, y = fb - (e.getY() - y0) * sy;
                if (prev == null) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float px = fl + (prev.getX() - x0) * sx, py = fb - (prev.getY() - y0) * sy;
                    path.cubicTo((px + x) / 2, py, (px + x) / 2, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                prev = e;
            }
            float[] dash = set.getDash();
            paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0] * dp, dash[1] * dp}, dash[2] * dp));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * dp);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
            if (!set.isDrawCirclesEnabled()) continue;
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getEntries()) {
                float x = fl + (e.getX() - x0) * sx, y = fb - (e.getY() - y0) * sy;
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * dp, paint);
                if (set.getCircleHoleRadius() < set.getCircleRadius()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, set.getCircleHoleRadius() * dp, paint);
                }
            }
        }

        // the legend: a key square and the label of each set, in rows from the bottom left
        float lx = left, ly = getHeight() - (legendRows - 1) * row - 6 * dp;
        if (legend.isDrawInsideEnabled()) ly = bottom - (legendRows - 1) * row - 4 * dp;
        paint.setStyle(Paint.Style.FILL);
        for (ILineDataSet set : data.getDataSets()) {
            String text = set.getLabel() == null ? "" : set.getLabel().trim().replace('\n', ' ');
            float w = 14 * dp + paint.measureText(text) + 10 * dp;
            if (lx > left && lx + w > getWidth()) {
                lx = left;
                ly += row;
            }
            paint.setColor(set.getColor());
            canvas.drawRect(lx, ly - 9 * dp, lx + 9 * dp, ly, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(text, lx + 14 * dp, ly, paint);
            lx += w;
        }
    }

    private int legendRows(float dp, int width) {
        int rows = 1;
        float lx = 8 * dp;
        for (ILineDataSet set : data.getDataSets()) {
            String text = set.getLabel() == null ? "" : set.getLabel().trim().replace('\n', ' ');
            float w = 14 * dp + paint.measureText(text) + 10 * dp;
            if (lx > 8 * dp && lx + w > width) {
                rows++;
                lx = 8 * dp;
            }
            lx += w;
        }
        return rows;
    }

    private static String label(float v) {
        return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.valueOf(v);
    }
}
