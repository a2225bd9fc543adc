package victor.pettengill.a4menbarber.interfaces;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to its centred square and then to a circle, with a
 * transparent outside.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap quadrado = Bitmap.createBitmap(source, x, y, size, size);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (quadrado != source) {
            source.recycle();
        }

        Bitmap circulo = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circulo);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(quadrado, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float raio = size / 2f;
        canvas.drawCircle(raio, raio, raio, paint);

        quadrado.recycle();
        return circulo;
    }

    @Override
    public String key() {
        return "circle";
    }
}
