/*
 * Shows a scrollable ECG playback as three stacked children: a lead-name column on the left, a
 * grid layer, and a waveform layer drawn over the grid. setECGResultFile must be called first. It
 * sizes and adds the children and loads the first screen of samples into an ECGDataView. posChange
 * loads a new window at an offset and hands it to the waveform layer, which redraws, and the lead
 * column is redrawn after each waveform draw. Drags on the waveform layer seek the file and report
 * the new position to the WaveChangeListener. A tap toggles full screen through the
 * WaveRectChangeListeners, and a long press on a multi-channel file opens a lead chooser.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.api.ECGResultFile;
import com.elrinex.postoperative.api.PosListener;
import com.elrinex.postoperative.api.WaveChangeListener;
import com.elrinex.postoperative.api.WaveRectChangeListener;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.ecg.BinMatrix;
import com.elrinex.postoperative.ecg.ECGData;
import com.elrinex.postoperative.ecg.ECGStroageResult;
import com.elrinex.postoperative.ecg.HeartTypeUtils;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.utils.ECGUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PosListener so position changes reported elsewhere reach posChange.
 */
public class PlayBackWaveView extends RelativeLayout implements PosListener {
    private PlayBackTopView mTopView;
    private PlayBackBottomView mBottomView;
    private int mType;
    private ECGResultFile mFile;
    private ECGDataView mDataView;
    private WaveChangeListener mWaveChangeListener;
    private List<WaveRectChangeListener> mWaveRectChangeListener = new ArrayList<>();
    /**
     * Horizontal space for the waveform: the screen width, less one fifteenth for the lead column
     * when there is more than one channel. The waveform layer divides it by 15 to get its grid
     * unit.
     */
    private float mMaxWidth;
    private LeaderView mLeaderView;
    private static final int CACHE_COUNT = 4;

