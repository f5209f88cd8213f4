package selratia.android.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Line chart: one line per series of dataList, one column per bottom label. Each point is a dot,
 * optionally with its value in a balloon above it.
 */
public class LineView extends View {

    public static final int SHOW_POPUPS_ALL = 1;
    public static final int SHOW_POPUPS_MAXMIN_ONLY = 2;
    public static final int SHOW_POPUPS_NONE = 3;

    public ArrayList<String> bottomTextList = new ArrayList<>();
    public ArrayList<ArrayList<Integer>> dataList = new ArrayList<>();
    public boolean drawDotLine = true;
    public int showPopup = SHOW_POPUPS_ALL;
    public int[] colorArray = {Color.parseColor("#4CAF50")};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        paint.setTextSize(12 * dp);
    }

    public void setBottomTextList(ArrayList<String> bottomTextList) {
        this.bottomTextList = bottomTextList;
        requestLayout();
        invalidate();
    }

    public void setDataList(ArrayList<ArrayList<Integer>> dataList) {
        this.dataList = dataList;
        invalidate();
    }

    /**
     * Dashed horizontal guide lines behind the chart.
     */
    public void setDrawDotLine(boolean drawDotLine) {
        this.drawDotLine = drawDotLine;
        invalidate();
    }

    /**
     * SHOW_POPUPS_ALL, SHOW_POPUPS_MAXMIN_ONLY or SHOW_POPUPS_NONE.
     */
    public void setShowPopup(int showPopup) {
        this.showPopup = showPopup;
        invalidate();
    }

    /**
     * Colour of each series, in order; with fewer colours than series they repeat.
     */
    public void setColorArray(int[] colorArray) {
        this.colorArray = colorArray;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int largura = (int) (Math.max(1, bottomTextList.size()) * 60 * dp) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(largura, widthMeasureSpec), resolveSize((int) (160 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int colunas = Math.max(1, bottomTextList.size());
        float largura = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) colunas;
        float topo = getPaddingTop() + 28 * dp, base = getHeight() - getPaddingBottom() - 24 * dp;
        int maximo = 1;
        for (ArrayList<Integer> serie : dataList)
            for (Integer valor : serie)
                maximo = Math.max(maximo, valor);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp);
        paint.setColor(Color.LTGRAY);
        paint.setPathEffect(drawDotLine ? new DashPathEffect(new float[]{4 * dp, 4 * dp}, 0) : null);
        for (int linha = 0; linha <= (drawDotLine ? 4 : 0); linha++) {
            float y = base - (base - topo) * linha / 4f;
            canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, paint);
        }
        paint.setPathEffect(null);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < bottomTextList.size(); i++)
            canvas.drawText(bottomTextList.get(i), x(i, largura), getHeight() - getPaddingBottom() - 6 * dp, paint);

        for (int s = 0; s < dataList.size(); s++) {
            ArrayList<Integer> serie = dataList.get(s);
            int cor = colorArray[s % colorArray.length];
            int menor = Integer.MAX_VALUE, maior = Integer.MIN_VALUE;
            for (Integer valor : serie) {
                menor = Math.min(menor, valor);
                maior = Math.max(maior, valor);
            }
            for (int i = 0; i < serie.size(); i++) {
                float px = x(i, largura), py = base - (base - topo) * serie.get(i) / maximo;
                paint.setColor(cor);
                paint.setStrokeWidth(2 * dp);
                if (i > 0)
                    canvas.drawLine(x(i - 1, largura), base - (base - topo) * serie.get(i - 1) / maximo, px, py, paint);
                canvas.drawCircle(px, py, 4 * dp, paint);
                boolean extremo = serie.get(i) == menor || serie.get(i) == maior;
                if (showPopup == SHOW_POPUPS_ALL || (showPopup == SHOW_POPUPS_MAXMIN_ONLY && extremo))
                    desenharPopup(canvas, String.valueOf(serie.get(i)), px, py - 8 * dp, cor);
            }
        }
    }

    private float x(int coluna, float largura) {
        return getPaddingLeft() + largura * coluna + largura / 2;
    }

    private void desenharPopup(Canvas canvas, String texto, float x, float y, int cor) {
        float meiaLargura = paint.measureText(texto) / 2 + 6 * dp;
        paint.setColor(cor);
        canvas.drawRoundRect(new RectF(x - meiaLargura, y - 18 * dp, x + meiaLargura, y), 4 * dp, 4 * dp, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(texto, x, y - 5 * dp, paint);
    }
}
