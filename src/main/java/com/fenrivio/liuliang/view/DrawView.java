/*
 * Draws a horizontal progress track with four goal markers for a count given to the constructor,
 * and a labelled bubble above the current position. The constructor sizes the track from the
 * display width and copies the reward's four levels and award labels into parallel lists. getValue
 * then picks the interval the count falls in, the bubble color and the x position weizhi, and
 * onDraw reads those fields. Markers sit at 1/8, 1/4, 1/2 and all of the distance from startX to
 * endDot, so the four intervals are 1, 1, 2 and 4 eighths wide. The count is interpolated linearly
 * inside its interval.
 */
package com.fenrivio.liuliang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.ForwardBean;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends View implements Runnable {
    private Context context;
    //起始坐标
    private float startX = getResources().getDimension(R.dimen.x26);
    /**
     * Right end of the track is the display width minus the same x26 margin used for startX on the
     * left, and is set in the constructor.
     */
    private float endX = 0;
    /**
     * X of the last goal marker, x45 left of endX; every marker and the current position are
     * fractions of endDot - startX.
     */
    private float endDot = 0;
    /**
     * Corner radius in pixels for the track's rounded rectangles.
     */
    private int radius = 10;
    private int yuedu = 0;
    /**
     * Vertical band of the track: markers are centered midway between these edges, labels go below
     * bottomY and the bubble goes above topY.
     */
    private float topY = getResources().getDimension(R.dimen.x70),//进度条顶部边
            bottomY = getResources().getDimension(R.dimen.x85);//进度条底部边
    /**
     * Holds color resource ids, not color values; index 0 is the unreached gray and indices 1 to 4
     * color the four intervals, i.e. goal index plus one.
     */
    private int[] colors = {R.color.gray,
            R.color.blue,
            R.color.green,
            R.color.orange,
            R.color.red};
    /**
     * goals and award are parallel lists filled by createData; getValue reads indices 0 to 3 and
     * treats the goals as ascending thresholds.
     */
    private List<Integer> goals;
    private List<String> award;
    int copies = 0;
    int yueduMax = 0;
    int yueduMin = 0;
    /**
     * Color resource id for the bubble, chosen by getValue or by onDraw for a zero count.
     */
    int bubbleColor = 0;
    /**
     * X of the current position, set by getValue and reset to startX in onDraw for a zero count;
     * drawBubble centers on it.
     */
    float weizhi = 0;
    /**
     * Interval code from getValue: 0, 1, 2 or 4 is where the interval starts, in eighths of the
     * track, and also scales its width; 8 means past the last goal.
     */
    int beishu = 0;
    private ForwardBean.Reward bean;


    /**
     * The order is required: endX and endDot must be set and createData must fill goals before
     * getValue reads them.
     */
    public DrawView(Context context, int yuedu, ForwardBean.Reward bean) {
        super(context);
        this.context = context;
        this.yuedu = yuedu;
        this.bean = bean;
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Uses the full display width rather than the view's measured width, so the track is laid
        // out against the screen.
        int width = wm.getDefaultDisplay().getWidth();
        endX = width - getResources().getDimension(R.dimen.x26);//进度条结束位置
        endDot = endX - getResources().getDimension(R.dimen.x45);
        createData();//赋值
        getValue();//逻辑算法
    }

    /**
     * 创建对象
     */
    public void createData() {
        goals = new ArrayList<Integer>();
        goals.add(Integer.valueOf(bean.getLevel_1()));
        goals.add(Integer.valueOf(bean.getLevel_2()));
        goals.add(Integer.valueOf(bean.getLevel_3()));
        goals.add(Integer.valueOf(bean.getLevel_4()));
        award = new ArrayList<String>();
        // The 元 suffix is part of the stored label, so DrawCirle's comparison against award.get(1)
        // compares these suffixed strings.
        award.add(bean.getLevel_1_award() + "元");
        award.add(bean.getLevel_2_award() + "元");
        award.add(bean.getLevel_3_award() + "元");
        award.add(bean.getLevel_4_award() + "元");
    }

    /**
     * 计算所在区间和气泡位置
     */
    public void getValue() {
        // A count equal to a goal belongs to the interval ending at that goal, and onDraw uses
        // this to color that goal's marker. A count of zero or below matches no branch, leaving
        // beishu and bubbleColor at 0, so the switch takes case 0 and a zero count gives weizhi =
        // startX.
        if (yuedu > 0 && yuedu <= goals.get(0)) {
            //参照第一段
            yueduMin = 0;
            yueduMax = goals.get(0);
            copies = (int) Math.pow(2, goals.size() - 1);
            bubbleColor = colors[1];
            beishu = 0;
        } else if (yuedu > goals.get(0) && yuedu <= goals.get(1)) {
            //参照第二段
            yueduMin = goals.get(0);
            yueduMax = goals.get(1);
            copies = (int) Math.pow(2, goals.size() - 2);
            bubbleColor = colors[2];
            beishu = 1;
        } else if (yuedu > goals.get(1) && yuedu <= goals.get(2)) {
            //参照第三段
            yueduMin = goals.get(1);
            yueduMax = goals.get(2);
            copies = (int) Math.pow(2, goals.size() - 3);
            bubbleColor = colors[3];
            beishu = 2;
        } else if (yuedu > goals.get(2) && yuedu <= goals.get(3)) {
            //参照第四段
            yueduMin = goals.get(2);
            yueduMax = goals.get(3);
            copies = (int) Math.pow(2, goals.size() - 4);
            bubbleColor = colors[4];
            // The fourth interval starts at 4/8 and is 4/8 wide, so the code jumps from 2 to 4.
            beishu = 4;
        } else if (yuedu > goals.get(3)) {
            //大于第四段
            yueduMin = goals.get(2);
            yueduMax = goals.get(3);
            copies = (int) Math.pow(2, goals.size() - 4);
            bubbleColor = colors[4];
            beishu = 8;
        }
        // Each case is startX + beishu/8 of the track + beishu/8 of the track × the fraction
        // through the interval; case 0 uses a width of 1/8. Example: track 800 px, goals 100, 200,
        // 500, 1000 and a count of 350 give beishu 2 and weizhi = startX + 200 + 200 × 150/300 =
        // startX + 300, halfway between the 1/4 and 1/2 markers.
        switch (beishu) {
            case 0:
                weizhi = startX + ((endDot - startX) / (beishu + 8)) / goals.get(0) * yuedu;
                break;
            case 1:
                weizhi = startX + (endDot - startX) / 8 * beishu + 1 *
                        ((endDot - startX) / 8) / (goals.get(1) - goals.get(0)) * (yuedu - goals.get(0));
                break;
            case 2:
                weizhi = startX + (endDot - startX) / 8 * beishu + 2 *
                        ((endDot - startX) / 8) / (goals.get(2) - goals.get(1)) * (yuedu - goals.get(1));
                break;
            case 4:
                weizhi = startX + (endDot - startX) / 8 * beishu + 4 *
                        ((endDot - startX) / 8) / (goals.get(3) - goals.get(2)) * (yuedu - goals.get(2));
                break;
            case 8:
                // Past the last goal the position stays at the last marker and is not
                // extrapolated.
                weizhi = startX + (endDot - startX);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One Paint is reused by every DrawPrograss call, which changes only its color, so the
        // fill style and antialiasing set here apply to all bars.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // 去锯齿
        paint.setAntiAlias(true);
        /**画进度条**/
        DrawPrograss(canvas, paint, endX, colors[0]);
        // A zero count is drawn apart from getValue's result, with every marker gray. Marker i is
        // at the track length divided by 2^(3 - i), i.e. 1/8, 1/4, 1/2 and all of it.
        switch (yuedu) {
            case 0:
                //未阅读
                for (int i = 0; i < award.size(); i++) {
                    int dp_copies = (int) Math.pow(2, award.size() - 1 - i);
                    DrawCirle(canvas, startX + (endDot - startX) / dp_copies, colors[0], String.valueOf(goals.get(i)), award.get(i));
                }
                // getValue matched no interval for zero, so bubbleColor would still be 0, which is
                // not a color resource; it is set here before drawBubble reads it.
                weizhi = startX;
                bubbleColor = colors[0];
                break;
            default:
                // Index into colors for each marker; it is 0 (gray) unless that goal has been
                // reached.
                int coli = 0;
                switch (beishu) {
                    // In the first interval only the first marker can be reached, and only when
                    // the count equals the first goal exactly; coli starts at 0, so otherwise the
                    // marker stays gray.
                    case 0:
                        //区间1
                        DrawPrograss(canvas, paint, weizhi, colors[1]);//画当前进度条
                        for (int i = 0; i < goals.size(); i++) {
                            int dp_copies = (int) Math.pow(2, goals.size() - 1 - i);
                            if (i < 1) {
                                if (yuedu == goals.get(0) && i == 0) {
                                    coli = i + 1;
                                }
                            } else {
                                coli = 0;
                            }
                            DrawCirle(canvas, startX + (endDot - startX) / dp_copies, colors[coli], String.valueOf(goals.get(i)), award.get(i));
                        }
                        break;
                    case 1:
                        //区间2
                        DrawPrograss(canvas, paint, weizhi, colors[2]);//画当前进度条
                        // Bars are drawn longest first: the current bar, then each completed
                        // interval from its end back to startX. Each shorter bar paints over the
                        // start of the one before, so every interval keeps its own color, and
                        // reversing the order would hide the earlier colors.
                        DrawPrograss(canvas, paint, startX + (endDot - startX) / 8 * 1, colors[1]);//画完整进度条
                        for (int i = 0; i < goals.size(); i++) {
                            int dp_copies = (int) Math.pow(2, goals.size() - 1 - i);
                            // Goals before the current interval take color i + 1, the goal ending
                            // this interval is colored only when the count equals it, and later
                            // goals are gray.
                            if (i < 2) {
                                if (yuedu != goals.get(1) && i == 1) {
                                    coli = 0;
                                }else {
                                    coli = i + 1;
                                }
                            } else {
                                coli = 0;
                            }
                            DrawCirle(canvas, startX + (endDot - startX) / dp_copies, colors[coli], String.valueOf(goals.get(i)), award.get(i));
                        }
                        break;
                    case 2:
                        //区间3
                        DrawPrograss(canvas, paint, weizhi, colors[3]);//画当前进度条
                        DrawPrograss(canvas, paint, startX + (endDot - startX) / 8 * 2, colors[2]);//画完整进度条
                        DrawPrograss(canvas, paint, startX + (endDot - startX) / 8 * 1, colors[1]);//画完整进度条2
                        for (int i = 0; i < goals.size(); i++) {
                            int dp_copies = (int) Math.pow(2, goals.size() - 1 - i);
                            if (i < 3) {
                                if (yuedu != goals.get(2) && i == 2) {
                                    coli = 0;
                                }else {
                                    coli = i + 1;
                                }
                            } else {
                                coli = 0;
                            }
                            DrawCirle(canvas, startX + (endDot - startX) / dp_copies, colors[coli], String.valueOf(goals.get(i)), award.get(i));
                        }
                        break;
                    case 4:
                        //区间4
                        DrawPrograss(canvas, paint, weizhi, colors[4]);//画当前进度条
                        DrawPrograss(canvas, paint, startX + (endDot - startX) / 8 * 4, colors[3]);//画完整进度条
                        DrawPrograss(canvas, paint, startX + (endDot - startX) / 8 * 2, colors[2]);//画完整进度条2
                        DrawPrograss(canvas, paint, startX + (endDot - startX) / 8 * 1, colors[1]);//画完整进度条3
                        //画原点和文字
                        for (int i = 0; i < goals.size(); i++) {
                            int dp_copies = (int) Math.pow(2, goals.size() - 1 - i);
                            //选圈的颜色
                            if (i < 4) {
                                // In the last interval goals 0 to 2 are always colored and goal 3
                                // only when the count equals it exactly.
                                coli = i + 1;
                                if (yuedu != goals.get(3) && i == 3) {
                                    coli = 0;
                                }
                            } else {
                                coli = 0;
                            }
                            //画圈
                            DrawCirle(canvas, startX + (endDot - startX) / dp_copies, colors[coli], String.valueOf(goals.get(i)), award.get(i));
                        }
                        break;

                    case 8:
                        //大于4
                        //画进度条
                        for (int i = 0; i < goals.size(); i++) {
                            // Here 2^i shrinks the bar: i = 0 draws the whole track to endX in
                            // colors[4], then bars end at 1/2, 1/4 and 1/8 in colors 3, 2 and 1.
                            // They are again drawn longest first, so each interval keeps its
                            // color.
                            int dp_copies = (int) Math.pow(2, i);
                            //画条
                            if (i == 0) {
                                DrawPrograss(canvas, paint, endX, colors[goals.size() - i]);
                            } else {
                                DrawPrograss(canvas, paint, startX + (endDot - startX) / dp_copies, colors[goals.size() - i]);
                            }
                        }
                        //画原点和文字
                        for (int i = 0; i < goals.size(); i++) {
                            // Every goal has been passed, so each marker takes its interval color
                            // i + 1.
                            int dp_copies = (int) Math.pow(2, goals.size() - 1 - i);
                            //画圈
                            DrawCirle(canvas, startX + (endDot - startX) / dp_copies, colors[i + 1], String.valueOf(goals.get(i)), award.get(i));
                        }
                        break;
                }
                break;
        }
        // Drawn last so the bubble lies over the track and markers.
        drawBubble(canvas);//画泡泡
    }

    /**
     * 画进度条
     *
     * @param canvas
     * @param mendX
     * @param color
     */
    public void DrawPrograss(Canvas canvas, Paint paint, float mendX, int color) {
        // color is a resource id resolved here; the bar always starts at startX, so mendX alone
        // sets its length.
        paint.setColor(getResources().getColor(color));
        RectF prograssBar = new RectF(startX,//进度条起始x轴
                topY,//进度条顶部
                mendX,//进度条结束x轴
                bottomY);//进度条底部
        canvas.drawRoundRect(prograssBar,
                radius,//矩形圆角的x轴上半径
                radius,//矩形圆角的y轴上半径
                paint);
    }

    /**
     * @param canvas
     * @param dotX
     * @param color
     */
    public void DrawCirle(Canvas canvas, float dotX, int color, String dian, String bi) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // A marker is a colored disc of radius x7 + x3 with a white disc of radius x7 on top,
        // which leaves a colored ring x3 wide centered vertically on the track.
        float innerCircle = getResources().getDimension(R.dimen.x7);//内环半径
        float ringWidth = getResources().getDimension(R.dimen.x3);//环宽度
        //画外面圆点
        paint.setColor(getResources().getColor(color));
        paint.setStrokeWidth(2);
        canvas.drawCircle(dotX,//圆心x轴
                topY + (bottomY - topY) / 2,//圆心y轴
                innerCircle + ringWidth,//半径
                paint);
        //画里面白色圆点
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        canvas.drawCircle(dotX,//圆心x轴
                topY + (bottomY - topY) / 2,//圆心y轴
                innerCircle,//内环半径
                paint);
        //画文字和脚标
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(getResources().getColor(color));
        paint.setTextSize(getResources().getDimension(R.dimen.x24));//字体大小
        /**
         * 画第一排字数
         */
        Rect rect = new Rect();
        // Only the measured width is used; the box height comes from the fixed x32 dimension and
        // not from the text bounds.
        paint.getTextBounds(dian,//文字内容
                0,//开始绘制的位置
                dian.length(),//绘制的个数
                rect);
        float dianWidth = rect.width();//字的的宽
        float dianHeight = getResources().getDimension(R.dimen.x32);//字的高

        // Text y values are baselines: the goal number sits x35 below the track and the award x35
        // below that, both centered on the marker.
        float dianY = bottomY + getResources().getDimension(R.dimen.x35);
        canvas.drawText(dian,//绘制文字
                dotX,//x轴
                dianY,//y轴
                paint);

        //画第二排字数
        float biY = dianY + getResources().getDimension(R.dimen.x35);
        // TextUtils.equals compares text, so any award whose label equals the second level's label
        // is shifted right by x12, not only the second marker's.
        if (TextUtils.equals(bi, award.get(1))) {
            canvas.drawText(bi,//绘制文字
                    //x轴
                    dotX + getResources().getDimension(R.dimen.x12),
                    //y轴
                    biY,
                    paint);
        } else {
            canvas.drawText(bi,//绘制文字
                    //x轴
                    dotX,
                    //y轴
                    biY,
                    paint);
        }
        //写字和矩形之间的距离
        float bianju = getResources().getDimension(R.dimen.x8);
        //画矩形
        paint.setStyle(Paint.Style.STROKE);//设置空心
        //x轴是字的宽度+外边距
        RectF oval = new RectF(dotX - (dianWidth / 2) - bianju,
                //y轴是字的高度+外边距
                (dianY - (dianHeight / 2) - bianju),
                //x轴
                (dotX + (dianWidth / 2)) + bianju,
                //y轴
                (dianY) + bianju);
        // The style switches to STROKE only after both texts are drawn, so the text stays filled
        // and the box is an outline. The box spans the number's width plus bianju on each side,
        // and runs from half the x32 height plus bianju above the baseline to bianju below it.
        canvas.drawRoundRect(oval,
                10,//矩形圆角的x轴上半径
                10,//矩形圆角的y轴上半径
                paint);

    }

    /**
     * 画泡泡
     */
    public void drawBubble(Canvas canvas) {
        // The bubble is a filled rounded box holding the count text, centered on weizhi above the
        // track, with a small triangle on its bottom edge.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextSize(getResources().getDimension(R.dimen.x24));//字体大小
        Rect rect = new Rect();
        // The text is the count followed by 阅读, and its measured width sizes the box.
        String readText = yuedu + "阅读";
        paint.getTextBounds(readText,//文字内容
                0,//开始绘制的位置
                readText.length(),//绘制的个数
                rect);
        float dianWidth = rect.width();//字的的宽
        float dianHeight = getResources().getDimension(R.dimen.x32);//字的高
        paint.setColor(getResources().getColor(bubbleColor));
        //画框
        //写字和矩形之间的距离
        float bianju = getResources().getDimension(R.dimen.x10);
        float start_X = weizhi - (dianWidth / 2) - bianju;
        float end_X;
        // Near the left edge a centered box would start off-screen, so it is moved to x5 and keeps
        // the same width. Example: weizhi 20, text width 60 and bianju 10 give 20 - 30 - 10 = -20,
        // so the box starts at x5.
        if (start_X < 0) {
            start_X = getResources().getDimension(R.dimen.x5);
            end_X = start_X + dianWidth + (2 * bianju);
        } else {
            end_X = weizhi + (dianWidth / 2) + bianju;
        }
        //x轴是字的宽度+外边距
        RectF oval = new RectF(start_X,
                //y轴是字的高度+外边距
                (topY - getResources().getDimension(R.dimen.x32) - (dianHeight / 2) - bianju),
                //x轴
                end_X,
                //y轴
                (topY - getResources().getDimension(R.dimen.x32)) + bianju);
        canvas.drawRoundRect(oval,
                10,//矩形圆角的x轴上半径
                10,//矩形圆角的y轴上半径
                paint);
        //三角形
        Path path = new Path();
        // The triangle's base runs from weizhi - x5 to weizhi + x5 at the box's bottom edge and
        // its third point is at weizhi, so it marks the true position even when the box is moved.
        path.moveTo(weizhi - getResources().getDimension(R.dimen.x5),//坐标1
                (topY - getResources().getDimension(R.dimen.x32)) + bianju);
        path.lineTo(weizhi + getResources().getDimension(R.dimen.x5),//坐标2
                (topY - getResources().getDimension(R.dimen.x32)) + bianju);
        path.lineTo(weizhi,
                (topY - getResources().getDimension(R.dimen.x22)) + bianju);
        path.close();
        canvas.drawPath(path, paint);

        paint.setColor(Color.WHITE);
        // Uses the same test as the box clamp, so the text follows the box: it starts bianju
        // inside a moved box, or is centered on weizhi using the left alignment of a new Paint.
        if (weizhi - (dianWidth / 2) - bianju < 0) {
            //写字
            canvas.drawText(readText,//绘制文字
                    //x轴
                    (bianju + start_X),
                    //y轴
                    topY - getResources().getDimension(R.dimen.x32),
                    paint);
        } else {
            //写字
            canvas.drawText(readText,//绘制文字
                    //x轴
                    weizhi - (dianWidth / 2),
                    //y轴
                    topY - getResources().getDimension(R.dimen.x32),
                    paint);
        }

    }

    /**
     * 重写run方法
     */
    @Override
    public void run() {
        // Redraw loop for a background thread that calls postInvalidate, which may be called off
        // the UI thread, every 100 ms. An interrupt during sleep clears the interrupt flag, so the
        // catch sets it again and the next check exits the loop.
        while (true) {
            if (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    Thread.currentThread().interrupt();
                }
                postInvalidate();
            } else {
                break;
            }
        }
    }
}