    /**
     * The children are only created here. setECGResultFile adds them. The id is needed because
     * both other layers are placed RIGHT_OF the lead column.
     */
    public PlayBackWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBottomView = new PlayBackBottomView(context);
        mTopView = new PlayBackTopView(context);
        mLeaderView = new LeaderView(context);
        mLeaderView.setId(R.id.ecg_leader_view);
    }

    /**
     * Call only once per view: adding a child that already has a parent throws
     * IllegalStateException.
     */
    public void setECGResultFile(ECGResultFile file) {
        mFile = file;
        float width = PostoperativeApplication.getScreenWidth();
        int chan = file._chan;
        // For a 1080 px screen, 3 channels give 1080 - 72 = 1008 and 1 channel gives 1080.
        mMaxWidth = chan > 1 ? width - width / 15f : width;
        mLeaderView.setVisibility(chan > 1 ? VISIBLE : GONE);
        LayoutParams leaderViewParam = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        leaderViewParam.width = (int) (width / 15f);
        addView(mLeaderView, leaderViewParam);
        LayoutParams bottomParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bottomParam.addRule(RelativeLayout.RIGHT_OF, R.id.ecg_leader_view);
        addView(mBottomView, bottomParam);
        LayoutParams backgroundParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundParam.addRule(RelativeLayout.RIGHT_OF, R.id.ecg_leader_view);
        // A fresh waveform layer replaces the one built in the constructor. It is added last so it
        // draws above the grid.
        mTopView = new PlayBackTopView(getContext());
        addView(mTopView, backgroundParam);
        initDatas(0);
    }

    /**
     * Reads one screen of samples from offset together with their beat results, and replaces
     * mDataView each time. The cast requires getData to return an ECGData.
     */
    private void initDatas(int offset) {
        int size = ECGLookProgressBar.MAX_SCREEN;
        ECGData data = (ECGData) mFile.getData(offset, size);
        mDataView = new ECGDataView(data, offset, mFile, size, 0);
    }

    public void setWaveChangeListener(WaveChangeListener waveChangeListener) {
        mWaveChangeListener = waveChangeListener;
    }

    /**
     * Only pos is used. file, len and hr are ignored.
     */
    @Override
    public void posChange(int pos, ECGResultFile file, int len, int hr) {
        posChange(pos);
    }

    /**
     * Offsets that would leave less than a full screen are ignored. For a 10000-sample file and a
     * 1500-sample screen, 8600 is skipped and 8500 is loaded. Negative offsets are not checked
     * here.
     */
    public void posChange(int offset) {
        if (offset > mFile.Length() - ECGLookProgressBar.MAX_SCREEN)
            return;
        initDatas(offset);
        mTopView.setHistoryData(mDataView);
    }

    /**
     * Adds rather than replaces. Every registered listener, including one registered twice, is
     * told on each tap.
     */
    public void setWaveRectChangeListener(WaveRectChangeListener waveRectChangeListener) {
        this.mWaveRectChangeListener.add(waveRectChangeListener);
    }

    /**
     * A value of 2 makes the waveform layer print beat types above the first selected lead.
     */
    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Prints each selected lead's name, centred in the column, at the row baseline computed by the
     * waveform layer.
     */
    private class LeaderView extends View{
        private Paint mPaint = new Paint();
        public LeaderView(Context context) {
            super(context);
            mPaint.setColor(PostoperativeApplication.getColorRes(R.color.google_black));
            mPaint.setTextSize(DisplayUtil.sp2px(getContext(), 15));
            mPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if(mTopView != null && mTopView.baseline != null){
                // baseline has one entry per block row, so leaders, which has 12 slots, must cover
                // every row.
                for(int i = 0; i < mTopView.baseline.length; i++){
                    if (mTopView.leaders[i])
                        canvas.drawText(ECGUtils.LEADER_NAMES[i],
                                getWidth() * 0.5f, DisplayUtil.getTextHeight(mPaint, mTopView.baseline[i] * 2), mPaint);
                }
            }
        }
    }


    /**
     * Draws the paper: pink small squares, red verticals on big-square boundaries, the 3s time
     * scale and the calibration pulse with gain and speed labels. A big square is width/15 and a
     * small square is a fifth of it.
     */
    private class PlayBackBottomView extends View{
        private final Paint mDrawEcgGridPaint = new Paint();
        private final Paint mDrawEcgRedPaint = new Paint();
        private final Paint mDrawGainPaint = new Paint();
        /**
         * Cached x and y of every grid line. drawBetween also reads lineTop.
         */
        private float[] lineLeft, lineTop;
        private final Path mGainPath = new Path();

        private int perItemWidth;
        private float perLineWidth;

        public PlayBackBottomView(Context context) {
            super(context);
        }

        private void init(){
            // For a 1008 px wide view: 1008 / 15 = 67 and 67 / 5 = 13.4.
            perItemWidth = getWidth() / 15;
            perLineWidth = perItemWidth / 5f;
            mDrawEcgGridPaint.setColor(Color.rgb(247, 200, 200));
            mDrawEcgRedPaint.setColor(Color.RED);
            mDrawGainPaint.setAntiAlias(true);
            mDrawGainPaint.setStyle(Paint.Style.STROKE);
            // Clearing the caches makes drawEcgGrid recompute line positions for the new size.
            lineLeft = null;
            lineTop = null;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Zero forces init() on the next draw.
            perItemWidth = 0;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // getWidth() is 0 until layout, so sizes are set on the first draw after each size
            // change (full screen on or off) rather than in the constructor.
            if(perItemWidth < 0.1f){
                init();
            }
            canvas.drawColor(Color.WHITE);
            drawEcgGrid(canvas, new Rect(0, 0, getWidth(), getHeight()));

            // Must follow drawEcgGrid, which fills lineTop.
            drawBetween(canvas);
            drawGain(canvas);
        }

        /**
         * Draws a rectangular calibration pulse two big squares high and three small squares wide,
         * just below mid-height. The gain and speed labels sit at 11.5 squares across.
         */
        private void drawGain(Canvas canvas){
            mGainPath.reset();
            mDrawGainPaint.setTextSize(perItemWidth / 3f);
            mDrawGainPaint.setStyle(Paint.Style.STROKE);
            int i = 0;

            // Finds the first row more than half a square below mid-height. With height 600 and
            // square 67: 300 + 33.5 = 333.5, so i = 5 (y 335) and the pulse runs from y 469 up to
            // 335. If no row qualifies, i ends at height/perItemWidth.
            for (i = 0; i < getHeight() / perItemWidth; i ++){
                if (perItemWidth * i - getHeight() / 2 > perItemWidth / 2f)
                    break;
            }
            mGainPath.moveTo(0, perItemWidth * (i + 2));
            mGainPath.lineTo(perLineWidth, perItemWidth * (i + 2));
            mGainPath.lineTo(perLineWidth, perItemWidth * i);
            mGainPath.lineTo(4 * perLineWidth, perItemWidth * i);
            mGainPath.lineTo(4 * perLineWidth, perItemWidth * (i + 2));
            mGainPath.lineTo(5 * perLineWidth, perItemWidth * (i + 2));

            canvas.drawPath(mGainPath, mDrawGainPaint);

            mDrawGainPaint.setStyle(Paint.Style.FILL);
            // With several leads the labels move down to rows 5 and 7 to clear the beat-type text
            // at the top.
            if (mFile._chan > 1) {
                canvas.drawText(PostoperativeApplication.getStringRes(R.string.ecg_gain),
                        11.5f * perItemWidth, DisplayUtil.getTextHeight(mDrawGainPaint, 5 * perItemWidth), mDrawGainPaint);
                canvas.drawText(PostoperativeApplication.getStringRes(R.string.ecg_rate),
                        11.5f * perItemWidth, DisplayUtil.getTextHeight(mDrawGainPaint, 7 * perItemWidth), mDrawGainPaint);
            } else {
                canvas.drawText(PostoperativeApplication.getStringRes(R.string.ecg_gain),
                        11.5f * perItemWidth, DisplayUtil.getTextHeight(mDrawGainPaint, perItemWidth), mDrawGainPaint);
                canvas.drawText(PostoperativeApplication.getStringRes(R.string.ecg_rate),
                        11.5f * perItemWidth, DisplayUtil.getTextHeight(mDrawGainPaint, 3 * perItemWidth), mDrawGainPaint);
            }
        }

        // 绘制3S与左右箭头
        private void drawBetween(Canvas canvas){
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // Uses the fifth horizontal line from the bottom. Arrowheads reach the lines two small
            // squares above and below it. The left arrow ends at 7 squares and the right starts at
            // 9, leaving square 8 for the text.
            canvas.drawLine(0, lineTop[lineTop.length - 5], 7 * perItemWidth, lineTop[lineTop.length - 5], paint);
            canvas.drawLine(0, lineTop[lineTop.length - 5], 2 * perLineWidth, lineTop[lineTop.length - 7], paint);
            canvas.drawLine(0, lineTop[lineTop.length - 5], 2 * perLineWidth, lineTop[lineTop.length - 3], paint);

            canvas.drawLine(9 * perItemWidth, lineTop[lineTop.length - 5], getWidth(), lineTop[lineTop.length - 5], paint);
            canvas.drawLine(getWidth(), lineTop[lineTop.length - 5], getWidth() - 2 * perLineWidth, lineTop[lineTop.length - 7], paint);
            canvas.drawLine(getWidth(), lineTop[lineTop.length - 5], getWidth() - 2 * perLineWidth, lineTop[lineTop.length - 3], paint);

            // A fixed 40 px size, not scaled to the grid.
            paint.setTextSize(40);
            paint.setStrokeWidth(2);
            paint.setTextAlign(Paint.Align.CENTER);
            float textX = 8 * perItemWidth;
            float textY = DisplayUtil.getTextHeight(paint, lineTop[lineTop.length - 5] * 2);
            canvas.drawText("3s", textX, textY, paint);
        }

        /**
         * The first call after init() records each line position in lineLeft and lineTop. Later
         * calls reuse them. The else branches look for the cached line nearest the rect edge,
         * within 7.2 px.
         */
        public synchronized void drawEcgGrid(Canvas canvas, Rect rect){
            try {
                boolean flush = false;
                // Count of small squares across: 1008 / 67 * 5 gives 75, so the array holds 76
                // positions including the closing edge.
                int num = (int) ((float) rect.width() / perItemWidth * 5f);

                int leftIndex = 0;
                int i;
                if (lineLeft == null){
                    flush = true;
                    lineLeft = new float[num + 1];
                } else {
                    float min = 14.4f / 2f;
                    for (int j = 0; j < lineLeft.length; j++) {
                        float temp = rect.left - lineLeft[j];
                        if (Math.abs(temp) < Math.abs(min)) {
                            min = temp;
                            leftIndex = j;
                        }
                    }
                }

                float lineX = rect.left;
                // When the cached line nearest rect.left is more than 3 px away, the count is
                // recomputed from that cached line to rect.right.
                if(Math.abs(lineLeft[leftIndex] - rect.left) > 3 && lineLeft[2] > 2) {
                    num = (int) ((rect.right - lineLeft[leftIndex]) / perItemWidth * 5f);
                }

                i = leftIndex;
                while (i < num + leftIndex) {
                    if (flush) {
                        lineLeft[i] = lineX;
                    } else {
                        lineX = lineLeft[i];
                    }
                    // The index counts from the first cached line, so every fifth vertical falls
                    // on a big-square boundary and is drawn red.
                    if (i % 5 == 0) {
                        mDrawEcgGridPaint.setStrokeWidth(1f);
                        canvas.drawLine(lineX, rect.top, lineX, rect.bottom, mDrawEcgRedPaint);
                    } else {
                        mDrawEcgGridPaint.setStrokeWidth(1f);
                        canvas.drawLine(lineX, rect.top, lineX, rect.bottom, mDrawEcgGridPaint);
                    }
                    lineX += perLineWidth;
                    i += 1;
                }
                // The closing edge line is the extra slot reserved by num + 1.
                if (flush) {
                    lineLeft[i] = lineX;
                }
                if (i % 5 == 0) {
                    mDrawEcgGridPaint.setStrokeWidth(1f);
                    canvas.drawLine(lineX, rect.top, lineX, rect.bottom, mDrawEcgRedPaint);
                } else {
                    mDrawEcgGridPaint.setStrokeWidth(1f);
                    canvas.drawLine(lineX, rect.top, lineX, rect.bottom, mDrawEcgGridPaint);
                }

                num = (int) ((float) rect.height() / perItemWidth * 5f);

                if (lineTop == null){
                    flush = true;
                    lineTop = new float[num + 1];
                } else {
                    float mink = 14.4f / 2f;
                    for (int j = 0; j < lineTop.length; j++) {
                        float temp = rect.top - lineTop[j];
                        if (Math.abs(temp) < Math.abs(mink)) {
                            mink = temp;
                            leftIndex = j;
                        }
                    }
                }
                float lineY = rect.top;

                // Unlike the vertical pass, this loop is also bounded by the array length, so a
                // rect taller than the cached grid stops at its last line.
                int length = lineTop == null ? num + 1 : lineTop.length;
                i = leftIndex;
                while (i < num + leftIndex && i < length){
                    if (flush) {
                        lineTop[i] = lineY;
                    } else {
                        lineY = lineTop[i];
                    }
                    if (i % 5 == 0) {
                        // Horizontal boundaries keep the pink colour and are set to 2 px instead
                        // of turning red.
                        mDrawEcgGridPaint.setStrokeWidth(2f);
                        canvas.drawLine(rect.left, lineY, rect.right, lineY, mDrawEcgGridPaint);
                    } else {
                        mDrawEcgGridPaint.setStrokeWidth(1f);
                        canvas.drawLine(rect.left, lineY, rect.right, lineY, mDrawEcgGridPaint);
                    }

                    lineY += perLineWidth;
                    i += 1;
                }

                if (flush){
                    lineTop[i] = lineY;
                }

                if (i % 5 == 0) {
                    mDrawEcgGridPaint.setStrokeWidth(2f);
                    canvas.drawLine(rect.left, lineY, rect.right, lineY, mDrawEcgGridPaint);
                } else {
                    mDrawEcgGridPaint.setStrokeWidth(1f);
                    canvas.drawLine(rect.left, lineY, rect.right, lineY, mDrawEcgGridPaint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plots each selected lead as a polyline across the whole width, 50 samples per big square,
     * and handles touch for seeking, lead selection and full screen.
     */
    private class PlayBackTopView extends View {
        private final Paint mDrawLinePaint = new Paint();
        private final Paint mDrawRPeakPaint = new Paint();
        private int perItemWidth;
        private float perLineWidth;
        private PointF curPos;

        private ECGDataView mHistory;
        /**
         * Vertical centre of each lead row, indexed by block row. Cleared whenever rows must be
         * re-split.
         */
        private float[] baseline;

        private short firstPoint;
        /**
         * Which of up to 12 leads are drawn. The first three are on by default.
         */
        private boolean[] leaders = new boolean[12];

        public PlayBackTopView(Context context) {
            super(context);
            leaders[0] = true;
            leaders[1] = true;
            leaders[2] = true;
            mDetector = new GestureDetector(context, mGestureListener);
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (perItemWidth < 0.1f) {
                baseline = null;
                // Uses mMaxWidth rather than this view's width, so the grid unit comes from the
                // screen-based width set in setECGResultFile.
                perItemWidth = (int) (mMaxWidth / 15f);
                perLineWidth = perItemWidth / 5f;
                mDrawLinePaint.setColor(Color.BLACK);
                mDrawLinePaint.setStrokeWidth(2f);
                mDrawLinePaint.setAntiAlias(true);
                mDrawLinePaint.setStyle(Paint.Style.STROKE);
                mDrawRPeakPaint.setAntiAlias(true);
                mDrawRPeakPaint.setTextSize(perItemWidth / 1.2f);
                curPos = new PointF(0, 0);
            }
            drawBlockData(canvas);
            // Redraws the lead names at the current baselines.
            mLeaderView.invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The lead rows are split over the new height on the next draw.
            baseline = null;
        }

        private void setHistoryData(ECGDataView h) {
            mHistory = h;
            invalidate();
        }

        /**
         * True once the current touch has scrolled or long-pressed, so lifting the finger is not
         * taken as a tap.
         */
        private boolean mInner;
        private boolean mFullScreen;

        GestureDetector mDetector;
        private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                mInner = true;
                if (mFile._chan > 1) {
                    // The dialog receives the leaders array itself. On dismiss, the baselines are
                    // cleared and the same window is redrawn so rows are re-split for the chosen
                    // leads.
                    LeaderDialog dialog = new LeaderDialog(getContext(), mTopView.leaders);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mTopView.baseline = null;
                            mTopView.setHistoryData(mTopView.mHistory);
                        }
                    });
                    dialog.show();
                }
                super.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mInner = true;
                // Dragging left is positive and moves forward. The distance is measured from the
                // previous scroll event.
                int file_len = (int) mFile.Length();
                int cur_pos = (int) mFile.Pos();
                // Moves only if not already at the end while dragging forward, and not at the
                // start while dragging back.
                if ((cur_pos < file_len - ECGLookProgressBar.MAX_SCREEN || distanceX <= 0) &&
                        (cur_pos > 0              || distanceX >= 0)) {
                    // Converts pixels to samples at 50 samples per big square. With a 67 px
                    // square, a 20 px drag adds 14.9, truncated to 14 by the int compound
                    // assignment.
                    cur_pos += distanceX * (50f / perItemWidth);
                    if (cur_pos > file_len - ECGLookProgressBar.MAX_SCREEN)
                        cur_pos = file_len - ECGLookProgressBar.MAX_SCREEN;
                    if (cur_pos < 0) cur_pos = 0;
                    mFile.seek_to(cur_pos);
                    // The WaveChangeListener must be set before the first drag, since it is called
                    // without a null check.
                    mWaveChangeListener.waveChange(cur_pos);
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        };
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detector sees each event first, so a scroll or long press has set mInner before
            // ACTION_UP is checked.
            mDetector.onTouchEvent(event);
            if(event.getAction() == MotionEvent.ACTION_MOVE){
            }else if(event.getAction() == MotionEvent.ACTION_DOWN){
                mInner = false;
            }else if (event.getAction() == MotionEvent.ACTION_UP) {
                // a plain tap (no drag, no long press) switches full screen on and off
                if (!mInner) {
                    mFullScreen = !mFullScreen;
                    for (WaveRectChangeListener l : mWaveRectChangeListener) {
                        if (mFullScreen) l.screenIn(); else l.screenOut();
                    }
                }
            }
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }

        private void drawHeartType(Canvas canvas, float x, float y, short heartType){
            mDrawRPeakPaint.setColor(HeartTypeUtils.getHeartType(heartType));
            // Labels sit at a fixed height: one square down for one channel, three squares down
            // otherwise, inside the two squares reserved above the first row.
            float offsetY = mFile._chan == 1 ? perItemWidth : perItemWidth * 3;
            canvas.drawText(HeartTypeUtils.getHeartTypeName(heartType), x, offsetY, mDrawRPeakPaint);
        }

        /**
         * Falls back to mDataView when no window has been handed over. Row baselines are computed
         * lazily from the number of selected leads.
         */
        public synchronized void drawBlockData(Canvas canvas) {
            curPos.x = 0;
            if (mHistory == null)
                mHistory = mDataView;
            if (mHistory == null)
                return;
            BinMatrix<Short> block = mHistory.block;
            int col = block.col();
            int row = block.row();
            if(baseline == null){
                baseline = new float[row];
                int leaderIndex = 0;
                for(int i = 0; i < row; i++) {
                    if (leaders[i])  leaderIndex ++;
                }
                // Splits the height below a two-square header into two half-rows per selected
                // lead. With height 600, square 67 and 3 leads: (600 - 134) / 6 = 77.7, giving
                // baselines 211.7, 367 and 522.3.
                float leader_height = (getHeight() - perItemWidth * 2) / (float)(leaderIndex * 2);
                leaderIndex = 0;
                for(int i = 0; i < row; i++){
                    if (leaders[i]) {
                        baseline[i] = perItemWidth * 2 + (leader_height) * (2 * leaderIndex + 1);
                        leaderIndex ++;
                    }
                }
                firstPoint = 0;
            }
            // 50 samples per big square, so a sample at column j lands at x = (j + 1) * step.
            float step = perItemWidth / 50f;
            boolean start = true;
            for (int i = 0; i < row; i++) {
                if (!leaders[i]) continue;
                PointF curPos = new PointF();
                curPos.x = this.curPos.x;
                for (int j = 0; j < col; j++) {
                    float curX = curPos.x + step;
                    short val = block.get_element(i, j);
                    // The value is scaled by adunit, and one unit spans 10 small lines, i.e. two
                    // big squares, upward. For example, val 200 and adunit 200 give 1, so -134 px
                    // above the baseline with 13.4 px lines.
                    float curY = -((val - firstPoint) / mHistory.adunit);
                    curY *= perLineWidth * 10;
                    curY += baseline[i];
                    // x starts at 0 for every row, so the first sample is only stored and the line
                    // begins at the second.
                    if (curPos.x > 0.01f) {
                        canvas.drawLine(curPos.x, curPos.y, curX, curY,
                                mDrawLinePaint);
                    }
                    curPos.x = curX;
                    curPos.y = curY;
                    // Results are keyed by absolute sample index (offset + j). Labels are drawn
                    // only for the first selected row, because start is cleared after it.
                    if(mType == 2
                            && mHistory.ecgResult.indexOfKey(mHistory.offset + j) >= 0
                            && start){
                        drawHeartType(canvas, curX, curY, mHistory.ecgResult.get(mHistory.offset + j)._beat_type);
                    }
                }
                start = false;
            }
        }
    }

    /**
     * One loaded window: block holds one row per lead and one column per sample, adunit scales raw
     * values, offset is the window's first sample, and ecgResult holds beat results keyed by
     * absolute sample index.
     */
    public static class ECGDataView {
        ECGDataView(ECGData data, int offset, ECGResultFile file, int fragmentSize, int left){
            block = data.getData();
            adunit = data.getAdunit();
            startMeasureTime = data.getStartTime();
            this.offset = offset;
            ecgResult = file.getResult(offset, fragmentSize);
            this.left = left;
        }
        BinMatrix<Short> block;
        float adunit;
        long startMeasureTime;
        SparseArray<ECGStroageResult> ecgResult;
        int offset, hr;
        long processTime;
        int left;
    }
}
