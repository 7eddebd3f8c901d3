/*
 * Draws a blood-pressure classification chart with diastolic 60 to 120 across and systolic 80 to
 * 180 up, and plots each report's AM and PM averages as circles. onDraw recomputes the plot
 * rectangle, scale ratios and radius from the view size on each pass. It then paints layers back
 * to front: coloured range bands, grid, axis labels, band captions, legend and data circles. The
 * circle list is built on first draw and kept until onUpdateDataList clears it. Touch lookup reads
 * that list and drawRect, so it needs at least one prior draw.
 */
package jp.co.midetix.andconnectwi.report;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

public class DivisionReportAdaptor extends ReportView.ReportAdaptor {
    /**
     * Layout numbers are given in a 430x460 virtual space; onDraw scales them by width/430 and
     * height/460.
     */
    private static final float VIRTUAL_WIDTH = 430, VIRTUAL_HEIGHT = 460;

    private static final int SYSTOLIC_MIN = 80, SYSTOLIC_MAX = 180;
    private static final int DIASTOLIC_MIN = 60, DIASTOLIC_MAX = 120;

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG), textPaint, circleAmPaint, circlePmPaint;
    private float startX, startY, endX, endY, intervalX, intervalY;
    private float circleRadius;
    private float ratioWidth, ratioHeight;
    private RectF drawRect;
    private boolean isLongPressed;

    private List<Circle> valueCircleList;

    private GestureDetector gestureDetector;

    public DivisionReportAdaptor() {
        linePaint.setColor(Color.BLACK);

        // テキスト描画用
        textPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.BLACK);

        // 測定データのプロット表示用
        circleAmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleAmPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The PM paint copies the AM paint and switches to STROKE, so AM circles are filled and PM
        // circles are hollow rings in the same colour.
        circlePmPaint = new Paint(circleAmPaint);
        circlePmPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onUpdateDataList() {
        // Dropping the cached circles forces drawReportDatas to rebuild them from dataList on the
        // next draw.
        valueCircleList = null;
    }

    @Override
    public void onDraw(Context context, Canvas canvas, int width, int height) {
        // 仮想サイズと描画サイズの比率
        ratioWidth = width /VIRTUAL_WIDTH;
        ratioHeight = height /VIRTUAL_HEIGHT;

        // 座標系
        startX = 35 *ratioWidth;
        // Margins in virtual units are 35 left, 20 top, 20 right and 35 bottom. At 860x920 both
        // ratios are 2, so the rect runs from (70, 40) to (820, 850) before offsets.
        startY = 20 *ratioHeight;
        endX = width -20 *ratioWidth;
        endY = height -35 *ratioHeight;

        // オフセット分加味
        startX += offsetX;
        // Every edge moves by the same offset, so the rect and all points mapped through it shift
        // together without resizing.
        startY += offsetY;
        endX += offsetX;
        endY += offsetY;

        // グラフの目盛り間隔
        intervalX = 62.5f * ratioWidth;
        // The steps split the virtual plot area evenly: (430-55)/6 = 62.5 for six diastolic steps
        // of 10, and (460-55)/10 = 40.5 for ten systolic steps of 10. The circle radius set below
        // averages the two ratios and multiplies by 4, giving 8 pixels when both ratios are 2.
        intervalY = 40.5f * ratioHeight;

        // プロットする円の半径
        circleRadius = ((ratioWidth + ratioHeight)/2) *4;

        // 描画範囲
        drawRect = new RectF(startX, startY, endX, endY);

        // フォント
        if(textPaint.getTypeface() == null) {
            // The font is loaded from assets only once and then stays cached on textPaint.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
            textPaint.setTypeface(typeface);
        }

        // draw bp range division background
        drawBpDivisionBackground(context, canvas);

        // draw grid
        drawGraphGrid(context, canvas);

        // draw scale
        drawGraphScale(context, canvas);

        // draw strings as background
        drawBackgroundString(context, canvas);

        // draw am/pm average plot description
        drawDataDescription(context, canvas);

        // draw data plots
        drawReportDatas(context, canvas);
    }

    @Override
    public boolean onTouchEvent(Context context, View v, final MotionEvent event) {
        if(gestureDetector == null) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true from onDown lets the detector keep tracking the gesture, so
                    // onLongPress can fire.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);

                    // Setting this flag makes later ACTION_MOVE events keep updating the selection
                    // while the finger drags.
                    isLongPressed = true;
                    // A press that hits no circle passes null to onCallSelectReport.
                    onCallSelectReport(findAverageDataFromCoordinate(e.getX(), e.getY()));
                }
            });
        }

        if(gestureDetector.onTouchEvent(event)) return true;

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if(action == MotionEvent.ACTION_MOVE) {
            if(isLongPressed) {
                onCallSelectReport(findAverageDataFromCoordinate(x, y));
            }
        } else if(action == MotionEvent.ACTION_UP ||action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
            // Any release or cancel ends drag selection until the next long press.
            isLongPressed = false;
        }

        return false;
    }

    /**
     * Returns the data of a plotted circle containing the point. Returns null when the point lies
     * outside the plot rect or no circles exist yet. The list is walked from the end because later
     * circles are drawn on top, so an overlap resolves to the visible one.
     */
    private Lifetrack_infobean findAverageDataFromCoordinate(float x, float y) {
        Lifetrack_infobean infobean = null;

        if(drawRect.contains(x, y)) {
            if(valueCircleList != null) {
                for (ListIterator<Circle> iterator = valueCircleList.listIterator(valueCircleList.size()); iterator.hasPrevious();) {
                    final Circle bean = iterator.previous();
                    if (bean.inside(x, y)) {
                        infobean = bean.data;
                        break;
                    }
                }
            }
        }

        return infobean;
    }

    /**
     * Linear map with 180 at startY and 80 at endY, so 130 lands midway; values outside 80 to 180
     * fall outside the rect.
     */
    private float systolicToY(double y) {
        return (endY - startY) *(float) (1.0 - ((y - SYSTOLIC_MIN) / (SYSTOLIC_MAX - SYSTOLIC_MIN))) + startY;
    }

    /**
     * Linear map with 60 at startX and 120 at endX, so 90 lands midway.
     */
    private float diastolicToX(double x) {
        return (endX - startX) *(float) ((x - DIASTOLIC_MIN) / (DIASTOLIC_MAX - DIASTOLIC_MIN)) + startX;
    }

    /**
     * First fills the whole rect with the high colour. Then it draws three rectangles anchored at
     * the bottom-left corner, each reaching up to its systolic value (first) and right to its
     * diastolic value (second). Each later rectangle paints over the earlier ones where they
     * overlap, so drawing order decides which colour shows.
     */
    private void drawBpDivisionBackground(Context context, Canvas canvas) {
        Resources resources = context.getResources();
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        rectPaint.setStyle(Paint.Style.FILL);

        // bp high
        rectPaint.setColor(resources.getColor(R.color.report_graph_division_bp_high));
        canvas.drawRect(drawRect, rectPaint);

        // bp normal high
        RectF normalHighRect = new RectF(startX, systolicToY(getBpDivisionValueDanger().first), diastolicToX(getBpDivisionValueDanger().second), endY);
        rectPaint.setColor(resources.getColor(R.color.report_graph_division_bp_normal_high));
        canvas.drawRect(normalHighRect, rectPaint);

        // bp normal
        RectF normalRect = new RectF(startX, systolicToY(getBpDivisionValueWarning().first), diastolicToX(getBpDivisionValueWarning().second), endY);
        rectPaint.setColor(resources.getColor(R.color.report_graph_division_bp_normal));
        canvas.drawRect(normalRect, rectPaint);

        // bp optimal
        RectF optimalRect = new RectF(startX, systolicToY(getBpDivisionValueNormal().first), diastolicToX(getBpDivisionValueNormal().second), endY);
        rectPaint.setColor(resources.getColor(R.color.report_graph_division_bp_optimum));
        canvas.drawRect(optimalRect, rectPaint);
    }

    private void drawGraphGrid(Context context, Canvas canvas) {
        float[] lineArray;

        // horizontal lines
        int linesXSize = 11;
        // drawLines takes four floats (x0, y0, x1, y1) per segment; 11 horizontal lines bound the
        // ten systolic steps, and the 7 vertical ones below bound the six diastolic steps.
        lineArray = new float[linesXSize *4];
        for (int index = 0; index < lineArray.length; index += 4) {
            int count = index /4;
            lineArray[index] = startX;
            lineArray[index +1] = startY + intervalY *count;
            lineArray[index +2] = endX;
            lineArray[index +3] = lineArray[index +1];
        }
        // Stroke width is the average scale ratio. drawDataDescription and drawReportDatas halve
        // this width for circle outlines, so the grid must be drawn before them.
        linePaint.setStrokeWidth(((ratioWidth +ratioHeight) /2) *1);
        canvas.drawLines(lineArray, linePaint);

        // vertical lines
        int linesYSize = 7;
        lineArray = new float[linesYSize *4];
        for (int index = 0; index < lineArray.length; index += 4) {
            int count = index /4;
            lineArray[index] = startX + intervalX *count;
            lineArray[index +1] = startY;
            lineArray[index +2] = lineArray[index];
            lineArray[index +3] = endY;
        }
        canvas.drawLines(lineArray, linePaint);
    }

    private void drawGraphScale(Context context, Canvas canvas) {
        float offsetTextSizeX = 5 *ratioWidth;
        float offsetTextSizeY = 10 *ratioHeight;
        float scaleAreaLeft = startX -offsetTextSizeX;
        float scaleAreaBottom = endY + offsetTextSizeY;
        String scaleString;
        float posX, posY;

        // horizontal scale
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(((ratioWidth + ratioHeight) / 2.0f) * 10.1f);
        int scaleYSize = 11;
        for (int index = 0; index < scaleYSize; ++index) {
            // Left labels run from 180 down to 80 in steps of 10, one per horizontal grid line,
            // right-aligned 5 virtual units left of the plot.
            scaleString = String.valueOf(SYSTOLIC_MAX -(10 *index));

            float w = textPaint.measureText(scaleString);
            // ascent is negative, so subtracting half of ascent plus descent lowers the baseline
            // to centre the digits on the grid line.
            float h = textPaint.ascent() + textPaint.descent();

            posX = scaleAreaLeft - w;
            posY = startY +intervalY*index - h/2;
            canvas.drawText(scaleString, posX, posY, textPaint);
        }

        // vertical scale
        int scaleXSize = 7;
        for (int index = 0; index < scaleXSize; ++index) {
            scaleString = String.valueOf((10 *index)+ DIASTOLIC_MIN);

            float w = textPaint.measureText(scaleString);
            float h = textPaint.ascent() + textPaint.descent();

            posX = startX + intervalX*index - w/2;
            posY = scaleAreaBottom - h;
            canvas.drawText(scaleString, posX, posY, textPaint);
        }
    }

    private void drawBackgroundString(Context context, Canvas canvas) {
        float fontSize = ((ratioWidth + ratioHeight) / 2.0f) * 14f;
        textPaint.setTextSize(fontSize);
        textPaint.setColor(context.getResources().getColor(R.color.report_graph_line_outside));

        // Captions start just inside the left edge, at diastolic 61. statusWidth spans to the
        // right edge, and statusHeight is Y(90) minus Y(80), a negative pixel size because y grows
        // downward. The first caption sits at systolic 82, and the others sit one unit below their
        // band boundary, or at 178 for the top one.
        float statusStartX = diastolicToX(61);
        float statusStartY = systolicToY(82);
        float statusWidth = diastolicToX(DIASTOLIC_MAX) - statusStartX;
        float statusHeight = systolicToY(90) - systolicToY(SYSTOLIC_MIN);

        // normal s1
        canvas.drawText(context.getString(R.string.report_bp_normal_s1), statusStartX, statusStartY, textPaint);

        // normal s2
        drawTextTopLeft(canvas, statusStartX, systolicToY(getBpDivisionValueWarning().first -1), statusWidth, statusHeight, context.getString(R.string.report_bp_normal_s2), textPaint);

        // hypertension preliminary(high blood pressure)
        drawTextTopLeft(canvas, statusStartX, systolicToY(getBpDivisionValueDanger().first -1), statusWidth, statusHeight, context.getString(R.string.report_bp_hyper_pre), textPaint);

        // hypertension
        drawTextTopLeft(canvas, statusStartX, systolicToY(SYSTOLIC_MAX -2), statusWidth, statusHeight, context.getString(R.string.report_bp_hyper), textPaint);
    }

    /**
     * Draws the AM/PM legend near the bottom-right corner, with circles at diastolic 118 and
     * systolic 87.5 and 82.5, half a grid step apart. Each circle has its label to the left. These
     * circles carry null data and are never added to valueCircleList, so touches cannot select
     * them.
     */
    private void drawDataDescription(Context context, Canvas canvas) {
        float ratio = (ratioWidth + ratioHeight) / 2.0f;
        float fontSize = ratio * 14f;
        textPaint.setTextSize(fontSize);
        textPaint.setColor(context.getResources().getColor(R.color.report_graph_division_bp_plot));

        float strokeWidth = linePaint.getStrokeWidth()/2;
        circleAmPaint.setStrokeWidth(strokeWidth);
        circlePmPaint.setStrokeWidth(strokeWidth);

        int color = context.getResources().getColor(R.color.report_graph_division_bp_plot);
        circleAmPaint.setColor(color);
        circlePmPaint.setColor(color);

        // am
        float circleX = diastolicToX(DIASTOLIC_MAX-2);
        float circleY = systolicToY(87.5);
        // With ratio 1, intervalY is 40.5, so areaHeight is 15.25 and the legend circle radius is
        // 7.625.
        float areaHeight = (intervalY / 2) - (5 * ratio);
        float textSize = areaHeight / 2;
        Circle amCircle = new Circle(null, circleX, circleY, textSize);
        amCircle.drawCanvas(canvas, circleAmPaint);

        String amString = context.getString(R.string.report_data_am) +"：";
        float textWidth = textPaint.measureText(amString);
        // The label box ends at the circle's left edge, starting one radius plus the text width
        // left of the centre.
        float left = circleX -(textSize + textWidth);
        float top = circleY -textSize;
        drawTextCenter(canvas, left, top, textWidth, areaHeight, amString, textPaint);

        // pm
        circleY = systolicToY(82.5);
        Circle pmCircle = new Circle(null, circleX, circleY, textSize);
        pmCircle.drawCanvas(canvas, circlePmPaint);

        String pmString = context.getString(R.string.report_data_pm) +"：";
        textWidth = textPaint.measureText(pmString);
        left = circleX -(textSize + textWidth);
        top = circleY -textSize;
        drawTextCenter(canvas, left, top, textWidth, areaHeight, pmString, textPaint);
    }

    /**
     * Builds one circle for each AM and each PM average that passes isValidateBpData, AM first for
     * each entry, so the PM circle is drawn above and hit-tested before its AM partner. Positions
     * are fixed from the rect at build time, and only onUpdateDataList triggers a rebuild.
     */
    private void drawReportDatas(Context context, Canvas canvas) {
        if(valueCircleList == null) {
            valueCircleList = new ArrayList<>();
            for (ReportData data : dataList) {
                // am
                Lifetrack_infobean infobean = data.getAmAverageData();
                if (isValidateBpData(infobean)) {
                    double diastolic = Double.valueOf(infobean.getDiastolic());
                    double systolic = Double.valueOf(infobean.getSystolic());
                    Circle circle = new Circle(infobean, diastolicToX(diastolic), systolicToY(systolic), circleRadius);
                    circle.isAm = true;
                    valueCircleList.add(circle);
                }

                // pm
                infobean = data.getPmAverageData();
                if (isValidateBpData(infobean)) {
                    double diastolic = Double.valueOf(infobean.getDiastolic());
                    double systolic = Double.valueOf(infobean.getSystolic());
                    Circle circle = new Circle(infobean, diastolicToX(diastolic), systolicToY(systolic), circleRadius);
                    circle.isAm = false;
                    valueCircleList.add(circle);
                }
            }
        }

        float strokeWidth = linePaint.getStrokeWidth()/2;
        circleAmPaint.setStrokeWidth(strokeWidth);
        circlePmPaint.setStrokeWidth(strokeWidth);

        int color = context.getResources().getColor(R.color.report_graph_division_bp_plot);
        circleAmPaint.setColor(color);
        circlePmPaint.setColor(color);

        // Clipping to drawRect between save and restore keeps out-of-range points from painting
        // over the labels, and gives later drawing the full canvas back.
        canvas.save(); // 格子線内のみに制限

        canvas.clipRect(drawRect); // 格子線内のみに制限

        for (Circle circle : valueCircleList) {
            circle.drawCanvas(canvas, circle.isAm ? circleAmPaint : circlePmPaint);
        }

        canvas.restore(); // 格子線内のみに制限
    }

    private static class Circle {
        Lifetrack_infobean data;
        private PointF point;
        private float radius;
        private boolean isAm = false;

        public Circle(Lifetrack_infobean data, float x, float y, float radius) {
            this.data = data;
            point = new PointF(x ,y);
            this.radius = radius;
        }

        private void drawCanvas(Canvas canvas, Paint paint) {
            canvas.drawCircle(point.x, point.y, radius, paint);
        }

        /**
         * Tests the square bounding box rather than the true circle, so a point offset by (r, r)
         * from the centre still counts as inside.
         */
        private boolean inside(float x, float y) {
            float radius = this.radius;
            return point.x -radius <= x && x <= point.x +radius
                    && point.y -radius <= y && y <= point.y +radius;
        }
    }
}
