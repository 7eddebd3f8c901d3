/*
 * Draws a day-by-day table of systolic, diastolic and pulse values on a Canvas: a date column
 * followed by three AM and three PM value columns, with one row per day. Layout numbers are given
 * in a 959.52 x 1900.17 virtual space and scaled by width and height ratios computed on each draw.
 * onDraw recomputes the geometry and builds the date-to-row map if it is missing. It then paints
 * the background highlights, grid lines, headings and values in that order, so later layers sit on
 * top. onUpdateDataList drops the map, so the next onDraw rebuilds it from dateTimeRange and
 * dataList.
 */
package jp.co.midetix.andconnectwi.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ADCalendarUtilities;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;

/**
 * Reads offsetX, offsetY and dataList from ReportView.ReportAdaptor; every x position is offsetX
 * plus a scaled virtual width, and every y position is offsetY plus a scaled virtual height.
 */
public class TableReportAdaptor extends ReportView.ReportAdaptor {

    /**
     * Virtual layout size. The date column (250.95) plus six value columns (6 x 118.09 = 708.54)
     * add up to 959.49, just under this width, so the grid fills the view horizontally.
     */
    private static final float    VIRTUAL_WIDTH     = 959.52f;
    private static final float    VIRTUAL_HEIGHT    = 1900.17f;

    /**
     * Number of day rows the height is split into below the two heading rows; the date loop can
     * still create up to DATE_SCALE_MAX + 1 entries.
     */
    private static final int      DATE_SCALE_MAX    = 31;
    /**
     * Pixels per virtual unit, recomputed on every onDraw; for a view 1919 px wide, ratioWidth is
     * about 2.0.
     */
    private float                 ratioWidth;
    private float                 ratioHeight;
    private float                 startX;
    private float                 startY;
    private float                 endX;
    private float                 endY;
    private RectF                 drawRect;
    private Paint                 linePaint;
    /**
     * Keys are labels from createDateLabel, inserted oldest to newest; null means the rows must be
     * rebuilt before drawing.
     */
    private Map<String, DateGraphData> graphDataIndexMap;       //!< 表示する領域を各日付単位に分割して格納
    private float                 columnHeight;
    private Paint                 textPaint;
    private Paint                 backgroundPaint;

    /**
     * Read only while the map is being rebuilt, so assigning it alone changes nothing on screen
     * until onUpdateDataList clears the map.
     */
    public ReportDataManager.DateTimeRange dateTimeRange;             //!< 表示対象の期間

