/*
 * Draws a day-by-day chart of blood pressure bars and pulse circles onto a canvas, and maps
 * touches back to the averaged reading under the finger. onDraw scales a fixed virtual layout to
 * the real size and lazily builds a date-ordered column map from dateTimeRange and dataList. It
 * then paints grid lines, day backgrounds, dashed reference lines, axis labels and finally the
 * readings. The column map and the scale pair stay cached until onUpdateDataList clears them, so
 * the next draw rebuilds them. onTouchEvent starts selection on a long press and keeps selecting
 * while the finger moves, using the geometry fields stored by the last onDraw.
 */
package jp.co.midetix.andconnectwi.report;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ADCalendarUtilities;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;

public class GraphReportAdaptor extends ReportView.ReportAdaptor {
    /**
     * Size of the virtual layout that every offset and spacing constant is designed against;
     * onDraw divides the real width and graph height by these to get ratioWidth and ratioHeight.
     */
    private final static float VIRTUAL_WIDTH  = 430.0f;
    private final static float VIRTUAL_HEIGHT = 460.0f;
    /**
     * Number of day columns drawn (background loop) and one less than the number of tick and
     * vertical lines (0 to 31 inclusive); the column map can hold up to 32 days because its loop
     * also runs 0 to 31 inclusive.
     */
    private final static int   DATE_SCALE_MAX = 31;

    /**
     * Date span whose lower and upper bounds define the first and last column; when null, no
     * column map is built and only the empty axes are drawn.
     */
    public ReportDataManager.DateTimeRange dateTimeRange;

    /**
     * Switches between the compact layout (day-only keys, larger labels, Monday labels drawn flat,
     * selected-day marker) and the full layout (month/day keys, rotated labels for every day).
     */
    public boolean      isSimpleDisplay = false;

    // グラフ描画領域
    private RectF       drawRect;

    /**
     * Set on each draw to 10% of the view height with a floor of 30 pixels; shifts the whole graph
     * down to leave room above it.
     */
    private float       paddingTop      = 0.0f;
    private float       paddingBottom   = 0.0f;

    // 目盛りの基準：日付等
    private float       startX;
    /**
     * Despite the names, startY is the upper edge of the value axis (where the scale maximum
     * lands) and endY the lower edge (where the minimum lands), because canvas y grows downward.
     */
    private float       startY;
    private float       endX;
    private float       endY;
    /**
     * Real pixels per virtual unit horizontally and vertically; their mean scales stroke widths,
     * radii and text sizes.
     */
    private float       ratioWidth;
    private float       ratioHeight;

    /**
     * Half of dateBackgroundWidth, so each pulse circle fits inside half of a day column.
     */
    private float       circleRadius;
    /**
     * Length of the short date tick marks hanging below the baseline, 5 virtual units high.
     */
    private float       verticalScaleLineY;
    /**
     * Width of one day column in pixels (12.74 virtual units); intervalY is computed but only
     * intervalX drives layout and hit testing.
     */
    private float       intervalX;
    private float       intervalY;
    /**
     * Half a column minus a margin; dateBackgroundWidth plus dateBackgroundMargin equals exactly
     * half a column, which is the width used for the AM and PM halves.
     */
    private float       dateBackgroundWidth;
    private float       dateBackgroundMargin;

    // データ
    private Map<String, DateGraphData>   graphDataIndexMap;
    // 目盛り値最大最小
    private Pair<Integer, Integer>       scaleMaxMinPair;

    // アクションイベント
    private GestureDetector gestureDetector;
    /**
     * Set by the long-press callback and cleared on up, pointer-up or cancel; while true, move
     * events keep updating the selection.
     */
    private boolean         isLongPressed;

    private Paint linePaint         = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint         = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint backgroundPaint;
    private Paint circlePaint;
    private Paint circleLinePaint;

