package com.vivo.smartshot.edit;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * Samples Bezier curves that always start at (0,0) and end at (1,1).
 */
public abstract class BezierCurve {
    /**
     * 贝塞尔曲线采样
     *
     * @param ctrlPoints 同阶道贝塞尔曲线的控制点列表(可以直接使用)
     * @return 返回采样点
     */
    public static ArrayList sampleCurve(ArrayList ctrlPoints) {
        ArrayList points = new ArrayList<>();
        // Needs at least two points. With fewer, the dimension is below 1, the recursion never
        // reaches its base case, and the stack overflows.
        int dimension = ctrlPoints.size() - 1; //贝塞尔曲线维度，维度 = 控制点数量 - 1
        float paramT = 0.0f;
        // About 1000 steps of 0.001. Float accumulation can make the last step land just above 1,
        // so t = 1 may be missed. buildCurvePath adds (1,1) explicitly.
        while (paramT <= 1.0f) {
            float x = bezierX(dimension, 0, paramT, ctrlPoints);
            float y = bezierY(dimension, 0, paramT, ctrlPoints);
            points.add(new PointF(x, y));
            paramT += 0.001f;
        }
        return points;
    }

    /**
     * 贝塞尔曲线Path
     *
     * @param controlPoints 贝塞尔曲线的控制点
     * @return 返回Path
     */
    public static Path buildCurvePath(PointF... controlPoints) {
        // 1.生成控制点vector
        ArrayList ctrlPoints = new ArrayList<>();
        Path path = new Path();
        // The given points are the inner controls between the fixed ends. For example, two given
        // points make a cubic curve.
        ctrlPoints.add(new PointF(0, 0));
        for (PointF pointF : controlPoints) {
            ctrlPoints.add(pointF);
        }
        ctrlPoints.add(new PointF(1, 1));

        // 2.采样
        ArrayList points = sampleCurve(ctrlPoints);

        // 3.生成Path
        path.reset();
        path.moveTo(0, 0);
        for (Object point : points) {
            path.lineTo(((PointF) point).x, ((PointF) point).y);
        }
        path.lineTo(1, 1);
        return path;
    }

    /**
     * 计算X轴方向上的坐标 X(t) = a*X(t)' + b*P1(t) ====> 递归+伯恩斯坦多项式
     *
     * @param dimension 维度==>当前阶的贝塞尔曲线维度(1,2,3,...n)
     * @param index     控制点向量坐标数组下标
     * @param paramT    贝塞尔曲线参数t(0~1) X(t) = a*X(t)' + b*P1(t)
     * @param y         控制点坐标数组
     * @return 返回X轴的坐标
     */
    private static float bezierX(int dimension, int index, float paramT, ArrayList y) {
        // This is the de Casteljau recursion. Each sample costs 2^dimension base evaluations, so a
        // cubic needs 8 per coordinate.
        float resX, valueT;
        valueT = 1 - paramT;
        if (dimension == 1) {
            // Base case: linear interpolation between neighbouring control points.
            resX = valueT * (((PointF) y.get(index)).x) + paramT * (((PointF) y.get(index + 1)).x);
        } else {
            /* 递归 */
            resX = valueT * bezierX(dimension - 1, index, paramT, y) + paramT * bezierX(dimension - 1, index + 1, paramT, y);
        }
        return resX;
    }

    /**
     * 计算Y轴方向上的坐标 Y(t) = a*Y(t)' + b*P1(t) ====> 递归+伯恩斯坦多项式
     *
     * @param dimension 维度==>当前阶的贝塞尔曲线维度(1,2,3,...n)
     * @param index     控制点向量坐标数组下标
     * @param paramT    贝塞尔曲线参数t(0~1) Y(t) = a*Y(t)' + b*P1(t)
     * @param y         控制点坐标数组
     * @return 返回Y轴的坐标
     */
    private static float bezierY(int dimension, int index, float paramT, ArrayList y) {
        float resY, valueT;
        valueT = 1 - paramT;
        if (dimension == 1) {
            resY = valueT * (((PointF) y.get(index)).y) + paramT * (((PointF) y.get(index + 1)).y);
        } else {
            /* 递归 */
            resY = valueT * bezierY(dimension - 1, index, paramT, y) + paramT * bezierY(dimension - 1, index + 1, paramT, y);
        }

        return resY;
    }
}