    /**
     * Sets up the three paints reused across draws; the text paint starts black, and the
     * background paint gets its color only in drawGraphBackground.
     */
    public TableReportAdaptor() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.BLACK);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.BLACK);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    public void onUpdateDataList() {
        // Forces createGraphDataIfNeed to rebuild the rows from dataList at the next onDraw.
        this.graphDataIndexMap = null;
    }

    @Override
    public void onDraw(Context context, Canvas canvas, int width, int height) {

        // 描画領域
        this.ratioWidth = width / VIRTUAL_WIDTH;
        this.ratioHeight = height / VIRTUAL_HEIGHT;
        this.startX = 0 + offsetX;
        this.startY = 0 + offsetY;
        this.endX = width + offsetX;
        this.endY = height + offsetY;
        // Height left after the 43.85 title row and the 58.46 sub-heading row, split into 31 rows;
        // at ratio 1 this is (1900.17 - 102.31) / 31, about 58.0.
        this.columnHeight = (height - (43.85f * this.ratioHeight + 58.46f * this.ratioHeight)) / DATE_SCALE_MAX;
        // Kept for the clip in drawGraphLines.
        drawRect = new RectF(this.startX, this.startY, width + offsetX, this.endY);

        // フォント生成
        if (textPaint.getTypeface() == null) {
            // Loaded once per paint; later draws find the typeface already set and skip the asset
            // read.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
            textPaint.setTypeface(typeface);
        }

        // Must run before the draw routines; the background and value routines draw nothing while
        // the map is still null, such as when dateTimeRange is unset.
        this.createGraphDataIfNeed(context);

        // 描画ルーチン
        this.drawGraphBackground(context, canvas);
        this.drawGraphLines(context, canvas);
        this.drawGraphScales(context, canvas);
        this.drawReportDatas(context, canvas);
    }

    private void createGraphDataIfNeed(Context context) {
        // データ生成 or 更新 ここから
        if (this.graphDataIndexMap == null && this.dateTimeRange != null) {
            // startTimeMillis holds midnight of the upper bound's day and serves as the loop's
            // stop date, while the calendar is moved back to midnight of the lower bound's day.
            Calendar calendarOneDay = ADCalendarUtilities.getCalendarDateOnly(ReportData.adjustTimeStamp(this.dateTimeRange.upper));
            long startTimeMillis = calendarOneDay.getTimeInMillis();
            calendarOneDay.setTimeInMillis(ReportData.adjustTimeStamp(this.dateTimeRange.lower));
            ADCalendarUtilities.resetTime(calendarOneDay);
            this.graphDataIndexMap = new LinkedHashMap<>();

            // 日時リストを作成
            for (int i = 0; i <= DATE_SCALE_MAX; i++) {
                // 日付の文字列リスト作成
                String dateString = this.createDateLabel(calendarOneDay.getTimeInMillis());
                DateGraphData dateGraphData = new DateGraphData(dateString);
                // Mondays get a shaded row in drawGraphBackground.
                dateGraphData.isHighlightDate = calendarOneDay.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
                // Entries are keyed by label, so two days that format to the same label share one
                // entry.
                this.graphDataIndexMap.put(dateString, dateGraphData);

                if (calendarOneDay.getTimeInMillis() >= startTimeMillis) {
                    break;
                }
                calendarOneDay.add(Calendar.DAY_OF_MONTH, 1);
            }

            //　レポートデータ
            for (ReportData reportData : this.dataList) {
                // Each record's time is normalised and formatted the same way as the day list, so
                // the lookup key matches; records on days outside the list find no entry and are
                // skipped.
                calendarOneDay.setTimeInMillis(ReportData.adjustTimeStamp(reportData.timeStamp));
                ADCalendarUtilities.resetTime(calendarOneDay);
                // 日付の文字列リスト作成
                String dateString = this.createDateLabel(calendarOneDay.getTimeInMillis());
                DateGraphData dateGraphData = this.graphDataIndexMap.get(dateString);
                if (dateGraphData != null) {
                    dateGraphData.setReportData(reportData);
                }
            }
        }
    }

    /**
     * Japanese settings use a fixed year/month/day pattern with the short weekday, while other
     * languages get the locale's best pattern for year, month, day and weekday. Both loops in
     * createGraphDataIfNeed call this, so labels match as map keys within one build.
     */
    private String createDateLabel(long timeStamp) {
        String datePattern = ANDMedicalUtilities.isLanguageJa() ? "yyyy/MM/dd (EE)" : DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMdd EEE");
        return DateFormat.format(datePattern, timeStamp).toString();
    }

    /**
     * 背景の描画
     * @param context
     * @param canvas
     */
    private void drawGraphBackground(Context context, Canvas canvas) {
        if (this.graphDataIndexMap == null) {
            return;
        }
        // 背景色設定
        backgroundPaint.setColor(context.getResources().getColor(R.color.report_graph_date_background_high_light));

        // The first band starts below the 43.85 title row plus one columnHeight heading row, and
        // is one columnHeight tall.
        RectF highlightRect = new RectF(this.startX, this.startY + 43.85f * this.ratioHeight + this.columnHeight, this.endX,  + this.startY + 43.85f * this.ratioHeight + this.columnHeight * 2);
        List<DateGraphData> reverseList = new ArrayList<>(this.graphDataIndexMap.values());
        // Reversed so the newest day is the top row, matching drawReportDatas.
        Collections.reverse(reverseList);
        for (DateGraphData graphData : reverseList) {
            if (graphData.isHighlightDate) {
                canvas.drawRect(highlightRect, backgroundPaint);
            }
            // The band moves down one row for every entry, highlighted or not, so each band stays
            // aligned with its day.
            highlightRect.top = highlightRect.bottom;
            highlightRect.bottom += this.columnHeight;
        }
    }

    /**
     * グラフの罫線を描画
     * @param context
     * @param canvas
     */
    private void drawGraphLines(Context context, Canvas canvas) {

        // 線の太さ
        final float voxel = 1.0f;
        // Stroke width is the mean of the two scale ratios, and separators are eight times
        // thicker.
        final float lineWidth = ((this.ratioWidth + this.ratioHeight) / 2) * voxel;
        final float linesPitterWidth = lineWidth * 8;

        linePaint.setStrokeWidth(lineWidth);

        // 日付・AM平均・PM平均の仕切り線
        float posX = this.startX + 250.95f * this.ratioWidth;
        float posY = this.startY + 43.85f * this.ratioHeight;
        float dashLength = 2.0f * this.ratioWidth;
        linePaint.setStrokeWidth(linesPitterWidth);
        canvas.drawLine(posX, startY, posX, endY, linePaint);
        linePaint.setStrokeWidth(lineWidth);
        posX += 118.09f * this.ratioWidth;
        drawDashPathLineY(canvas, posX, posY, endY, dashLength, linePaint);
        posX += 118.09f * this.ratioWidth;
        drawDashPathLineY(canvas, posX, posY, endY, dashLength, linePaint);
        // After three value columns, posX sits on the AM/PM boundary, which gets a thick
        // full-height line.
        posX += 118.09f * this.ratioWidth;
        // ---------------------------------------------------------------
        linePaint.setStrokeWidth(linesPitterWidth);
        canvas.drawLine(posX, startY, posX, endY, linePaint);
        linePaint.setStrokeWidth(lineWidth);
        // ---------------------------------------------------------------
        // AM平均とPM平均の境界
        float amEndX = posX;
        posX += 118.09f * this.ratioWidth;
        drawDashPathLineY(canvas, posX, posY, endY, dashLength, linePaint);
        posX += 118.09f * this.ratioWidth;
        drawDashPathLineY(canvas, posX, posY, endY, dashLength, linePaint);
        // The right edge lands at 250.95 + 6 x 118.09 = 959.49 virtual units and gets a thin
        // full-height line.
        posX += 118.09f * this.ratioWidth;
        // ---------------------------------------------------------------
        canvas.drawLine(posX, startY, posX, endY, linePaint);
        // ---------------------------------------------------------------

        // 横線の描画
        posX = this.startX + 250.95f * this.ratioWidth;
        posY = this.startY + 43.85f * this.ratioHeight;
        // Line under the AM/PM titles, drawn across the value columns only, so the date heading
        // spans both heading rows.
        canvas.drawLine(posX, posY, this.endX, posY, linePaint);
        posY += this.columnHeight;
        float stopX = endX;
        // A batch of 32 horizontal lines, four floats (x0, y0, x1, y1) each. At ratio 1 with
        // columnHeight about 58.0, line k sits near 43.85 + 58.0 x (k + 1), so the first one marks
        // the top of the data rows.
        float[] horLines = new float[(DATE_SCALE_MAX + 1) * 4];
        for (int i = 0; i < ((DATE_SCALE_MAX + 1) * 4); i += 4) {
            horLines[i]   = this.startX;
            horLines[i+1] = posY + (i / 4) * this.columnHeight;
            horLines[i+2] = stopX;
            horLines[i+3] = horLines[i+1];
        }
        canvas.drawLines(horLines, linePaint);

        // -----------------------------------------------------------------------

        // Draw Line
        posX = this.startX + 250.95f * this.ratioWidth;
        // The loop did not change posY, so this is the y of the last of the 32 lines.
        posY = posY + this.columnHeight * DATE_SCALE_MAX;
        linePaint.setStrokeWidth(linesPitterWidth);

        // The clip keeps the thick stroke inside the view rectangle, and save/restore limit the
        // clip to this one line.
        canvas.save();
        canvas.clipRect(this.drawRect);

        // AM平均列の下端の線
        canvas.drawLine(posX, posY, amEndX, posY, linePaint);

        canvas.restore();
    }

    /**
     * 日付・平均AM・平均PMなどの表のタイトルを描画する
     * @param context
     * @param canvas
     */
    private void drawGraphScales(Context context, Canvas canvas) {
        // 文字列を描画する
        final float lineIndexSratio = 1.0f;
        final float lineIndexSingleRatioHeight = 58.46f * this.ratioHeight * lineIndexSratio;
        final float startIndexRatioWidth = 250.95f * this.ratioWidth;

        final float textRatio = (this.ratioWidth + this.ratioHeight) / 2;
        final float rectPadding = 5 * this.ratioWidth;
        final float rectHalfPadding = rectPadding / 2;
        RectF rect = new RectF();

        // 日付の大項目
        float startX = this.startX;
        float startY = this.startY;
        float startWidth = startIndexRatioWidth;
        // The date heading spans both heading rows, 43.85 + 58.46 virtual units tall.
        float startHeight = 43.85f * this.ratioHeight + lineIndexSingleRatioHeight;
        String dateString = context.getString(R.string.report_date);
        textPaint.setTextSize(26 * textRatio);
        drawTextCenter(canvas, startX, startY, startWidth, startHeight, dateString, textPaint);

        // AMの項目
        startX = this.startX + 250.95f * this.ratioWidth;
        startWidth = 118.09f * this.ratioWidth * 3;
        startHeight = 43.85f * this.ratioHeight;
        String amString = context.getString(R.string.report_average_am);
        rect.left = startX + rectHalfPadding;
        rect.top = startY + rectHalfPadding;
        rect.right = rect.left + startWidth - rectPadding;
        rect.bottom = rect.top + startHeight - rectPadding;
        // Size is set to 100 and then replaced by what measureFitTextSize returns for the rect
        // inset by half the padding on each side, so the title follows the cell size rather than
        // textRatio.
        textPaint.setTextSize(100);
        float textSize = measureFitTextSize(rect, amString, textPaint);
        textPaint.setTextSize(textSize);
        drawTextCenter(canvas, startX, startY, startWidth, startHeight, amString, textPaint);

        // PMの項目
        startX = this.startX + 250.95f * this.ratioWidth + 118.09f * this.ratioWidth * 3;
        startWidth = 118.09f * this.ratioWidth * 3;
        startHeight = 43.85f * this.ratioHeight;
        String pmString = context.getString(R.string.report_average_pm);
        rect.left = startX + rectHalfPadding;
        rect.top = startY + rectHalfPadding;
        rect.right = rect.left + startWidth - rectPadding;
        rect.bottom = rect.top + startHeight - rectPadding;
        textPaint.setTextSize(100);
        textSize = measureFitTextSize(rect, pmString, textPaint);
        textPaint.setTextSize(textSize);
        drawTextCenter(canvas, startX, startY, startWidth, startHeight, pmString, textPaint);

        // 小項目
        textPaint.setTextSize(22 * textRatio);
        startX = this.startX + 250.95f * this.ratioWidth;
        startY = this.startY + 43.85f * this.ratioHeight;
        startWidth = 118.09f * this.ratioWidth;
        startHeight = 58.46f * this.ratioHeight * lineIndexSratio;
        // Two passes draw the same three sub-headings, first under AM and then under PM. Systolic
        // and diastolic go through the multiline helper, which splits their strings on line
        // breaks.
        for (int i = 0; i < 2; i++) {
            String tempString = context.getString(R.string.report_systolic);
            drawMultilineTextCenter(canvas, startX, startY, startWidth, startHeight, tempString, textPaint);
            startX += startWidth;

            tempString = context.getString(R.string.report_diastolic);
            drawMultilineTextCenter(canvas, startX, startY, startWidth, startHeight, tempString, textPaint);
            startX += startWidth;

            tempString = context.getString(R.string.report_pulse);
            drawTextCenter(canvas, startX, startY, startWidth, startHeight, tempString, textPaint);
            startX += startWidth;
        }
    }

    /**
     * Centres each line horizontally and the whole block vertically. Line height is |ascent +
     * descent| x 1.4, and y advances before each drawText because y is the baseline. For two lines
     * of height 21 in a cell 58 high, y starts 29 - 21 = 8 below the top, and the baselines fall
     * at 29 and 50.
     */
    private void drawMultilineTextCenter(Canvas canvas, float startX, float startY, float startWidth, float startHeight, String tempString, Paint textPaint) {
        String[] tokenList = tempString.split("\n");

        // 基本位置
        float textHeight = Math.abs(textPaint.ascent() + textPaint.descent()) * 1.4f;
        startY = startY + (startHeight / 2 - (textHeight * tokenList.length) / 2);

        // 真ん中の幅
        float centerX = startX + startWidth / 2;

        // 表示
        for (String token : tokenList) {
            float textWidth = textPaint.measureText(token);
            float addPosX = centerX - textWidth / 2;
            // y座標を更新
            startY += textHeight;
            canvas.drawText(token, addPosX, startY, textPaint);
        }
    }

    /**
     * レポートデータを描画する
     * @param context
     * @param canvas
     */
    private void drawReportDatas(Context context, Canvas canvas) {
        if (this.graphDataIndexMap == null) {
            return;
        }

        // 文字列を描画する
        final float textRatio = (this.ratioWidth + this.ratioHeight) / 2;
        // Padding comes off each cell's width, so right-aligned text keeps a gap before the next
        // column line.
        final float rectPadding = 16 * textRatio;
        final float drawDateWidth = 250.95f * this.ratioWidth;
        final float drawValueWidth = 118.09f * this.ratioWidth;
        RectF rect = new RectF();

        // フォント設定
        textPaint.setTextSize(30 * textRatio);
        // Upper bound for the shared date size; each label is measured from 100 and the smallest
        // fit is kept.
        float textSize = 100;
        final float maxTextSize = textSize;
        float startX = this.startX;
        float startY = this.startY + 43.85f * this.ratioHeight + this.columnHeight;

        List<DateGraphData> reverseList = new ArrayList<>(this.graphDataIndexMap.values());
        Collections.reverse(reverseList);

        // 日付の文字サイズを調べる
        rect.left = startX;
        rect.top = startY;
        rect.right = rect.left + (drawDateWidth - rectPadding);
        rect.bottom = rect.top + this.columnHeight;
        // All date labels share one size, the smallest that any of them needs to fit the padded
        // date cell, so the column stays uniform.
        for (DateGraphData graphData : reverseList) {
            String dateString = graphData.dateString;
            textPaint.setTextSize(maxTextSize);
            textSize = Math.min(textSize, measureFitTextSize(rect, dateString, textPaint));
        }

        for (DateGraphData graphData : reverseList) {
            String dateString = graphData.dateString;

            // DateTime
            float drawDatePosX = startX;
            float drawDatePosY = startY;
            float tempX = drawDatePosX;
            textPaint.setTextSize(textSize);
            // The date uses textPaint's current color. Value cells change it, and the pulse cell,
            // drawn last in each group, sets it back to black.
            drawTextCenterRight(canvas, tempX, drawDatePosY, drawDateWidth - rectPadding, this.columnHeight, dateString, textPaint);
            // Reset for the value cells, since the date used the shared fitted size.
            textPaint.setTextSize(30 * textRatio);
            tempX += drawDateWidth;

            // AM
            float drawValuePosX = tempX;
            ReportData reportData = graphData.getReportData();
            if (reportData != null) {
                Lifetrack_infobean amBeanData = reportData.getAmAverageData();
                // Integer.valueOf throws NumberFormatException for a non-integer string; these
                // parses run only when hasAmDatas and isValidateBpData both pass.
                if (reportData.hasAmDatas() && this.isValidateBpData(amBeanData)) {
                    // Systole
                    String dataDescription = amBeanData.getSystolic();
                    textPaint.setColor(this.getTextColorSystolic(context, Integer.valueOf(dataDescription)));
                    drawTextCenterRight(canvas, drawValuePosX, drawDatePosY, drawValueWidth - rectPadding, this.columnHeight, dataDescription, textPaint);
                    drawValuePosX += drawValueWidth;
                    // Diastole
                    dataDescription = amBeanData.getDiastolic();
                    textPaint.setColor(this.getTextColorDiastolic(context, Integer.valueOf(dataDescription)));
                    drawTextCenterRight(canvas, drawValuePosX, drawDatePosY, drawValueWidth - rectPadding, this.columnHeight, dataDescription, textPaint);
                    drawValuePosX += drawValueWidth;
                    // Pulse
                    dataDescription = amBeanData.getPulse();
                    textPaint.setColor(this.getTextColorPulse(context, Integer.valueOf(dataDescription)));
                    drawTextCenterRight(canvas, drawValuePosX, drawDatePosY, drawValueWidth - rectPadding, this.columnHeight, dataDescription, textPaint);
                    drawValuePosX += drawValueWidth;

                } else {
                    // A missing or rejected AM average still moves three columns right, so PM
                    // values land under the PM headings.
                    drawValuePosX += (drawValueWidth * 3);
                }

                // PM
                Lifetrack_infobean pmBeanData = reportData.getPmAverageData();
                if (reportData.hasPmDatas() && this.isValidateBpData(pmBeanData)) {
                    // Systole
                    String dataDescription = pmBeanData.getSystolic();
                    textPaint.setColor(this.getTextColorSystolic(context, Integer.valueOf(dataDescription)));
                    drawTextCenterRight(canvas, drawValuePosX, drawDatePosY, drawValueWidth - rectPadding, this.columnHeight, dataDescription, textPaint);
                    drawValuePosX += drawValueWidth;
                    // Diastole
                    dataDescription = pmBeanData.getDiastolic();
                    textPaint.setColor(this.getTextColorDiastolic(context, Integer.valueOf(dataDescription)));
                    drawTextCenterRight(canvas, drawValuePosX, drawDatePosY, drawValueWidth - rectPadding, this.columnHeight, dataDescription, textPaint);
                    drawValuePosX += drawValueWidth;
                    // Pulse
                    dataDescription = pmBeanData.getPulse();
                    textPaint.setColor(this.getTextColorPulse(context, Integer.valueOf(dataDescription)));
                    drawTextCenterRight(canvas, drawValuePosX, drawDatePosY, drawValueWidth - rectPadding, this.columnHeight, dataDescription, textPaint);
                }
            }
            // Rows advance even when a day has no data, keeping each row aligned with its
            // background band and grid line.
            startY += columnHeight;
        }
    }

    /**
     * Systoleの文字列表示の色を指定
     * @param context
     * @param value
     * @return
     */
    private int getTextColorSystolic(Context context, int value) {
        // Systole
        if ((Integer) this.getBpDivisionValueDanger().first <= value) {
            // Thresholds are checked from danger downward, so the first one the value reaches
            // wins, and a value equal to a threshold counts as reaching it. The first member of
            // each division pair is the systolic limit.
            return context.getResources().getColor(R.color.report_graph_table_bp_high);
        }

        if ((Integer) this.getBpDivisionValueWarning().first <= value) {
            return context.getResources().getColor(R.color.report_graph_table_bp_normal_high);
        }

        if ((Integer) this.getBpDivisionValueNormal().first <= value) {
            return context.getResources().getColor(R.color.report_graph_table_bp_normal);
        }

        // Below the normal threshold, the optimum color is used.
        return context.getResources().getColor(R.color.report_graph_table_bp_optimum);
    }

    /**
     * Diastoleの文字列表示の色を指定
     * @param context
     * @param value
     * @return
     */
    private int getTextColorDiastolic(Context context, int value) {
        // Diastole
        if ((Integer) this.getBpDivisionValueDanger().second <= value) {
            // Same ladder as getTextColorSystolic, but it compares against the second member of
            // each pair, the diastolic limit.
            return context.getResources().getColor(R.color.report_graph_table_bp_high);
        }

        if ((Integer) this.getBpDivisionValueWarning().second <= value) {
            return context.getResources().getColor(R.color.report_graph_table_bp_normal_high);
        }

        if ((Integer) this.getBpDivisionValueNormal().second <= value) {
            return context.getResources().getColor(R.color.report_graph_table_bp_normal);
        }

        return context.getResources().getColor(R.color.report_graph_table_bp_optimum);
    }

    /**
     * Pulseの文字列表示の色を指定
     * @param context
     * @param value
     * @return
     */
    private int getTextColorPulse(Context context, int value) {
        // Pulse is not graded; every value gets black.
        int color = Color.BLACK;

        return color;
    }

    /**
     * タッチの処理を行う
     * @param context
     * @param action
     * @return 処理しきったらtrueを返す。タッチ処理を継続する場合はfalseを返す
     */
    @Override
    public boolean onTouchEvent(Context context, View view, MotionEvent action) {
        // Never consumes the event; per the contract above, false lets touch handling continue.
        return false;
    }

}