    /**
     * circleLinePaint is copied from circlePaint after its style is set, so both start as
     * anti-aliased fill-and-stroke paints and are then changed independently.
     */
    public GraphReportAdaptor() {
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.BLACK);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circleLinePaint = new Paint(circlePaint);
    }

    /**
     * Dropping both caches forces createGraphDataIfNeed to rebuild the columns from the new data
     * on the next draw.
     */
    @Override
    public void onUpdateDataList() {
        graphDataIndexMap   = null;
        scaleMaxMinPair     = null;
    }

    @Override
    public void onDraw(Context context, Canvas canvas, int width, int height) {
        // 縦軸スケールラベル領域
        paddingTop      = Math.max(height * 0.1f, 30);
        paddingBottom   = 0.0f;
        // グラフ領域
        int graphHeight = (int) (height - (paddingTop + paddingBottom));

        // 目盛り基準
        final float offsetLeft      = 30.0f;
        final float offsetBottom    =  9.0f;
        final float offsetRight     =  5.0f;
        final float offsetTop       = 60.0f;

        final float scaleWidth      = 12.74f;
        final float scaleHeight     = 48.87f;

        // Example: width 860 and height 600 give paddingTop 60, graphHeight 540, ratioWidth 2 and
        // ratioHeight about 1.174, so intervalX is 25.48 pixels.
        ratioWidth  = (float) width /  VIRTUAL_WIDTH;
        ratioHeight = (float) graphHeight / VIRTUAL_HEIGHT;

        // offsetX and offsetY move the whole drawing; every coordinate adds them so the chart can
        // be shifted without changing its shape.
        startX = offsetLeft * ratioWidth + offsetX;
        startY = offsetBottom * ratioHeight + (offsetY + paddingTop);

        // The right edge sits 5 virtual units from the view edge; 30 plus 31 columns of 12.74
        // equals 424.94, so all 31 columns fit just inside the 425 unit endX.
        endX = width - offsetRight * ratioWidth + offsetX;
        endY = graphHeight - offsetTop * ratioHeight + (offsetY + paddingTop);

        intervalX = scaleWidth * ratioWidth;
        intervalY = scaleHeight * ratioHeight;

        verticalScaleLineY = 5 * ratioHeight;

        dateBackgroundMargin    = 2 * ratioWidth;
        dateBackgroundWidth     = intervalX / 2 - dateBackgroundMargin;
        circleRadius        = dateBackgroundWidth / 2;
        // Stroke width is twice the mean of the two ratios, keeping line thickness proportional
        // when the aspect ratio changes.
        linePaint.setStrokeWidth(2 * (ratioWidth + ratioHeight) / 2);

        // Area used both for clipping the readings and for accepting touches; its bottom stops
        // half a stroke above the baseline so drawn data does not cover the baseline line.
        drawRect = new RectF(startX, offsetY + paddingTop + 0, width + offsetX, endY - (linePaint.getStrokeWidth() / 2));

        // The font is loaded from assets only once, on the first draw, and reused afterward.
        if (textPaint.getTypeface() == null) {
            Typeface font = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
            textPaint.setTypeface(font);
        }

        // Must run before drawing because the later steps read graphDataIndexMap and
        // scaleMaxMinPair.
        createGraphDataIfNeed(context);

        // 目盛りドローイング
        drawGraphLines(context, canvas);
        drawGraphBackground(context, canvas);
        drawDashPathLine(context, canvas);
        drawGraphScales(context, canvas, width, graphHeight);

        drawReportDatas(context, canvas);
    }

    @Override
    public boolean onTouchEvent(Context context, View view, MotionEvent letEvent) {
        // The detector is created once; its listener keeps the view passed on that first call and
        // invalidates it on long press.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent ev) {
                    // Returning true from onDown lets the detector keep tracking the gesture,
                    // which it needs to recognise a long press.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent ev) {
                    super.onLongPress(ev);
                    isLongPressed = true;
                    // The selected report may be null when the press is outside the graph or on a
                    // half with no data; it is passed on either way.
                    onCallSelectReport(findAverageDataFromCoordinate(ev.getX(), ev.getY()));
                    view.invalidate();
                }
            });
        }
        // While the detector consumes an event, the move and up handling below is skipped.
        if (gestureDetector.onTouchEvent(letEvent)) {
            return true;
        }

        // イベント処理
        int action = letEvent.getAction();
        float x = letEvent.getX();
        float y = letEvent.getY();

        if (action == MotionEvent.ACTION_MOVE) {
            // movイベント
            if (isLongPressed) {
                onCallSelectReport(findAverageDataFromCoordinate(x, y));
                view.invalidate();
            }
        }
        else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL) {
            isLongPressed = false;
        }

        // Returning false tells the caller the event was not consumed here.
        return false;
    }

    /**
     * タッチした位置から測定データを選択
     * @param x x座標
     * @param y y座標
     * @return 選択した測定データ
     */
    private Lifetrack_infobean findAverageDataFromCoordinate(float x, float y) {
        // Returns the AM or PM average of the day column under the point, or null if the point is
        // outside drawRect, beyond the last column, on a day without data, or on a half with no
        // readings.
        Lifetrack_infobean findReport = null;

        // インデックスに有効な範囲かどうか
        if (drawRect.contains(x, y) && graphDataIndexMap != null) {

            // インデックスを特定
            int index = (int) ((x - startX) / intervalX);
            // Copying the values gives index access in date order, the same order drawing uses for
            // columns.
            ArrayList<DateGraphData> dataList = new ArrayList<>(graphDataIndexMap.values());
            // グラフ値を特定
            if (0 <= index && index < dataList.size()) {
                DateGraphData graphData = dataList.get(index);
                ReportData reportData = graphData.getReportData();
                if (reportData != null) {
                    if (x - startX - index * intervalX <= intervalX / 2) {
                        // 左は朝
                        if (reportData.hasAmDatas()) {
                            findReport = reportData.getAmAverageData();
                        }
                    }
                    else {
                        // 右は夜
                        if (reportData.hasPmDatas()) {
                            findReport = reportData.getPmAverageData();
                        }
                    }
                }
            }
        }

        return findReport;
    }

    /**
     * Maps a value linearly so the scale minimum lands on endY and the maximum on startY; example
     * with 180/40: 110 gives rate 1 - 70/140 = 0.5, the midpoint between them.
     */
    private float valueToY(double value) {
        double rate = 1.0 - (value - scaleMaxMinPair.second) / (scaleMaxMinPair.first - scaleMaxMinPair.second);
        return (endY - startY) * (float) rate + startY;
    }

    /**
     * Builds the columns only once per data set; while dateTimeRange is null it returns and leaves
     * the map null, which every drawing step treats as no data.
     */
    private void createGraphDataIfNeed(Context context) {
        if (graphDataIndexMap != null) {
            return;
        }
        if (dateTimeRange == null) {
            return;
        }

        // Both range bounds are normalised with adjustTimeStamp and reduced to a date without
        // time, so comparisons are made per day.
        Calendar calendar = ADCalendarUtilities.getCalendarDateOnly(ReportData.adjustTimeStamp(dateTimeRange.upper));
        long                    timeMax     = calendar.getTimeInMillis();
        calendar.setTimeInMillis(ReportData.adjustTimeStamp(dateTimeRange.lower));
        ADCalendarUtilities.resetTime(calendar);
        graphDataIndexMap       = new LinkedHashMap<>();

        // 全グラフインデックスを作成
        for (int i = 0; i <= DATE_SCALE_MAX; ++i) {
            String key = createMapKey(context, calendar);
            DateGraphData data = new DateGraphData(key);
            // 月曜日を強調
            data.isHighlightDate = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
            graphDataIndexMap.put(key, data);

            if (calendar.getTimeInMillis() >= timeMax) {
                break;
            }
            calendar.add(Calendar.DATE, +1);
        }

        // 日付マッチするデータを取り込む
        for (ReportData reportData : dataList) {
            calendar.setTimeInMillis(ReportData.adjustTimeStamp(reportData.timeStamp));
            ADCalendarUtilities.resetTime(calendar);
            String key = createMapKey(context, calendar);
            DateGraphData data = graphDataIndexMap.get(key);
            if (data != null) {
                data.setReportData(reportData);
            }
        }

        // The scale is fixed regardless of the data; see calculationScaleMaxMin.
        scaleMaxMinPair = calculationScaleMaxMin(graphDataIndexMap.values());
    }

    // 日付背景
    private void drawGraphBackground(Context context, Canvas canvas) {
        final Resources resources = context.getResources();
        final int colorHighlight = resources.getColor(R.color.report_graph_date_background_high_light);
        final int colorSelected  = resources.getColor(R.color.report_graph_date_background_selected);

        // Starts as the first full column; it is moved one column right after each step.
        RectF rect = new RectF(startX, offsetY + paddingTop + 0, startX + intervalX, endY - (linePaint.getStrokeWidth() / 2));

        // Finds the column of the currently selected timestamp by building its key the same way
        // the map keys were built.
        Calendar calendar = ADCalendarUtilities.getCalendarDateOnly(ReportData.adjustTimeStamp(getSelectedDataTimeStamp()));
        List<DateGraphData> graphDataList = new ArrayList<>();
        DateGraphData selectedData = null;
        if (graphDataIndexMap != null) {
            selectedData = graphDataIndexMap.get(createMapKey(context, calendar));
            graphDataList.addAll(graphDataIndexMap.values());
        }

        int index = 0;
        // Walks all 31 column positions, but only the ones with a map entry get painted.
        while (index < DATE_SCALE_MAX) {
            if (index < graphDataList.size()) {
                DateGraphData graphData = graphDataList.get(index);
                // 強調日
                if (graphData.isHighlightDate) {
                    backgroundPaint.setColor(colorHighlight);
                    canvas.drawRect(rect, backgroundPaint);
                }
                // 選択中の日付
                if (isSimpleDisplay && selectedData != null && graphData.equals(selectedData)) {
                    backgroundPaint.setColor(colorSelected);
                    // Narrows the selected-day fill to the left half of the column; the reset at
                    // the end of the loop restores full width for the next column.
                    rect.right = rect.left + dateBackgroundWidth + dateBackgroundMargin;
                    canvas.drawRect(rect, backgroundPaint);
                }
            }
            ++index;
            rect.left  = startX + intervalX * index;
            rect.right = rect.left + intervalX;
        }
    }

    // 目盛り基準線
    private void drawGraphLines(Context context, Canvas canvas) {
        // Draws the baseline, horizontal grid lines, date ticks and vertical column lines, and
        // restores linePaint's stroke width at the end but leaves the outside-line color set.
        final Resources resources = context.getResources();
        final int colorEnable   = resources.getColor(R.color.report_graph_line);
        final int colorDisable  = resources.getColor(R.color.report_graph_line_outside);

        float strokeWidth = linePaint.getStrokeWidth();
        final float outsideLineMargin = strokeWidth / 2;

        if (isValidateScaleValue()) {
            Integer testMax   = scaleMaxMinPair.first;
            Integer testMin   = scaleMaxMinPair.second;

            // 目盛り境界線
            linePaint.setColor(colorDisable);
            // The baseline at the scale minimum is drawn at full stroke and extends half a stroke
            // past both ends so it joins the vertical edge lines.
            float y = valueToY(testMin);
            canvas.drawLine(startX - outsideLineMargin, y, endX + outsideLineMargin, y, linePaint);
            linePaint.setStrokeWidth(outsideLineMargin);
            linePaint.setColor(colorEnable);
            // Grid lines use half the stroke; with 40 to 180, stepping by 10 from 50 and keeping
            // multiples of 20 draws lines at 60, 80 and so on up to 180, seven lines.
            int delta = 10;
            for (int value = testMin + delta; value <= testMax; value += delta) {
                if ((value % (delta * 2)) == 0) {
                    float valueY = valueToY(value);
                    canvas.drawLine(startX - outsideLineMargin, valueY, endX + outsideLineMargin, valueY, linePaint);
                }
            }
            linePaint.setStrokeWidth(strokeWidth);
            linePaint.setColor(colorDisable);
            // 目盛り 最小値 日付ポインタ
            float pointerY = valueToY(testMin);
            // Four floats per segment (x0, y0, x1, y1) for 32 tick marks at every column boundary,
            // each hanging verticalScaleLineY below the baseline.
            float[] pointers = new float[4 * (DATE_SCALE_MAX + 1)];
            for (int i = 0; i < pointers.length; i += 4) {
                int index = i / 4;
                pointers[i]   = startX + intervalX * index;
                pointers[i+1] = pointerY;
                pointers[i+2] = pointers[i];
                pointers[i+3] = pointerY + verticalScaleLineY;
            }
            canvas.drawLines(pointers, linePaint);
        }
        else {
            // 目盛り境界線
            linePaint.setColor(colorDisable);
            canvas.drawLine(startX - outsideLineMargin, endY,
                    endX + outsideLineMargin, endY, linePaint);

            // 目盛り 縦軸 幅ポインタ
            float pointerY = endY;
            float[] pointers = new float[4 * (DATE_SCALE_MAX + 1)];
            for (int i = 0; i < pointers.length; i += 4) {
                int index = i / 4;
                pointers[i] = startX + intervalX * index;
                pointers[i + 1] = pointerY;
                pointers[i + 2] = pointers[i];
                pointers[i + 3] = pointerY + verticalScaleLineY;
            }
            canvas.drawLines(pointers, linePaint);
        }

        // 目盛り 縦軸
        linePaint.setStrokeWidth(outsideLineMargin);
        linePaint.setColor(colorDisable);
        float dashWidth = 2 * ratioWidth;
        // The leftmost line is solid as the value axis; the remaining 31 are dashed, all spanning
        // from the top of the graph area down to endY.
        for (int i = 0; i <= DATE_SCALE_MAX; ++i) {
            float x = startX + intervalX * i;
            // These locals shadow the fields only inside this loop; the field endY is read
            // explicitly through this.
            float startY = offsetY + paddingTop + 0;
            float endY   = this.endY;
            if (i == 0) {
                canvas.drawLine(x, startY, x, endY, linePaint);
            }
            else {
                drawDashPathLineY(canvas, x, startY, endY, dashWidth, linePaint);
            }
        }
        linePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Draws dashed horizontal lines at values 140 and 90, clipped to drawRect, using whatever
     * color and width drawGraphLines left on linePaint.
     */
    private void drawDashPathLine(Context context, Canvas canvas) {
        if (isValidateScaleValue()) {
            canvas.save();
            canvas.clipRect(drawRect);
            float dashWidth = 2 * ratioWidth;
            drawDashPathLineX(canvas, startX, valueToY(140), endX, dashWidth, linePaint);
            drawDashPathLineX(canvas, startX, valueToY(90),  endX, dashWidth, linePaint);
            canvas.restore();
        }
    }

    /**
     * height here is the graph height, not the view height, which the rotated label placement
     * depends on.
     */
    private void drawGraphScales(Context context, Canvas canvas, int width, int height) {
        float shortLineLength = 6 * ratioWidth;

        // 下段日付1カラムの幅
        final float dateScaleWidth = intervalX;
        float           x = startX;
        // 目盛りラベルドローイング
        float labelScale = (ratioWidth + ratioHeight) / 2 * (isSimpleDisplay ? 12.0f : 7.8f);
        // 目盛りラベル
        x -= shortLineLength;

        // 目盛りラベル
        {
            textPaint.setTextSize(labelScale);
            textPaint.setColor(Color.BLACK);
            if (isValidateScaleValue()) {
                int max   = scaleMaxMinPair.first;
                int min   = scaleMaxMinPair.second;
                int delta = 10;
                // Starting at the minimum, unlike the grid loop, so the baseline value is labelled
                // too; with 40 to 180 this gives 40, 60 and so on up to 180, eight labels.
                for (int value = min; value <= max; value += delta) {
                    if ((value % (delta * 2)) == 0) {
                        String text = String.valueOf(value);
                        float textWidth = textPaint.measureText(text);
                        // ascent is negative and descent positive, so subtracting half their sum
                        // centers the text vertically on the line's y.
                        float adjustX = textPaint.ascent() + textPaint.descent();
                        canvas.drawText(text, x - textWidth, valueToY(value) - adjustX / 2, textPaint);
                    }
                }
            }
            else {
                String text = "0";
                float textWidth = textPaint.measureText(text);
                float adjustX = textPaint.ascent() + textPaint.descent();
                canvas.drawText(text, x - textWidth, endY - adjustX / 2, textPaint);
            }

            // 日付ラベルドローイング
            if (graphDataIndexMap == null) {
                // With no columns, only the value labels are drawn.
                return;
            }
            if (isSimpleDisplay) {
                float lineY       = endY + verticalScaleLineY;
                // The label box runs from the bottom of the tick marks to the bottom of the graph
                // area.
                float boxHeight      = height + offsetY + paddingTop - lineY;
                int   index = 0;
                for (DateGraphData graphData : graphDataIndexMap.values()) {
                    if (graphData.isHighlightDate) {
                        String dateLabel = graphData.dateString;
                        drawTextTop(canvas, startX + intervalX * index, lineY, dateScaleWidth, boxHeight, dateLabel, textPaint);
                    }
                    ++index;
                }
            }
            else {
                canvas.save();
                // Rotating -90 degrees about the origin sends rotated x to negative screen y and
                // rotated y to screen x, so each label reads bottom to top.
                canvas.rotate(-90, 0, 0);
                float startY = ratioHeight * 60.0f - verticalScaleLineY;
                float startX = this.startX;
                int   index  = 0;
                for (DateGraphData graphData : graphDataIndexMap.values()) {
                    String dateLabel = graphData.dateString;
                    float lableTextWidth = textPaint.measureText(dateLabel);
                    float lableAdjustX = textPaint.ascent() + textPaint.descent();
                    // In screen terms the text ends at height plus the top offset minus startY,
                    // which equals endY plus the tick length, so every label ends just under its
                    // tick and grows downward by its width.
                    x = 0 - height - (offsetY + paddingTop) + startY - lableTextWidth;
                    // Rotated y is screen x: the column center, shifted by half the text height so
                    // the label is centered on it.
                    float y = startX + intervalX * index + dateScaleWidth / 2 - lableAdjustX / 2;
                    canvas.drawText(dateLabel, x, y, textPaint);
                    ++index;
                }
                canvas.restore();
            }
        }
    }

    /**
     * Data are drawn only with a usable scale, clipped to drawRect; bars are drawn after circles,
     * so they paint over circles where they overlap.
     */
    private void drawReportDatas(Context context, Canvas canvas) {
        if (graphDataIndexMap == null) {
            return;
        }
        if (isValidateScaleValue()) {
            canvas.save();
            canvas.clipRect(drawRect);
            drawPulseDatas(context, canvas);
            drawBloodPressureDatas(context, canvas);
            canvas.restore();
        }
    }

    private void drawPulseDatas(Context context, Canvas canvas) {
        // Circle outline width is the mean ratio, half of the 2 times factor used here.
        float radiusScale = (ratioWidth + ratioHeight) / 2;
        circlePaint.setStrokeWidth(2 * radiusScale * 0.5f);

        // 丸の位置：左が朝、右が夜となる
        int amColor = context.getResources().getColor(R.color.report_graph_bp_am);
        int pmColor = context.getResources().getColor(R.color.report_graph_bp_pm);
        // columnWidth is half a day column, so columnCenter is the column's midpoint and leftX and
        // rightX are the centers of the AM and PM halves.
        float columnWidth  = dateBackgroundWidth + dateBackgroundMargin;
        int index = 0;
        for (DateGraphData graphData : graphDataIndexMap.values()) {
            ReportData reportData = graphData.getReportData();
            if (reportData != null) {
                float columnLeft = startX + intervalX * index;
                float columnCenter = columnLeft + columnWidth;
                float leftX = columnCenter - columnWidth / 2;
                if (reportData.hasAmDatas()) {
                    circlePaint.setColor(amColor);
                    Lifetrack_infobean avgAmReport = reportData.getAmAverageData();
                    if (isValidateBpData(avgAmReport)) {
                        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        // The pulse value is plotted on the same scale as blood pressure.
                        canvas.drawCircle(leftX, valueToY(Double.valueOf(avgAmReport.getPulse())), circleRadius, circlePaint);
                    }
                }
                float rightX = columnCenter + columnWidth / 2;
                if (reportData.hasPmDatas()) {
                    circlePaint.setColor(pmColor);
                    Lifetrack_infobean avgPmReport = reportData.getPmAverageData();
                    if (isValidateBpData(avgPmReport)) {
                        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        canvas.drawCircle(rightX, valueToY(Double.valueOf(avgPmReport.getPulse())), circleRadius, circlePaint);
                    }
                }
            }
            ++index;
        }
    }

    private void drawBloodPressureDatas(Context context, Canvas canvas) {
        // Each bar is a vertical line as thick as dateBackgroundWidth running from systolic to
        // diastolic, placed in the AM or PM half of the column.
        float columnWidth  = dateBackgroundWidth + dateBackgroundMargin;
        circleLinePaint.setStrokeWidth(dateBackgroundWidth);

        // In Japanese locale the label threshold is fixed at 160 systolic; otherwise it comes from
        // the danger division pair.
        double valueMaxDanger = ANDMedicalUtilities.isLanguageJa()
                ? 160 : getBpDivisionValueDanger().first;

        ArrayList<Integer> dangerValues = new ArrayList<>();
        int          index = 0;
        for (DateGraphData graphData : graphDataIndexMap.values()) {
            ReportData reportData = graphData.getReportData();
            if (reportData != null) {
                float columnLeft = startX + intervalX * index;
                float columnCenter = columnLeft + columnWidth;
                // Moves the AM bar a quarter of the margin toward the column center; the PM bar is
                // moved by the same amount the other way.
                float leftX = columnCenter - columnWidth / 2 + dateBackgroundMargin / 2 / 2;
                if (reportData.hasAmDatas()) {
                    Lifetrack_infobean avgAmReport = reportData.getAmAverageData();
                    if (isValidateBpData(avgAmReport)) {
                        Integer vHigh = Integer.valueOf(avgAmReport.getSystolic());
                        Integer vLow  = Integer.valueOf(avgAmReport.getDiastolic());
                        int lineColor = getDivisionColor(context, vHigh, vLow, true);
                        float yFrom = valueToY(vHigh);
                        float yTo   = valueToY(vLow);
                        circleLinePaint.setColor(lineColor);
                        canvas.drawLine(leftX, yFrom, leftX, yTo, circleLinePaint);

                        // Systolic values at or above the threshold are collected for that day's
                        // labels.
                        if (valueMaxDanger <= vHigh) {
                            dangerValues.add(vHigh);
                        }
                    }
                }
                float rightX = columnCenter + columnWidth / 2 - dateBackgroundMargin / 2 / 2;
                // pm
                if (reportData.hasPmDatas()) {
                    Lifetrack_infobean avgPmReport = reportData.getPmAverageData();
                    if (isValidateBpData(avgPmReport)) {
                        Integer vHigh = Integer.valueOf(avgPmReport.getSystolic());
                        Integer vLow  = Integer.valueOf(avgPmReport.getDiastolic());
                        int lineColor = getDivisionColor(context, vHigh, vLow, false);
                        float yFrom = valueToY(vHigh);
                        float yTo = valueToY(vLow);
                        circleLinePaint.setColor(lineColor);
                        canvas.drawLine(rightX, yFrom, rightX, yTo, circleLinePaint);

                        if (valueMaxDanger <= vHigh) {
                            dangerValues.add(vHigh);
                        }
                    }
                }

                // Sorting high to low places the upper label first so lower ones can stack beneath
                // it; the list is cleared so each day labels only its own values.
                Collections.sort(dangerValues, Collections.reverseOrder());
                drawDangerValueLabels(context, canvas, columnLeft, intervalX, dangerValues);
                dangerValues.clear();
            }
            ++index;
        }
    }

    // ラベル 血圧
    private void drawDangerValueLabels(Context context, Canvas canvas, float startVirtualX, float intervalVirtualX, ArrayList<Integer> dangerValues) {
        // Each label gets the column width minus a margin and a box 60 virtual units high; text
        // size is fitted to that box starting from 100.
        float margin = 3 * (ratioWidth + ratioHeight) / 2;

        float width  = intervalVirtualX - margin;
        float x = startVirtualX + margin / 2;

        RectF r = new RectF();
        r.left = 0.0f;
        r.top  = 0.0f;
        r.right  = r.left + width;
        r.bottom = r.top  + 60 * ratioHeight;

        float adjustY = 0.0f;
        textPaint.setColor(context.getResources().getColor(R.color.report_graph_bp_hypertension_value));
        for (int i = 0; i < dangerValues.size(); ++i) {
            Integer vHigh = dangerValues.get(i);
            String label = String.valueOf(vHigh);
            textPaint.setTextSize(100);
            float labelSize = measureFitTextSize(r, label, textPaint);
            textPaint.setTextSize(labelSize);

            float y = valueToY(vHigh);
            // 前のラベルに重なるときはその下に続けて描画する
            if (i == 0 || !(y < adjustY)) {
                adjustY = y;
            }
            float fixY = adjustY + margin;
            drawTextTop(canvas, x, fixY, width, labelSize, label, textPaint);
            adjustY = fixY + labelSize;
        }
    }

    /**
     * Outside Japanese locale, checks are made in order danger, warning, normal, low, using pairs
     * of systolic (first) and diastolic (second) thresholds; either value alone can place a
     * reading in the danger, warning or normal band, while low needs both below normal. Readings
     * matching no band are drawn black.
     */
    private int getDivisionColor(Context context, Integer vHigh, Integer vLow, boolean isAm) {
        if (ANDMedicalUtilities.isLanguageJa()) {
            return getDivisionColorOfJapan(context, vHigh, vLow, isAm);
        }
        final Resources resources = context.getResources();

        // 高血圧
        if (getBpDivisionValueDanger().first <= vHigh
                || getBpDivisionValueDanger().second <= vLow) {
            return resources.getColor(R.color.report_graph_bp_high);
        }
        // 警告
        if (getBpDivisionValueWarning().first <= vHigh && vHigh < getBpDivisionValueDanger().first
                || getBpDivisionValueWarning().second <= vLow && vLow < getBpDivisionValueDanger().second) {
            return isAm
                    ? resources.getColor(R.color.report_graph_bp_am)
                    : resources.getColor(R.color.report_graph_bp_pm);
        }
        // 正常範囲内
        if (getBpDivisionValueNormal().first <= vHigh && vHigh < getBpDivisionValueWarning().first
                || getBpDivisionValueNormal().second <= vLow && vLow < getBpDivisionValueWarning().second) {
            return isAm
                    ? resources.getColor(R.color.report_graph_bp_am)
                    : resources.getColor(R.color.report_graph_bp_pm);
        }
        // 低血圧
        if (vHigh < getBpDivisionValueNormal().first && vLow < getBpDivisionValueNormal().second) {
            return resources.getColor(R.color.report_graph_bp_low);
        }

        // 定義範囲外の値
        return Color.BLACK;
    }

    /**
     * Uses systolic only: 160 and above is high, below 100 is low, and anything between, such as
     * 158, gets the AM or PM color.
     */
    private int getDivisionColorOfJapan(Context context, Integer vHigh, Integer vLow, boolean isAm) {
        final Resources resources = context.getResources();

        // 高血圧
        if (160 <= vHigh) {
            return resources.getColor(R.color.report_graph_bp_high);
        }
        // 低血圧
        if (vHigh < 100) {
            return resources.getColor(R.color.report_graph_bp_low);
        }

        // 正常血圧
        return isAm
                ? resources.getColor(R.color.report_graph_bp_am)
                : resources.getColor(R.color.report_graph_bp_pm);
    }

    /**
     * Example: March 5 gives "05" in compact mode and "03/05" otherwise; Calendar.MONTH is
     * zero-based, hence the plus one.
     */
    private String createMapKey(Context context, Calendar calendar) {
        String key;
        if (isSimpleDisplay) {
            key = String.format("%02d", calendar.get(Calendar.DATE));
        }
        else {
            key = String.format("%02d/%02d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        }

        return key;
    }

    /**
     * Guards every use of valueToY, which would divide by zero if maximum and minimum were equal.
     */
    private boolean isValidateScaleValue() {
        return scaleMaxMinPair != null && scaleMaxMinPair.first != scaleMaxMinPair.second;
    }

    /**
     * Ignores the data and always returns a scale of 180 down to 40.
     */
    private Pair<Integer, Integer> calculationScaleMaxMin(Collection<DateGraphData> graphDataList) {
        return new Pair<>(180, 40);
    }

    /**
     * Parses systolic, diastolic and pulse as doubles and returns the largest; findMin below
     * returns the smallest the same way.
     */
    private double findMax(Lifetrack_infobean report) {
        return Math.max(Math.max(Double.valueOf(report.getSystolic()), Double.valueOf(report.getDiastolic())), Double.valueOf(report.getPulse()));
    }

    private double findMin(Lifetrack_infobean report) {
        return Math.min(Math.min(Double.valueOf(report.getSystolic()), Double.valueOf(report.getDiastolic())), Double.valueOf(report.getPulse()));
    }
}
